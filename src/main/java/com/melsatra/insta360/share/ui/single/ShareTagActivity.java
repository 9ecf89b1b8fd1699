/*
 * Lets the user pick one recommended tag and returns it to the caller. The tag list is kept as
 * JSON in shared preferences under "share_tags"; when that cache is empty, the list is fetched
 * from the server while a loading indicator shows, and a successful fetch both fills the cache and
 * refreshes the adapter. Tapping a row finishes the activity with the tag stored under SHARE_TAG.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.GetRecommendTagsResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.ui.view.HeaderBar;

/**
 * 选择标签页面
 */
public class ShareTagActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;

    RecyclerView mRecyclerView;

    private com.melsatra.insta360.share.ui.single.ShareTagAdapter mAdapter;

    private GetRecommendTagsResultData mGetRecommendTagsResultData;

    /**
     * Intent extra key under which the chosen tag string is returned.
     */
    public static final String SHARE_TAG = "tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_tag);

        ((TextView)findViewById(R.id.activity_share_tag_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_tag_description));

        mHeaderBar = (HeaderBar) findViewById(R.id.share_tag_header_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.share_tag_list);

        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.hot_topic));
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.white));
        String resultData = SharedPreferenceUtils.getString("share_tags", "");
        // In the code here, the network is used only when the cache is empty; once the cache holds
        // data, it is parsed and reused on every later open.
        if (resultData == null || resultData.equals("")) {
            showLoading();
            getTags();
        } else {
            JSONObject jsonObject = JSONObject.parseObject(resultData);
            mGetRecommendTagsResultData = new GetRecommendTagsResultData(jsonObject);
        }

        mAdapter = new com.melsatra.insta360.share.ui.single.ShareTagAdapter();
        // tags may still be loading at this point
        mAdapter.setData(mGetRecommendTagsResultData == null ? null : mGetRecommendTagsResultData.tags);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new com.melsatra.insta360.share.ui.single.ShareTagAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent();
                // The position indexes the same tags array that was handed to the adapter, so the
                // chosen row and the returned tag match.
                intent.putExtra(SHARE_TAG, mGetRecommendTagsResultData.tags[position]);
                setResult(1013, intent);
                finish();
            }
        });
    }


    /**
     * Success stores the server data as JSON under the same key that initData parses, so the next
     * open skips the network. Both failure paths hide the loading indicator and show the same
     * message; an API error carries the server's code, and any other error uses the network error
     * code.
     */
    public void getTags() {
        AirRxNetworkHelper.pack(AirApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData result) {
                        mGetRecommendTagsResultData = result;
                        hideLoading();
                        SharedPreferenceUtils.setString("share_tags", result.getData().toJSONString());
                        // Guards the case where the response arrives before initData has created
                        // the adapter.
                        if (mAdapter != null) {
                            mAdapter.setData(result.tags);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        hideLoading();
                        showToast(new AirToast()
                                .setInfoText(R.string.get_tag_fail)
                                .setErrorCode(instaApiError.errorCode));
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        hideLoading();
                        showToast(new AirToast()
                                .setInfoText(R.string.get_tag_fail)
                                .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                    }
                });
    }
}
