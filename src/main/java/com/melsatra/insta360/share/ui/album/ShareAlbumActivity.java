/*
 * Builds an album post from a set of works. The screen lists the works and fetches any that exist
 * only on the camera, one at a time. The user can reorder them by drag and pick music and a title;
 * the screen then creates a post on the server and shares its link to a chosen target.
 * mShareAlbumElementList is shared by the adapter, ShareAlbumController and the post builder, so
 * every change to it is followed by an adapter refresh, and any change of order or membership also
 * hands it to the controller again. Download and post results arrive as bus events and are matched
 * against the event ids stored when each request started.
 */
package com.melsatra.insta360.share.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.model.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.AirLocationManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.GpsInfo;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.ShareInstance;
import com.melsatra.insta360.share.analytics.UmengShareAnalytics;
import com.melsatra.insta360.share.event.AirShareCreatePostEvent;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.ServiceAgreement;
import com.melsatra.insta360.share.model.album.ShareMusic;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareAlbumActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(ShareAlbumActivity.class);
    /**
     * TitleTextWatcher trims titles longer than this many characters, and the counter under the
     * field shows the current length over this value.
     */
    private static final int TITLE_TEXT_MAX_NUMBER = 15;
    /**
     * Fragment-manager tags under which the three confirm dialogs are shown.
     */
    private static final String TAG_BACK_DIALOG = "tag_back_dialog";
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";
    private static final String TAG_DIALOG_VIEW_COMMUNITY = "tag_dialog_view_community";

    private View mRootView;
    private TextView mTitleTextView;
    private EditText mTitleEditText;
    private CheckBox mRecommendCheckBox;
    private TextView mWordLimitTextView;
    private TextView mUploadToServerTextView;
    private RecyclerView mRecyclerView;
    private TextView mRecommendTextView;
    private ShareAlbumElementAdapter mShareAlbumElementAdapter;
    /**
     * Backing list owned by this activity. The adapter gets this same instance in initData, so the
     * list is cleared and refilled in place, never replaced, and the controller receives it again
     * after each reload or reorder.
     */
    private List<ShareAlbumElement> mShareAlbumElementList;
    /**
     * Category works read from AirShareManager in onStart and passed unchanged to the add-more
     * picker.
     */
    private List<AirWork> mCategoryAirWorkList;
    private ShareAlbumController mShareAlbumController;
    private TextView mShareButton;
    private CheckBox mUploadToServerCheckBox;
    private LinearLayout mMusicLayout;
    /**
     * Starts at None, so the music name row and the post's bgm field have a value before any pick.
     */
    private ShareMusic mShareMusic = ShareMusic.None;
    private TextView mMusicNameTextView;

    /**
     * Event id of the single camera download in flight. It is -1 until the first download starts,
     * and result events carrying any other id are ignored.
     */
    private int mDownloadEventId = -1;
    /**
     * -1 means no create-post request is pending. shareAlbum will not start another request until
     * the result event resets this to -1.
     */
    private int mCreatePostEventId = -1;
    /**
     * Target picked in the share popup, kept so the created post's link is shared to that same
     * target.
     */
    private String mShareTargetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_album);

        // Each label's text is set here from FrameworksStringUtils, overriding what the layout
        // holds; the post title field gets only a hint.
        TextView textView = (TextView) findViewById(R.id.share_album_post_title);
        textView.setHint(FrameworksStringUtils.getInstance().getString(R.string.default_album_text));
        textView = (TextView) findViewById(R.id.share_album_upload_server_pre_text);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_pre));
        textView = (TextView) findViewById(R.id.share_album_share_btn);
        // updateUI replaces this text right away, formatting the same string with the success
        // count and the total.
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_all));
        textView = (TextView) findViewById(R.id.activity_share_album_tv2);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.share_atlas_lv_title));
        textView = (TextView) findViewById(R.id.share_album_recommend_sub_text);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.day_select_subfix));
        textView = (TextView) findViewById(R.id.share_album_upload_server_sub_text);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_subfix));
        textView = (TextView) findViewById(R.id.activity_share_album_tv1);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.music));
        textView = (TextView) findViewById(R.id.share_album_recommend_pre_text);
        textView.setText(FrameworksStringUtils.getInstance().getString(R.string.day_select_pre));

        // The order matters: initData hands the list to the adapter built in initUI, and updateUI
        // reads both the list and the adapter.
        initUI();
        initData();
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is filled only while it is empty, so later starts, such as a return from the
        // music picker or sign-in, keep the current elements and their upload progress. If
        // AirShareManager holds no works, the list stays empty and this reload runs again on every
        // start.
        if (mShareAlbumElementList.isEmpty()) {
            mCategoryAirWorkList = AirShareManager.getInstance().getCategoryAirWorkList();
            setAdapterData(AirShareManager.getInstance().getAirWorkList());
            downloadAirWorksIfNeeded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The request code passed to ShareMusicActivity in the music row click handler.
            case ShareAppConstants.RequestCode.START_SELECT_MUSIC:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked music comes back as a Serializable extra. updateUI then shows its
                    // name, and buildCreatePostParams later reads its post index.
                    mShareMusic = (ShareMusic) data.getSerializableExtra("selected_music");
                    updateUI();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the screen is resumed, so buildCreatePostParams may find
        // no current location and leave share_gps null.
        AirLocationManager.getInstance().registerLocation();
    }

    @Override
    protected void onPause() {
        AirLocationManager.getInstance().unregisterLocation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The controller is destroyed from both finish and onDestroy. Setting it to null after the
        // first call keeps it from being destroyed twice and makes later retry clicks do nothing.
        if (null != mShareAlbumController) {
            mShareAlbumController.destroy();
            mShareAlbumController = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (null != mShareAlbumController) {
            mShareAlbumController.destroy();
            mShareAlbumController = null;
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It opens the exit confirmation, and only that
        // dialog's confirm button finishes the activity.
        onBackClicked();
    }

    private void initUI() {
        mTitleTextView = findViewById(R.id.headerBar_title);
        mRecommendCheckBox = findViewById(R.id.share_album_recommend_checkbox);
        mWordLimitTextView = findViewById(R.id.share_album_title_word_limit);
        mUploadToServerTextView = findViewById(R.id.share_album_upload_server_text);
        mShareButton = findViewById(R.id.share_album_share_btn);
        mUploadToServerCheckBox = findViewById(R.id.share_album_upload_server_checkbox);
        mMusicLayout = findViewById(R.id.share_album_music_layout);
        mMusicNameTextView = findViewById(R.id.share_album_music_name);
        mRecommendTextView = findViewById(R.id.share_album_recommend_text);
        mRecyclerView = findViewById(R.id.share_album_recyclerView);
        mRootView = findViewById(R.id.share_album_root);
        mTitleEditText = findViewById(R.id.share_album_post_title);

        HeaderBar headerBar = findViewById(R.id.share_album_header_bar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_atlas));

        // Kept disabled until updateUI finds that every element has uploaded.
        mShareButton.setEnabled(false);
        mRecommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recommending requires uploading, so checking this box also checks the upload
                // box. Unchecking it leaves the upload box as it is.
                if (isChecked) {
                    mUploadToServerCheckBox.setChecked(true);
                }
            }
        });
        findViewById(R.id.share_album_add_works).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddMoreClicked();
            }
        });
        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        mMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current music is passed so the picker can show it. The choice returns in
                // onActivityResult under the same request code.
                ShareMusicActivity.launchActivityForResult(ShareAlbumActivity.this, mShareMusic,
                        ShareAppConstants.RequestCode.START_SELECT_MUSIC);
            }
        });
        findViewById(R.id.headerBar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the header title behaves like back and opens the exit dialog.
        mTitleTextView.setOnClickListener(v -> onBackPressed());

        // Both choices are restored from preferences and default to checked. The listener is
        // already attached, so restoring recommend as checked also checks upload, even if upload
        // was saved as unchecked.
        mUploadToServerCheckBox.setChecked(SharedPreferenceUtils.getBoolean("upload_to_server_checkbox", true));
        mRecommendCheckBox.setChecked(SharedPreferenceUtils.getBoolean("recommend_checkbox", true));

        mShareAlbumElementAdapter = new ShareAlbumElementAdapter(mRecyclerView);
        mShareAlbumElementAdapter.setRetryClickListener(new ShareAlbumElementAdapter.IOnRetryClickListener() {
            @Override
            public void onRetryClick(ShareAlbumElement shareAlbumElement) {
                // After the controller is destroyed, retry clicks are ignored. Otherwise the
                // controller restarts that element, and the rows are redrawn at once to show the
                // new state.
                if (mShareAlbumController != null) {
                    mShareAlbumController.retry(shareAlbumElement);
                    mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                }
            }
        });
        mRecyclerView.setAdapter(mShareAlbumElementAdapter);
        // Vertical scrolling is switched off for this layout manager, so the list lays out all its
        // rows but does not scroll by itself.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Rows are reordered by long-press drag through MyItemTouchHelperCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The counter starts at "0/15" before anything is typed.
        mWordLimitTextView.setText(String.format("%d/%d", 0, TITLE_TEXT_MAX_NUMBER));
        mTitleEditText.addTextChangedListener(new TitleTextWatcher());

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A change in the root's bottom edge larger than a third of the screen height is
                // read as the soft keyboard opening or closing; on a 1920-pixel-tall display the
                // threshold is 640. Both the old and new bottoms must be non-zero, which skips the
                // first layout pass.
                int screenHeight = ShareAlbumActivity.this.getWindowManager().getDefaultDisplay().getHeight();
                int keyHeight = screenHeight / 3;
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {

                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    // When the root grows back by more than the threshold, the rows are redrawn.
                    mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                }
            }
        });

        initExplanation();
    }

    private void initData() {
        mShareAlbumController = new ShareAlbumController();
        // Errors, progress and thumbnail exports only redraw rows. A finished upload runs
        // updateUI, so the share button's count and enabled state follow.
        mShareAlbumController.setShareAlbumListener(new ShareAlbumController.IShareAlbumListener() {
            @Override
            public void onShareElementError(ShareAlbumElement shareAlbumElement, int errorCode) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText("Error").setErrorCode(errorCode));
            }

            @Override
            public void onNotifyProgress(ShareAlbumElement shareAlbumElement) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            }

            @Override
            public void onWorkThumbnailExportSuccess(ShareAlbumElement shareAlbumElement) {
                mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            }

            @Override
            public void onWorkSuccess(ShareAlbumElement shareAlbumElement) {
                updateUI();
            }
        });

        // Created empty here and shared with the adapter; onStart fills it.
        mShareAlbumElementList = new ArrayList<ShareAlbumElement>();
        mShareAlbumElementAdapter.setData(mShareAlbumElementList);
    }

    private void updateUI() {
        // Counts the elements in Success state. With 3 of 4 uploaded, the button text is formatted
        // with 3 and 4 and the button stays disabled. With an empty list, 0 equals 0, so the
        // button is enabled.
        int successCount = 0;
        for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
            if (shareAlbumElement.mStatus == ShareAlbumElement.Status.Success) {
                successCount++;
            }
        }

        mShareButton.setText(FrameworksStringUtils.getInstance()
                .getString(R.string.upload_all, successCount, mShareAlbumElementList.size()));
        mShareButton.setEnabled(successCount == mShareAlbumElementList.size());

        mMusicNameTextView.setText(mShareMusic.getName());

        mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
    }

    private void onAddMoreClicked() {
        // The works are collected in displayed order, so the picker starts from the present
        // selection.
        ArrayList<AirWork> list = new ArrayList<AirWork>();
        for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
            list.add(shareAlbumElement.mAirWork);
        }
        ShareInstance.getInstance().getShareDependency().shareAlbumAddMoreWorks(this, list, mCategoryAirWorkList,
                new IShareDependency.IShareAlbumAddMoreCallBack() {
                    @Override
                    public void onSuccess(List<AirWork> list) {
                        // The returned list replaces the album. Works already shown keep their
                        // elements, and any new camera-only works are then downloaded.
                        setAdapterData(list);
                        downloadAirWorksIfNeeded();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void onShareClicked() {
        // Records an analytics event with the music name and whether a title was typed.
        UmengShareAnalytics.countShareAlbumShare(mShareMusic.getName(), !mTitleEditText.getText().toString().equals(""));

        KeyboardUtils.hideKeyboard(this);

        // With upload unchecked, sharing shows only a toast and nothing is sent.
        if (!mUploadToServerCheckBox.isChecked()) {
            AirToast airToast = new AirToast()
                    .setInfoText(R.string.check_upload);
            showToast(airToast);
        } else {
            // When the service agreement has changed, sharing waits for the user to confirm it.
            // Cancel, back and close do nothing, so the user stays on this screen.
            if (ServiceAgreement.isServiceAgreementUpdated()) {
                ServiceAgreement.showServiceAgreementDialog(this, AirCamera.getInstance().getSerial(), new ServiceAgreement.OnServiceAgreementClickListener() {
                    @Override
                    public void onConfirmClick() {
                        shareAlbum();
                    }

                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onBackClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
            } else {
                shareAlbum();
            }
        }
    }

    private void shareAlbum() {
        // A second tap while a create-post request is pending does nothing. The guard clears when
        // the matching result event arrives.
        if (mCreatePostEventId == -1) {
            // 记住上传服务器选择
            SharedPreferenceUtils.setBoolean("upload_to_server_checkbox", mUploadToServerCheckBox.isChecked());
            // 记住推荐到一天精选选择
            SharedPreferenceUtils.setBoolean("recommend_checkbox", mRecommendCheckBox.isChecked());
            AirShareManager.getInstance().showSharePopupWindow(this, IShareApi.ShareTargetType.ALBUM, null, new IShareApi.IOnShareTargetSelectListener() {
                @Override
                public void onShareTargetSelected(String shareTargetId, String platform) {
                    mShareTargetId = shareTargetId;
                    // Sharing to the "community" target needs a logged-in user. Without one, the
                    // sign-in screen opens and no post is created, and mCreatePostEventId stays
                    // -1, so sharing can be started again afterwards.
                    if (com.melsatra.insta360.model.account.LoginUser.getInstance() == null && mShareTargetId.equals("community")) {
                        Intent intent = new Intent(ShareAlbumActivity.this, AccountSigninIndexActivity.class);
                        startActivity(intent);
                    } else {
                        // The target looked up by id supplies the platform name written into the
                        // post.
                        ApiSharePost apiSharePost = buildCreatePostParams(AirShareManager.getInstance().getShareTargetById(mShareTargetId));
                        sLogger.d("create post share params: " + apiSharePost.toString());
                        // A fresh event id is stored before the request, so
                        // onAirShareCreatePostEvent can match the result.
                        mCreatePostEventId = FrameworksApplication.getInstance().getEventId();
                        AirShareManager.getInstance().createPost(mCreatePostEventId, apiSharePost);
                    }
                }
            });
        }
    }

    private void onBackClicked() {
        // Cancel only closes the dialog; confirm calls finish, which also destroys the controller.
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_atlas_share))
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_BACK_DIALOG);
    }

    private void setAdapterData(List<AirWork> airWorkList) {
        // Rebuilds the elements in the order of airWorkList. An element whose work is the same
        // object as an existing one (compared by reference, not equals) is reused with its upload
        // status. New works get fresh elements, and works no longer present are dropped. If one
        // work appears twice, both rows share one element.
        List<ShareAlbumElement> list = new ArrayList<ShareAlbumElement>();
        for (AirWork airWork : airWorkList) {
            ShareAlbumElement newItem = null;
            for (ShareAlbumElement oldItem : mShareAlbumElementList) {
                if (oldItem.mAirWork == airWork) {
                    newItem = oldItem;
                }
            }
            if (newItem == null) {
                newItem = new ShareAlbumElement(airWork);
            }
            list.add(newItem);
        }
        // Refilled in place because the adapter and the controller hold this same list instance.
        mShareAlbumElementList.clear();
        mShareAlbumElementList.addAll(list);
        mShareAlbumElementAdapter.notifyDataSetChanged();
        updateUI();
    }

    private void downloadAirWorksIfNeeded() {
        // Downloads are chained one at a time. The first element without a local copy starts a
        // download and the method returns, and the result handler calls this method again on
        // success. Example: with works A, B and C where only B is camera-only, B is downloaded,
        // then the next call finds every work local and hands the list to the controller.
        for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
            if (shareAlbumElement.mAirWork.getLocalWork() == null) {
                showLoading();
                mDownloadEventId = FrameworksApplication.getInstance().getEventId();
                shareAlbumElement.mAirWork.startDownloadCameraWork(mDownloadEventId);
                return;
            }
        }
        // Reached only when every work has a local copy, so the controller never receives a list
        // that holds camera-only works.
        mShareAlbumController.setShareAlbumElementList(mShareAlbumElementList);
    }

    private ApiSharePost buildCreatePostParams(ShareTarget shareTarget) {
        // Each element becomes one item in list order, so the drag order set by the user is the
        // item order of the post.
        ArrayList<ApiShareWork> apiShareWorkList = new ArrayList<ApiShareWork>();
        for (ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
            Gps gps = shareAlbumElement.mAirWork.getGps();
            GpsInfo gpsInfo = null;
            // Per-work GPS comes from the work's own metadata and stays null when the work has
            // none.
            if (gps != null) {
                gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
            }
            ApiShareWork apiShareWork = new ApiShareWork();
            apiShareWork.type = "photo";
            // Identifier, md5 and upload storage are read from the element, not the work.
            // mUploadStorage is dereferenced, so it must be set before the post is built.
            apiShareWork.identifier = shareAlbumElement.mIdentifier;
            apiShareWork.md5 = shareAlbumElement.mMd5;
            apiShareWork.device_type = "one_android";
            apiShareWork.device_serial = shareAlbumElement.mAirWork.getSerial();
            apiShareWork.gps = gpsInfo;
            apiShareWork.storage = shareAlbumElement.mUploadStorage.storageName;
            apiShareWork.capture_time = shareAlbumElement.mAirWork.getCreationTime();
            apiShareWork.size = (int) shareAlbumElement.mAirWork.getSize();
            apiShareWork.duration = 0;
            apiShareWork.description = shareAlbumElement.getDescription();
            apiShareWorkList.add(apiShareWork);
        }

        ApiSharePost apiSharePost = new ApiSharePost();
        apiSharePost.share_source = "one_android";
        // Whether the post is public follows the recommend box. The title is sent as typed, and
        // may be an empty string.
        apiSharePost.isPublic = mRecommendCheckBox.isChecked();
        apiSharePost.title = mTitleEditText.getText().toString();
        apiSharePost.platform = shareTarget.getName();
        apiSharePost.bgm = mShareMusic.getPostIndex();
        apiSharePost.activity = -1;

        GpsInfo gpsInfo = null;
        // The post's own location is the device's current fix, not any work's GPS, and stays null
        // when no fix is available.
        Location location = AirLocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            gpsInfo = new GpsInfo(location.getAltitude(), location.getLongitude(), location.getLatitude());
        }
        apiSharePost.share_gps = gpsInfo;
        apiSharePost.items = apiShareWorkList;
        apiSharePost.cover_flag = 0;
        return apiSharePost;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        // Results for other requests are ignored by event id, and the matching element is found by
        // comparing work identity.
        if (event.getEventId() == mDownloadEventId) {
            for (final ShareAlbumElement shareAlbumElement : mShareAlbumElementList) {
                if (shareAlbumElement.mAirWork == event.getAirWork()) {
                    if (event.getErrorCode() == 0) {
                        hideLoading();
                        // On success the chain continues with the next camera-only work, or hands
                        // the list to the controller if none is left.
                        downloadAirWorksIfNeeded();
                    } else {
                        hideLoading();

                        // On failure, retry restarts the chain from the first work still lacking a
                        // local copy, and close leaves the screen.
                        new AirConfirmDialog()
                                .setIcon(R.drawable.all_ic_problem)
                                .setTitle(FrameworksStringUtils.getInstance()
                                        .getString(R.string.download_camera_work_fail_title))
                                .setButtonConfirm(FrameworksStringUtils.getInstance()
                                        .getString(R.string.retry))
                                .setCancelBtnVisible(true)
                                .setButtonCancel(FrameworksStringUtils.getInstance()
                                        .getString(R.string.download_camera_work_fail_close))
                                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                    @Override
                                    public void onConfirmClicked() {
                                        downloadAirWorksIfNeeded();
                                    }

                                    @Override
                                    public void onCancelClicked() {
                                        finish();
                                    }
                                })
                                .show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareCreatePostEvent(AirShareCreatePostEvent event) {
        if (event.getEventId() == mCreatePostEventId) {
            // Cleared before the outcome is checked, so the user can share again after either a
            // success or a failure.
            mCreatePostEventId = -1;
            if (event.getErrorCode() == 0) {
                sLogger.d("create post success");
                CreatePostResultData resultData = event.mCreatePostResultData;
                // The shared link combines the first element's local thumbnail path with the
                // thumbnail URL, page URL and both titles from the server result.
                ShareAlbumElement shareAlbumElement = mShareAlbumElementList.get(0);
                IShareApi.ShareParamsLink shareParamsLink = new IShareApi.ShareParamsLink();
                shareParamsLink.mThumbnailPath = shareAlbumElement.mThumbnailPath;
                shareParamsLink.mThumbnailUrl = resultData.share.thumb.ball_image;
                shareParamsLink.mUrl = resultData.share.url;
                shareParamsLink.mTitle_cn = resultData.share.title;
                shareParamsLink.mTitle_en = resultData.share.title_en;
                shareParamsLink.mActivity = this;
                AirShareManager.getInstance().shareLink(ShareAlbumActivity.this, mShareTargetId, shareParamsLink, new IShareApi.IOnShareListener() {
                    @Override
                    public void onLoginResult(int errorCode, String shareTargetId, String platform) {

                    }

                    @Override
                    public void onShareResult(int errorCode, String shareTargetId, String platform, String errorMsg) {
                        // After a share to "community", a dialog offers the user's home page; any
                        // other target finishes right away. The choice depends only on the target
                        // id, not on errorCode.
                        if (shareTargetId.equals("community")) {
                            showViewCommunityDialog();
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                sLogger.d("create post fail, errorCode : " + event.getError());
                showToast(new AirToast().setType(AirToast.Type.Error).setInfoText("Error").setErrorCode(event.getErrorCode()));
            }
        }
    }

    private void showViewCommunityDialog() {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        // Both buttons finish the activity; confirm first opens the logged-in user's home page.
        airConfirmDialog.setIcon(R.drawable.all_ic_success)
                .setTitle(FrameworksStringUtils.getInstance()
                        .getString(R.string.share_insta_community_success_title))
                .setButtonConfirm(FrameworksStringUtils.getInstance().getString(R.string.check))
                .setButtonCancel(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Groups.getInstance().communityLaunchUserHomeActivity(ShareAlbumActivity.this,
                                LoginUser.getInstance().getUid(), null, "ShareExportActivity");
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                        finish();
                    }
                }).show(getSupportFragmentManager(),TAG_DIALOG_VIEW_COMMUNITY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Only events with this fixed id and a zero error code are considered. The screen closes
        // as soon as one listed work matches the event's work and is no longer valid.
        if (event.getEventId() == -118
                && event.getErrorCode() == 0) {
            for (int i = 0; i < mShareAlbumElementList.size(); i++) {
                AirWork airWork = mShareAlbumElementList.get(i).mAirWork;
                if (airWork == event.getAirWork() && !airWork.isValid()) {
                    // 任意一个AirWork无效了就需要退出ShareAlbumActivity了
                    finish();
                    return;
                }
            }
        }
    }

    private void initExplanation() {
        // The clickable text is appended after the label's existing text, so the link follows that
        // text in the same view.
        String textUploadToServer = FrameworksStringUtils.getInstance().getString(R.string.upload_to_server_target);
        mUploadToServerTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString spannableString = new SpannableString(textUploadToServer);

        String url = "";

        // Without page data from Groups, the built-in address for the current language is used.
        // With page data, the language-specific key is looked up.
        if (Groups.getInstance().getUpdateWebPagesResultData() == null) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://help.example/supportcourse?post_id=1775";
            } else {
                url = "https://help.example/supportcourse?post_id=1777";
            }
        } else {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = Groups.getInstance().getUpdateWebPagesResultData().pages.get("about_upload_to_server");
            } else {
                url = Groups.getInstance().getUpdateWebPagesResultData().pages.get("about_upload_to_server_en");
            }
        }

        // A null or empty lookup result falls back to the same built-in address chosen above.
        if (null == url || url.equals("")) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://help.example/supportcourse?post_id=1775";
            } else {
                url = "https://help.example/supportcourse?post_id=1777";
            }
        }

        // The span covers the whole appended text. LinkMovementMethod must be set, or taps never
        // reach the span's onClick.
        MyClickableSpan clickableSpan = new MyClickableSpan(textUploadToServer, url);
        spannableString.setSpan(clickableSpan, 0, textUploadToServer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mUploadToServerTextView.append(spannableString);
        mUploadToServerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The recommendation explanation repeats the same steps with its own page keys.
        String textRecommend = FrameworksStringUtils.getInstance().getString(R.string.day_select_target);
        mRecommendTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        spannableString = new SpannableString(textRecommend);

        if (Groups.getInstance().getUpdateWebPagesResultData() == null) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://help.example/supportcourse?post_id=1775";
            } else {
                url = "https://help.example/supportcourse?post_id=1777";
            }
        } else {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = Groups.getInstance().getUpdateWebPagesResultData().pages.get("about_daily_recommend");
            } else {
                url = Groups.getInstance().getUpdateWebPagesResultData().pages.get("about_daily_recommend_en");
            }
        }

        if (null == url || url.equals("")) {
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                url = "https://help.example/supportcourse?post_id=1775";
            } else {
                url = "https://help.example/supportcourse?post_id=1777";
            }
        }

        clickableSpan = new MyClickableSpan(textRecommend, url);
        spannableString.setSpan(clickableSpan, 0, textRecommend.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mRecommendTextView.append(spannableString);
        mRecommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class TitleTextWatcher implements TextWatcher {

        /**
         * The last text seen by onTextChanged, read in afterTextChanged for the length test.
         */
        private CharSequence mText;
        private int mSelectionStart;
        private int mSelectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mSelectionStart = mTitleEditText.getSelectionStart();
            mSelectionEnd = mTitleEditText.getSelectionEnd();
            // When the text is longer than the maximum, the character just before the cursor is
            // removed. Example: with 15 characters and the cursor at the end, typing a 16th gives
            // a selection of 16, so the range 15 to 16 is deleted and 15 characters remain.
            if (mText.length() > TITLE_TEXT_MAX_NUMBER) {
                s.delete(mSelectionStart - 1, mSelectionEnd);
                int tempSelection = mSelectionEnd;
                mTitleEditText.setText(s);
                mTitleEditText.setSelection(tempSelection);
            }
            // Shows the current length over the maximum, for example "7/15" after seven
            // characters.
            mWordLimitTextView.setText(String.format("%d/%d", s.toString().length(), TITLE_TEXT_MAX_NUMBER));
        }
    }

    private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Rows can be dragged only up or down. Swipe flags of 0 turn off swipe-to-dismiss, so
            // onSwiped never has work to do.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            UmengShareAnalytics.countShareAlbumSequence();
            // The backing list is swapped first, so the data already matches the move the adapter
            // is told about. Each onMove call swaps just the two given positions.
            Collections.swap(mShareAlbumElementList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mShareAlbumElementAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mShareAlbumElementAdapter.notifyDataSetChangedWrapper();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs once when a drag ends, so the controller receives the final order once per drag
            // rather than on every step.
            mShareAlbumController.setShareAlbumElementList(mShareAlbumElementList);
        }
    }

    private class MyClickableSpan extends ClickableSpan {

        private String mTitle;
        private String mUrl;

        private MyClickableSpan(String title, String url) {
            mTitle = title;
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link text is drawn in a fixed dark gray and underlined, whatever link color the
            // view has.
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Opens the help page in the in-app web view, with the span's text as the page title.
            Intent intent = new Intent(ShareAlbumActivity.this, WebviewActivity.class);
            intent.putExtra("webview_page_title", mTitle);
            intent.putExtra("webview_page_url", mUrl);
            intent.putExtra("webview_page_page_type", WebviewActivity.PageType.HELP_BOTTOM);
            startActivity(intent);
        }
    }
}
