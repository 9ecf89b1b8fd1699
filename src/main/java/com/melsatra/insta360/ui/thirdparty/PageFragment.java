/*
 * Lets the user pick one Facebook page inside ShareToActivity and returns the pick. onCreateView
 * binds the views and reads the arguments, and initUI creates the adapter and may ask the activity
 * to load at once. getData starts a single asynchronous fetch of the current profile's pages when
 * the list is empty. The callback then shows the list, an empty message or a network error.
 * confirm posts the chosen Page on the default EventBus and finishes the activity.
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
import com.melsatra.insta360.model.thirdparty.facebook.Page;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PageFragment extends ShareToFragment {
    RecyclerView recyclerView;
    LinearLayout loadingLayout;
    LinearLayout emptyLayout;
    TextView tvMsg;

    private PageAdapter adapter;
    private String lastPage;
    /**
     * Bundle flag; initUI asks the activity to load immediately only when it equals 2.
     */
    private int init;
    /**
     * Guards against overlapping fetches when getData is called again before the reply.
     */
    private boolean isGettingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_to, container, false);
        TextView tv = (TextView) view.findViewById(R.id.empty_msg);
        tv.setText(FrameworksStringUtils.getInstance().getString(R.string.no_group_warning));
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingLayout = (LinearLayout) view.findViewById(R.id.share_to_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        tvMsg = (TextView) view.findViewById(R.id.empty_msg);
        // Must precede initUI, which reads init; getArguments must be non-null.
        handleArguments(getArguments());
        initUI();
        return view;
    }

    protected void handleArguments(Bundle bundle) {
        // A missing "page" key gives null, so row 0 stays ticked; a missing "init" gives 0 and no
        // immediate load.
        lastPage = bundle.getString("page");
        init = bundle.getInt("init");
    }

    protected void initUI() {
        adapter = new PageAdapter(getActivity(), recyclerView);
        if (init == 2) {
            ((ShareToActivity) getActivity()).getData(2);
        }
    }

    /**
     * Updates the confirm button from the current data, then fetches only when the list is empty
     * and idle, so a loaded page keeps its rows.
     */
    @Override
    public void getData() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 2);
        if (!isGettingData) {
            if (adapter.getData().size() == 0) {
                UILoading();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                getPages(lastPage);
            }
        }
    }

    private void getPages(final String lastPage) {
        isGettingData = true;
        // Requires a current Facebook profile, whose id selects the user whose pages are fetched.
        FbUtil.getPages(new FbUtil.FbPageListener() {
            @Override
            public void onGetPage(List<Page> pages) {
                isGettingData = false;
                // Skips view updates once the fragment has no activity. The flag is reset first,
                // so later calls may fetch again.
                if (adapter != null && getActivity() != null) {
                    // The confirm button is updated only through UIShow here, so an empty result
                    // leaves it as getData last set it.
                    if (pages.size() == 0) {
                        UINoData();
                    } else {
                        adapter.setPages(pages, lastPage);
                        UIShow();
                    }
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
            // Subscribers get the selected Page; the size check keeps getCurrentPage away from an
            // empty list.
            EventBus.getDefault().post(adapter.getCurrentPage());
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
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 2);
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
        // The message differs by whether the activity reports share mode.
        if (((ShareToActivity) getActivity()).isShare()) {
            tvMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.no_page_warning_share));
        } else {
            tvMsg.setText(FrameworksStringUtils.getInstance().getString(R.string.no_page_warning));
        }
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
}
