/*
 * Lets the user pick a recommended hashtag and returns it to the caller. The tag list comes from a
 * JSON string cached in shared preferences under share_tags. Without a cache it is fetched from
 * AirApi, stored in that cache and pushed into the adapter. Tapping a row puts the tag into the
 * result intent under SHARE_TAG and finishes.
 */
package com.melsatra.insta360one.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.api.AirApi;
import com.melsatra.insta360one.model.api.AirRxNetworkHelper;
import com.melsatra.insta360one.model.api.airresult.GetRecommendTagsResultData;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

@LayoutId(R.layout.activity_share_tag)
public class ShareTagActivity extends BaseActivity {

    public static final String SHARE_TAG = "tag";

    @Bind(R.id.share_tag_header_bar)
    HeaderBar mHeaderBar;
    @Bind(R.id.share_tag_list)
    RecyclerView mRecyclerView;
    private ShareTagAdapter mAdapter;
    private GetRecommendTagsResultData mGetRecommendTagsResultData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        mHeaderBar.setTitle(getString(R.string.hot_topic));
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.white));
        String tags = SharedPreferenceUtils.getString("share_tags", "");
        // A cached non-empty string is parsed directly and no request is sent, so the list is not
        // refreshed from the server while a cache exists.
        if (tags != null && !tags.equals("")) {
            JSONObject jsonObject = JSONObject.parseObject(tags);
            mGetRecommendTagsResultData = new GetRecommendTagsResultData(jsonObject);
        } else {
            showLoading();
            // If the request answers before mAdapter is created below, onApiSuccess skips the
            // adapter update because of its null check.
            getTags();
        }
        mAdapter = new ShareTagAdapter();
        // 无缓存时数据尚未返回，先显示空列表
        mAdapter.setData(mGetRecommendTagsResultData != null ? mGetRecommendTagsResultData.tags : null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new ShareTagAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent();
                // Reads the tag from the result data by adapter position. Rows exist only after
                // mGetRecommendTagsResultData was set, either from the cache or in onApiSuccess
                // before the adapter receives the tags.
                intent.putExtra(SHARE_TAG, mGetRecommendTagsResultData.tags[position]);
                // The result code is 1013 rather than RESULT_OK, and the intent holds only the
                // chosen tag.
                setResult(1013, intent);
                finish();
            }
        });
    }

    public void getTags() {
        AirRxNetworkHelper.pack(AirApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {

                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData resultData) {
                        mGetRecommendTagsResultData = resultData;
                        hideLoading();
                        // Caches the raw data as JSON so the next launch builds the list from
                        // preferences.
                        SharedPreferenceUtils.setString("share_tags", resultData.getData().toJSONString());
                        if (mAdapter != null) {
                            mAdapter.setData(resultData.tags);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        // Both failure paths only hide loading and show a toast; the list stays as
                        // it was, which is empty when no cache existed.
                        hideLoading();
                        showToast(new AirToast().setInfoText(R.string.get_tag_fail).setErrorCode(instaApiError.errorCode));
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        hideLoading();
                        showToast(new AirToast().setInfoText(R.string.get_tag_fail).setErrorCode(-9998));
                    }
                });
    }

}
