/*
 * Searches the current storage path for panorama files and lists the folders that contain them,
 * with an All row on top, then opens the display screen for one folder or for all of them.
 * onRefresh resets the list to the All row and starts an asynchronous search under a fresh event
 * id. Each progress event with that id adds a folder row and caches its works in AirFileManager
 * under the folder path, and the result event stops the spinner. A click caches the chosen lists
 * again and passes their paths as categories; when the display screen returns, the categories
 * named in its result are removed from the cache.
 */
package com.melsatra.insta360.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.event.AirFileSearchProgressEvent;
import com.melsatra.insta360.event.AirFileSearchResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchDirsActivity extends FrameworksActivity implements SwipeRefreshLayout.OnRefreshListener, BGAOnRVItemClickListener {

    RecyclerView mRecyclerView;
    SwipeRefreshLayout mRefreshLayout;

    /**
     * After onRefresh, index 0 holds the All placeholder and folder rows start at index 1.
     */
    private List<DirectoryItem> mDirectoryItemList;
    private SearchDirsAdapter mSearchDirsAdapter;
    /**
     * Blocks repeat clicks: cleared on the first click and set again in onResume, so only one
     * display screen is started per visit.
     */
    private boolean mItemClickable;
    /**
     * Id of the current search; progress and result events with any other id are ignored, and
     * onDestroy stops the search with this id.
     */
    private int mFileSearchEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dirs);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.else_file));
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.search_dirs_refreshview);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_dirs_recyclerview);

        mDirectoryItemList = new ArrayList<>();
        mSearchDirsAdapter = new SearchDirsAdapter(mRecyclerView);
        mSearchDirsAdapter.setData(mDirectoryItemList);
        mRecyclerView.setAdapter(mSearchDirsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchDirsAdapter.setOnRVItemClickListener(this);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mItemClickable = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1025 matches startActivityForResult in onRVItemClick; each category key in
        // the result intent has its cached list removed from AirFileManager.
        if (requestCode == 1025) {
            String[] categories = data.getStringArrayExtra("file_list_categories");
            sLogger.d("try recycle air work list cache: " + categories);
            if (categories != null) {
                for (String category : categories) {
                    sLogger.d("recycle air work list cache: " + category);
                    AirFileManager.getInstance().removeAirWorkList(category);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the search started by the last onRefresh, identified by its event id.
        AirFileManager.getInstance().stopSearchFiles(mFileSearchEventId);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Resets to a single All row with an empty file list and no folder; folder rows arrive
        // later through progress events.
        mDirectoryItemList.clear();
        DirectoryItem appItem = new DirectoryItem();
        appItem.mResultFiles = new ArrayList<>();
        mDirectoryItemList.add(appItem);
        mSearchDirsAdapter.notifyDataSetChanged();

        // A new event id on each refresh, so events from a search started by an earlier refresh no
        // longer match and are dropped.
        mFileSearchEventId = FrameworksApplication.getInstance().getEventId();
        String[] folders = new String[]{SystemUtils.getCurrentStoragePath()};
        Serializable[] fileFilters = new Serializable[]{new AirFileManager.PanoramaFileFilter()};
        AirFileManager.getInstance().startSearchFiles(mFileSearchEventId, folders, true, fileFilters);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        if (!mItemClickable) {
            return;
        }

        // Cleared before the display screen starts, so a second tap before onResume is ignored.
        mItemClickable = false;
        DirectoryItem directoryItem = mSearchDirsAdapter.getItem(position);
        Intent intent = new Intent(this, SearchDirsDisplayActivity.class);
        // The All row gathers every folder row from index 1 on, caches each folder's works under
        // its path again, and passes all the paths as categories. Example: rows All, /a and /b
        // give categories {/a, /b} and the title from R.string.all.
        if (position == 0) {
            ArrayList<String> reallyPic = new ArrayList<>();
            for (int cnt = 1; cnt < mDirectoryItemList.size(); cnt++) {
                DirectoryItem folders = mDirectoryItemList.get(cnt);
                reallyPic.add(folders.mFolder);
                AirFileManager.getInstance().setAirWorkList(folders.mFolder, folders.mResultFiles);
            }
            intent.putExtra("search_dirs_folder_name", FrameworksStringUtils.getInstance().getString(R.string.all));
            intent.putExtra("file_list_categories", reallyPic.toArray(new String[reallyPic.size()]));
        } else {
            // A folder row caches just its own works and passes its path as the only category,
            // titled with the folder's last path segment.
            AirFileManager.getInstance().setAirWorkList(directoryItem.mFolder, directoryItem.mResultFiles);
            intent.putExtra("search_dirs_folder_name", new File(directoryItem.mFolder).getName());
            intent.putExtra("file_list_categories", new String[]{directoryItem.mFolder});
        }
        startActivityForResult(intent, 1025);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirFileSearchProgressEvent(AirFileSearchProgressEvent event) {
        // Each successful progress event for this search adds one folder row and caches its works
        // under the folder path.
        if (event.getEventId() == mFileSearchEventId) {
            if (event.getErrorCode() == 0) {
                DirectoryItem appItem = new DirectoryItem();
                appItem.mFolder = event.getFolder();
                appItem.mResultFiles = event.getResultFiles();

                AirFileManager.getInstance().setAirWorkList(appItem.mFolder, appItem.mResultFiles);
                mDirectoryItemList.add(appItem);
                mSearchDirsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSearchFileResultEvent(AirFileSearchResultEvent event) {
        if (event.getEventId() == mFileSearchEventId) {
            if (event.getErrorCode() == 0) {
                // The spinner stops only on success; on failure only an error is logged.
                mRefreshLayout.setRefreshing(false);
            } else {
                sLogger.e("search file failed");
            }
        }
    }

    //接收到category刷新事件, 移除空文件夹
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event){
        if (event.getEventId() != -104 || event.getErrorCode() != 0) {
            return;
        }
        // Starts at 1 to keep the All row; after a removal i steps back so the item that shifted
        // into slot i is checked too. Example: All, A(0), B(0), C(3) removes A, then B at the same
        // index, leaving All and C.
        for (int i = 1; i < mSearchDirsAdapter.getData().size(); i++) {
            if (mSearchDirsAdapter.getData().get(i).mResultFiles.size() == 0) {
                mSearchDirsAdapter.getData().remove(i);
                i--;
            }
        }
        mSearchDirsAdapter.notifyDataSetChanged();
    }

    /**
     * One row of the folder list: mFolder is the folder path used as the cache key and
     * mResultFiles the works found in it; the All row leaves mFolder unset.
     */
    public static class DirectoryItem {
        public String mFolder;
        public ArrayList<AirWork> mResultFiles;
    }
}
