/*
 * Lets the user choose whether Weibo shares are public or visible only to themselves, using a
 * two-row list with a check mark on the chosen row. The choice is stored in shared preferences
 * under share_weibo_status_visible, where 0 means public and 1 private. initData reads it into the
 * adapter, row clicks change only the adapter's flag, and confirm writes it back. Leaving through
 * back keeps the stored value unchanged.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

///////////////////////////////////////////////////////////////////////////
// WEIBO 微博
//
// 微博分享时权限分为公开和仅自己可见
// 公开权益：分享的微博内容谁都可以看的到
// 私享权益：分享的微博内容只有自己可见
///////////////////////////////////////////////////////////////////////////
@LayoutId(R.layout.activity_share_to_weibo)
public class ShareToWeiboAcitivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(ShareToWeiboAcitivity.class);

    @Bind(R.id.share_to_weibo_list)
    RecyclerView mList;

    private ShareToWeiboListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    protected void initData() {
        mList.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        // A missing key defaults to 0, which opens with public checked; any other stored value
        // checks the private row.
        mAdapter = new ShareToWeiboListAdapter(SharedPreferenceUtils.getInt("share_weibo_status_visible", 0) == 0);
        mList.setAdapter(mAdapter);
    }

    @OnClick(R.id.share_to_weibo_back)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.share_to_weibo_confirm)
    public void onConfirmClicked() {
        // finish only schedules closing, so the preference write after it still runs.
        finish();
        SharedPreferenceUtils.setInt("share_weibo_status_visible", mAdapter.isPublic() ? 0 : 1);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public TextView mText;
        public ImageView mSelect;
        public MyViewHolder(View itemView) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.recyclerview_item_share_to_weibo_layout);
            mText = (TextView) itemView.findViewById(R.id.recyclerview_item_share_to_weibo_text);
            mSelect = (ImageView) itemView.findViewById(R.id.recyclerview_item_share_to_weibo_select);
        }
    }

    /**
     * Always has two rows: position 0 is public and every other position is private. mIsPublic is
     * its only state and decides both check marks.
     */
    private class ShareToWeiboListAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private boolean mIsPublic = true;

        public ShareToWeiboListAdapter(boolean isPublic) {
            mIsPublic = isPublic;
        }

        public boolean isPublic() {
            return mIsPublic;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_item_share_to_weibo, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            if (position == 0) {
                holder.mText.setText(R.string.privacy_world);
                holder.mSelect.setVisibility(mIsPublic ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.mText.setText(R.string.privacy_self);
                holder.mSelect.setVisibility(mIsPublic ? View.INVISIBLE : View.VISIBLE);
            }
            // A new listener is set on each bind. It reads getAdapterPosition at click time rather
            // than the bound position, so it stays correct if the holder is rebound.
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == 0) {
                        mIsPublic = true;
                    } else {
                        mIsPublic = false;
                    }
                    sLogger.d("weibo privacy is set to " + (mIsPublic ? "public" : "private"));
                    // Rebinds both rows so the check mark moves to the tapped row and leaves the
                    // other.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
