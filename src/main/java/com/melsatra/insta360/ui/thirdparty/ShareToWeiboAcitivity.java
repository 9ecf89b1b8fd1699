/*
 * Lets the user choose whether Weibo shares are visible to everyone or only to themself. The
 * choice is kept as the int preference "share_weibo_status_visible", where 0 means public and 1
 * private. initData loads it into a two-row adapter, and tapping a row moves the check mark. The
 * confirm button writes the adapter's current choice back; the back button closes without saving.
 */
package com.melsatra.insta360.ui.thirdparty;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class ShareToWeiboAcitivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(ShareToWeiboAcitivity.class);

    private ShareToWeiboListAdapter mAdapter;

    RecyclerView mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_weibo);

        ((TextView) findViewById(R.id.activity_share_to_weibo_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to));
        ((TextView) findViewById(R.id.share_to_weibo_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        initView();
        initData();
    }

    protected void initView() {
        mList = (RecyclerView) findViewById(R.id.share_to_weibo_list);
        // back
        findViewById(R.id.share_to_weibo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // confirm
        findViewById(R.id.share_to_weibo_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the preference write after it still runs.
                finish();
                SharedPreferenceUtils.setInt("share_weibo_status_visible", mAdapter.isPublic() ? 0 : 1);
            }
        });
    }

    protected void initData() {
        mList.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.VERTICAL, false));
        // A missing preference defaults to 0, so the list starts on public.
        mAdapter = new ShareToWeiboListAdapter(SharedPreferenceUtils.getInt("share_weibo_status_visible", 0) == 0);
        mList.setAdapter(mAdapter);
    }

    /**
     * Holds one row's views; the item layout must contain the three ids looked up here.
     */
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
     * A fixed two-row list: row 0 is public and row 1 private. mIsPublic is its only state, and
     * each row's check icon is derived from it.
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
            View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_share_to_weibo, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if (position == 0) {
                holder.mText.setText(FrameworksStringUtils.getInstance().getString(R.string.privacy_world));
                holder.mSelect.setVisibility(mIsPublic ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.mText.setText(FrameworksStringUtils.getInstance().getString(R.string.privacy_self));
                holder.mSelect.setVisibility(mIsPublic ? View.INVISIBLE : View.VISIBLE);
            }
            // A new listener is set on every bind. It reads the holder's position at click time
            // rather than the bound position.
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // Any row other than 0 counts as private.
                    mIsPublic = pos == 0 ? true : false;
                    sLogger.d("weibo privacy is set to " + (mIsPublic ? "public" : "private"));
                    // Both rows are rebound, so the check leaves the old row and appears on the
                    // new one.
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
