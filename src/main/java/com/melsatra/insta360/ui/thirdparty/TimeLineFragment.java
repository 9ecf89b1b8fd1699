/*
 * The timeline tab of the share picker. It shows privacy choices through PrivacyAdapter, starting
 * from the "privacy" argument. On confirm it posts the adapter's timeline choice on the default
 * EventBus and closes the host activity. Nothing is fetched, so getData is empty and hasData is
 * always true.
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

import org.greenrobot.eventbus.EventBus;

public class TimeLineFragment extends ShareToFragment {
    RecyclerView recyclerView;
    LinearLayout loadingLayout;
    LinearLayout emptyLayout;
    TextView tvMsg;
    private PrivacyAdapter adapter;
    private String lastPrivacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_to, container, false);
        ((TextView) view.findViewById(R.id.empty_msg)).setText(FrameworksStringUtils.getInstance().getString(R.string.no_group_warning));
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        loadingLayout = (LinearLayout) view.findViewById(R.id.share_to_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        tvMsg = (TextView) view.findViewById(R.id.empty_msg);
        // handleArguments must run before initData, because the adapter is built from lastPrivacy.
        handleArguments(getArguments());
        initUI();
        initData();
        return view;
    }

    @Override
    public void getData() {
    }

    protected void handleArguments(Bundle bundle) {
        // Null unless the activity started on tab 0, because only that case puts "privacy" into
        // the bundle.
        lastPrivacy = bundle.getString("privacy");
    }

    protected void initUI() {

    }

    protected void initData() {
        // The list is shown and the loading view hidden at once, because no data is fetched.
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        adapter = new PrivacyAdapter(getActivity(), recyclerView, lastPrivacy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public void confirm() {
        // Subscribers to the posted object's type receive the choice; the activity is finished
        // right after posting.
        EventBus.getDefault().post(adapter.getTimeLine());
        getActivity().finish();
    }

}
