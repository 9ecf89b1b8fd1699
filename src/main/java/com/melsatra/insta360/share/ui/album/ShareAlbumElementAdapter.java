/*
 * Binds each ShareAlbumElement to a RecyclerView row showing a thumbnail, a 1-based index, either
 * an upload percentage or a retry control, and an editable description. A failed element that has
 * a thumbnail shows a retry image and a retry view. Both forward the element to the listener given
 * to setRetryClickListener. Each element gets one MyTextWatcher, kept in watcherMap and reattached
 * to whichever EditText the element is bound to. That watcher writes typed text back into the
 * element and trims input that goes past MAXLINES lines.
 */
package com.melsatra.insta360.share.ui.album;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class ShareAlbumElementAdapter extends BGARecyclerViewAdapter<ShareAlbumElement> {

    public static final Logger logger = Logger.getLogger(ShareAlbumElementAdapter.class);
    /**
     * Once the description lays out to more than this many lines, onTextChanged removes one
     * character.
     */
    private static final int MAXLINES = 3;

    /**
     * One watcher per element, keyed by the element's equals and hashCode; entries are created
     * lazily in fillData.
     */
    private Map<ShareAlbumElement, MyTextWatcher> watcherMap = new HashMap<>();

    private IOnRetryClickListener mRetryClickListener;

    public ShareAlbumElementAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_album_item);
        // Stable ids let RecyclerView match rows to elements across updates, using the ids built
        // in getItemId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the element rather than its position: it is the element's hashCode
        // widened to long, the same hash that keys watcherMap.
        ShareAlbumElement item = mData.get(position);
        return item.hashCode();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareAlbumElement item) {
        // Three thumbnail cases: a failed element with a path gets the retry drawable, any other
        // element with a path gets its image, and no path gets the default drawable.
        if (item.mThumbnailPath != null) {
            if (item.mStatus == ShareAlbumElement.Status.Fail) {
                Glide.with(mContext).load(R.drawable.album_retry_selector)
                        .into(helper.getImageView(R.id.share_album_item_thumbnail));
                // On a failed element, the thumbnail itself also triggers a retry.
                helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(v -> {
                    if (mRetryClickListener != null) {
                        mRetryClickListener.onRetryClick(item);
                    }
                });
            } else {
                Glide.with(FrameworksApplication.getInstance()).load(item.mThumbnailPath).into(helper.getImageView(R.id.share_album_item_thumbnail));
                // The click listener is cleared because a recycled view may still carry the retry
                // listener of a failed element bound earlier.
                helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(null);
            }
        } else {
            Glide.with(mContext).load(R.drawable.album_ic_default).into(helper.getImageView(R.id.share_album_item_thumbnail));
            helper.getImageView(R.id.share_album_item_thumbnail).setOnClickListener(null);
        }

        // The displayed index is 1-based: position 0 shows "1".
        helper.getTextView(R.id.share_album_item_index).setText(position + 1 + "");

        // This uses the same condition as the retry thumbnail. A failed element with no thumbnail
        // path falls through to the progress branch.
        if (item.mStatus == ShareAlbumElement.Status.Fail && item.mThumbnailPath != null) {
            helper.getTextView(R.id.share_album_item_progress).setVisibility(View.GONE);
            helper.getView(R.id.share_album_item_retry).setVisibility(View.VISIBLE);
            helper.getView(R.id.share_album_item_retry).setOnClickListener(v -> {
                if (mRetryClickListener != null) {
                    mRetryClickListener.onRetryClick(item);
                }
            });
        } else {
            // For example, mProgress 42 is shown as "42%".
            helper.getTextView(R.id.share_album_item_progress).setText(item.mProgress + "%");
            helper.getTextView(R.id.share_album_item_progress).setVisibility(View.VISIBLE);
            helper.getView(R.id.share_album_item_retry).setVisibility(View.GONE);
        }

        EditText editText = helper.getView(R.id.share_album_item_description);
        // The tag stored under the description id holds the watcher attached the last time this
        // recycled EditText was bound.
        Object oldWatcher = editText.getTag(R.id.share_album_item_description);
        if (oldWatcher instanceof TextWatcher) {
            // The old watcher is detached before setText. Otherwise the previous element's watcher
            // would receive this element's text and store it as its own.
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // While the field has focus, the text being typed is kept instead of being replaced from
        // the element on rebind.
        if (!editText.isFocused()) {
            editText.setHint(item.mHintText);
            editText.setText(item.mEditText);
        }

        MyTextWatcher myTextWatcher = watcherMap.get(item);
        if (myTextWatcher == null) {
            myTextWatcher = new MyTextWatcher(item);
            watcherMap.put(item, myTextWatcher);
        }
        // The watcher is pointed at the current view because the element may now be bound to a
        // different row view than before.
        myTextWatcher.setEditText(editText);
        // addTextChangedListener adds rather than replaces, so the previous watcher is removed
        // above and the current one is remembered on the view.
        editText.addTextChangedListener(myTextWatcher);
        editText.setTag(R.id.share_album_item_description, myTextWatcher);
    }

    public void setRetryClickListener(IOnRetryClickListener listener) {
        this.mRetryClickListener = listener;
    }

    public interface IOnRetryClickListener {
        void onRetryClick(ShareAlbumElement item);
    }

    /**
     * Limits the description's line count and mirrors the final text into its element.
     */
    private class MyTextWatcher implements TextWatcher {

        private ShareAlbumElement item;
        private EditText editText;

        private MyTextWatcher(ShareAlbumElement item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // getLineCount reflects the EditText's current layout, so the check applies to wrapped
            // lines as well as newlines.
            if (editText.getLineCount() > MAXLINES) {

                //get selection point
                String str = s.toString();
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();

                //delete text where selection point
                if (selectionStart == selectionEnd && selectionStart < str.length() && selectionStart >= 1) {
                    str = str.substring(0, selectionStart - 1) + str.substring(selectionStart);
                } else {
                    str = str.substring(0, s.length() - 1);
                }

                editText.setText(str);
                // After replacing the text, the caret is placed at the end.
                editText.setSelection(editText.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is stored on the element so that it survives row recycling and is restored
            // by fillData.
            item.mEditText = s.toString();
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

    }
}
