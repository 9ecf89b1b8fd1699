/*
 * Turns the works stored under the "album" key of AirFileManager into one shared post. Each work
 * is first made local, with camera works downloaded one at a time, and then an upload key request
 * gives every row an UploadWorkTask. The task callbacks update the row and the share button's done
 * count. Once all rows are uploaded and the user picks a share target, the target logs in, a
 * successful AirLoginEvent triggers createPost, and the returned link goes back to the target.
 * mEventId and mDownloadCameraWorkEventId tie bus events to this screen's own requests, while
 * albumItems, itemCache and storage are shared by the list, the upload callbacks and createPost.
 */
package com.melsatra.insta360one.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSharePageAnalytics;
import com.melsatra.insta360one.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360one.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.api.AirApi;
import com.melsatra.insta360one.model.api.AirRxNetworkHelper;
import com.melsatra.insta360one.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360one.model.api.airresult.GenerateUploadKeyResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360one.model.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360one.model.api.apiresult.RecordServiceAgreementData;
import com.melsatra.insta360one.model.api.packapi.UpgradeApi;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.api.upload.UploadStorage;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.AirLocationManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.GpsInfo;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.share.ServiceAgreement;
import com.melsatra.insta360one.model.share.ShareAlbumItem;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.export.ExportListenerWrapper;
import com.melsatra.insta360one.model.share.export.WorkExportManager;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.task.OnUploadWorkProgressListener;
import com.melsatra.insta360one.model.share.task.UploadWorkTask;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.gallery.GalleryAppendAlbumActivity;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.KeyboardUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_share_album)
public class ShareAlbumActivity extends BaseActivity implements OnUploadWorkProgressListener, SharePopupWindow.OnShareTargetSelectListener {

    /**
     * Fragment tags for the three dialogs, passed to show on the support fragment manager.
     */
    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";
    private static final String TAG_BACK_DIALOG = "tag_back_dialog";
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";

