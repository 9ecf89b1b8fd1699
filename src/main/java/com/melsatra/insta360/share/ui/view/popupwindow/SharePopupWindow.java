/*
 * Bottom popup that lists share targets in a four-column grid. The list is chosen by the target
 * type set before show. If the targets are ready when show runs, the list is filled at once.
 * Otherwise a loading view is shown and the popup subscribes to EventBus until an
 * AirShareTargetsReadyEvent with the expected id fills it. Tapping a target dismisses the popup
 * and hands that target to the listener. The close button only dismisses. Every dismissal goes
 * through the overridden dismiss, which drops any EventBus subscription. Call setType and
 * setOnShareTargetSelectListener before show so the right list loads and taps are reported.
 */
package com.melsatra.insta360.share.ui.view.popupwindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareTargetsReadyEvent;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePopupWindow extends PopupWindow {
    private FrameLayout mLoadingFrameLayout;
    private ScrollView mContentScrollView;
    private TextView mTitleTextView;
    private ImageButton mCloseButton;
    private RecyclerView mShareTargetRecyclerView;
    private ShareTargetAdapter mShareTargetAdapter;
    private OnShareTargetSelectListener mOnShareTargetSelectListener;
    /**
     * Selects which target list setDataSource loads. It is PHOTO unless setType is called before
     * show or before the ready event.
     */
    private IShareApi.ShareTargetType mType;

    public SharePopupWindow() {
        super(LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.popup_share, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) getContentView().findViewById(R.id.popup_share_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.shareto));
        ((TextView) getContentView().findViewById(R.id.popup_share_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.installed_platform_only));
        mType = IShareApi.ShareTargetType.PHOTO;
        mTitleTextView = ((TextView) getContentView().findViewById(R.id.popup_share_title));
        mCloseButton = ((ImageButton) getContentView().findViewById(R.id.popup_share_close));
        mLoadingFrameLayout = ((FrameLayout) getContentView().findViewById(R.id.popup_share_loading));
        mContentScrollView = ((ScrollView) getContentView().findViewById(R.id.popup_share_content));
        mShareTargetRecyclerView = ((RecyclerView) getContentView().findViewById(R.id.popup_share_recycler_view));

        // Touches outside the window dismiss it; a background drawable is set alongside, as
        // PopupWindow needs one for outside touches to dismiss it on older Android versions.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.share_popup_window_anim);
        setBackgroundDrawable(new BitmapDrawable());
        mShareTargetAdapter = new ShareTargetAdapter(mShareTargetRecyclerView);
        mShareTargetRecyclerView.setAdapter(mShareTargetAdapter);
        // Four target cells per row.
        mShareTargetRecyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), 4));
        mShareTargetAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // The popup is dismissed, and so unsubscribed, before the listener runs. The
                // chosen target is looked up by position in the adapter's current data.
                dismiss();
                if (mOnShareTargetSelectListener != null) {
                    mOnShareTargetSelectListener.onShareTargetSelected(mShareTargetAdapter.getData().get(position));
                }
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setType(IShareApi.ShareTargetType type) {
        mType = type;
    }

    private void setDataSource() {
        // Any type not listed in the switch leaves the adapter's previous data in place.
        switch (mType) {
            case PHOTO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForPhoto());
                break;
            case VIDEO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForVideo());
                break;
            case ALBUM:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForAlbum());
                break;
            case COMMUNITY:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForRecommended());
                break;
            case LINK:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForLink());
                break;
            case NORMAL_PHOTO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForNormalPhoto());
                break;
            case NORMAL_VIDEO:
                mShareTargetAdapter.setData(ShareTargetUtils.getTargetsForNormalVideo());
                break;
        }
    }

    public void show(Activity activity) {
        // When the targets are not ready, the popup subscribes for the ready event, and only
        // dismiss unsubscribes it.
        if (ShareTargetUtils.isShareTargetsReady()) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        } else {
            mLoadingFrameLayout.setVisibility(View.VISIBLE);
            mContentScrollView.setVisibility(View.GONE);
            EventBus.getDefault().register(this);
        }
        // Anchored to the activity's content view, at the bottom with no offset.
        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // Subscription happens only when show found the targets not ready, so the check skips
        // unregistering a popup that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetsReady(AirShareTargetsReadyEvent event) {
        if (event.getEventId() == -102) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnShareTargetSelectListener(OnShareTargetSelectListener onShareTargetSelectListener) {
        mOnShareTargetSelectListener = onShareTargetSelectListener;
    }

    public interface OnShareTargetSelectListener {
        void onShareTargetSelected(ShareTarget target);
    }
}
