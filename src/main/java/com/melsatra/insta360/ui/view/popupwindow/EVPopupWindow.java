/*
 * Shows a full-width popup for picking an exposure-value setting in one of two modes, chosen by
 * the given EVSetting. When mEvSelectNums is set, it shows a horizontal list of fixed numbers;
 * otherwise it shows a seek bar over mEvRange. In list mode, a tap goes through
 * RecyclerAdapter.setPosition, which highlights the row and reports its index and number to the
 * listener at once. In range mode, each progress change updates the label and reposts a delayed
 * message to ProgressHandler. The listener therefore hears only a value that has held still for
 * DELAY milliseconds, and always with position 0.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.camera.settings.EVSetting;

import java.lang.ref.WeakReference;

public class EVPopupWindow extends PopupWindow {

    /**
     * Debounce window in milliseconds: a seek-bar value reaches the listener only if no newer
     * value arrives within this time.
     */
    private static final long DELAY = 250;

    private EVSetting mEvSetting;
    private RecyclerView mEvNumRecyclerView;
    private RecyclerAdapter mAdapter;
    private LinearLayout mEvRangeLayout;
    private TextView mRangeText;
    private SeekBar mRangeSeekBar;
    private ImageView mRangeReset;
    private IOnValueChangeListener mOnValueChangeListener;
    private ProgressHandler mHandler;

    /**
     * defaultValue sets the starting selection: in list mode it must equal an entry of
     * mEvSelectNums to be selected, and in range mode it is mapped to a bar step. The Handler made
     * here binds to the calling thread's Looper, so the popup must be built on a thread that has
     * one, such as the main thread.
     */
    public EVPopupWindow(final EVSetting evSetting, final IOnValueChangeListener listener, int defaultValue) {
        // Inflating with no parent drops the layout root's own size params, so the window sets
        // full width and content height itself; the final true makes it focusable.
        super(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.popup_ev, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mEvSetting = evSetting;
        mEvNumRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_ev_num_recyclerview);
        mEvRangeLayout = (LinearLayout) getContentView().findViewById(R.id.popup_ev_range_layout);
        mRangeText = (TextView) getContentView().findViewById(R.id.popup_ev_range_text);
        mRangeSeekBar = (SeekBar) getContentView().findViewById(R.id.popup_ev_range_seek_bar);
        mRangeReset = (ImageView) getContentView().findViewById(R.id.popup_ev_range_reset);

        mOnValueChangeListener = listener;
        mHandler = new ProgressHandler(listener);

        // List mode; mEvRange is not read on this path.
        if (evSetting.mEvSelectNums != null) {
            mEvNumRecyclerView.setVisibility(View.VISIBLE);
            mEvRangeLayout.setVisibility(View.GONE);

            mEvNumRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new RecyclerAdapter(evSetting.mEvSelectNums, listener);
            mEvNumRecyclerView.setAdapter(mAdapter);
            if (mEvSetting.mEvSelectNums != null) {
                // Stops at the first entry equal to defaultValue. A match at index 0 fires no
                // callback because the adapter already sits there; a match elsewhere reports
                // (index, value) to the listener during construction. With no match, row 0 stays
                // highlighted and nothing is reported.
                for (int i = 0; i < mEvSetting.mEvSelectNums.length; i++) {
                    if (mEvSetting.mEvSelectNums[i] == defaultValue) {
                        mAdapter.setPosition(i);
                        mEvNumRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                }
            }
        } else {
            mEvNumRecyclerView.setVisibility(View.GONE);
            mEvRangeLayout.setVisibility(View.VISIBLE);
            // Progress runs from 0 to mSize. Both mSize and mEnd - mStart must be non-zero, or the
            // mappings below divide by zero.
            mRangeSeekBar.setMax(mEvSetting.mEvRange.mSize);
            mRangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Linear map from bar steps to setting values using integer division. For
                    // example, start -20, end 20, size 40 and progress 30 give 30 * 40 / 40 - 20 =
                    // 10.
                    int value = progress * (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart) / mEvSetting.mEvRange.mSize + mEvSetting.mEvRange.mStart;
                    mRangeText.setText(EVSetting.calculate(value, mEvSetting.mEvRange));
                    // Removing the pending message before posting a new one keeps only the latest
                    // value in flight, so a fast drag yields one callback once the thumb rests for
                    // DELAY.
                    mHandler.removeMessages(ProgressHandler.MSG_VALUE_TAKE_EFFECT);
                    Message message = new Message();
                    message.what = ProgressHandler.MSG_VALUE_TAKE_EFFECT;
                    message.arg1 = value;
                    mHandler.sendMessageDelayed(message, DELAY);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Reset maps mDefaultNum back to a step with the inverse formula. When the step
            // changes, setProgress runs onProgressChanged, so the label and the delayed callback
            // follow the same path as a drag.
            mRangeReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With start -20, end 20, size 40 and a default of 0, this gives (0 + 20) * 40
                    // / 40 = 20.
                    mRangeSeekBar.setProgress((evSetting.mEvRange.mDefaultNum - mEvSetting.mEvRange.mStart) * mEvSetting.mEvRange.mSize / (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart));
                }
            });
            // Runs after the change listener is attached, so the starting value updates the label
            // and schedules a callback. If the computed step equals the bar's current progress, no
            // change event fires.
            mRangeSeekBar.setProgress((defaultValue - mEvSetting.mEvRange.mStart) * mEvSetting.mEvRange.mSize / (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart));
        }
    }

    /**
     * Turns off focus and outside-touch dismissal while keeping the content touchable, so taps
     * outside do not close the popup. PopupWindow applies this from the next show or update()
     * call.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * A static nested class holding the listener through a WeakReference, so a delayed message
     * does not keep the listener reachable; if the listener has been collected, the message is
     * dropped.
     */
    private static class ProgressHandler extends Handler {

        private static final int MSG_VALUE_TAKE_EFFECT = 101;

        private WeakReference<IOnValueChangeListener> mWeakListener;

        private ProgressHandler(IOnValueChangeListener listener) {
            mWeakListener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_VALUE_TAKE_EFFECT:
                    IOnValueChangeListener listener = mWeakListener.get();
                    if (listener != null) {
                        // Position is always 0 here because range mode has no list index.
                        listener.onValueChange(0, msg.arg1);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the selected index in mPosition. setPosition is the one path that changes it: it
     * reports the new index and number to the listener and rebinds every row so only the selected
     * one is yellow.
     */
    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int[] mNums;
        private int mPosition;
        private IOnValueChangeListener mOnItemClickListener;

        public RecyclerAdapter(int[] nums, IOnValueChangeListener listener) {
            mNums = nums;
            mOnItemClickListener = listener;
            // A no-op, because mPosition already defaults to 0: row 0 starts selected without a
            // callback.
            setPosition(0);
        }

        public int[] getData() {
            return mNums;
        }

        public void setPosition(int position) {
            // Reselecting the current index does nothing, so repeated taps on one row report only
            // once; position must be a valid index into mNums.
            if (mPosition != position) {
                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onValueChange(position, mNums[position]);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_ev_num, parent, false);
            return new NumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            NumViewHolder numViewHolder = (NumViewHolder) holder;
            numViewHolder.mRangeText.setText(EVSetting.calculate(mNums[position], mNums));
            if (mPosition != position) {
                numViewHolder.mRangeText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                numViewHolder.mRangeText.setTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.yellow));
            }
            numViewHolder.mRangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's live adapter position rather than the bound one, which
                    // can be stale after data changes; NO_POSITION means the row is no longer in
                    // the adapter, so the tap is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        setPosition(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNums.length;
        }

        private static class NumViewHolder extends RecyclerView.ViewHolder {

            private TextView mRangeText;

            private NumViewHolder(View itemView) {
                super(itemView);
                mRangeText = (TextView) itemView.findViewById(R.id.recyclerview_ev_item_text);
            }
        }

    }

    /**
     * In list mode, position is the row index; in range mode it is always 0 and value is the
     * mapped setting value.
     */
    public interface IOnValueChangeListener {
        void onValueChange(int position, int value);
    }
}
