/*
 * Bottom popup that lists share targets in a four-column grid and reports the tapped one to a
 * listener. The caller sets the Type and the listener, then calls show. show fills the list from
 * AirShareManager for that Type if the targets are ready. Otherwise it shows a loading view and
 * registers on the event bus until an AirShareTargetsReadyEvent arrives. dismiss unregisters from
 * the bus, and an item tap dismisses before calling the listener.
 */
package com.melsatra.insta360one.ui.share;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareTargetsReadyEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.share.target.ShareTarget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePopupWindow extends PopupWindow {

    /**
     * Defaults to PHOTO, so a popup shown without setType lists the photo targets.
     */
    private Type mType = Type.PHOTO;

    /**
     * These initializers run after the PopupWindow constructor has set the inflated content view,
     * so getContentView() already returns the layout here.
     */
    private TextView mTitleTextView = (TextView) getContentView().findViewById(R.id.popup_share_title);
    private ImageButton mCloseButton = (ImageButton) getContentView().findViewById(R.id.popup_share_close);

    private FrameLayout mLoadingFrameLayout = (FrameLayout) getContentView().findViewById(R.id.popup_share_loading);
    private ScrollView mContentScrollView = (ScrollView) getContentView().findViewById(R.id.popup_share_content);

    private RecyclerView mShareTargetRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_share_recycler_view);
    private ShareItemAdapter mShareItemAdapter;

    // 分享目标列表的点击回调
    private OnShareTargetSelectListener mOnShareTargetSelectListener;

    public interface OnShareTargetSelectListener {

        void onShareTargetSelected(ShareTarget shareTarget);
    }

    public enum Type {
        PHOTO,
        VIDEO,
        ALBUM,
        RECOMMEND,
        LINK,
        NORMAL_VIDEO,
        NORMAL_PHOTO,
    }

    public SharePopupWindow() {
        // The layout is inflated from the application context with no parent, shown full width
        // with a height that wraps its content, and made focusable.
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_share, null),
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);

        // 点击外部关闭
        setOutsideTouchable(true);

        // 设置动画，初始化背景
        setAnimationStyle(R.style.share_popup_window_anim);
        setBackgroundDrawable(new BitmapDrawable());

        // 初始化列表
        mShareItemAdapter = new ShareItemAdapter(mShareTargetRecyclerView);
        mShareTargetRecyclerView.setAdapter(mShareItemAdapter);
        mShareTargetRecyclerView.setLayoutManager(new GridLayoutManager(
                AirApplication.getInstance(), 4));
        mShareItemAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup viewGroup, View view, int position) {
                // Dismissing first also unregisters from the event bus. The target is then read
                // from the adapter's current data at the clicked position.
                dismiss();
                // 回调分享的目标平台
                if (mOnShareTargetSelectListener != null) {
                    mOnShareTargetSelectListener.onShareTargetSelected(
                            mShareItemAdapter.getData().get(position));
                }
            }
        });

        // 初始化关闭按钮点击事件
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title){
        mTitleTextView.setText(title);
    }

    /**
     * Call this before show, because the data source is picked from mType only in show or when the
     * ready event arrives.
     */
    public void setType(Type type) {
        mType = type;
    }

    /**
     * Each of the seven Type constants maps to its own AirShareManager getter.
     */
    private void setDataSource() {
        switch (mType) {
            case PHOTO:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForPhoto());
                break;
            case VIDEO:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForVideo());
                break;
            case ALBUM:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForAlbum());
                break;
            case RECOMMEND:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForRecommended());
                break;
            case LINK:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForLINK());
                break;
            case NORMAL_PHOTO:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForNormalPhoto());
                break;
            case NORMAL_VIDEO:
                mShareItemAdapter.setData(AirShareManager.getInstance().getTargetsForNormalVideo());
                break;
        }
    }

    /**
     * The popup is shown at the bottom of the activity's content view in both cases. If targets
     * are not ready, it registers itself so onAirShareTargetsReady can fill the list later, and
     * the loading view stays up until then.
     */
    public void show(Activity activity) {
        // 更新数据
        if (AirShareManager.getInstance().isShareTargetsReady()) {
            setDataSource();
            mLoadingFrameLayout.setVisibility(View.GONE);
            mContentScrollView.setVisibility(View.VISIBLE);
        } else {
            mLoadingFrameLayout.setVisibility(View.VISIBLE);
            mContentScrollView.setVisibility(View.GONE);
            EventBus.getDefault().register(this);
        }

        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // The popup registers only when targets were not ready at show, so this unregisters only
        // in that case.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    /**
     * Only a ready event with id -102 is handled; any other id leaves the loading view showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetsReady(AirShareTargetsReadyEvent event) {
        // 不是同一 eventId 忽略
        if(event.getEventId() != -102) return;
        // 显示列表
        setDataSource();
        // 切换视图
        mLoadingFrameLayout.setVisibility(View.GONE);
        mContentScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Only one listener is kept, and a later call replaces it; with null set, a tap only
     * dismisses.
     */
    public void setOnShareTargetSelectListener(OnShareTargetSelectListener onShareTargetSelectListener) {
        mOnShareTargetSelectListener = onShareTargetSelectListener;
    }
}
