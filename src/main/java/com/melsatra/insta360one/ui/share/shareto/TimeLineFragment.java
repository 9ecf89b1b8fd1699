/*
 * Shows the Facebook timeline privacy choices for sharing and loads friend lists into them once
 * the activity has confirmed permission. onCreateView reads the shared bundle and builds the
 * PrivacyAdapter with the last privacy. If this tab opened first, it asks
 * ShareToActivity.getData(0) to check permissions, which calls back into getData here. getData
 * fetches friend lists once with the loading view shown. confirm posts the adapter's timeline
 * choice on the EventBus and closes the activity.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.thirdparty.facebook.FbUtil;
import com.melsatra.insta360one.model.thirdparty.facebook.FriendList;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.fragment_share_to)
public class TimeLineFragment extends ShareToFragment {

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.empty_layout)
    LinearLayout emptyLayout;
    @Bind(R.id.share_to_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.empty_msg)
    TextView tvMsg;
    private PrivacyAdapter adapter;
    /**
     * Preset privacy from the bundle; null when another tab opened first.
     */
    private String lastPrivacy;
    private int init;
    /**
     * True while a friend-list request runs, so repeated getData calls don't start another.
     */
    private boolean isGettingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        handleArguments(getArguments());
        initUI();
        initData();
        return view;
    }

    protected void handleArguments(Bundle bundle) {
        lastPrivacy = bundle.getString("privacy");
        init = bundle.getInt("init");
    }

    protected void initUI() {

    }

    protected void initData() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        adapter = new PrivacyAdapter(getActivity(), recyclerView, lastPrivacy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Only the tab opened first starts a load here; other tabs load when selected through the
        // activity's tab listener.
        if (init == 0) {
            ((ShareToActivity) getActivity()).getData(0);
        }
    }

    @Override
    public void confirm() {
        EventBus.getDefault().post(adapter.getTimeLine());
        getActivity().finish();
    }

    @Override
    public boolean hasData() {
        // A list of exactly 3 entries counts as not yet holding friend lists; any other size
        // counts as loaded.
        return adapter.getData().size() != 3;
    }

    @Override
    public void getData() {
        // Skips the request while one is running or once data exists, so switching back to this
        // tab does not fetch again.
        if (!isGettingData && !hasData()) {
            UILoading();
            getPrivacy(lastPrivacy);
        }
    }

    private void getPrivacy(final String lastPrivacy) {
        isGettingData = true;
        // Both callbacks clear isGettingData first, then return early if the fragment has lost its
        // activity, so late replies touch no views. The profile id is read when the request is
        // built, so a profile must already be loaded.
        FbUtil.getFriendsList(new FbUtil.FbFriendListListener() {
            @Override
            public void onGetFriendListsSuccess(List<FriendList> friendLists) {
                isGettingData = false;
                if (adapter == null || getActivity() == null) {
                    return;
                }
                adapter.setFriendLists(friendLists, lastPrivacy);
                UIShow();
            }

            @Override
            public void onErrorCode(int errorCode) {
                isGettingData = false;
                if (adapter == null || getActivity() == null) {
                    return;
                }
                UIError(errorCode);
            }
        }, Profile.getCurrentProfile().getId());
    }

    private void UILoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Public so the activity can hide the loader when a timeline login is cancelled or fails.
     */
    public void UIShow() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The error code is not shown; every failure gets the same network-error toast.
     */
    private void UIError(int errorCode) {
        ((ShareToActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.network_error));
        loadingLayout.setVisibility(View.GONE);
    }

}
