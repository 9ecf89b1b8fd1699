/*
 * Lets the user pick one Facebook group inside ShareToActivity and hands the pick back.
 * onCreateView binds the views and reads the arguments, and initUI builds the adapter. getData
 * then starts one asynchronous fetch of the current profile's groups when the list is empty. The
 * fetch callback switches between the loading, list, empty and error states and keeps the
 * activity's confirm button in step. confirm posts the selected Group on the default EventBus and
 * closes the activity.
 */
package com.melsatra.insta360.ui.thirdparty;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.thirdparty.facebook.FbUtil;
import com.melsatra.insta360.model.thirdparty.facebook.Group;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupFragment extends ShareToFragment{
    RecyclerView recyclerView;
    LinearLayout loadingLayout;
    LinearLayout emptyLayout;
    TextView tvMsg;

    private GroupAdapter adapter;
    /**
     * Bundle flag read by initUI, which asks the activity to load at once only when it equals 1.
     */
    private int init;
    private String lastGroup;
    /**
     * True while a fetch is in flight, so repeated getData calls don't start a second request.
     */
    private boolean isGettingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_to, container, false);
        TextView tv = (TextView) view.findViewById(R.id.empty_msg);
        // Default empty-state text; UINoData and UIError later overwrite it through tvMsg, which
        // refers to this same view.
        tv.setText(FrameworksStringUtils.getInstance().getString(R.string.no_group_warning));
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingLayout = (LinearLayout) view.findViewById(R.id.share_to_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        tvMsg = (TextView) view.findViewById(R.id.empty_msg);
        // Runs after the views are bound and before initUI, which reads init; getArguments must be
        // non-null here.
        handleArguments(getArguments());
        initUI();
        return view;
    }

    protected void handleArguments(Bundle bundle) {
        // A missing "group" key gives null, which leaves row 0 selected; a missing "init" gives 0,
        // so initUI starts no load.
        lastGroup = bundle.getString("group");
        init = bundle.getInt("init");
    }

    protected void initUI() {
        adapter = new GroupAdapter(getActivity(), recyclerView);
        if (init == 1) {
            ((ShareToActivity) getActivity()).getData(1);
        }
    }

    /**
     * Syncs the confirm button with whether groups are already loaded, then fetches only if the
     * list is empty and no request is running. This way, revisiting a loaded page keeps its rows.
     */
    @Override
    public void getData() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 1);
        if (!isGettingData) {
            if (adapter.getData().size() == 0) {
                UILoading();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                getGroups(lastGroup);
            }
        }
    }

    private void getGroups(final String lastGroup) {
        isGettingData = true;
        // Needs a current Facebook profile; its id names the user whose groups are requested.
        FbUtil.getGroups(new FbUtil.FbGroupListener() {
            @Override
            public void onGetGroup(List<Group> groups) {
                isGettingData = false;
                // The reply can arrive after the fragment has lost its activity, and this check
                // skips all view work then. The flag is cleared first so a later getData can
                // retry.
                if (adapter != null && getActivity() != null) {
                    if (groups.size() == 0) {
                        UINoData();
                    } else {
                        adapter.setGroups(groups, lastGroup);
                        UIShow();
                    }
                    ((ShareToActivity) getActivity()).setConfirmBtnVisible(groups.size() != 0, 1);
                }
            }
            @Override
            public void onErrorCode(int errorCode) {
                isGettingData = false;
                if (adapter != null && getActivity() != null) {
                    UIError(errorCode);
                }
            }
        }, Profile.getCurrentProfile().getId());
    }

    @Override
    public void confirm() {
        if (adapter.getData().size() != 0) {
            // Subscribers receive the chosen Group object; the size check keeps getCurrentGroup
            // from indexing an empty list.
            EventBus.getDefault().post(adapter.getCurrentGroup());
            getActivity().finish();
        }
    }

    @Override
    public boolean hasData() {
        return !(adapter.getData().size() == 0);
    }

    private void UILoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void UIShow() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 1);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void UIError(int errorCode) {
        ((ShareToActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(errorCode));
        tvMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void UINoData() {
        // The empty message wording depends on whether the activity reports share mode.
        if (((ShareToActivity) getActivity()).isShare()) {
            tvMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.no_group_warning_share));
        } else {
            tvMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.no_group_warning));
        }
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
}
