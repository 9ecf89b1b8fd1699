/*
 * Shows album items in a RecyclerView, each with a thumbnail, a 1-based index, a progress
 * percentage or retry view, and an editable description, and lets rows be reordered. A move swaps
 * the two items in the backing list, refreshes the view, posts an AlbumItemChangeEvent and counts
 * the reorder for analytics. Each item reuses one text watcher; on every bind the watcher last
 * attached to the recycled EditText is removed and the item's watcher is pointed at that EditText,
 * so typing writes to the item currently shown.
 */
package com.melsatra.insta360one.ui.share;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSharePageAnalytics;
import com.melsatra.insta360one.event.AlbumItemChangeEvent;
import com.melsatra.insta360one.model.share.ShareAlbumItem;
import com.melsatra.insta360one.util.Logger;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShareAlbumAdapter extends BGARecyclerViewAdapter<ShareAlbumItem> implements ShareAlbumActivity.ItemTouchHelperAdapter {

    public static final Logger logger = Logger.getLogger(ShareAlbumAdapter.class);

    /**
     * Keyed by the item itself, so lookups depend on ShareAlbumItem's equals and hashCode.
     */
    private Map<ShareAlbumItem, MyTextWatcher> watcherMap = new HashMap<>();

    public ShareAlbumAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_album_item);
        // Ids come from item hash codes in getItemId, so a row keeps its id as the item moves.
        setHasStableIds(true);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the two positions trade places; rows show their position as the index label, so the
        // wider refresh after notifyItemMoved lets the labels follow the new order.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyDataSetChangedWrapper();

        EventBus.getDefault().post(new AlbumItemChangeEvent());

        // umeng analytics
        UmengSharePageAnalytics.countShareAlbumSequence();
    }

    @Override
    public long getItemId(int position) {
        ShareAlbumItem albumItem = mData.get(position);
        return albumItem.hashCode();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ShareAlbumItem model) {
        logger.i("fillData: " + getItemCount());

        if (model.getThumbFile() != null) {
            Glide.with(mContext)
                    .load(model.getThumbFile())
                    .into(helper.getImageView(R.id.thumbImageView));
        } else {
            Glide.with(mContext)
                    .load(R.drawable.album_ic_default)
                    .into(helper.getImageView(R.id.thumbImageView));
        }
        // The label is the position, not a stored value, so it changes whenever the item moves.
        helper.getTextView(R.id.indexTextView).setText((position + 1) + "");

        // A failed item hides the percentage and shows retry, otherwise the reverse, so a recycled
        // row never shows both.
        if (model.isFail()) {
            helper.getTextView(R.id.progressTextView).setVisibility(View.GONE);
            helper.getView(R.id.retryView).setVisibility(View.VISIBLE);
        } else {
            helper.getTextView(R.id.progressTextView).setText(model.getProgress() + "%");
            helper.getTextView(R.id.progressTextView).setVisibility(View.VISIBLE);
            helper.getView(R.id.retryView).setVisibility(View.GONE);
        }

        EditText editText = helper.getView(R.id.descriptionEditText);
        // The tag stored under this view id holds the watcher from the previous bind of this
        // EditText.
        Object oldWatcher = editText.getTag(R.id.descriptionEditText);
        // The watcher is removed before setText, so setting this row's text cannot fire the
        // previous item's watcher and overwrite that item's description.
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // Text is left alone while the field has focus, so a rebind during typing does not replace
        // what the user is entering.
        if (!editText.isFocused()) {
            editText.setHint(model.getHintText());
            editText.setText(model.getEditText());
        }

        MyTextWatcher watcher = watcherMap.get(model);
        if (watcher == null) {
            watcher = new MyTextWatcher(model);
            watcherMap.put(model, watcher);
        }
        watcher.setEditText(editText);
        // addTextChangedListener does not drop earlier listeners, so the previous watcher is kept
        // as a tag and removed before the next bind.
        editText.addTextChangedListener(watcher);
        editText.setTag(R.id.descriptionEditText, watcher);
    }

    private static final int MAXLINES = 3;

    private class MyTextWatcher implements TextWatcher {
        private EditText editText;
        private ShareAlbumItem item;

        public MyTextWatcher(ShareAlbumItem item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Past three lines, one character is cut: the one before a collapsed caret in the
            // middle of the text, otherwise the last. With the caret at 10 in 40 characters,
            // character 9 goes. The setText call fires this method again, so cutting repeats until
            // the text fits.
            if(editText.getLineCount() > MAXLINES) {
                String content = s.toString();
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                if(selectionStart == selectionEnd && selectionStart < content.length() && selectionStart >= 1) {
                    content = content.substring(0, selectionStart-1) + content.substring(selectionStart);
                } else {
                    content = content.substring(0, s.length() - 1);
                }
                editText.setText(content);
                // Replacing the text resets the cursor, so it is placed at the end.
                editText.setSelection(editText.getText().length()); // set cursor to end
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change, including text trimmed above, is copied into the item, which keeps the
            // description across rebinds.
            item.setEditText(s.toString());
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }
}