    private static final Logger sLogger = Logger.getLogger(ShareAlbumActivity.class);

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.recommendCheckBox)
    CheckBox recommendCheckBox;
    @Bind(R.id.uploadToServerCheckBox)
    CheckBox uploadToServerCheckBox;
    @Bind(R.id.shareBtn)
    TextView shareButton;
    @Bind(R.id.headerBar_title)
    TextView titleTextView;
    @Bind(R.id.titleEditText)
    EditText titleEditText;
    @Bind(R.id.wordLimitTextView)
    TextView wordLimitTextView;
    @Bind(R.id.uploadToServerTextView)
    TextView uploadToServerTextView;
    @Bind(R.id.recommendTextView)
    TextView recommendTextView;
    @Bind(R.id.rootView)
    View rootView;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.rl_music)
    RelativeLayout rlMusic;

    /**
     * Current rows in display order. The adapter receives this very list in initData, and later
     * changes edit it in place (clear, addAll) and then notify the adapter.
     */
    private List<ShareAlbumItem> albumItems;
    private ShareAlbumAdapter shareAlbumAdapter;
    /**
     * Index into mMusicNames. 0 means no background music, and createPost sends it to the server
     * as -1.
     */
    private int mMusicPosition;
    /**
     * Entry 0 is the localized "none" label. The other indices match the positions exchanged with
     * MusicActivity in the "music" extra.
     */
    String[] mMusicNames = {AirApplication.getInstance().getString(R.string.none), "Sight Seeing With You", "Slow Walk Down The Lane", "Sound Lighter", "Sunny Day", "Sweet Moments"};

    /**
     * Set in onShareTargetSelected and null until then, so code that forwards results checks it
     * first.
     */
    private ShareTarget mShareTarget;
    /**
     * Created once in initData and handed to every UploadWorkTask; onDestroy unregisters it.
     */
    private ExportManager exportManager;
    /**
     * Fan-out listener: each new UploadWorkTask is added to it before that task starts.
     */
    private ExportListenerWrapper exportListenerWrapper;
    /**
     * Id of the current login-and-share round; bus events carrying any other id are ignored.
     */
    private int mEventId;
    private SharePopupWindow mSharePopupWindow;

    /**
     * Maps the UploadItem given to a task back to its row, so the progress, fail, success and
     * thumbnail callbacks can find the row they concern.
     */
    protected Map<UploadItem, ShareAlbumItem> itemCache = new HashMap<>();
    /**
     * Filled from the upload key response. createPost reads its storageName, so it must be set
     * before a post is created.
     */
    protected UploadStorage storage;

    /**
     * Id of the latest camera download; only its result event resumes startTask.
     */
    private int mDownloadCameraWorkEventId;

    /**
     * Maximum title length. TitleTextWatcher enforces it and the counter shows it, as in "n/15".
     */
    private int titleWorkLimit = 15;
    /**
     * Gate for progress-driven refreshes. The layout listener clears it while the soft keyboard
     * takes space and sets it again when that space returns.
     */
    private boolean adapterRefreshAllowed = true;

    private boolean isShare = false;
    String[] mRandomText = {
            AirApplication.getInstance().getString(R.string.randomText1),
            AirApplication.getInstance().getString(R.string.randomText2),
            AirApplication.getInstance().getString(R.string.randomText3),
            AirApplication.getInstance().getString(R.string.randomText4)};

    /**
     * Lets other code open or close the gate that refreshAdapter checks.
     */
    public void setAdapterRefreshAllowed(boolean flag) {
        adapterRefreshAllowed = flag;
    }

    /**
     * Drag contract: MyItemTouchHelperCallback calls onItemMove with the from and to adapter
     * positions. ShareAlbumAdapter is passed where this type is expected, so it implements it.
     */
    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; it asks for confirmation first.
        showBackDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the screen is resumed. createPost reads the current
        // location for share_gps.
        AirLocationManager.getInstance().registerLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AirLocationManager.getInstance().unregisterLocation();
    }

    @Override
    protected void onDestroy() {

        // Cancels every running upload before leaving, so no task keeps calling back into this
        // activity after it is destroyed.
        for (ShareAlbumItem albumItem : albumItems) {
            UploadWorkTask uploadWorkTask = albumItem.getUploadWorkTask();
            if (uploadWorkTask != null) {
                uploadWorkTask.cancel();
            }
        }

        // 解绑exportManager
        if (exportManager != null) {
            exportManager.unregister();
            exportManager = null;
        }

        // 清空album作品列表
        AirFileManager.getInstance().removeAirWorkList("album");

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first, because initData uses mSharePopupWindow and shareAlbumAdapter,
        // which initUI creates.
        initUI();
        initData();

        // 清理导出文件
        WorkExportManager.getInstance().clearAlbumExportCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mShareTarget != null) {
            // Results that arrive as a new intent are forwarded to the share target with zero
            // request and result codes.
            mShareTarget.onShareResult(0, 0, intent);
        }
    }

    protected void initUI() {

        // Stays disabled until updateDoneProgress sees every row uploaded.
        shareButton.setEnabled(false);

        // Checking recommend also checks upload. The reverse is not enforced, so upload can stay
        // on with recommend off.
        recommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    uploadToServerCheckBox.setChecked(true);
                }
            }
        });
        // 读取上次保留的数据
        uploadToServerCheckBox.setChecked(SharedPreferenceUtils.getBoolean("upload_to_server_checkbox", true));
        // Both boxes default to checked when nothing was saved. onShareTargetSelected saves the
        // choices again.
        recommendCheckBox.setChecked(SharedPreferenceUtils.getBoolean("recommend_checkbox", true));

        shareAlbumAdapter = new ShareAlbumAdapter(recyclerView);

        recyclerView.setAdapter(shareAlbumAdapter);
        // The list never scrolls on its own, because vertical scrolling is turned off in its
        // layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Enables long-press drag reordering of rows through MyItemTouchHelperCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback(shareAlbumAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Shows "0/15" before any text is typed.
        wordLimitTextView.setText(String.format("%d/%d", 0, titleWorkLimit));
        titleEditText.addTextChangedListener(new TitleTextWatcher());
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度
                int keyHeight = screenHeight / 3; // 键盘高度
                // A drop of the root's bottom edge by more than a third of the screen height
                // counts as the keyboard opening, and a rise by as much counts as it closing.
                // Example: on a 1920-pixel screen the threshold is 640, so bottom moving from 1800
                // to 1000 stops refreshes, and moving back to 1800 re-enables them with one full
                // refresh. Zero values, as on first layout, are ignored.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    adapterRefreshAllowed = false;
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    adapterRefreshAllowed = true;
                    shareAlbumAdapter.notifyDataSetChangedWrapper();
                }
            }
        });

        // The popup reports the chosen target back through onShareTargetSelected.
        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setOnShareTargetSelectListener(this);

        // mMusicPosition is still 0 here, so the label starts as the "none" entry.
        tvMusicName.setText(mMusicNames[mMusicPosition]);

        initExplaination();
    }

    /**
     * Makes the whole text of each explanation label one clickable span that opens a help page.
     * The upload label is built first, then the recommendation label.
     */
    private void initExplaination() {

        String s = getString(R.string.upload_to_server_target);
        uploadToServerTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString span = new SpannableString(s);
        String url;
        // URL choice: with no page data on the application, a fixed help page per language is
        // used. With page data, the language-specific key is looked up, and a null or empty result
        // falls back to the same fixed page.
        if (AirApplication.getInstance().mUpdateWebPagesResultData == null) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://support.vendor.example/supportcourse?post_id=1775";
            } else {
                url = "https://support.vendor.example/supportcourse?post_id=1777";
            }
        } else {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = AirApplication.getInstance().mUpdateWebPagesResultData.pages.get("about_upload_to_server");
            } else {
                url = AirApplication.getInstance().mUpdateWebPagesResultData.pages.get("about_upload_to_server_en");
            }
        }
        if (url == null || url.equals("")) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://support.vendor.example/supportcourse?post_id=1775";
            } else {
                url = "https://support.vendor.example/supportcourse?post_id=1777";
            }
        }
        ClickableSpan span1 = new MyClickableSpan(s, url);
        span.setSpan(span1, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadToServerTextView.append(span);
        // LinkMovementMethod is required for the span's onClick to receive taps.
        uploadToServerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Same scheme for the recommendation label, using its own page keys.
        s = getString(R.string.day_select_target);
        recommendTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        span = new SpannableString(s);
        if (AirApplication.getInstance().mUpdateWebPagesResultData == null) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://support.vendor.example/supportcourse?post_id=1775";
            } else {
                url = "https://support.vendor.example/supportcourse?post_id=1777";
            }
        } else {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = AirApplication.getInstance().mUpdateWebPagesResultData.pages.get("about_daily_recommend");
            } else {
                url = AirApplication.getInstance().mUpdateWebPagesResultData.pages.get("about_daily_recommend_en");
            }
        }
        if (url == null || url.equals("")) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://support.vendor.example/supportcourse?post_id=1775";
            } else {
                url = "https://support.vendor.example/supportcourse?post_id=1777";
            }
        }
        span1 = new MyClickableSpan(s, url);
        span.setSpan(span1, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        recommendTextView.append(span);
        recommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void initData() {
        mSharePopupWindow.setType(SharePopupWindow.Type.ALBUM);

        // 初始化exportManager
        if (exportManager == null) {
            // The null guard means a repeated call would not register a second manager.
            exportManager = new ExportManager(this);
            exportManager.register();
            exportListenerWrapper = new ExportListenerWrapper();
            exportManager.setOnExportListener(exportListenerWrapper);
        }

        // 放入图片
        albumItems = new ArrayList<>();
        // The adapter gets the empty list before it is filled; addAlbumItems then fills it and
        // notifies.
        shareAlbumAdapter.setData(albumItems);
        List<ShareAlbumItem> originItems = new ArrayList<>();
        // Rows are built from the works stored under "album" before this screen opens; onDestroy
        // removes that list again.
        List<AirWork> works = AirFileManager.getInstance().getAirWorkList("album");
        for (AirWork work : works) {
            ShareAlbumItem item = new ShareAlbumItem(work);
            item.setHintText(getString(R.string.album_item_hint));
            originItems.add(item);
        }
        addAlbumItems(originItems);

        startTask();
    }

    /**
     * Finds the first row whose work has no local copy, starts its download and returns. The
     * download result event calls startTask again, so each pass handles one download until none
     * remain, and only then are loading hidden, the count refreshed and upload keys requested.
     * Example: with A local and B and C only on the camera, passes download B, then C, then
     * request keys.
     */
    private void startTask() {

        for (ShareAlbumItem albumItem : albumItems) {

            AirWork airWork = albumItem.getWork();
            if (airWork.getLocalWork() == null) {
                downloadCamerawork(airWork);
                return;
            }
        }

        hideLoading();
        updateDoneProgress();

        shareAlbumAdapter.notifyDataSetChangedWrapper();
        requestUploadKey(albumItems);
    }

    /**
     * The inner check repeats the caller's test. A fresh event id is drawn on every call, so only
     * the latest download's result is acted on.
     */
    private void downloadCamerawork(AirWork airWork) {
        if (airWork.getLocalWork() == null) {
            showLoading();
            mDownloadCameraWorkEventId = AirApplication.getInstance().getEventId();
            airWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
        }
    }

    /**
     * Appends the rows, then refreshes both the button count and the list. Callers that replace
     * rows clear albumItems first.
     */
    private void addAlbumItems(List<ShareAlbumItem> items) {
        albumItems.addAll(items);
        updateDoneProgress();
        shareAlbumAdapter.notifyDataSetChangedWrapper();
    }

    /**
     * album界面添加图片后，对原本的ShareAlbumItem列表进行修改，
     * 分三种情况：1. 之前没变，但位置也可能不变, 需要重新放进新的列表，这样可以避免重复上传； 2. 之前没变，但位置改变，需要重新放进新的列表；
     * 3. 新添加的图片，首次被放进。
     */
    private void onAddMoreItemResult() {
        sLogger.i("添加图片");
        List<ShareAlbumItem> newItems = new ArrayList<>();
        // oldItems is the same list object as albumItems, so removing a reused row here also
        // removes it from albumItems. Whatever remains after the loop are rows whose work left the
        // album.
        List<ShareAlbumItem> oldItems = albumItems;

        List<AirWork> works = AirFileManager.getInstance().getAirWorkList("album");
        for (AirWork work : works) {
            ShareAlbumItem albumItem = getAlbumItemInOldList(work, oldItems);
            if (albumItem != null) {// 从旧的list中获取
                sLogger.i("从旧的list中获取shareAlbumItem");
                newItems.add(albumItem);
                oldItems.remove(albumItem);
            } else {// 从新的list中获取
                sLogger.i("从新的list中获取shareAlbumItem");
                ShareAlbumItem item = new ShareAlbumItem(work);
                item.setHintText(getString(R.string.album_item_hint));
                newItems.add(item);
            }
        }

        // 剩下的oldItems中的UploadWorkTask都需要被取消
        for (ShareAlbumItem albumItem : oldItems) {
            if (albumItem.getUploadWorkTask() != null) {
                albumItem.getUploadWorkTask().cancel();
            }
        }

        // Reused rows keep their UploadWorkTask. The requestUploadKey call inside startTask
        // therefore only asks for keys for new rows, and finished uploads are not repeated.
        albumItems.clear();
        addAlbumItems(newItems);
        startTask();

        // Counts again, because startTask returns early while a camera download is pending.
        updateDoneProgress();
    }

    /**
     * Returns the first row whose work equals the given one by AirWork.equals, or null when none
     * does.
     */
    private ShareAlbumItem getAlbumItemInOldList(AirWork work, List<ShareAlbumItem> list) {
        for (ShareAlbumItem albumItem : list) {
            if (albumItem.getWork().equals(work)) {
                return albumItem;
            }
        }
        return null;
    }

    /**
     * Counts the finished rows. The button is enabled only when at least one row exists and all
     * are done. Example: 3 rows with 2 done give a disabled button whose label formats upload_all
     * with 2 and 3; an empty list also stays disabled.
     */
    private synchronized void updateDoneProgress() {
        int done = 0;
        for (ShareAlbumItem albumItem : albumItems) {
            if (albumItem.isUploadDone()) {
                done++;
            }
        }
        // 所有图片完成
        if (done != 0 && done == albumItems.size()) {
            shareButton.setEnabled(true);
            shareButton.setText(getString(R.string.share));
        } else {
            shareButton.setEnabled(false);
            shareButton.setText(String.format(getString(R.string.upload_all), done, albumItems.size()));
        }
    }

    /**
     * While the gate is closed, refreshes are dropped; the layout listener performs one full
     * refresh when the gate reopens.
     */
    private void refreshAdapter() {
        if (adapterRefreshAllowed) {
            shareAlbumAdapter.notifyDataSetChangedWrapper();
        }
    }

    /**
     * 以下为 OnUploadWorkProgressListener
     */
    @Override
    public void onUploadWorkProgress(UploadItem uploadItem, int progress) {
        // Finds the row by the UploadItem registered in requestUploadKey. The progress is stored
        // even when the refresh is gated.
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        albumItem.setProgress(progress);

        // 上传progress变化的时候刷新recycleView
        refreshAdapter();
    }

    @Override
    public void onUploadWorkFailed(UploadItem uploadItem, String msg) {
        // Only flags the row; no refresh and no button recount happen here.
        itemCache.get(uploadItem).setFail(true);
    }

    @Override
    public void onUploadWorkSuccess(UploadItem uploadItem) {
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        // Sets 100 before marking the row done, so it shows complete whatever the last progress
        // value was.
        albumItem.setProgress(100);
        albumItem.setUploadDone(true);

        refreshAdapter();

        // 判断所有的图片是否都上传完毕了
        updateDoneProgress();
    }

    @Override
    public void onUploadWorkCancel(UploadItem uploadItem) {
    }

    @Override
    public void onExportThumb(UploadItem uploadItem, File thumbFile) {
        // createPost later reads the first row's stored thumbnail as the share thumbnail path.
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        albumItem.setThumbFile(thumbFile);
    }

    @OnClick(R.id.addPhotoEntry)
    public void addMoreItems(View view) {
        Intent intent = new Intent(this, GalleryAppendAlbumActivity.class);
        // Passes on the category extra this activity was started with. The result comes back to
        // onActivityResult under request code 1023.
        intent.putExtra("album_categary", getIntent()
                .getStringArrayExtra("album_categary"));
        startActivityForResult(intent, 1023);
    }

    /**
     * 分享
     *
     * @param view
     */
    @OnClick(R.id.shareBtn)
    public void onShareButtonClick(View view) {
        // Analytics receive the music name and whether a title was typed.
        UmengSharePageAnalytics.countShareAlbumShare(mMusicNames[mMusicPosition], titleEditText.getText().toString() != null && !titleEditText.getText().toString().equals(""));
        KeyboardUtils.hideKeyboard(this);

        // Sharing requires the upload box; without it, only a toast appears.
        if (!uploadToServerCheckBox.isChecked()) {
            AirToast airToast = new AirToast().setInfoText(R.string.check_upload);
            showToast(airToast);
        } else {
            checkeServiceAgreement();
        }
    }

    /**
     * With recommend checked, a stored agreement whose refresh_code is above the saved confirmed
     * code shows the agreement dialog instead of the share popup. Example: a saved code of 2 and a
     * refresh_code of 3 give the dialog; agreeing saves 3, and the next tap goes straight to the
     * popup. With recommend off, or no stored agreement, the popup opens at once.
     */
    private void checkeServiceAgreement() {
        if (recommendCheckBox.isChecked()) {
            String serviceAgreementStr = SharedPreferenceUtils.getString("SERVICE_AGREEMENT", "");
            Integer confrim_code = SharedPreferenceUtils.getInt("SERVICE_AGREEMENT_CONFIRM_CODE", 0);
            if (serviceAgreementStr != null && !serviceAgreementStr.equals("")) {
                ServiceAgreement serviceAgreement = new ServiceAgreement(serviceAgreementStr);
                if (serviceAgreement.refresh_code > confrim_code) {
                    showServiceAgreementDialog(serviceAgreement);
                    return;
                }
            }
        }
        mSharePopupWindow.setType(SharePopupWindow.Type.ALBUM);
        mSharePopupWindow.show(this);
    }

    private void showServiceAgreementDialog(final ServiceAgreement serviceAgreement) {
        // The description and the linked page follow the current language: simplified Chinese uses
        // the plain fields, and every other language uses the _en fields.
        String desc = AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE) ? serviceAgreement.desc_service_agreement : serviceAgreement.desc_service_agreement_en;
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.service_agreement_update)
                .setDescription(desc)
                .setLink(R.string.click_service_agreement)
                .setButtonConfirm(R.string.agree)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogLinkClickListener(new AirConfirmDialog.AirConfirmDialogLinkClickListener() {
                    @Override
                    public void onLinkClicked() {
                        Intent intent = new Intent(ShareAlbumActivity.this, WebviewActivity.class);
                        intent.putExtra("webview_page_title", getString(R.string.click_service_agreement));
                        intent.putExtra("webview_page_url", AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)? serviceAgreement.service_agreement : serviceAgreement.service_agreement_en);
                        startActivity(intent);
                    }
                })
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Stores the refresh code as the confirmed code.
                        SharedPreferenceUtils.setInt("SERVICE_AGREEMENT_CONFIRM_CODE", serviceAgreement.refresh_code);
                        // Agreeing does not open the share popup; the user taps share again and
                        // then passes the check.
                        recordServiceAgreement(serviceAgreement);
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .setAirConfirmDialogBackCancelClickListener(new AirConfirmDialog.AirConfirmDialogBackCancelClickListener() {
                    @Override
                    public void onBackCancelClicked() {
                    }
                })
                .setAirConfirmDialogCloseButtonClickListener(new AirConfirmDialog.AirConfirmDialogCloseButtonClickListener() {
                    @Override
                    public void onCloseClicked() {
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_SERVICE_AGREEMENT_TAG);
    }

    private void recordServiceAgreement(ServiceAgreement serviceAgreement) {
        // Sent with an empty serial and the agreement's timestamp. The outcome is only logged, so
        // it never changes the share flow.
        String serial = "";
        UpgradeApi.recordServiceAgreement(serial, serviceAgreement.timestamp)
                .subscribe(new InstaApiSubscriber<RecordServiceAgreementData>() {
                    @Override
                    public void onApiSuccess(RecordServiceAgreementData recordServiceAgreementData) {
                        sLogger.i("发送相机信息到服务条款 onApiSuccess");
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        sLogger.i("发送相机信息到服务条款 onApiError" + instaApiError);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        sLogger.i("发送相机信息到服务条款 onPlainError" + throwable);
                    }
                });
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        isShare = true;
        shareAlbumAdapter.notifyDataSetChangedWrapper();
        mShareTarget = shareTarget;
        // 保留用户选择
        SharedPreferenceUtils.setBoolean("upload_to_server_checkbox", uploadToServerCheckBox.isChecked());
        SharedPreferenceUtils.setBoolean("recommend_checkbox", recommendCheckBox.isChecked());
        // A new event id is drawn for each attempt. The login result arrives as an AirLoginEvent,
        // and both the login and share result handlers act only on events carrying this id.
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    @OnClick(R.id.rl_music)
    public void onMusicClick(View view) {
        Intent intent = new Intent(ShareAlbumActivity.this, MusicActivity.class);
        // Passes the current selection and uses request code 0; the choice returns with result
        // code 66.
        intent.putExtra("music", mMusicPosition);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1023 always rebuilds the rows from the "album" list, whatever the result code.
        if (requestCode == 1023) {
            onAddMoreItemResult();
        } else {
            // Result code 66 carries the chosen music index. Every non-1023 result, the music one
            // included, is also forwarded to the share target's login and share handlers.
            if (resultCode == 66) {
                mMusicPosition = data.getIntExtra("music", 0);
                tvMusicName.setText(mMusicNames[mMusicPosition]);
            }
            if (mShareTarget != null) {
                mShareTarget.onLoginResult(requestCode, resultCode, data);
                mShareTarget.onShareResult(requestCode, resultCode, data);
            }
        }
    }

    @OnClick({R.id.headerBar_back, R.id.headerBar_title})
    public void onBackClick(View view) {
        // Both ids lead to the confirmation dialog through onBackPressed.
        switch (view.getId()) {
            case R.id.headerBar_back:
            case R.id.headerBar_title:
                onBackPressed();
                break;
        }
    }

    /**
     * Confirm finishes the activity; cancel leaves it open.
     */
    private void showBackDialog() {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(getString(R.string.exit_atlas_share))
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_BACK_DIALOG);
    }

    /**
     * Requests upload keys by album file name MD5, where md5s[i] belongs to newItems.get(i). On
     * success it stores storage and indexes the returned UploadItems by md5. Each new row then
     * gets its UploadItem, an itemCache entry and a started upload task. Failures only show a
     * network toast.
     */
    protected void requestUploadKey(List<ShareAlbumItem> items) {

        final List<ShareAlbumItem> newItems = new ArrayList<>();

        // 只是请求没有创建过UploadWorkTask的shareItem
        for (ShareAlbumItem item : items) {
            // Skips rows that already own a task, so rows reused after adding photos are not
            // uploaded again.
            if (item.getUploadWorkTask() == null) {
                newItems.add(item);
            }
        }

        String[] md5s = new String[newItems.size()];

        for (int i = 0; i < newItems.size(); i++) {
            ShareAlbumItem item = newItems.get(i);
            AirWork work = item.getWork();
            String md5 = SystemUtils.getAlbumFileNameMd5(work);
            md5s[i] = md5;
        }

        final Map<String, UploadItem> md5Cache = new HashMap<>();
        AirRxNetworkHelper.pack(AirApi.generateUploadKey(md5s), GenerateUploadKeyResultData.class).subscribe(
                new InstaApiSubscriber<GenerateUploadKeyResultData>() {
                    @Override
                    public void onApiSuccess(final GenerateUploadKeyResultData result) {
                        sLogger.d("generate upload key onApiSuccess");
                        // Results are ignored once the activity is destroyed. Otherwise the work
                        // moves to the UI thread, because it touches views and the shared maps.
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    storage = result.storage;
                                    for (UploadItem uploadItem : result.uploadItems) {
                                        md5Cache.put(uploadItem.md5, uploadItem);
                                    }

                                    for (ShareAlbumItem albumItem : newItems) {
                                        AirWork work = albumItem.getWork();
                                        // Recomputes the md5 with the same helper used for the
                                        // request, so each row finds the UploadItem returned for
                                        // its own file.
                                        String md5 = SystemUtils.getAlbumFileNameMd5(work);
                                        UploadItem uploadItem = md5Cache.get(md5);
                                        albumItem.setUploadItem(uploadItem);
                                        // The row is registered before its task starts, so even
                                        // the task's earliest callback finds it.
                                        itemCache.put(uploadItem, albumItem);

                                        UploadWorkTask uploadWorkTask = new UploadWorkTask(ShareAlbumActivity.this, work, storage, uploadItem, null);
                                        uploadWorkTask.setExportManager(exportManager);

                                        // 绑定导出监听器
                                        exportListenerWrapper.addListener(uploadWorkTask);
                                        // The export listener and the progress listener are both
                                        // attached before start is called.
                                        uploadWorkTask.setOnUploadWorkProgressListener(ShareAlbumActivity.this);
                                        uploadWorkTask.start();

                                        // 把UploadWorkTask和ShareAlbumItem关联上以便修改itemview
                                        albumItem.setUploadWorkTask(uploadWorkTask);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onApiError(final InstaApiError instaApiError) {
                        if (!isDestroyed()) {
                            sLogger.d("generate upload key onApiError");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast carries the API error code; plain failures below
                                    // use the fixed -9998 instead.
                                    showToast(new AirToast().setInfoText(getString(R.string.network_error)).setErrorCode(instaApiError.errorCode));
                                }
                            });
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("generate upload key onPlainError");
                        e.printStackTrace();
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(new AirToast().setInfoText(getString(R.string.network_error)).setErrorCode(-9998));
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Builds one ApiShareWork per row, in current list order, from the row's UploadItem and work,
     * then adds post-level fields and sends the post. It is reached from a successful login that
     * follows a share-button tap, and updateDoneProgress enables that button only when every row
     * is done. On success, the returned link and titles go to the chosen target through
     * shareAsLink.
     */
    public void createPost() {
        sLogger.i("createPost");

        ArrayList<ApiShareWork> apiShareWorks = new ArrayList<>();

        for (ShareAlbumItem albumItem : albumItems) {
            UploadItem uploadItem = albumItem.getUploadItem();
            AirWork work = albumItem.getWork();

            GpsInfo gpsInfo = null;
            Gps gps = work.getGps();
            // Per-work GPS is optional and stays null when the work has none.
            if (gps != null) {
                gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
            }

            ApiShareWork apiShareWork = new ApiShareWork();
            apiShareWork.type = "photo";
            apiShareWork.identifier = uploadItem.identifier;
            apiShareWork.md5 = uploadItem.md5;

            apiShareWork.device_type = "one";

            apiShareWork.device_serial = work.getSerial();

            apiShareWork.gps = gpsInfo;

            apiShareWork.storage = storage.storageName;
            apiShareWork.capture_time = work.getCreationTime();

            // Every entry is sent as a photo with duration 0 and its size narrowed to int.
            apiShareWork.size = (int) work.getSize();
            apiShareWork.duration = (int) 0;

            apiShareWork.description = albumItem.getDescription();

            apiShareWorks.add(apiShareWork);
        }

        ApiSharePost apiSharePost = new ApiSharePost();
        apiSharePost.share_source = "one_android";
        // isPublic follows the recommend box, and the title is the edited text, at most 15
        // characters.
        apiSharePost.isPublic = recommendCheckBox.isChecked();
        apiSharePost.title = titleEditText.getText().toString();
        apiSharePost.platform = mShareTarget.getId();
        // Position 0, the "none" entry, becomes -1; any other position is sent unchanged, for
        // example 3 as 3.
        if (mMusicPosition == 0)
            apiSharePost.bgm = -1;
        else
            apiSharePost.bgm = mMusicPosition;
        apiSharePost.activity = -1;


        GpsInfo gpsInfo = null;
        // The share location comes from the location manager, which is registered only while the
        // screen is resumed; it is null when no fix is known.
        Location currentlocation = AirLocationManager.getInstance().getCurrentLocation();
        if (currentlocation != null) {
            gpsInfo = new GpsInfo(currentlocation.getAltitude(), currentlocation.getLongitude(), currentlocation.getLatitude());
        }

        apiSharePost.share_gps = gpsInfo;
        apiSharePost.items = apiShareWorks;
        apiSharePost.cover_flag = 0;

        sLogger.d("create post shareparams: " + apiSharePost.toString());
        AirRxNetworkHelper.pack(AirApi.createPost(apiSharePost), CreatePostResultData.class).subscribe(
                new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(final CreatePostResultData result) {
                        sLogger.d("create post onApiSuccess");
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareParamsLink shareParamsLink = new ShareParamsLink();
                                    shareParamsLink.mActivity = ShareAlbumActivity.this;
                                    // The thumbnail path comes from the first row's exported
                                    // thumbnail. mEventId ties the share result event back to this
                                    // round.
                                    shareParamsLink.mThumbnailPath = albumItems.get(0).getThumbFile().getAbsolutePath();
                                    shareParamsLink.mThumbnailUrl = result.share.thumb.ball_image;
                                    shareParamsLink.mUrl = result.share.url;
                                    shareParamsLink.mTitle_cn = result.share.title;
                                    shareParamsLink.mTitle_en = result.share.title_en;

                                    mShareTarget.shareAsLink(mEventId, shareParamsLink);
                                }
                            });
                        }
                    }

                    @Override
                    public void onApiError(final InstaApiError instaApiError) {
                        sLogger.d("create post onApiError, error is " + instaApiError + ", errorMessage is " + (instaApiError == null ? "null" : instaApiError.getMessage()));
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(new AirToast().setInfoText(getString(R.string.network_error)).setErrorCode(instaApiError.errorCode));
                                }
                            });
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("create post onPlainError");
                        if (!isDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(new AirToast().setInfoText(getString(R.string.network_error)).setErrorCode(-9998));
                                }
                            });
                        }
                    }
                }
        );
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Events from other rounds are ignored. Code 0 starts createPost and code 2 is dropped
        // silently. Any other code shows a toast built from login_tip with the platform, plus the
        // error message when one is present.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    createPost();
                    break;
                case 2:
                    break;
                default:
                    AirToast airToast = new AirToast();
                    airToast.setInfoText(getString(R.string.login_tip, event.getPlatform())
                            + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg()))
                            .setErrorCode(event.getErrorCode());
                    showToast(airToast);
                    break;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetShareResultEvent(AirShareResultEvent event) {
        // Codes 0, -9999 and -12005 close the screen; any other code leaves it open.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    finish();
                    break;
                case -9999:
                    finish();
                    break;
                case -12005:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Only events with id -118 and error code 0 are considered. The screen closes when the
        // event's work is that very instance in the album list (identity, not equals) and the work
        // is no longer valid.
        if (event.getEventId() == -118) {
            if (event.getErrorCode() == 0) {
                ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList("album");
                for (int i = 0; i < airWorkList.size(); i++) {
                    AirWork airWork = airWorkList.get(i);
                    if (airWork == event.getAirWork() && !airWork.isValid()) {
                        finish();
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        // Code 0 resumes startTask, which picks the next work still lacking a local copy. Any
        // other code hides loading and shows a dialog with no cancel button, whose confirm closes
        // the screen.
        if (event.getEventId() == mDownloadCameraWorkEventId) {
            sLogger.d("CameraWork download finish, errorCode: " + event.getErrorCode());
            if (event.getErrorCode() == 0) {
                startTask();
            } else {
                hideLoading();
                new AirConfirmDialog()
                        .setIcon(R.drawable.all_ic_problem)
                        .setTitle(getString(R.string.download_camera_work_fail_title))
                        .setCancelBtnVisible(false)
                        .setButtonConfirm(getString(R.string.download_camera_work_fail_close))
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                finish();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        }).show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
            }
        }
    }

    /**
     * Allows only vertical drag reordering, started by long press. The swipe flags are 0, so
     * onSwiped is never reached.
     */
    private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private ItemTouchHelperAdapter itemTouchHelperAdapter;


        public MyItemTouchHelperCallback(ItemTouchHelperAdapter itemTouchHelperAdapter) {
            this.itemTouchHelperAdapter = itemTouchHelperAdapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returns true so ItemTouchHelper treats the move as done; onItemMove receives the
            // from and to adapter positions.
            itemTouchHelperAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // cannot swipe
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }

    /**
     * Limits the title to titleWorkLimit characters and keeps the counter label current.
     */
    private class TitleTextWatcher implements TextWatcher {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // temp holds the text after the change, and afterTextChanged checks its length.
            temp = charSequence;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // 限制字数
            selectionStart = titleEditText.getSelectionStart();
            selectionEnd = titleEditText.getSelectionEnd();
            // When the text is too long, the character just before the cursor is removed. Example:
            // with 15 characters and the cursor at the end, typing a 16th gives start and end of
            // 16, so delete(15, 16) drops it. setText fires the watcher again, which then sees 15
            // characters and leaves the text alone.
            if (temp.length() > titleWorkLimit) {
                editable.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                titleEditText.setText(editable);
                titleEditText.setSelection(tempSelection);
            }

            // The counter shows the current length against the limit, for example "7/15".
            wordLimitTextView.setText(String.format("%d/%d", editable.toString().length(), titleWorkLimit));
        }
    }

    /**
     * Span that draws its text underlined in a fixed color instead of the theme's link color. On
     * tap it opens url in WebviewActivity, with title as the page title.
     */
    private class MyClickableSpan extends ClickableSpan {
        private String title;
        private String url;

        public MyClickableSpan(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ShareAlbumActivity.this, WebviewActivity.class);
            intent.putExtra("webview_page_title", title);
            intent.putExtra("webview_page_url", url);
            startActivity(intent);
        }

    }
}
