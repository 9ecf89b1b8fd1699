/*
 * Lets the user pick works from the categories passed in the intent and stores the pick as the
 * "album" list held by AirFileManager. onCreate sets up a three-column grid with sticky headers
 * and puts the adapter in select mode. initData then merges the categories' works, filters and
 * sorts them, and preselects whatever "album" already holds. Each tap updates mSelectCount against
 * a limit of nine and refreshes the title. The complete button writes the adapter's selection back
 * to "album" and closes the screen, and an event reporting that a listed work became invalid also
 * closes it.
 */
package com.melsatra.insta360one.ui.gallery;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.Work;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_gallery_append_album)
public class GalleryAppendAlbumActivity extends BaseActivity implements GalleryAdapter.IOnClickGalleryAirWorkListener {

    @Bind(R.id.gallery_append_select_refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.gallery_append_select_recycler_view)
    public RecyclerView mRecyclerView;
    @Bind(R.id.gallery_append_select_tv_title)
    public TextView mTvTitle;

    /**
     * Works shown in the grid, merged from every category in the intent. The invalid-work event
     * searches this list.
     */
    private ArrayList<AirWork> mWorkList;
    private GalleryAdapter mAdapter;
    private StickyRecyclerHeadersDecoration headersDecoration;
    /**
     * Count shown in the title. It starts as the size of the stored "album" list and only moves by
     * one per select or unselect in onClickGalleryAirWork.
     */
    private int mSelectCount;
    private static final int ALBUM_LIMIT = 9;

    /**
     * After the adapter reports a full data change, the cached sticky headers are invalidated so
     * they are rebuilt for the new list.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headersDecoration.invalidateHeaders();
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @OnClick(R.id.gallery_append_select_bar_back_btn)
    public void onClickBackBtn(){
        finish();
    }

    @OnClick(R.id.gallery_append_select_tv_complete)
    public void onClickCompleteBtn(){
        // The list is saved only when two or more works are selected. With zero or one selected
        // the tap does nothing, and the stored list and the screen stay as they were.
        if (mAdapter.getSelectWorks().size() != 0 && mAdapter.getSelectWorks().size() != 1){
            AirFileManager.getInstance().setAirWorkList("album", mAdapter.getSelectWorks());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new GalleryAdapter(this);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        // Lets the adapter decide how many of the three columns each position spans.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        // Registered only after headersDecoration is assigned, because the observer's onChanged
        // dereferences it.
        mAdapter.registerAdapterDataObserver(observer);
        mAdapter.setSelectMode(true);
        mAdapter.setMode(GalleryAdapter.Mode.PANO);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        // Pull-to-refresh is disabled; the list is loaded once, in initData.
        mRefreshLayout.setEnabled(false);
        initData();
    }

    private void initData() {
        // 首次进入显示当前选择的照片列表，重新进入显示进入之前选择的照片列表
        mWorkList = new ArrayList<>();
        // The intent must carry this array under exactly this key, since the loop below
        // dereferences it without a null check.
        String[] category = getIntent().getStringArrayExtra("album_categary");
        for (String s: category){
            mWorkList.addAll(AirFileManager.getInstance().getAirWorkList(s));
        }
        // Return values are not used, so these calls take effect only through mWorkList itself
        // before it reaches the adapter.
        AirFileManager.filterVideoOut(mWorkList);
        AirFileManager.sort(mWorkList);
        mAdapter.setWorks(mWorkList);

        // 设置进入当前图册界面原AirWork数量
        mSelectCount = AirFileManager.getInstance().getAirWorkList("album").size();
        mAdapter.setSelectWorks(AirFileManager.getInstance().getAirWorkList(
                "album"));

        // 当前选择的图册数量
        mTvTitle.setText(String.format(getString(R.string.has_add_album_select_atlas), mSelectCount, ALBUM_LIMIT));
    }

    @Override
    public void onLongClickGalleryAirWork(int position, AirWork work) {

    }

    @Override
    public void onClickGalleryAirWork(int position, AirWork work) {
        if (mAdapter.isSelectMode()) {
            // Tapping an already selected work always unselects it, even when the count is at the
            // limit.
            if (mAdapter.isSelected(position)) {
                // 短按已选中取消选中
                mAdapter.unselect(position);
                mSelectCount--;
            } else if (mSelectCount < ALBUM_LIMIT){
                // 检查是否符合要求
                if (work.getCameraWork() == null || (work.getCameraWork() != null && work.getDetailType() != Work.DetailType.RAW)){
                    mAdapter.select(position);
                    mSelectCount++;
                }
                if (work.getCameraWork() != null && work.getDetailType() == Work.DetailType.RAW){
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                }
            }
        }
        // 当前选择的图册数量
        mTvTitle.setText(String.format(getString(R.string.has_add_album_select_atlas), mSelectCount, ALBUM_LIMIT));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Only events with id -118 and error code 0 are handled.
        if (event.getEventId() != -118 || event.getErrorCode() != 0) {
            return;
        }
        for (int i = 0; i < mWorkList.size(); i++) {
            AirWork airWork = mWorkList.get(i);
            // Matches by reference (==), so only the very same AirWork object in mWorkList
            // triggers closing.
            if (airWork == event.getAirWork() && !airWork.isValid()) {
                // 列表中的文件已失效，关闭当前界面
                finish();
                return;
            }
        }
    }
}
