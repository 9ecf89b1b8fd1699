/*
 * Lets the user pick up to nine non-video works to add to an album, then hands the chosen works
 * back through a callback. launch keeps the callback in a static field and stores copies of the
 * preselected and candidate lists in AirFileManager under two private keys. initData reads both
 * lists back, filters and sorts the candidates, seeds the adapter's selection and removes the
 * keys. Taps go through onClickGalleryAirWork, which keeps mSelectCount in step with the adapter
 * and rewrites the title counter. The complete button returns the selection only when at least two
 * works are chosen, and onDestroy clears the static callback.
 */
package com.melsatra.insta360.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.IGroupsApi;
import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Work;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryAppendAlbumActivity extends FrameworksActivity implements GalleryAdapter.IOnClickGalleryAirWorkListener{

    /**
     * Keys under which launch stores the lists in AirFileManager; initData reads them and then
     * removes them, so it expects launch to have stored them first.
     */
    private static final String ALBUM_SELECTED_AIRWORK = "album_selected_airwork";
    private static final String ALBUM_CATEGORY_AIRWORK = "album_category_airwork";

    /**
     * Count of selected works, seeded from the preselected list size and moved by one on each
     * accepted select or unselect; compared against ALBUM_LIMIT.
     */
    private int mSelectCount;

    private GalleryAdapter mAdapter;

    public TextView mTvTitle;
    public RecyclerView mRecyclerView;
    public SwipeRefreshLayout mRefreshLayout;

    private ArrayList<AirWork> mWorkList;
    /**
     * Maximum number of selected works; also passed to the title format string together with the
     * count.
     */
    private static final int ALBUM_LIMIT = 9;

    /**
     * Static because launch receives it before any instance of this activity exists; the back and
     * complete buttons call it, and onDestroy sets it back to null.
     */
    private static IGroupsApi.IAlbumAddMoreCallBack sCallBack = null;

    /**
     * Both input lists are copied into new ArrayLists, so the caller's own list objects are not
     * the ones stored in AirFileManager.
     */
    public static void launch(Activity activity, List<AirWork> selectWorks, List<AirWork> allWorks, IGroupsApi.IAlbumAddMoreCallBack callBack) {
        sCallBack = callBack;
        ArrayList<AirWork> selectWorkList = new ArrayList<>();
        selectWorkList.addAll(selectWorks);
        ArrayList<AirWork> categoryList = new ArrayList<>();
        categoryList.addAll(allWorks);
        AirFileManager.getInstance().setAirWorkList(ALBUM_SELECTED_AIRWORK, selectWorkList);
        AirFileManager.getInstance().setAirWorkList(ALBUM_CATEGORY_AIRWORK, categoryList);
        Intent intent = new Intent(activity, GalleryAppendAlbumActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_append_album);
        TextView tvCompleted = findViewById(R.id.gallery_append_select_tv_complete);
        tvCompleted.setText(FrameworksStringUtils.getInstance().getString(R.string.action_complete));
        TextView tvTitle = findViewById(R.id.gallery_append_select_tv_title);
        tvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.please_select_file));
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static callback when the screen goes away; a later launch installs a new one.
        sCallBack = null;
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar back button, the system back key finishes without calling onCancel on
        // the callback.
        finish();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.gallery_append_select_recycler_view);
        mTvTitle = findViewById(R.id.gallery_append_select_tv_title);
        mRefreshLayout = findViewById(R.id.gallery_append_select_refresh_layout);
        findViewById(R.id.gallery_append_select_bar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports cancellation before closing; the check covers a launch that passed no
                // callback.
                if(sCallBack != null) {
                    sCallBack.onCancel();
                }
                finish();
            }
        });
        findViewById(R.id.gallery_append_select_tv_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero or one selected work is rejected with a toast; only two or more are passed
                // to onSuccess and close the screen.
                if(mAdapter.getSelectWorks().size() == 0 || mAdapter.getSelectWorks().size() == 1) {
                    showToast(new AirToast().setType(AirToast.Type.Info).setInfoText(R.string.append_album_at_least_two_photo));
                } else {
                    if(sCallBack != null) {
                        sCallBack.onSuccess(mAdapter.getSelectWorks());
                    }
                    finish();
                }
            }
        });

        mAdapter = new GalleryAdapter(this);
        // Each grid position's span comes from the adapter's getSpanSize.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GalleryAdapter.SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Assigned before the observer is registered below; the observer reads this field only
        // when notified, so it sees this decoration.
        headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        mAdapter.registerAdapterDataObserver(observer);

        // Select mode is switched on here; onClickGalleryAirWork changes selection only while
        // select mode is on.
        mAdapter.setSelectMode(true);
        mAdapter.setMode(GalleryAdapter.Mode.PANO);
        mAdapter.setOnClickGalleryAirWorkListener(this);

        // Pull-to-refresh is disabled; the list is fixed to what launch supplied.
        mRefreshLayout.setEnabled(false);
    }

    private void initData() {
        // Videos are filtered out and the rest sorted before the adapter gets the list; mWorkList
        // keeps it for the validity event handler.
        mWorkList = AirFileManager.getInstance().getAirWorkList(ALBUM_CATEGORY_AIRWORK);
        AirFileManager.filterVideoOut(mWorkList);
        AirFileManager.sort(mWorkList);
        mAdapter.setWorks(mWorkList);
        List<AirWork> selectWorks = AirFileManager.getInstance().getAirWorkList(ALBUM_SELECTED_AIRWORK);
        // The counter starts at the number of preselected works, so those works count toward the
        // limit of nine.
        mSelectCount = selectWorks.size();
        mAdapter.setSelectWorks(selectWorks);
        mTvTitle.setText(String.format(FrameworksStringUtils.getInstance().getString(R.string.has_add_album_select_atlas), mSelectCount, ALBUM_LIMIT));
        // Both cached lists are removed after reading; mWorkList and the adapter keep their own
        // references.
        AirFileManager.getInstance().removeAirWorkList(ALBUM_CATEGORY_AIRWORK);
        AirFileManager.getInstance().removeAirWorkList(ALBUM_SELECTED_AIRWORK);
    }

    private StickyRecyclerHeadersDecoration headersDecoration;
    /**
     * Clears cached sticky headers whenever the adapter reports a full data change, so headers are
     * redrawn for the new works.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headersDecoration.invalidateHeaders();
        }
    };

    @Override
    public void onClickGalleryAirWork(int position, AirWork airWork) {
        // Tapping a selected work always unselects it; an unselected work is selected only while
        // fewer than ALBUM_LIMIT are chosen. Example: with 9 selected, tapping a tenth does
        // nothing and the title still shows 9.
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
                mSelectCount--;
            } else if (mSelectCount < ALBUM_LIMIT) {
                // A work is selectable when it has no camera work, or has one whose detail type is
                // not RAW; a camera RAW work is never selected and shows a toast instead.
                if (airWork.getCameraWork() == null
                                || airWork.getCameraWork() != null && airWork.getDetailType() != Work.DetailType.RAW) {
                    mAdapter.select(position);
                    mSelectCount++;
                }
                if (airWork.getCameraWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                }
            }
        }
        // The title counter is rewritten after every tap, even when nothing changed.
        mTvTitle.setText(String.format(FrameworksStringUtils.getInstance().getString(R.string.has_add_album_select_atlas), mSelectCount, ALBUM_LIMIT));
    }

    @Override
    public void onLongClickGalleryAirWork(int position, AirWork airWork) {

    }

    //接收到文件有效性变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event){
        // Only events with id -118 and error code 0 are handled; all others return at once.
        if (event.getEventId() != -118 || event.getErrorCode() != 0) {
            return;
        }
        //列表中的文件失效时关闭界面
        for (int i = 0; i < mWorkList.size(); i++) {
            AirWork airWork = mWorkList.get(i);
            // Matches by reference, not by equality, so only the exact AirWork object held in
            // mWorkList can close the screen, and only when it is no longer valid.
            if (airWork == event.getAirWork() && !airWork.isValid()) {
                finish();
                return;
            }
        }
    }

}
