/*
 * Lets the user pick one group as a share target, loading the groups at most once and switching
 * between a loading panel, the list, and an empty or error panel. onCreateView reads the
 * remembered group id and an init flag from the arguments, then builds the adapter. When init is
 * 1, it calls the activity's getData(1). getData attaches the adapter and starts a fetch. The
 * fetch callbacks fill the adapter and pick the panel. confirm posts the selected group on the
 * EventBus and finishes the activity.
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
import com.melsatra.insta360one.model.thirdparty.facebook.Group;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.fragment_share_to)
public class GroupFragment extends ShareToFragment {
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.empty_layout)
    LinearLayout emptyLayout;
    @Bind(R.id.share_to_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.empty_msg)
    TextView tvMsg;

    /**
     * Id of the group to preselect, read from the "group" argument. It is null when the argument
     * is absent.
     */
    private String lastGroup;
    private GroupAdapter adapter;
    /**
     * Set at the start of a fetch and cleared by either callback. It keeps getData from starting a
     * second fetch while one is in flight.
     */
    private boolean isGettingData = false;
    /**
     * A value of 1 starts loading from initUI. Any other value leaves loading to a later getData
     * call.
     */
    private int init;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initUI, which reads init.
        handleArguments(getArguments());
        initUI();
        return view;
    }

    protected void handleArguments(Bundle args) {
        lastGroup = args.getString("group");
        init = args.getInt("init");
    }

    protected void initUI() {
        adapter = new GroupAdapter(getActivity(), recyclerView);

        if (init == 1) {
            ((ShareToActivity) getActivity()).getData(1);
        }
    }

    @Override
    public void getData() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 1);
        // The confirm button is refreshed on every call, but a fetch starts only when none is
        // running and no rows are loaded. An empty result leaves the adapter empty, so the next
        // call fetches again.
        if (!isGettingData && adapter.getData().size() == 0) {
            UILoading();
            // The list gets its layout manager and adapter only when loading begins, not in
            // initUI.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            getGroups(lastGroup);
        }
    }

    private void getGroups(final String lastGroup) {
        isGettingData = true;
        FbUtil.getGroups(new FbUtil.FbGroupListener() {
            @Override
            public void onGetGroup(List<Group> group) {
                isGettingData = false;
                // The callback may arrive after the fragment has left its activity. A null
                // getActivity() skips all UI work.
                if (adapter != null && getActivity() != null) {
                    if (group.size() == 0) {
                        UINoData();
                    } else {
                        // lastGroup is the id captured when this fetch began.
                        adapter.setGroups(group, lastGroup);
                        UIShow();
                    }
                    ((ShareToActivity) getActivity()).setConfirmBtnVisible(
                            group.size() != 0, 1);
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
        // With no rows, nothing is posted and the activity stays open.
        if (adapter.getData().size() != 0) {
            EventBus.getDefault().post(adapter.getCurrentGroup());
            getActivity().finish();
        }
    }

    @Override
    public boolean hasData() {
        return adapter.getData().size() != 0;
    }

    private void UILoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows only the list. hasData is true here, because setGroups has just added rows.
     */
    private void UIShow() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(
                hasData(), 1);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the failure twice: a toast carrying the error code, and the same message in the
     * empty panel, with the list hidden.
     */
    private void UIError(int errorCode) {
        ((ShareToActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.network_error)
                .setErrorCode(errorCode));
        tvMsg.setText(getString(R.string.network_error));
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The message depends on the activity's isShare flag. The panel layout matches UIError.
     */
    private void UINoData() {
        if (((ShareToActivity) getActivity()).isShare()) {
            tvMsg.setText(getString(R.string.no_group_warning_share));
        } else {
            tvMsg.setText(getString(R.string.no_group_warning));
        }
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
}
