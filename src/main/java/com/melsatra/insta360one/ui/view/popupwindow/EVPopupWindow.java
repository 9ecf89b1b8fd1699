/*
 * Shows a full-width popup for choosing an EV value in one of two modes, picked once in the
 * constructor from the EVSetting: a horizontal list of discrete numbers when mEvSelectNums is set,
 * or a seek bar over mEvRange otherwise. In list mode the adapter reports each selection straight
 * to the listener as (index, number). In seek-bar mode each progress change updates the label at
 * once, but the value reaches the listener only through ProgressHandler. That handler waits 250
 * ms, drops any earlier pending value, and then reports (0, value). Both modes start from
 * defaultValue, so construction itself can already fire the listener.
 */
package com.melsatra.insta360one.ui.view.popupwindow;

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

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.settings.EVSetting;

import java.lang.ref.WeakReference;

public class EVPopupWindow extends PopupWindow {

    /**
     * Debounce window in milliseconds: a seek-bar value reaches the listener only after the bar
     * has stayed still for this long.
     */
    private final static long DELAY = 250;
    private EVSetting mEvSetting;
    private RecyclerView mEvNumRecyclerView;
    private RecyclerAdapter mAdapter;
    private LinearLayout mEvRangeLayout;
    private TextView mRangeText;
    private SeekBar mRangeSeekBar;
    private ImageView mRangeReset;
    private IOnValueChangeListener mOnValueChangeListener;
    private ProgressHandler mHandler;

    public EVPopupWindow(EVSetting evSetting, IOnValueChangeListener listener, int defaultValue) {
        // The layout is inflated with no parent, so the size is given here instead: full width and
        // content height. The final true makes the popup focusable.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_ev, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mEvSetting = evSetting;
        mEvNumRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_ev_num_recyclerview);
        mEvRangeLayout = (LinearLayout) getContentView().findViewById(R.id.popup_ev_range_layout);
        mRangeText = (TextView) getContentView().findViewById(R.id.popup_ev_range_text);
        mRangeSeekBar = (SeekBar) getContentView().findViewById(R.id.popup_ev_range_seek_bar);
        mRangeReset = (ImageView) getContentView().findViewById(R.id.popup_ev_range_reset);
        mOnValueChangeListener = listener;
        // Handler() binds to the Looper of the constructing thread, so the popup must be built on
        // a thread that has one, normally the main thread.
        mHandler = new ProgressHandler(listener);
        if (evSetting.mEvSelectNums != null) {
            mEvNumRecyclerView.setVisibility(View.VISIBLE);
            mEvRangeLayout.setVisibility(View.GONE);
            mEvNumRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new RecyclerAdapter(evSetting.mEvSelectNums, listener);
            mEvNumRecyclerView.setAdapter(mAdapter);
            if (mEvSetting.mEvSelectNums != null) {
                // Finds the first entry equal to defaultValue. With no match, the adapter keeps
                // index 0 and nothing is reported or scrolled.
                for (int i = 0; i < mEvSetting.mEvSelectNums.length; i++) {
                    if (mEvSetting.mEvSelectNums[i] == defaultValue) {
                        // setPosition reports (i, mEvSelectNums[i]) to the listener right away
                        // when i is not 0, because index 0 is already the adapter's starting
                        // selection.
                        mAdapter.setPosition(i);
                        mEvNumRecyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        } else {
            mEvNumRecyclerView.setVisibility(View.GONE);
            mEvRangeLayout.setVisibility(View.VISIBLE);
            // The seek bar runs from 0 to mSize, so mSize sets how many steps the range is split
            // into.
            mRangeSeekBar.setMax(mEvSetting.mEvRange.mSize);
            mRangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress linearly onto mStart..mEnd with integer division. For example,
                    // start -6, end 6, size 12 and progress 3 give 12*3/12 + (-6) = -3.
                    int value = (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart) * progress / mEvSetting.mEvRange.mSize + mEvSetting.mEvRange.mStart;
                    mRangeText.setText(EVSetting.calculate(value, mEvSetting.mEvRange));
                    // Cancels any value still waiting, so during a drag only the last position,
                    // once left alone for DELAY, reaches the listener.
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
            mRangeReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the inverse of the mapping in onProgressChanged. When the progress
                    // actually changes, setProgress triggers onProgressChanged, which relabels and
                    // schedules the default value as usual.
                    mRangeSeekBar.setProgress((evSetting.mEvRange.mDefaultNum - mEvSetting.mEvRange.mStart) * mEvSetting.mEvRange.mSize / (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart));
                }
            });
            // Sets the starting position with the same inverse mapping; for example, start -6, end
            // 6, size 12 and default 0 give 6*12/12 = 6. The change listener is already attached,
            // so when progress moves off 0 this also sets the label and schedules defaultValue for
            // the listener after DELAY.
            mRangeSeekBar.setProgress((defaultValue - mEvSetting.mEvRange.mStart) * mEvSetting.mEvRange.mSize / (mEvSetting.mEvRange.mEnd - mEvSetting.mEvRange.mStart));
        }
    }

    /**
     * Keeps the popup open when the user touches outside it. The popup no longer takes focus or
     * outside touches, so those go to the window underneath, while touches inside still reach it.
     */
    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * position is the list index in list mode and always 0 from the seek bar; param is the chosen
     * value.
     */
    public interface IOnValueChangeListener {
        void onValueChange(int position, int param);
    }

    private static class ProgressHandler extends Handler {

        private static final int MSG_VALUE_TAKE_EFFECT = 101;
        /**
         * Held weakly, so a pending message does not keep the listener alive; if the listener has
         * been collected, the message is dropped.
         */
        private WeakReference<IOnValueChangeListener> mWeakListener;

        private ProgressHandler(IOnValueChangeListener listener) {
            mWeakListener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_VALUE_TAKE_EFFECT) {
                IOnValueChangeListener listener = mWeakListener.get();
                if (listener != null) {
                    listener.onValueChange(0, msg.arg1);
                }
            }
        }
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int[] mNums;
        /**
         * Index of the highlighted entry. It starts at 0, so the constructor's setPosition(0)
         * changes nothing and reports nothing.
         */
        private int mPosition;
        private IOnValueChangeListener mOnItemClickListener;

        public RecyclerAdapter(int[] nums, IOnValueChangeListener listener) {
            mNums = nums;
            mOnItemClickListener = listener;
            setPosition(0);
        }

        public int[] getData() {
            return mNums;
        }

        /**
         * Ignores a repeat of the current index, so tapping the highlighted entry does not notify
         * again. Otherwise it reports (position, value) and rebinds every row to move the
         * highlight. position must lie within mNums or the array lookup throws.
         */
        public void setPosition(int position) {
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
            View view = LayoutInflater.from(AirApplication.getInstance())
                    .inflate(R.layout.recyclerview_item_ev_num, parent, false);
            return new NumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            NumViewHolder numViewHolder = (NumViewHolder) holder;
            numViewHolder.mRangeText.setText(EVSetting.calculate(mNums[position], mNums));
            // Yellow marks the selected entry and white the rest. Both branches set a color
            // because recycled views keep their old one.
            if (mPosition != position) {
                numViewHolder.mRangeText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                numViewHolder.mRangeText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            numViewHolder.mRangeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than capturing the bound one, since
                    // the holder may have moved; NO_POSITION means it is no longer bound to data.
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
}
