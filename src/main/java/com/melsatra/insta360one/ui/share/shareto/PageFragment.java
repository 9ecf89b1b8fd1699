/*
 * Lets the user pick one page as a share target, loading the pages at most once and switching
 * between a loading panel, the list, and an empty or error panel. onCreateView reads the
 * remembered page id and an init flag from the arguments, then creates the adapter. When init is
 * 2, it calls the activity's getData(2). getData attaches the adapter and starts the fetch, whose
 * callbacks fill the adapter and choose the panel. confirm posts the chosen page on the EventBus
 * and finishes the activity.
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
import com.melsatra.insta360one.model.thirdparty.facebook.Page;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.fragment_share_to)
public class PageFragment extends ShareToFragment {
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.empty_layout)
    LinearLayout emptyLayout;
    @Bind(R.id.share_to_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.empty_msg)
    TextView tvMsg;

    /**
     * Id of the page to preselect, read from the "page" argument. It is null when absent.
     */
    private String lastPage;
    private PageAdapter adapter;
    /**
     * True from the start of a fetch until either callback runs. It stops getData from launching
     * an overlapping fetch.
     */
    private boolean isGettingData = false;
    /**
     * Only the value 2 triggers loading from initUI. Otherwise loading waits for a later getData
     * call.
     */
    private int init;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must precede initUI, which depends on init.
        handleArguments(getArguments());
        initUI();
        return view;
    }

    protected void handleArguments(Bundle args) {
        lastPage = args.getString("page");
        init = args.getInt("init");
    }

    protected void initUI() {
        adapter = new PageAdapter(getActivity(), recyclerView);

        if (init == 2) {
            ((ShareToActivity) getActivity()).getData(2);
        }
    }

    @Override
    public void getData() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 2);

        // The confirm button is updated on every call, but a fetch starts only when no fetch is
        // running and the adapter is still empty. After an empty result the adapter stays empty,
        // so calling again retries.
        if (!isGettingData && adapter.getData().size() == 0) {
            UILoading();
            // The list is wired to its layout manager and adapter only once loading starts.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            getPages(lastPage);
        }
    }

    private void getPages(final String lastPage) {
        isGettingData = true;
        FbUtil.getPages(new FbUtil.FbPageListener() {
            @Override
            public void onGetPage(List<Page> page) {
                isGettingData = false;
                // The fragment may have left its activity by the time the result arrives. A null
                // getActivity() skips the UI updates.
                if (adapter != null && getActivity() != null) {
                    // An empty result does not touch the confirm button here. It keeps whatever
                    // getData last set.
                    if (page.size() == 0) {
                        UINoData();
                    } else {
                        // lastPage is the id captured when this fetch started.
                        adapter.setPages(page, lastPage);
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
        // Nothing is posted and the activity stays open when there are no rows.
        if (adapter.getData().size() != 0) {
            EventBus.getDefault().post(adapter.getCurrentPage());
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
     * Shows only the list. hasData is true here, since setPages has just added rows.
     */
    private void UIShow() {
        ((ShareToActivity) getActivity()).setConfirmBtnVisible(
                hasData(), 2);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a toast with the error code and repeats the message in the empty panel, hiding the
     * list.
     */
    private void UIError(int errorCode) {
        ((ShareToActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.network_error)
                .setErrorCode(errorCode));
        tvMsg.setText(getString(R.string.network_error));
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The message varies with the activity's isShare flag.
     */
    private void UINoData() {
        if (((ShareToActivity) getActivity()).isShare()) {
            tvMsg.setText(getString(R.string.no_page_warning_share));
        } else {
            tvMsg.setText(getString(R.string.no_page_warning));
        }
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
