/*
 * Edits a single-work share before export: it previews the work in the selected share type and
 * lets the user set the preview ratio, cover, description, topic, template animation, audience and
 * the upload checkbox. initData reads the work and target from AirShareManager and wires every
 * listener, but the first full updateUI waits for window focus. Later tab, checkbox and
 * player-load events call updateUI again, which swaps the player through switchPlayerView and
 * rebuilds texts and tabs through switchUploads and switchExtras. Pressing share disables the
 * button, snapshots state into mShareParams and an item array, and runs network, description,
 * GPS/4K, upload, login, agreement and storage checks in that order before ShareExportActivity
 * starts; stopping branches set mIsShareBtnEnable back to true. Sub-screens answer through
 * onActivityResult request codes, while camera downloads, work invalidation and Facebook
 * destinations arrive as subscriber calls on the main thread.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.export.TemplateAnimation;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.thirdparty.facebook.FbShareInfo;
import com.melsatra.insta360.model.thirdparty.facebook.Group;
import com.melsatra.insta360.model.thirdparty.facebook.Page;
import com.melsatra.insta360.model.thirdparty.facebook.TimeLine;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.share.analytics.UmengShareAnalytics;
import com.melsatra.insta360.share.analytics.UmengShareUtils;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.ServiceAgreement;
import com.melsatra.insta360.share.model.single.ShareCoverParams;
import com.melsatra.insta360.share.model.single.ShareExtraParam;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleCover;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_Instagram;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_Weibo;
import com.melsatra.insta360.share.ui.view.ShareEditScrollView;
import com.melsatra.insta360.share.ui.view.ShareEditTabView;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.thirdparty.ShareToActivity;
import com.melsatra.insta360.ui.thirdparty.ShareToWeiboAcitivity;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.LittleStarPlayerView;
import com.melsatra.insta360.ui.view.player.NormalPlayerView;
import com.melsatra.insta360.ui.view.player.PanoramaPlayerView;
import com.melsatra.insta360.ui.view.player.TemplateAnimationPlayerView;
import com.melsatra.insta360.ui.view.player.WideAnglePlayerView;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareEditActivity extends FrameworksActivity {

    private static Logger sLogger = Logger.getLogger(ShareEditActivity.class);

    /**
     * Fragment-manager tags, one for each dialog this screen shows, passed to show() below.
     */
    private static final String TAG_DIALOG_GOOGLE_STREET_VIEW_4K = "tag_dialog_google_street_view_4k";
    private static final String TAG_DIALOG_GOOGLE_STREET_VIEW_OPEN_GPS = "tag_dialog_google_street_view_open_gps";
    private static final String TAG_DIALOG_GOOGLE_STREET_VIEW_INTRODUCTION = "tag_dialog_google_street_view_introduction";
    private static final String DIALOG_ON_EXIT_TAG = "dialog_on_exit_tag";
    private static final String DIALOG_LOGIN = "dialog_login";
    private static final String DIALOG_4G_CHECK = "dialog_4g_check";
    /**
     * Milliseconds after onCreate before back presses ask for confirmation; within the first 5000
     * ms a back press just finishes.
     */
    private static final int SHOW_DIALOG_ON_EXIT_INTERVAL = 5000;
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";

    HeaderBar mHeaderBar;
    ShareEditScrollView mScrollView;
    EditText mExtraDescriptionEditText;
    LinearLayout mTipWrapperLinearLayout;
    TextView mDescriptionTextView;
    TextView mTipTextView;
    LinearLayout mPlayerLayoutContainer;
    FrameLayout mPlayerContainer;
    RecyclerView mTemplateAnimationRecyclerView;
    ShareEditTabView mShareTypeTabView;
    ShareEditTabView mExtraParamTabView;
    LinearLayout mExtraAccessibilityLayout;
    TextView mExtraAccessibilityTitleTextView;

    /**
     * True until the first window focus; while true, share-type tab changes only record mShareType
     * and the full refresh waits for onWindowFocusChanged.
     */
    private boolean isInit;
    /**
     * Read by onBackPressed; becomes true the first time mSetShowDialogOnExit runs.
     */
    private boolean isShowDialogOnExit;

    TextView mShareTextView;
    TextView mCoverTextView;
    FrameLayout mPlayerLayout;
    ImageView mPlayPause;
    CheckBox mUploadToServerCheckBox;
    TextView mRatioTextView;

    TextView mTvAddTopic;

    private BasePlayerView mPlayer;

    private FbShareInfo mInfo;
    private ShareType mShareType;
    private List<ShareType> mShareTypeList;
    /**
     * Currently selected extra tab; null when the extra list is empty or the tab position lies
     * past its end.
     */
    private ShareExtraParam mShareExtraParamType;
    private List<ShareExtraParam> mShareExtraParamTypeList;
    private ShareTarget mShareTarget;
    /**
     * Cover settings per share type, filled from ShareCoverActivity results, so switching types
     * keeps each type's own cover; a missing key means no custom cover for that type.
     */
    private HashMap<ShareType, ShareCoverParams> mShareCoverParamsMap;
    /**
     * Built when the share button is pressed and read by every later step of the share chain up to
     * the export hand-off.
     */
    private ShareParams mShareParams;

    /**
     * Current preview aspect ratio, width part then height part; starts at 1:1 and is only
     * rewritten by setPreviewRatio.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    /**
     * Index into mTemplateAnimations of the template being previewed; it is also the value turned
     * into an animation type for playback and export.
     */
    private int mTemplateAnimationType;
    private List<TemplateAnimationItem> mTemplateAnimations;
    private TemplateAnimationItemAdapter mTemplateAnimationItemAdapter;

    private Handler mHandler = new Handler();
    /**
     * Sets the exit-confirmation flag, then re-posts itself every 130 ms until onDestroy removes
     * the handler's callbacks.
     */
    private Runnable mSetShowDialogOnExit = new Runnable() {
        @Override
        public void run() {
            isShowDialogOnExit = true;
            mHandler.postDelayed(this, 130);
        }
    };

    /**
     * Kept in a field so the cancel handler can read the dialog's checkbox state after it was
     * built.
     */
    private AirConfirmDialog mLoginDialog;

    /**
     * Source of the share button's enabled state; updateUI copies it onto mShareTextView, so
     * branches that stop the share chain set it back to true and call updateUI.
     */
    private boolean mIsShareBtnEnable = true;

    private AirWork mAirWork;
    /**
     * Id of the latest camera download request; only result events carrying this id are handled.
     */
    private int mDownloadCameraWorkEventId;
    /**
     * The checkbox listener sets this back to true after every change, so a false value only
     * swallows the one programmatic change that updateCheckboxUI announces.
     */
    private boolean mIsUserChangeCheckboxState = true;// checkbox的状态是否由用户手动改变

    /**
     * Defaults: first refresh pending, no exit dialog yet, 1:1 preview and the first template.
     */
    public ShareEditActivity() {
        isInit = true;
        isShowDialogOnExit = false;
        mRatioWidth = 1;
        mRatioHeight = 1;
        mTemplateAnimationType = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);

        ((TextView)findViewById(R.id.share_edit_extra_description)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_desc));
        ((TextView)findViewById(R.id.share_edit_cover)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_edit_cover_entry_title));
        ((TextView)findViewById(R.id.share_edit_upload_to_server)).setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
        ((TextView)findViewById(R.id.share_edit_description)).setText(FrameworksStringUtils.getInstance().getString(R.string.panorama_share));
        ((TextView)findViewById(R.id.share_edit_share)).setText(FrameworksStringUtils.getInstance().getString(R.string.export_share));
        ((TextView)findViewById(R.id.share_edit_add_topic)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_tag));

        // Views are bound before initData wires listeners onto them; the exit-dialog timer starts
        // only after both.
        initView();
        initData();
        mHandler.postDelayed(mSetShowDialogOnExit, SHOW_DIALOG_ON_EXIT_INTERVAL);
    }

    /**
     * Binds every view field; only the share button gets its listener here, the others are wired
     * in initData.
     */
    private void initView() {
        mCoverTextView = findViewById(R.id.share_edit_cover);
        mTipWrapperLinearLayout = findViewById(R.id.share_edit_tip_wrapper);
        mExtraAccessibilityTitleTextView = findViewById(R.id.share_edit_extra_accessibility_title);
        mExtraParamTabView = findViewById(R.id.share_edit_extra);
        mPlayerContainer = findViewById(R.id.share_edit_player_container);
        mTemplateAnimationRecyclerView = findViewById(R.id.share_edit_template_animation);
        mDescriptionTextView = findViewById(R.id.share_edit_description);
        mPlayPause = findViewById(R.id.share_edit_play_pause);
        mTvAddTopic = findViewById(R.id.share_edit_add_topic);
        mShareTextView = findViewById(R.id.share_edit_share);
        mRatioTextView = findViewById(R.id.share_edit_ratio);
        mShareTypeTabView = findViewById(R.id.share_edit_type);
        mPlayerLayoutContainer = findViewById(R.id.share_edit_player_layout_container);
        mExtraAccessibilityLayout = findViewById(R.id.share_edit_extra_accessibility);
        mScrollView = findViewById(R.id.share_edit_scrollView);
        mHeaderBar = findViewById(R.id.share_edit_header_bar);
        mTipTextView = findViewById(R.id.share_edit_tip);
        mPlayerLayout = findViewById(R.id.share_edit_player_layout);
        mExtraDescriptionEditText = findViewById(R.id.share_edit_extra_description);
        mUploadToServerCheckBox = findViewById(R.id.share_edit_upload_to_server);

        mShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview player follows the activity lifecycle; it stays null until the first refresh
        // builds one.
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing every callback stops the self-reposting mSetShowDialogOnExit runnable before
        // the player is released.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returns from ShareExportActivity: the result code and optional toast text
        // go to AirShareManager and this screen closes whatever the result; a missing intent gives
        // an empty toast string.
        if (requestCode == 1001) {
            String toast = data == null ? "" : data.getStringExtra("share_result_toast");
            AirShareManager.getInstance().setShareResult(resultCode, toast);
            finish();
        } else if (requestCode == 1022) {
            if (resultCode == Activity.RESULT_OK) {
                mShareCoverParamsMap.put(mShareType, (ShareCoverParams) data.getSerializableExtra("share_cover_params"));
                if (mShareType == ShareType.PANORAMA360 && mAirWork.isPhoto() && mShareCoverParamsMap.get(mShareType) != null) {
                    restorePanoPhotoCoverView(mShareCoverParamsMap.get(mShareType));
                }
            }
        } else if (requestCode == 1017) {
            updateUI(false);
        } else if (requestCode == 1024) {
            // Request 1024 returns from ShareTagActivity; only result code 1013 carries a tag,
            // which is put in front of the current text. Example: text "hello" and tag "trip" give
            // "#trip hello" with the cursor at the end.
            if (resultCode == 1013) {
                String tag = data.getStringExtra("tag");
                String content = "#" + tag + " " + mExtraDescriptionEditText.getText().toString();
                mExtraDescriptionEditText.setText(content);
                mExtraDescriptionEditText.setSelection(content.length());
                UmengShareAnalytics.countShareChooseHotTag("#" + tag, mUploadToServerCheckBox.isChecked(),
                        UmengShareUtils.getShareType(!mAirWork.isUnPanorama(), mAirWork.isPhoto(), mShareType), mShareTarget.getId());

            }
        }
    }

    /**
     * Replays the work with the cover's rotation matrix, distance and field of view so the player
     * opens at the framing chosen on the cover screen.
     */
    private void restorePanoPhotoCoverView(ShareCoverParams shareCoverParams) {
        BasePlayerView.RestoreStateParams restoreStateParams = new BasePlayerView.RestoreStateParams();
        restoreStateParams.mExtraMatrix = shareCoverParams.mExtraMatrix;
        restoreStateParams.mDistance = shareCoverParams.mDistance;
        restoreStateParams.mFov = shareCoverParams.mFov;
        mPlayer.playAirWork(mAirWork, restoreStateParams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first full refresh waits for window focus, when the layout has been measured,
        // because setPreviewRatio sizes the preview from the container's measured width and
        // height; clearing isInit keeps it to a single run.
        if (hasFocus && isInit) {
            isInit = false;
            mScrollView.setTarget(mPlayerLayout);
            updateUI(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses in the first SHOW_DIALOG_ON_EXIT_INTERVAL milliseconds leave at once; later
        // ones ask for confirmation.
        if (isShowDialogOnExit) {
            showExitDialog();
        } else {
            finish();
        }
    }

    protected void initData() {
        mHeaderBar.setTitleTextColor(FrameworksApplication.getInstance().getResources().getColor(R.color.white));

        // Only the first work in the share manager's list is shared by this screen.
        mAirWork = AirShareManager.getInstance().getAirWorkList().get(0);
        if (mAirWork.getLocalWork() == null && mAirWork.getCameraWork() == null) {
            // 本地和相机资源都不存在，直接退出分享页面
            finish();
        } else {
            // A photo that exists only on the camera is downloaded first; the outcome arrives in
            // onAirDownloadCameraWorkResultEvent, which hides the loading view. Videos with only a
            // camera copy are not downloaded here.
            if (mAirWork.getLocalWork() == null && mAirWork.isPhoto()) {
                // 从相机下载照片
                showLoading();
                downloadCameraWork();
            }

            // The target chosen earlier decides titles, which types and extras are offered, and
            // most of the share checks.
            mShareTarget = AirShareManager.getInstance().getShareTarget();

            mShareCoverParamsMap = new HashMap<>();

            // A tag passed by the caller pre-fills the description as "#tag"; switchUploads
            // repeats this whenever the share type changes.
            String shareTag = getIntent().getStringExtra("share_tag");
            if (!TextUtils.isEmpty(shareTag)) {
                String content = "#" + shareTag;
                mExtraDescriptionEditText.setText(content);
                mExtraDescriptionEditText.setSelection(content.length());
            }

            // Tab positions map one-to-one onto mShareTypeList indexes; the tab listener depends
            // on that order.
            mShareTypeList = ShareSingleUtils.getShareTypeList(mShareTarget, mAirWork);
            mShareTypeTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {
                @Override
                public void onTabChanged(int position) {
                    mShareType = mShareTypeList.get(position);
                    // Before the first focus refresh only the type is recorded, so setting the
                    // initial position below does not build a player against an unmeasured layout.
                    if (!isInit) {
                        updateUI(true);
                    }
                }
            });
            mShareTypeTabView.setData(ShareSingleUtils.getShareTypeDatas(mAirWork, mShareTypeList), R.layout.recyclerview_item_share_edit_share_type);

            // The default type is selected by its index in the list; the loop does not stop at the
            // first match, and if the default is not in the list no position is set here.
            ShareType defaultShareType = ShareSingleUtils.getShareTypeDefault(mShareTarget, mAirWork);
            if (defaultShareType == null) {
                mShareTypeTabView.setPosition(0);
            } else {
                for (int i = 0; i < mShareTypeList.size(); ++i) {
                    if (mShareTypeList.get(i) == defaultShareType) {
                        mShareTypeTabView.setPosition(i);
                    }
                }
            }
            mRatioTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles 1:1, 16:9, 4:3, 9:16 and back to 1:1; any other ratio, such as 2:1
                    // left by a panorama preview, restarts at 1:1.
                    if (mRatioWidth == 1 && mRatioHeight == 1) {
                        setPreviewRatio(16, 9);
                    } else if (mRatioWidth == 16 && mRatioHeight == 9) {
                        setPreviewRatio(4, 3);
                    } else if (mRatioWidth == 4 && mRatioHeight == 3) {
                        setPreviewRatio(9, 16);
                    } else if (mRatioWidth == 9 && mRatioHeight == 16) {
                        setPreviewRatio(1, 1);
                    } else {
                        setPreviewRatio(1, 1);
                    }
                    // 切换比例后按默认状态刷新上传checkbox
                    updateCheckboxUI();
                }
            });

            mExtraParamTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {
                @Override
                public void onTabChanged(int position) {
                    // Positions at or past the end of the list clear the selection;
                    // updateUI(false) then re-runs switchExtras, which falls back to the first
                    // entry when the list is not empty.
                    if (position >= mShareExtraParamTypeList.size()) {
                        mShareExtraParamType = null;
                    } else {
                        mShareExtraParamType = mShareExtraParamTypeList.get(position);
                    }
                    updateUI(false);
                }
            });
            mExtraParamTabView.setGravityLeftWhenItemOne(true);

            mExtraAccessibilityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the audience picker for the current target. For Facebook the current
                    // destination goes along: shareTo 0 sends the timeline privacy id, 2 the page
                    // id, 1 the group id, and any other value opens nothing. The label changes
                    // when onShareToTimeLine, onShareToPages or onShareToGroups receive an event.
                    if (mShareTarget instanceof ShareTarget_Facebook) {
                        Intent intent = new Intent(ShareEditActivity.this, ShareToActivity.class);
                        intent.putExtra("isShare", true);
                        intent.putExtra("shareTo", mInfo.shareTo);

                        if (mInfo.shareTo == 0) {
                            intent.putExtra("privacy", mInfo.timeLine.getPrivacyId());
                        } else if (mInfo.shareTo == 2) {
                            intent.putExtra("page", mInfo.page.getId());
                        } else if (mInfo.shareTo == 1) {
                            intent.putExtra("group", mInfo.group.getId());
                        } else {
                            return;
                        }

                        startActivity(intent);
                    } else if (mShareTarget instanceof ShareTarget_Weibo) {
                        Intent intent = new Intent(ShareEditActivity.this, ShareToWeiboAcitivity.class);
                        // Started for result so the Weibo label is refreshed on return under
                        // request 1017.
                        startActivityForResult(intent, 1017);
                    }
                }
            });

            mUploadToServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user changes are saved as the preferred upload state; a change made by
                    // updateCheckboxUI arrives with the flag false and is not saved. The flag is
                    // reset either way, and the refresh follows because the checkbox decides the
                    // cover entry and the extra tabs.
                    if (mIsUserChangeCheckboxState) {
                        SharedPreferenceUtils.setBoolean("is_upload_checkbox_checked", isChecked);
                    }
                    mIsUserChangeCheckboxState = true;
                    updateUI(false);
                }
            });

            // Order matters: a template's list position is the index kept in
            // mTemplateAnimationType and passed to TemplateAnimation.getTemplateAnimationType.
            mTemplateAnimations = new ArrayList<>();
            mTemplateAnimations.add(TemplateAnimationItem.group_photo);
            mTemplateAnimations.add(TemplateAnimationItem.sky);
            mTemplateAnimations.add(TemplateAnimationItem.food);
            mTemplateAnimations.add(TemplateAnimationItem.face_to_face);
            mTemplateAnimations.add(TemplateAnimationItem.asteroid_to_around);
            mTemplateAnimations.add(TemplateAnimationItem.around_to_asteriod);
            mTemplateAnimations.add(TemplateAnimationItem.around_to_magicball);
            mTemplateAnimations.add(TemplateAnimationItem.multi_person_photograph);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mTemplateAnimationRecyclerView.setLayoutManager(layoutManager);
            // Horizontal strip of template choices, backed by mTemplateAnimations.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTemplateAnimationItemAdapter = new TemplateAnimationItemAdapter(mTemplateAnimationRecyclerView);

            mTemplateAnimationRecyclerView.setAdapter(mTemplateAnimationItemAdapter);
            mTemplateAnimationItemAdapter.setData(mTemplateAnimations);
            mTemplateAnimationItemAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
                @Override
                public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                    View iconView = itemView.findViewById(R.id.iv_animation_icon);
                    View leftView = itemView.findViewById(R.id.iv_icon_left);
                    View middleView = itemView.findViewById(R.id.iv_icon_middle);
                    View rightView = itemView.findViewById(R.id.iv_icon_right);
                    // The icon animation plays on every click and is told whether the tapped item
                    // was already selected; the player only restarts its animation when a
                    // different template is picked.
                    mTemplateAnimationItemAdapter.setSelectPosition(position);
                    mTemplateAnimationItemAdapter.playAnimation(iconView, leftView, middleView, rightView,
                            ShareEditActivity.this, mTemplateAnimationType == position);
                    if (mTemplateAnimationType != position) {
                        mTemplateAnimationType = position;
                        mTemplateAnimationItemAdapter.notifyDataSetChanged();
                        ((TemplateAnimationPlayerView) mPlayer).playAnimation(
                                TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(position)),
                                TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(position)));
                    }

                    // 切换动画后按默认状态刷新上传checkbox
                    updateCheckboxUI();
                }
            });

            mCoverTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cover screen gets the work path, the current share type, the current
                    // preview ratio and any cover already chosen for this type; its answer comes
                    // back under request 1022.
                    Intent intent = new Intent(ShareEditActivity.this, ShareCoverActivity.class);
                    intent.putExtra("share_single_file_path", mAirWork.getUrl());
                    intent.putExtra("share_single_sharetype", mShareType);
                    intent.putExtra("share_single_ratio_height", mRatioHeight);
                    intent.putExtra("share_single_ratio_width", mRatioWidth);
                    sLogger.d("shareCoverParams: " + (mShareCoverParamsMap.get(mShareType) == null ? "null" : mShareCoverParamsMap.get(mShareType).toString()));
                    intent.putExtra("share_cover_params", (Serializable) mShareCoverParamsMap.get(mShareType));
                    startActivityForResult(intent, 1022);
                    UmengShareAnalytics.countShareCover(UmengShareUtils.getShareType(!mAirWork.isUnPanorama(),
                            mAirWork.isPhoto(), mShareType), mShareTarget.getId());
                }
            });
            if (mShareTarget instanceof ShareTarget_Facebook) {
                // Only a Facebook target gets mInfo: the JSON saved from the last choice is
                // restored, otherwise a timeline destination with privacy id "0" and the
                // world-visible label is used. Other targets leave mInfo null.
                String facebookAccessibility = SharedPreferenceUtils.getString("FB_SHARE_ACCESSIBILITY", "");
                if (facebookAccessibility.equals("")) {
                    mInfo = new FbShareInfo("", new TimeLine("0", FrameworksStringUtils.getInstance().getString(R.string.privacy_world)));
                } else {
                    mInfo = new FbShareInfo(facebookAccessibility);
                }
            }

            mPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles playback and refreshes so the button icon follows the player state;
                    // does nothing before a player exists.
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause(true);
                        } else {
                            mPlayer.resume();
                        }
                        updateUI(false);
                    }
                }
            });

            mTvAddTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShareEditActivity.this, ShareTagActivity.class);
                    // Topic picker; the chosen tag returns under request 1024.
                    startActivityForResult(intent, 1024);
                    UmengShareAnalytics.countShareClickHotTagButton(mUploadToServerCheckBox.isChecked(),
                            UmengShareUtils.getShareType(!mAirWork.isUnPanorama(), mAirWork.isPhoto(), mShareType), mShareTarget.getId());
                }
            });
        }
    }

    private void downloadCameraWork() {
        // Each download gets a fresh id, so a retry ignores late results from an earlier attempt.
        mDownloadCameraWorkEventId = FrameworksApplication.getInstance().getEventId();
        mAirWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
    }

    /**
     * Refreshes what depends on target, share type, checkbox and button state. With
     * isShareTypeChanged true it also rebuilds the player and resets tip, description and text;
     * false only refreshes labels, visibilities and the extra tabs, and many callers use it just
     * to push mIsShareBtnEnable onto the button.
     */
    private void updateUI(boolean isShareTypeChanged) {
        mHeaderBar.setTitle(ShareSingleUtils.getTitleText(mShareTarget));
        mShareTextView.setText(ShareSingleUtils.getExportText(mShareTarget));
        mShareTextView.setEnabled(mIsShareBtnEnable);
        // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
        mUploadToServerCheckBox.setVisibility(ShareSingleUtils.hasUploadToInstaServerCheckBox(mShareTarget, mShareType, mAirWork)
                ? View.VISIBLE : View.INVISIBLE);
        mUploadToServerCheckBox.setText(ShareSingleUtils.getUploadToInstaServerText(mShareTarget));
        // Whether a custom cover can be chosen depends on the current checkbox state, which is why
        // each checkbox change ends in updateUI.
        mCoverTextView.setVisibility(ShareSingleUtils.showCustomizedCoverEntry(mShareTarget, mShareType, mAirWork, mUploadToServerCheckBox.isChecked())
                ? View.VISIBLE : View.GONE);
        if (mPlayer != null) {
            mPlayPause.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        }

        if (isShareTypeChanged) {
            // A camera-only photo has no source until its download finishes; the download handler
            // calls updateUI again to build the player then. switchPlayerView runs before
            // switchUploads because the latter reads the ratio button visibility the former sets.
            if (mAirWork.getLocalWork() != null || mAirWork.isVideo()) {
                // 本地资源或视频才切换播放器
                switchPlayerView();
            }
            // 切换上传信息
            switchUploads();
        }
        // 切换额外内容
        switchExtras(isShareTypeChanged);
    }

    private void updateCheckboxUI() {
        // The default state depends on a key computed from the loaded work, so this is skipped
        // while loading and re-run from onSourceLoadStatusChanged.
        if (mPlayer == null || mPlayer.isSourceNull() || mPlayer.isLoadingSource()) {
            return;
        }
        sLogger.d("updateCheckboxUI");
        ShareParams shareParams = buildShareParams();
        ShareItemSingleOriginal itemSingleOriginal = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
        // The default checkbox state is looked up by a name built from the share type, a throwaway
        // original item and the image cache's key for the work's URL.
        String fileNameMd5 = ShareSingleUtils.getFileNameMd5(mShareType, itemSingleOriginal, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl()));

        // setChecked only notifies the listener when the state really changes, so the flag is
        // lowered only then; lowering it for an unchanged state would leave it false and the
        // user's next toggle would not be saved.
        if (mUploadToServerCheckBox.isChecked() != ShareSingleUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mAirWork, fileNameMd5)) {
            // 下面的setChecked是程序触发的，不记录为用户的选择
            mIsUserChangeCheckboxState = false;
        }
        mUploadToServerCheckBox.setChecked(ShareSingleUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mAirWork, fileNameMd5));
    }

    private void switchPlayerView() {
        sLogger.d("share edit switchPlayerView: mShareType: " + mShareType);
        // Each case replaces the player and sets the preview ratio and whether the ratio button is
        // shown.
        switch (mShareType) {
            case NORMAL:
                // The flat preview uses the work's own ratio from getUnpanoResourceRatio, and the
                // ratio button is hidden so the user cannot change it.
                mPlayer = buildPlayerView(new NormalPlayerView(this));
                mPlayer.playAirWork(mAirWork);
                mRatioTextView.setVisibility(View.GONE);
                int[] aspectRatio = ShareSingleUtils.getUnpanoResourceRatio(mAirWork);
                setPreviewRatio(aspectRatio[0],aspectRatio[1]);
                break;
            case PANORAMA360:
                // A Local target previews the full 2:1 panorama; other targets preview a 4:3
                // wide-angle view, replaying a saved cover framing for photos.
                if (mShareTarget instanceof ShareTarget_Local) {
                    mPlayer = buildPlayerView(new PanoramaPlayerView(this));
                    mPlayer.playAirWork(mAirWork);
                    setPreviewRatio(2, 1);
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mPlayer = buildPlayerView(new WideAnglePlayerView(this));
                    if (mAirWork.isPhoto() && mShareCoverParamsMap.get(mShareType) != null) {
                        restorePanoPhotoCoverView(mShareCoverParamsMap.get(mShareType));
                    } else {
                        mPlayer.playAirWork(mAirWork);
                    }
                    setPreviewRatio(4, 3);
                    mRatioTextView.setVisibility(View.GONE);
                }
                break;
            case LITTLE_STAR:
                mPlayer = buildPlayerView(new LittleStarPlayerView(this));
                mPlayer.playAirWork(mAirWork);
                // Little-star previews start at 1:1; the ratio button is hidden only for an
                // Instagram target.
                setPreviewRatio(1, 1);
                if (mShareTarget instanceof ShareTarget_Instagram) {
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mRatioTextView.setVisibility(View.VISIBLE);
                }
                break;
            case TEMPLATE_ANIMATION:
                // Starts the template selected by mTemplateAnimationType, so a template picked
                // earlier survives a type switch.
                mPlayer = buildPlayerView(new TemplateAnimationPlayerView(this));
                ((TemplateAnimationPlayerView) mPlayer).playAirWork(mAirWork,
                        TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)),
                        TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                setPreviewRatio(1, 1);
                mRatioTextView.setVisibility(View.VISIBLE);

        }
        mCoverTextView.setEnabled(false); // 资源加载完成前禁用封面入口
        // Play/pause stays hidden until the source loads; onSourceLoadStatusChanged shows it for
        // videos.
        mPlayPause.setVisibility(View.GONE);
    }

    /**
     * Tears down the old player, puts the new view alone in the container and attaches the
     * listener that keeps this screen in step with loading; the caller stores the result in
     * mPlayer.
     */
    private BasePlayerView buildPlayerView(BasePlayerView playerView) {
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        mPlayerContainer.removeAllViews();
        mPlayerContainer.addView(playerView);
        playerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                // UI changes are posted with runOnUiThread so they run on the main thread
                // whichever thread reports the status.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer.isLoadingExtraData()) {
                            // Cancelling the extra-data loading dialog leaves the screen entirely.
                            showLoading(true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Only the end of loading matters: the cover entry is enabled, play/pause is shown
                // for videos, and labels plus the default checkbox state are recomputed now that
                // the source is known.
                if (!playerView.isLoadingSource()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCoverTextView.setEnabled(true);
                            mPlayPause.setVisibility(mAirWork.isPhoto() ? View.GONE : View.VISIBLE);
                            updateUI(false);
                            updateCheckboxUI();
                        }
                    });
                }
            }

            @Override
            public void onVideoProgressChanged(long currentTimeMs, long totalTimeMs) {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int renderSurfaceWidth, int renderSurfaceHeight) {
                // 判断是否需要水印
                if (ShareSingleUtils.isNeedWatermark(mShareType, mAirWork)) {
                    // The watermark is only ever switched on here; a later size change never turns
                    // it off.
                    playerView.setWatermarkEnabled(true);
                }
            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {

            }
        });
        return playerView;
    }

    private void switchUploads() {
        // NORMAL shows neither tip nor description.
        if (mShareType == ShareType.NORMAL) {
            mTipWrapperLinearLayout.setVisibility(View.GONE);
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            int tipTextId = ShareSingleUtils.getTipResId(mShareType);
            String tip = null;
            // -1 means the share type has no tip resource, leaving tip null and the tip view
            // invisible.
            if (tipTextId != -1) {
                tip = FrameworksStringUtils.getInstance().getString(tipTextId);
            }
            if (tip != null && !tip.equals("")) {
                mTipTextView.setText(tip);
                mTipTextView.setVisibility(View.VISIBLE);
            } else {
                mTipTextView.setVisibility(View.INVISIBLE);
            }
            // The tip row is hidden only when the tip is invisible and the ratio button is gone;
            // this reads the ratio button visibility switchPlayerView has just set.
            if (mTipTextView.getVisibility() == View.INVISIBLE && mRatioTextView.getVisibility() == View.GONE) {
                mTipWrapperLinearLayout.setVisibility(View.GONE);
            } else {
                mTipWrapperLinearLayout.setVisibility(View.VISIBLE);
            }
            mDescriptionTextView.setText(FrameworksStringUtils.getInstance().getString(
                    ShareSingleUtils.getDescriptionResId(mShareTarget, mShareType, mAirWork)));// 动态切换描述信息
            if (ShareSingleUtils.getExtraParamShareHint() != -1) {
                mExtraDescriptionEditText.setHint(getString(ShareSingleUtils.getExtraParamShareHint()));
            }
            // A type switch replaces the description text: a type-specific preset if one exists,
            // otherwise the caller's tag, otherwise empty. Text typed before the switch is
            // discarded.
            if (ShareSingleUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mAirWork) != -1) {
                mExtraDescriptionEditText.setText(getString(
                        ShareSingleUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mAirWork)));
            } else {
                String shareTag = getIntent().getStringExtra("share_tag");
                if (!TextUtils.isEmpty(shareTag)) {
                    String content = "#" + shareTag;
                    mExtraDescriptionEditText.setText(content);
                    mExtraDescriptionEditText.setSelection(content.length());
                } else {
                    mExtraDescriptionEditText.setText("");
                }
            }
        }
    }

    private void switchExtras(boolean isShareTypeChanged) {
        // The offered extras depend on target, type, work and checkbox, so the list is rebuilt on
        // every updateUI.
        mShareExtraParamTypeList = ShareSingleUtils.getExtraParamList(mShareTarget, mShareType, mAirWork, mUploadToServerCheckBox.isChecked());

        // After the first call the tab view's own data list is refilled in place rather than
        // replaced.
        if (mExtraParamTabView.getData() == null) {
            mExtraParamTabView.setData(ShareSingleUtils.getExtraParamDatas(mShareExtraParamTypeList),
                    R.layout.recyclerview_item_share_edit_extra_param);
        } else {
            mExtraParamTabView.getData().clear();
            mExtraParamTabView.getData().addAll(ShareSingleUtils.getExtraParamDatas(mShareExtraParamTypeList));
            mExtraParamTabView.notifyDataSetChanged();
        }

        // A type change always picks the first tab; otherwise the current extra is kept if still
        // offered, else the first is taken. An empty list clears the selection and hides each
        // extra view below.
        if (mShareExtraParamTypeList.size() != 0) {
            if (isShareTypeChanged) {
                mShareExtraParamType = mShareExtraParamTypeList.get(0);
                mExtraParamTabView.setPosition(0);
            } else {
                if (mShareExtraParamType != null && mShareExtraParamTypeList.contains(mShareExtraParamType)) {
                    mExtraParamTabView.setPosition(mShareExtraParamTypeList.indexOf(mShareExtraParamType));
                } else {
                    mShareExtraParamType = mShareExtraParamTypeList.get(0);
                    mExtraParamTabView.setPosition(0);
                }
            }
        } else {
            mShareExtraParamType = null;
        }
        sLogger.d("share edit mExtraParamType: " + mShareExtraParamType);
        if (mShareExtraParamType == null) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.TEMPLATE_ANIMATION) {
            mTemplateAnimationRecyclerView.setVisibility(View.VISIBLE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);
        } else if (mShareExtraParamType == ShareExtraParam.DESCRIPTION) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.GONE);
            mExtraDescriptionEditText.setVisibility(View.VISIBLE);
            mTvAddTopic.setVisibility(View.VISIBLE);
        } else if (mShareExtraParamType == ShareExtraParam.SHARE_TO) {
            mTemplateAnimationRecyclerView.setVisibility(View.GONE);
            mExtraAccessibilityLayout.setVisibility(View.VISIBLE);
            mExtraDescriptionEditText.setVisibility(View.GONE);
            mTvAddTopic.setVisibility(View.GONE);

            // Same label rule as updateAccessibilityUI: shareTo 0 shows the timeline privacy name,
            // 2 the page name, 1 the group name.
            if (mShareTarget instanceof ShareTarget_Facebook) {
                if (mInfo.shareTo == 0) {
                    mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                            R.string.share_to_timeline) + ": " + mInfo.timeLine.getPrivacyName());
                } else if (mInfo.shareTo == 2) {
                    mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                            R.string.share_to_pages) + ": " + mInfo.page.getName());
                } else if (mInfo.shareTo == 1) {
                    mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                            R.string.share_to_groups) + ": " + mInfo.group.getName());
                }
            } else if (mShareTarget instanceof ShareTarget_Weibo) {
                // Weibo visibility preference: 0, also the default, shows the world-visible label,
                // any other value the private label.
                int isPublic = SharedPreferenceUtils.getInt("share_weibo_status_visible", 0);
                if (isPublic == 0) {
                    mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                            R.string.privacy_world));
                } else {
                    mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                            R.string.privacy_self));
                }
            }
        }
    }

    private void setPreviewRatio(int ratioWidth, int ratioHeight) {
        // Outside panoramas, the ratio is also written into this type's saved cover, if any, so
        // the cover keeps the preview's ratio.
        if (mShareType != ShareType.PANORAMA360) {
            ShareCoverParams shareCoverParams = mShareCoverParamsMap.get(mShareType);
            if (shareCoverParams != null) {
                shareCoverParams.mRatioWidth = ratioWidth;
                shareCoverParams.mRatioHeight = ratioHeight;
                mShareCoverParamsMap.put(mShareType, shareCoverParams);
            }
        }

        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
        mRatioTextView.setText(mRatioWidth + ":" + mRatioHeight);

        // Sizes the preview to fit the measured container; before layout both sizes are 0 and the
        // preview becomes 0 by 0, which is why the first refresh waits for window focus.
        int width = mPlayerLayoutContainer.getMeasuredWidth();
        int height = mPlayerLayoutContainer.getMeasuredHeight();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPlayerLayout.getLayoutParams();
        // Height-bound when the ratio would overflow the height, else width-bound. Example: a
        // 1080x900 container at 16:9 gives 1080/16=67 and 67*9=603, not above 900, so 1080x607; at
        // 9:16, 120*16=1920 is above 900, so 506x900. The test divides first with integers, the
        // sizes multiply first.
        if (width / mRatioWidth * mRatioHeight > height) {
            layoutParams.width = height * mRatioWidth / mRatioHeight;
            layoutParams.height = height;
        } else {
            layoutParams.width = width;
            layoutParams.height = width * mRatioHeight / mRatioWidth;
        }
        mPlayerLayout.setLayoutParams(layoutParams);
    }

    private void onShareButtonClick() {
        // Disabled at once to block repeated taps. Checks run in order: network, mobile-data
        // warning, required description, GPS and 4K for targets needing them, then upload and
        // login; GPS and 4K re-enable the button only when their dialog is confirmed.
        mIsShareBtnEnable = false;
        KeyboardUtils.hideKeyboard(this);
        // Params and items are built before the checks because the network checks and every later
        // step read mShareParams.
        mShareParams = buildShareParams();
        buildShareItems(mShareParams);
        updateUI(false); // 根据能否分享，改变mShareTextView的enable
        if (ShareSingleUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) && !SystemUtils.isNetWorkAvailable(this)) {
            showToast(new AirToast().setInfoText(R.string.network_error));
            mIsShareBtnEnable = true;
            updateUI(false); // 根据能否分享，改变mShareTextView的enable
        } else if (ShareSingleUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) && !SystemUtils.isWifiNetWorkAvailable()
                && !ShareSingleUtils.isOutputAsPhoto(mShareType, mAirWork) && Groups.getInstance().isShowShare4GDialog()) {
            // Off Wi-Fi, for a network share whose output is not a photo, the warning appears
            // until the user confirms once; the button is re-enabled right away, and confirming
            // continues with checkUploadToInstaServer.
            show4GDialog();
            mIsShareBtnEnable = true;
            updateUI(false); // 根据能否分享，改变mShareTextView的enable
        } else if (!ShareSingleUtils.isEnableEmpty(mShareTarget, mShareType, mExtraDescriptionEditText.getText().toString())) {
            showToast(new AirToast().setInfoText(R.string.share_desc));
            mIsShareBtnEnable = true;
            updateUI(false); // 根据能否分享，改变mShareTextView的enable
        } else if (ShareSingleUtils.isNeedGps(mShareTarget) && !ShareSingleUtils.hasGps(mAirWork)) {
            showOpenGpsDialog();
        } else if (ShareSingleUtils.isNeed4K(mShareTarget) && !ShareSingleUtils.is4K(mAirWork)) {
            show4KDialog();
        } else {
            checkUploadToInstaServer();
        }
    }

    private void show4GDialog() {
        // Confirming turns off the mobile-data warning in Groups for later shares and continues
        // the chain; cancelling leaves the button already re-enabled by the caller.
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.non_wifi)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Groups.getInstance().setShowShare4GDialog(false);
                        checkUploadToInstaServer();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), DIALOG_4G_CHECK);
    }

    private void checkUploadToInstaServer() {
        // Without an upload, login and agreement checks are skipped and the chain goes straight to
        // checkCache.
        if (mShareParams.mUploadToInstaServer) {
            // Some target and type pairs require the upload; if the user unchecked it, a toast
            // names the target, the selected type tab and the checkbox label.
            if (!ShareSingleUtils.isEnableUncheckUploadToServer(mShareTarget, mShareType, mAirWork) && !mUploadToServerCheckBox.isChecked()) {
                showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_need_upload_tip
                        , mShareTarget.getName(), mShareTypeTabView.getData().get(mShareTypeTabView.getPosition())
                        , FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community))));
                mIsShareBtnEnable = true;
                updateUI(false); // 根据能否分享，改变mShareTextView的enable
            } else if (LoginUser.getInstance() == null && mShareTarget instanceof ShareTarget_Community) {
                // 没登录就选择Insta
                Intent intent = new Intent(this, AccountSigninIndexActivity.class);
                // A Community target cannot be shared to while logged out, so the sign-in screen
                // opens and the chain stops.
                startActivity(intent);

                mIsShareBtnEnable = true;
                updateUI(false); // 根据能否分享，改变mShareTextView的enable
            } else if (LoginUser.getInstance() == null && !SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", false)) {
                // Other targets offer login unless the user chose to hide this dialog; with it
                // hidden, a logged-out share goes on to the agreement check.
                showLoginDialog();
            } else {
                checkServiceAgreement();
            }
        } else {
            checkCache();
        }
    }

    private void showExitDialog() {

        // Confirm leaves the screen; cancel only closes the dialog.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.sure_back_share)
                .setDescriptionVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), DIALOG_ON_EXIT_TAG);
    }

    protected void showLoginDialog() {
        mLoginDialog = new AirConfirmDialog();

        // Its checkbox starts from the HIDE_LOGIN_DIALOG preference, defaulting to checked here.
        mLoginDialog.setCloseVisible(true)
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.not_login)
                .setCheckBoxVisible(true)
                .setCheckBoxChecked(SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", true))
                .setButtonConfirm(R.string.login_firt)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        UmengUserAnalytics.countShowLoginDialog();

                        Intent intent = new Intent(ShareEditActivity.this, AccountSigninIndexActivity.class);
                        startActivity(intent);

                        mIsShareBtnEnable = true;
                        updateUI(false); // 根据能否分享，改变mShareTextView的enable
                    }

                    @Override
                    public void onCancelClicked() {
                        // Cancel means sharing without logging in: the checkbox choice is saved,
                        // so a checked box stops checkUploadToInstaServer from showing this dialog
                        // again, and the chain goes on.
                        SharedPreferenceUtils.setBoolean("HIDE_LOGIN_DIALOG", mLoginDialog.isCheckBoxChecked());

                        checkServiceAgreement();
                    }
                });
        // The wording depends on the upload checkbox; when checked, the description names the
        // checkbox label and the cancel button names the target.
        if (!mUploadToServerCheckBox.isChecked()) {
            mLoginDialog.setDescription(R.string.not_login_desc)
                    .setButtonCancel(R.string.share_first);
        } else {
            mLoginDialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.not_login_desc_with_check_server,
                    mUploadToServerCheckBox.getText().toString()))
                    .setButtonCancel(FrameworksStringUtils.getInstance().getString(R.string.share_only, mShareTarget.getName()));
        }

        mLoginDialog.setAirConfirmDialogBackCancelClickListener(new AirConfirmDialog.AirConfirmDialogBackCancelClickListener() {
            @Override
            public void onBackCancelClicked() {
                mIsShareBtnEnable = true;
                updateUI(false); // 根据能否分享，改变mShareTextView的enable
            }
        });
        mLoginDialog.setAirConfirmDialogCloseButtonClickListener(new AirConfirmDialog.AirConfirmDialogCloseButtonClickListener() {
            @Override
            public void onCloseClicked() {
                mIsShareBtnEnable = true;
                updateUI(false); // 根据能否分享，改变mShareTextView的enable
            }
        });

        mLoginDialog.show(getSupportFragmentManager(), DIALOG_LOGIN);
    }

    private void checkServiceAgreement() {
        // When the agreement has changed, sharing waits for acceptance; only confirm continues to
        // checkCache, while cancel, back and close re-enable the button.
        if (ServiceAgreement.isServiceAgreementUpdated()) {
            ServiceAgreement.showServiceAgreementDialog(this, AirCamera.getInstance().getSerial(),
                    new ServiceAgreement.OnServiceAgreementClickListener() {
                        @Override
                        public void onConfirmClick() {
                            checkCache();
                        }

                        @Override
                        public void onCancelClick() {
                            mIsShareBtnEnable = true;
                            updateUI(false); // 根据能否分享，改变mShareTextView的enable
                        }

                        @Override
                        public void onBackClick() {
                            mIsShareBtnEnable = true;
                            updateUI(false); // 根据能否分享，改变mShareTextView的enable
                        }

                        @Override
                        public void onCloseClick() {
                            mIsShareBtnEnable = true;
                            updateUI(false); // 根据能否分享，改变mShareTextView的enable
                        }
                    });
        } else {
            checkCache();
        }
    }

    // region GoogleStreetView

    private void showOpenGpsDialog() {
        // For targets needing GPS when the work has none; its single button ends the chain and
        // re-enables sharing.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_gps_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.dialog_goolge_street_view_gps_desc))
                .setCancelBtnVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false); // 根据能否分享，改变mShareTextView的enable
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_GOOGLE_STREET_VIEW_OPEN_GPS);
    }

    private void show4KDialog() {
        // For targets needing 4K when the work is not 4K; it ends the same way as the GPS dialog.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_4K_title))
                .setCancelBtnVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false); // 根据能否分享，改变mShareTextView的enable
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_GOOGLE_STREET_VIEW_4K);
    }

    private void showGoogleStreetViewIntroductionDialog() {
        // Shown on the first Street View share: confirm clears the first-share flag and starts the
        // export, cancel stops the chain, and the link opens the linked page in WebviewActivity
        // titled with the link text.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_title))
                .setLink(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_link))
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        SharedPreferenceUtils.setBoolean("is_google_street_view_first_share", false);
                        startShareExportActivity();
                    }

                    @Override
                    public void onCancelClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false); // 根据能否分享，改变mShareTextView的enable
                    }
                }).setAirConfirmDialogLinkClickListener(() -> {
            Intent intent = new Intent(ShareEditActivity.this, WebviewActivity.class);
            intent.putExtra("webview_page_title",
                    FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_link));
            intent.putExtra("webview_page_url", "https://support.google.com/contributionpolicy/answer/7422880");
            startActivity(intent);
        }).show(getSupportFragmentManager(), TAG_DIALOG_GOOGLE_STREET_VIEW_INTRODUCTION);
    }

    // endregion

    // region Facebook

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToTimeLine(TimeLine timeLine) {
        // 添加Fb的时间线
        mInfo.shareTo = 0;
        // Each destination handler sets its shareTo code (0 timeline, 2 page, 1 group), clears the
        // other two destinations so only one is set, saves the JSON for the next visit and
        // refreshes the label.
        mInfo.timeLine = timeLine;
        mInfo.page = null;
        mInfo.group = null;
        SharedPreferenceUtils.setString("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToPages(Page page) {
        // 添加pages
        mInfo.shareTo = 2;
        mInfo.page = page;
        mInfo.timeLine = null;
        mInfo.group = null;
        SharedPreferenceUtils.setString("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    /**
     * Relies on mInfo, which initData creates for a Facebook target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToGroups(Group group) {
        mInfo.shareTo = 1;
        mInfo.group = group;
        mInfo.page = null;
        mInfo.timeLine = null;
        SharedPreferenceUtils.setString("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    public void updateAccessibilityUI() {
        // Does nothing without mInfo, and a shareTo value other than 0, 1 or 2 leaves the label
        // unchanged.
        if (mInfo != null) {
            if (mInfo.shareTo == 0) {
                mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                        R.string.share_to_timeline) + ": " + mInfo.timeLine.getPrivacyName());
            } else if (mInfo.shareTo == 2) {
                mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                        R.string.share_to_pages) + ": " + mInfo.page.getName());
            } else if (mInfo.shareTo == 1) {
                mExtraAccessibilityTitleTextView.setText(FrameworksStringUtils.getInstance().getString(
                        R.string.share_to_groups) + ": " + mInfo.group.getName());
            }
        }
    }

    // endregion

    private void checkCache() {
        // Checks cache and free space off the main thread for the original item, which
        // buildShareItems places in every array; the task's result decides whether export starts.
        CheckCacheTask checkCacheTask = new CheckCacheTask();
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);
        checkCacheTask.execute(shareItemSingle);
    }

    private void startShareExportActivity() {
        // Player resources are released before the export screen starts. Share type and params go
        // through AirShareManager, not the intent, and the result returns under request 1001.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        Intent intent = new Intent(ShareEditActivity.this, ShareExportActivity.class);
        AirShareManager.getInstance().setShareType(mShareType);
        AirShareManager.getInstance().setShareParams(mShareParams);
        startActivityForResult(intent, 1001);

        // Records the share's settings for analytics, including the name of the template at the
        // index the adapter reports as selected.
        UmengShareAnalytics.countShareType(mAirWork.isPhoto(), !mAirWork.isUnPanorama(), mUploadToServerCheckBox.isChecked(),
                mExtraDescriptionEditText.getText().length(), mShareTarget.getId(),
                mShareParams.mShareCoverParams != null,
                mShareType, mRatioWidth, mRatioHeight,
                mTemplateAnimations == null ? null : mTemplateAnimations.get(mTemplateAnimationItemAdapter.getSelectPosition()).name(),
                UmengShareUtils.getModel((ShareItemSingleOriginal) ShareSingleUtils.getShareItemSingle(
                        ShareItemSingleOriginal.class, mShareParams.mShareItemSingles)));
    }

    private ShareParams buildShareParams() {
        // Snapshot of what the export needs, starting at the upload-key step with export and
        // upload indexes at 0. View state is read from mPlayer, so a player must exist;
        // updateCheckboxUI checks this, while onShareButtonClick relies on the player built by the
        // first refresh.
        ShareParams shareParams = new ShareParams();
        shareParams.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        shareParams.mExportIndex = 0;
        shareParams.mUploadIndex = 0;

        shareParams.mAirWork = mAirWork;

        shareParams.mRatioWidth = mRatioWidth;
        shareParams.mRatioHeight = mRatioHeight;
        shareParams.mFov = mPlayer.getFov();
        shareParams.mDistance = mPlayer.getDistance();

        GestureController gestureController = mPlayer.getGestureController();
        // Without a gesture controller, matrix and quaternion stay unset.
        if (gestureController != null) {
            shareParams.mExtraMatrix = gestureController.getTraceMatrix();
            shareParams.mQuaternion = gestureController.getHolderQuaternion();
        }
        shareParams.mUseSeamless = SharedPreferenceUtils.getBoolean("setting_use_seamless", true);
        // The template type is set only for the template-animation share type and is null
        // otherwise.
        shareParams.mTemplateAnimationType = mShareType == ShareType.TEMPLATE_ANIMATION ?
                TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType) : null;

        shareParams.mUploadToInstaServer = ShareSingleUtils.isUploadToServer(mShareTarget, mShareType, mAirWork, mUploadToServerCheckBox.isChecked());

        // null when no cover was chosen for this type; the analytics call records that as no
        // custom cover.
        shareParams.mShareCoverParams = mShareCoverParamsMap.get(mShareType);

        shareParams.mTitle = mExtraDescriptionEditText.getText().toString();

        shareParams.mIsPublic = ShareSingleUtils.isPublic(mShareTarget, mShareType, shareParams.mAirWork, mUploadToServerCheckBox.isChecked());

        if (mShareTarget instanceof ShareTarget_Facebook) {
            shareParams.mFbShareInfo = mInfo;
        }

        if (mShareTarget instanceof ShareTarget_Weibo) {
            shareParams.mWeiboSharePublish = SharedPreferenceUtils.getInt("share_weibo_status_visible", 0);
        }

        sLogger.d("build share params: " + shareParams);
        return shareParams;
    }

    private void buildShareItems(ShareParams shareParams) {
        // Each array starts with the original item at index 0 and the cover at 1; videos add a
        // frame item at index 2. Photo thumbnails are one 2d thumbnail for NORMAL and LITTLE_STAR,
        // a little-star plus a magic-ball one for PANORAMA360, so a panorama photo gets 4 items
        // and a panorama video 5. TEMPLATE_ANIMATION always gets the four video-style items.
        switch (mShareType) {
            case NORMAL:
                if (mAirWork.isPhoto()) {
                    shareParams.mShareItemSingles = new ShareItemSingle[3];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItemSingles = new ShareItemSingle[4];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            case PANORAMA360:
                if (mAirWork.isPhoto()) {
                    shareParams.mShareItemSingles = new ShareItemSingle[4];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnailLittleStar(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnailMagicBall(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItemSingles = new ShareItemSingle[5];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnailLittleStar(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[4] = new ShareItemSingleThumbnailMagicBall(mShareTarget, mShareType, shareParams);
                }
                break;
            case LITTLE_STAR:
                if (mAirWork.isPhoto()) {
                    shareParams.mShareItemSingles = new ShareItemSingle[3];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItemSingles = new ShareItemSingle[4];
                    shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            case TEMPLATE_ANIMATION:
                shareParams.mShareItemSingles = new ShareItemSingle[4];
                shareParams.mShareItemSingles[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                shareParams.mShareItemSingles[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
        }
    }

    /**
     * Answers true when export may start: either the original export already exists, or enough
     * storage remains for a new one.
     */
    private class CheckCacheTask extends AsyncTask<ShareItemSingle, Integer, Boolean> {

        public CheckCacheTask() {

        }

        @Override
        protected Boolean doInBackground(ShareItemSingle... shareItemSingle) {
            boolean returnValue;

            // Only the first argument is used.
            String oriSharePathTemp = shareItemSingle[0].mTargetPath; // 原图导出地址
            File mainFolder = new File(ShareSingleUtils.getExportCachePath(mShareType, mAirWork)); // 该分享的导出缓存目录
            // With the original already exported, only sub-directories of the cache folder are
            // removed and files directly inside it stay; no space check is made then.
            if (new File(oriSharePathTemp).exists()) {
                sLogger.d("cache existed: " + oriSharePathTemp + ", clear sub folders in " + mainFolder.getAbsolutePath());
                if (mainFolder.exists() && mainFolder.isDirectory()) {
                    File[] subFolders = mainFolder.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory();
                        }
                    });
                    for (File subFolder : subFolders) {
                        SystemUtils.fullDelete(subFolder);
                    }
                }
                returnValue = true;
            } else {
                sLogger.d("cache not existed: " + oriSharePathTemp + ", clear folder " + mainFolder.getAbsolutePath());
                // With no original, the whole cache folder is deleted before free space is
                // measured.
                if (mainFolder.exists() && mainFolder.isDirectory()) {
                    SystemUtils.fullDelete(mainFolder);
                }

                // Free space minus the estimated size must leave at least 20 MB. Example: if the
                // difference converts to 35 MB the export goes ahead; at 12 MB the task returns
                // false and the storage toast is shown.
                float availableMB = SystemUtils.convertStorageUnit(SystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath())
                        - shareItemSingle[0].mEstimatedSize, SystemUtils.StorageUnit.MB);
                if (availableMB >= 20.0F) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Success leads to the Street View introduction on first use of that target, otherwise
            // straight to export; failure ends the chain and re-enables the button.
            if (aBoolean) {
                if (ShareSingleUtils.isGoogleStreetViewFirstShare(mShareTarget)) {
                    showGoogleStreetViewIntroductionDialog();
                } else {
                    startShareExportActivity();
                }
            } else {
                showToast(new AirToast().setInfoText(R.string.memory_not_enough));
                mIsShareBtnEnable = true;
                updateUI(false); // 根据能否分享，改变mShareTextView的enable
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Handles only event id -118 with error code 0, and only when it concerns this very work
        // object and that work is no longer valid.
        if (event.getEventId() == -118
                && event.getErrorCode() == 0) {
            if (mAirWork == event.getAirWork() && !mAirWork.isValid()) {
                // 作品已失效，退出分享页面
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        // Results of other downloads are ignored by id. On success, if the first refresh already
        // ran, updateUI(true) now builds the player for the downloaded photo; otherwise
        // onWindowFocusChanged will. On failure, retry starts a new download and close leaves the
        // screen.
        if (event.getEventId() == mDownloadCameraWorkEventId) {
            sLogger.d("CameraWork download finish, errorCode: " + event.getErrorCode());
            hideLoading();
            if (event.getErrorCode() == 0) {
                updateUI(!isInit);
            } else {
                new AirConfirmDialog()
                        .setIcon(R.drawable.all_ic_problem)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.download_camera_work_fail_title))
                        .setButtonConfirm(FrameworksStringUtils.getInstance().getString(R.string.retry))
                        .setButtonCancel(FrameworksStringUtils.getInstance().getString(R.string.download_camera_work_fail_close))
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                showLoading();
                                downloadCameraWork();
                            }

                            @Override
                            public void onCancelClicked() {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
            }
        }
    }
}
