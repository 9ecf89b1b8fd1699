/*
 * Lets the user choose how a single work is shared (share type, preview ratio, cover, template
 * animation, description, destination and whether it is also uploaded) and then starts the export.
 * initData wires every control and picks the default share type. The first window focus, or a
 * finished camera download, runs updateUI(true), which rebuilds the preview player, the tip texts
 * and the extra-parameter tabs; updateUI(false) only refreshes state. Pressing share runs checks
 * in order: network, mobile data, description, upload and login, service agreement and free space.
 * Most steps that stop the flow re-enable the button, and the last step hands ShareParams to the
 * export screen.
 */
package com.melsatra.insta360one.ui.share.single;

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

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSharePageAnalytics;
import com.melsatra.insta360one.analytics.umeng.UmengUserAnalytics;
import com.melsatra.insta360one.analytics.umeng.UmengUtils;
import com.melsatra.insta360one.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360one.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.share.ShareCoverParams;
import com.melsatra.insta360one.model.share.ShareExtraParam;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareTemplateAnimation;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.TemplateAnimation;
import com.melsatra.insta360one.model.share.export.WorkExportManager;
import com.melsatra.insta360one.model.share.item.ShareItemSingleCover;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360one.model.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360one.model.share.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360one.model.share.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.target.ShareTarget_Facebook;
import com.melsatra.insta360one.model.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360one.model.share.target.ShareTarget_Instagram;
import com.melsatra.insta360one.model.share.target.ShareTarget_Local;
import com.melsatra.insta360one.model.share.target.ShareTarget_Weibo;
import com.melsatra.insta360one.model.thirdparty.facebook.FbShareInfo;
import com.melsatra.insta360one.model.thirdparty.facebook.Group;
import com.melsatra.insta360one.model.thirdparty.facebook.Page;
import com.melsatra.insta360one.model.thirdparty.facebook.TimeLine;
import com.melsatra.insta360one.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.share.ShareTagActivity;
import com.melsatra.insta360one.ui.share.shareto.ShareToActivity;
import com.melsatra.insta360one.ui.share.shareto.ShareToWeiboAcitivity;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.ShareEditTabView;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.LittleStarPlayerView;
import com.melsatra.insta360one.ui.view.player.NormalPlayerView;
import com.melsatra.insta360one.ui.view.player.PanoramaPlayerView;
import com.melsatra.insta360one.ui.view.player.TemplateAnimationPlayerView;
import com.melsatra.insta360one.ui.view.player.WideAnglePlayerView;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.KeyboardUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@LayoutId(R.layout.activity_share_edit)
public class ShareEditActivity extends BaseActivity {

    private static Logger sLogger = Logger.getLogger(ShareEditActivity.class);

    @Bind(R.id.share_edit_header_bar)
    HeaderBar mHeaderBar;
    @Bind(R.id.share_edit_share)
    TextView mShareTextView;
    @Bind(R.id.share_edit_type)
    ShareEditTabView mShareTypeTabView;
    @Bind(R.id.share_edit_description)
    TextView mDescriptionTextView;

    @Bind(R.id.share_edit_player_layout_container)
    LinearLayout mPlayerLayoutContainer;
    @Bind(R.id.share_edit_player_layout)
    FrameLayout mPlayerLayout;
    @Bind(R.id.share_edit_player_container)
    FrameLayout mPlayerContainer;
    @Bind(R.id.share_edit_ratio)
    TextView mRatioTextView;
    @Bind(R.id.share_edit_tip)
    TextView mTipTextView;

    @Bind(R.id.share_edit_extra)
    ShareEditTabView mExtraParamTabView;
    @Bind(R.id.share_edit_template_animation)
    RecyclerView mTemplateAnimationRecyclerView;
    @Bind(R.id.share_edit_add_topic)
    TextView mTvAddTopic;
    @Bind(R.id.share_edit_extra_description)
    EditText mExtraDescriptionEditText;
    @Bind(R.id.share_edit_extra_accessibility)
    LinearLayout mExtraAccessibilityLayout;
    @Bind(R.id.share_edit_extra_accessibility_title)
    TextView mExtraAccessibilityTitleTextView;
    @Bind(R.id.share_edit_upload_to_server)
    CheckBox mUploadToServerCheckBox;
    @Bind(R.id.share_edit_scrollView)
    ShareEditScrollView mScrollView;
    @Bind(R.id.share_edit_tip_wrapper)
    LinearLayout mTipWrapperLinearLayout;
    @Bind(R.id.share_edit_cover)
    TextView mCoverTextView;
    @Bind(R.id.share_edit_play_pause)
    ImageView mPlayPause;

    /**
     * The current preview player. It is replaced through buildPlayerView, which destroys the
     * previous one. It stays null until the first share-type rebuild, which is why the lifecycle
     * methods and updateUI check it.
     */
    private BasePlayerView mPlayer;

    /**
     * True until the first window focus. While it is true, a share-type tab change only records
     * mShareType and leaves the full rebuild to onWindowFocusChanged.
     */
    private boolean isInit = true;

    private AirWork mAirWork;
    /**
     * Custom cover settings per share type, filled from the cover screen's result. A missing entry
     * means no custom cover for that type and becomes a null mShareCoverParams when sharing.
     */
    private HashMap<ShareType, ShareCoverParams> mShareCoverParamsMap;
    private ShareTarget mShareTarget;

    /**
     * Positions in mShareTypeTabView map to this list by index.
     */
    private List<ShareType> mShareTypeList;
    private ShareType mShareType;
    /**
     * The selected extra-parameter tab. It is null when the list is empty or the tab position is
     * past its end. switchExtras shows only the editor that matches it.
     */
    private ShareExtraParam mShareExtraParamType;
    private List<ShareExtraParam> mShareExtraParamTypeList;
    /**
     * The Facebook destination, created only for a Facebook target. shareTo 0 uses timeLine, 1
     * uses group and 2 uses page.
     */
    private FbShareInfo mInfo;
    /**
     * Fixed order of template animations. mTemplateAnimationType and the adapter's selected
     * position are both indexes into this list.
     */
    private List<ShareTemplateAnimation> mShareTemplateAnimations;
    private TemplateAnimationAdapter mTemplateAnimationAdapter;

    private static final String DIALOG_LOGIN_TAG = "dialog_login_tag";
    private AirConfirmDialog mLoginDialog;
    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";
    private static final String DIALOG_ON_EXIT_TAG = "dialog_on_exit_tag";
    private static final String DIALOG_4G_CHECK = "dialog_4g_check";

    /**
     * Key computed in updateCheckboxUI from the original share item and the work's cached file. It
     * is used to look up the checkbox default.
     */
    private String mFileNameMd5;
    /**
     * Built when share is pressed. The later steps of the share chain and the export screen all
     * read this one object.
     */
    private ShareParams mShareParams;

    /**
     * Becomes true five seconds after onCreate. Before that, a back press leaves at once;
     * afterwards it asks for confirmation.
     */
    private boolean isShowDialogOnExit = false;
    private static final int SHOW_DIALOG_ON_EXIT_INTERVAL = 5 * 1000;

    /**
     * Preview aspect as width:height, starting at 1:1. Both values are divisors in
     * setPreviewRatio, so neither may be 0.
     */
    private int mRatioWidth = 1;
    private int mRatioHeight = 1;
    /**
     * Index of the chosen template animation in mShareTemplateAnimations; 0 is the first entry.
     */
    private int mTemplateAnimationType = 0;

    /**
     * Id of the pending camera download. The result event is ignored unless its id matches, and
     * each retry takes a new id.
     */
    private int mDownloadCameraWorkEventId;
    private static final String TAG_DOWNLOAD_CAMERA_WORK_FAIL = "tag_download_camera_work_fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData needs the bound views. It also starts the camera download when the photo is not
        // stored locally yet.
        initData();

        // Arms the exit-confirmation timer. onDestroy removes it together with every other
        // callback on this handler.
        mHandler.postDelayed(mSetShowDialogOnExit, SHOW_DIALOG_ON_EXIT_INTERVAL);

        /**
         * 清理导出缓存,不包括视频
         */
        WorkExportManager.getInstance().clearExportCacheExceptVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    /**
     * The player pauses before super.onPause, mirroring onResume, where it resumes after super.
     */
    @Override
    protected void onPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed first, so the exit-flag runnable, which reposts itself, cannot run
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the export screen opened by startShareExportActivity. Its outcome is passed to
        // this screen's caller: result 1000 is kept as is, and any other result is reported as
        // 1001. This screen then closes.
        if (requestCode == 1001) {
            if (resultCode == 1000) {
                setResult(1000, data);
            } else {
                setResult(1001, data);
            }
            finish();
        } else if (requestCode == 1022) {
            // 1022 is the cover screen. Only RESULT_OK replaces the current type's cover entry,
            // and a missing extra is stored as null, meaning no custom cover.
            if (resultCode == RESULT_OK) {
                // from EditCover
                mShareCoverParamsMap.put(mShareType, (ShareCoverParams) data.getSerializableExtra("share_cover_params"));
                // The panorama player keeps its old view until it is replayed with the new cover's
                // matrix, distance and field of view. Only photos are replayed.
                if (mShareType == ShareType.PANORAMA360) {
                    if (mAirWork.isPhoto() &&
                            mShareCoverParamsMap.get(mShareType) != null) {
                        restorePanoPhotoCoverView(mShareCoverParamsMap.get(mShareType));
                    }
                }
            }
        } else if (requestCode == 1017) {
            // 1017 returns from the Weibo visibility screen. The refresh rereads the stored
            // visibility for the label.
            updateUI(false);
        } else if (requestCode == 1024) {
            // 1024 is the tag picker. With result 1013 the tag is put in front of the existing
            // text, with the cursor moved to the end. For example, tag sky and text hi give "#sky
            // hi".
            if (resultCode == 1013) {
                String tag = data.getStringExtra("tag");
                String tagString = "#" + tag + " ";
                tagString = tagString + mExtraDescriptionEditText.getText().toString();
                mExtraDescriptionEditText.setText(tagString);
                mExtraDescriptionEditText.setSelection(tagString.length());
                UmengSharePageAnalytics.countSharePageChooseHotTag("#" + tag,
                        mUploadToServerCheckBox.isChecked(),
                        UmengUtils.getShareType((!mAirWork.isUnPanorama()), mAirWork.isPhoto(), mShareType),
                        mShareTarget.getId());
            }
        }
    }

    /**
     * Replays the work in the current player from a saved cover's matrix, distance and fov, so the
     * preview shows the framing chosen on the cover screen. mPlayer must already exist.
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
        // Runs once. By the first focus the layout has been measured, so setPreviewRatio, reached
        // through the player rebuild, reads real container sizes instead of 0.
        if (hasFocus && isInit) {
            isInit = false;
            mScrollView.setTarget(mPlayerLayout);
            updateUI(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowDialogOnExit) {
            showExitDialog();
        } else {
            finish();
        }
    }

    protected void initData() {
        mHeaderBar.setTitleTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
        // The work comes from the file manager's cache. A photo with no local copy cannot be
        // previewed yet, so loading is shown and a download is started. The player is built when
        // the result event arrives.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        if (mAirWork.getLocalWork() == null && mAirWork.isPhoto()) {
            showLoading();
            downloadCameraWork();
        }

        mShareTarget = AirShareManager.getInstance().getShareTarget();
        mShareCoverParamsMap = new HashMap<>();

        // A tag passed by the caller pre-fills the description as #tag with the cursor at the end.
        // switchUploads applies it again whenever the share type changes.
        String sTag = getIntent().getStringExtra("share_tag");
        if (!TextUtils.isEmpty(sTag)) {
            String tagString = "#" + sTag;
            mExtraDescriptionEditText.setText(tagString);
            mExtraDescriptionEditText.setSelection(tagString.length());
        }

        mShareTypeList = ShareUtils.getShareTypeList(mShareTarget, mAirWork);

        mShareTypeTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                // mShareType is assigned only here, from the tab position, so the type used
                // everywhere follows the tab view. While isInit holds, the rebuild waits for the
                // first focus.
                mShareType = mShareTypeList.get(position);
                if (!isInit) {
                    updateUI(true);
                }
            }
        });
        mShareTypeTabView.setData(ShareUtils.getShareTypeDatas(mAirWork, mShareTypeList), R.layout.recyclerview_item_share_edit_share_type);

        // Selects the target's default type. With no default, the first tab is used; when the
        // default is missing from the list, no position is set. The loop has no break, so a
        // repeated entry ends on its last index.
        ShareType shareTypeDefault = ShareUtils.getShareTypeDefault(mShareTarget, mAirWork);
        if (shareTypeDefault == null) {
            mShareTypeTabView.setPosition(0);
        } else {
            for (int i = 0; i < mShareTypeList.size(); i++) {
                if (mShareTypeList.get(i) == shareTypeDefault) {
                    mShareTypeTabView.setPosition(i);
                }
            }
        }

        mRatioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cycles the preview through 1:1, 16:9, 4:3, 9:16 and back to 1:1. Any
                // other current ratio, such as 2:1 from the panorama player, restarts at 1:1.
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
                // The checkbox default depends on the share item built from the current
                // parameters, ratio included, so it is recomputed after every change.
                updateCheckboxUI();
            }
        });

        // Extras
        mExtraParamTabView.setOnTabChangedListener(new ShareEditTabView.IOnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                // A position past the end of the list clears the selection. Every change then
                // refreshes which editor is visible.
                if (position >= mShareExtraParamTypeList.size()) {
                    mShareExtraParamType = null;
                } else {
                    mShareExtraParamType = mShareExtraParamTypeList.get(position);
                }
                updateUI(false);
            }
        });

        // 只有一项时居左显示
        mExtraParamTabView.setGravityLeftWhenItemOne(true);

        //Share to
        mExtraAccessibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For Facebook the current destination is passed on: shareTo 0 sends the privacy
                // id, 2 the page id and 1 the group id. Any other value opens nothing. The choice
                // comes back through the bus handlers below, not as a result.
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
                    // Started for result 1017, so the visibility label is refreshed on return.
                    Intent intent = new Intent(ShareEditActivity.this, ShareToWeiboAcitivity.class);
                    startActivityForResult(intent, 1017);
                }
            }
        });

        mUploadToServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made by the user are saved as the preference. updateCheckboxUI
                // clears mIsUserChangeCheckboxState before setting the box itself, and this resets
                // it. The refresh follows because the cover entry and the extra tabs depend on the
                // checkbox.
                if (mIsUserChangeCheckboxState) {
                    SharedPreferenceUtils.setBoolean("is_upload_checkbox_checked", isChecked);
                }
                mIsUserChangeCheckboxState = true;
                updateUI(false);
            }
        });

        // TemplateAnimation
        // Init
        mShareTemplateAnimations = new ArrayList<>();
        // This order fixes each animation's index, used by mTemplateAnimationType and by the
        // analytics id lookup in startShareExportActivity.
        mShareTemplateAnimations.add(ShareTemplateAnimation.group_photo);
        mShareTemplateAnimations.add(ShareTemplateAnimation.sky);
        mShareTemplateAnimations.add(ShareTemplateAnimation.food);
        mShareTemplateAnimations.add(ShareTemplateAnimation.face_to_face);
        mShareTemplateAnimations.add(ShareTemplateAnimation.asteroid_to_around);
        mShareTemplateAnimations.add(ShareTemplateAnimation.around_to_asteriod);
        mShareTemplateAnimations.add(ShareTemplateAnimation.around_to_magicball);
        mShareTemplateAnimations.add(ShareTemplateAnimation.multi_person_photograph);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mTemplateAnimationRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTemplateAnimationAdapter = new TemplateAnimationAdapter(mTemplateAnimationRecyclerView);
        mTemplateAnimationRecyclerView.setAdapter(mTemplateAnimationAdapter);
        mTemplateAnimationAdapter.setData(mShareTemplateAnimations);
        // Set adapter listener
        mTemplateAnimationAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                View icon = itemView.findViewById(R.id.iv_animation_icon);
                View left = itemView.findViewById(R.id.iv_icon_left);
                View middle = itemView.findViewById(R.id.iv_icon_middle);
                View right = itemView.findViewById(R.id.iv_icon_right);
                // The adapter marks the tapped item and plays its icon animation, told whether the
                // item was already selected. Only a different item changes the type, redraws the
                // list and restarts the preview.
                mTemplateAnimationAdapter.setSelectPosition(position);
                mTemplateAnimationAdapter.playAnimation(icon, left, middle, right, ShareEditActivity.this, mTemplateAnimationType == position);

                // The cast below expects the current player to be the template animation player
                // built for TEMPLATE_ANIMATION.
                if (mTemplateAnimationType != position) {
                    mTemplateAnimationType = position;
                    mTemplateAnimationAdapter.notifyDataSetChanged();
                    ((TemplateAnimationPlayerView) mPlayer).playAnimation(
                            TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)),
                            TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));
                }
                updateCheckboxUI();
            }
        });

        mCoverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover screen receives the work path, share type, current ratio and any saved
                // cover settings (null when none). It answers on request code 1022.
                Intent intent = new Intent(ShareEditActivity.this, ShareCoverActivity.class);
                intent.putExtra("share_single_file_path", mAirWork.getUrl());
                intent.putExtra("share_single_sharetype", mShareType);
                intent.putExtra("share_single_ratio_height", mRatioHeight);
                intent.putExtra("share_single_ratio_width", mRatioWidth);
                sLogger.d("shareCoverParams: " + (mShareCoverParamsMap.get(mShareType) == null ? "null" : mShareCoverParamsMap.get(mShareType).toString()));
                intent.putExtra("share_cover_params", (Serializable) mShareCoverParamsMap.get(mShareType));
                startActivityForResult(intent, 1022);

                UmengSharePageAnalytics.countSharePageCover(
                        UmengUtils.getShareType((!mAirWork.isUnPanorama()), mAirWork.isPhoto(), mShareType),
                        mShareTarget.getId());
            }
        });

        // Init facebook share info
        if (mShareTarget instanceof ShareTarget_Facebook) {
            // The last Facebook destination is restored from its stored JSON. With none stored, a
            // timeline entry with id "0" and the world privacy label is used.
            String shareInfo = SharedPreferenceUtils.getString("FB_SHARE_ACCESSIBILITY", "");
            if (shareInfo.equals("")) {
                mInfo = new FbShareInfo("", new TimeLine("0", getString(R.string.privacy_world)));
            } else {
                mInfo = new FbShareInfo(shareInfo);
            }
        }
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback, then refreshes so the button icon matches. Nothing happens
                // before a player exists.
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
            public void onClick(View view) {
                // The tag picker answers on request code 1024, which onActivityResult handles.
                Intent intent = new Intent(ShareEditActivity.this, ShareTagActivity.class);
                startActivityForResult(intent, 1024);

                UmengSharePageAnalytics.countSharePageClickHotTagButton(mUploadToServerCheckBox.isChecked(),
                        UmengUtils.getShareType((!mAirWork.isUnPanorama()), mAirWork.isPhoto(), mShareType),
                        mShareTarget.getId());
            }
        });
    }

    /**
     * Takes a fresh application event id before each request, so the result handler can tell this
     * download's event from others, including earlier attempts.
     */
    private void downloadCameraWork() {
        mDownloadCameraWorkEventId = AirApplication.getInstance().getEventId();
        mAirWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
    }

    /**
     * Always refreshes the header, the share button, the checkbox, the cover entry and the play
     * icon from current state. With isShareTypeChanged true it also rebuilds the player (when the
     * work is local or a video) and the tip and description texts. The extra tabs are rebuilt on
     * every call, but their selection resets only on a type change.
     */
    private void updateUI(boolean isShareTypeChanged) {
        mHeaderBar.setTitle(ShareUtils.getTitleText(mShareTarget));
        mShareTextView.setText(ShareUtils.getExportText(mShareTarget));

        // 分享流程进行中分享按钮不可用
        mShareTextView.setEnabled(mIsShareBtnEnable);

        // UploadToInstaServer
        mUploadToServerCheckBox.setVisibility(ShareUtils.hasUploadToInstaServerCheckBox(mShareTarget, mShareType, mAirWork) ? View.VISIBLE : View.INVISIBLE);
        mUploadToServerCheckBox.setText(ShareUtils.getUploadToInstaServerText(mShareTarget));

        // CustomizedCover
        mCoverTextView.setVisibility(ShareUtils.showCustomizedCoverEntry(mShareTarget, mShareType, mAirWork, mUploadToServerCheckBox.isChecked()) ? View.VISIBLE : View.GONE);

        // 是否在播放中
        if (mPlayer != null) {
            mPlayPause.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        }

        if (isShareTypeChanged) {
            // A photo still downloading has no local copy, so no player is built yet. The download
            // handler calls back here once the copy arrives.
            if ((mAirWork.getLocalWork() != null) ||
                    mAirWork.isVideo()) {
                switchPlayerView();
            }
            // switchUploads runs after switchPlayerView because the tip wrapper's visibility reads
            // the ratio label visibility that the player switch sets.
            switchUploads();
        }

        switchExtras(isShareTypeChanged);
    }

    /**
     * Resets the upload checkbox to its default for the current target, type, work and file key.
     * It waits for a loaded player source, because building the share params reads the player's
     * fov, distance and gestures. The user-change flag is cleared only when the state will
     * actually change, since setChecked triggers the listener only then.
     */
    private void updateCheckboxUI() {
        if (mPlayer != null &&
                !mPlayer.isSourceNull() &&
                !mPlayer.isLoadingSource()) {
            sLogger.d("updateCheckboxUI");
            ShareParams shareParams = buildShareParams();
            ShareItemSingleOriginal shareItemOrigin = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
            // The key combines the share type, the original item and the image cache's key for the
            // work's preferred file URL.
            mFileNameMd5 = ShareUtils.getFileNameMd5(mShareType, shareItemOrigin, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getWorkByPriority().getUrl()));
            if (mUploadToServerCheckBox.isChecked() != ShareUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mAirWork, mFileNameMd5)) {
                mIsUserChangeCheckboxState = false;
            }
            mUploadToServerCheckBox.setChecked(ShareUtils.getCheckBoxDefaultState(mShareTarget, mShareType, mAirWork, mFileNameMd5));
        }
    }

    private void switchPlayerView() {
        sLogger.d("share edit switchPlayerView: mShareType: " + mShareType);
        switch (mShareType) {
            // Template animation plays the selected animation's states and interpolators at 1:1
            // and lets the user cycle ratios.
            case TEMPLATE_ANIMATION: {
                mPlayer = buildPlayerView(new TemplateAnimationPlayerView(this));
                ((TemplateAnimationPlayerView) mPlayer).playAirWork(mAirWork,
                        TemplateAnimation.getAnimationStates(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)),
                        TemplateAnimation.getInterpolators(TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType)));

                setPreviewRatio(1, 1);
                mRatioTextView.setVisibility(View.VISIBLE);
                break;
            }
            case PANORAMA360: {
                // A local export previews the full panorama at 2:1. Other targets use a wide-angle
                // view at 4:3 and, for photos, reopen the saved cover framing. Neither case lets
                // the ratio be changed.
                if (mShareTarget instanceof ShareTarget_Local) {
                    mPlayer = buildPlayerView(new PanoramaPlayerView(this));
                    mPlayer.playAirWork(mAirWork);

                    setPreviewRatio(2, 1);
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mPlayer = buildPlayerView(new WideAnglePlayerView(this));
                    if (mAirWork.isPhoto() &&
                            mShareCoverParamsMap.get(mShareType) != null) {
                        restorePanoPhotoCoverView(mShareCoverParamsMap.get(mShareType));
                    } else {
                        mPlayer.playAirWork(mAirWork);
                    }
                    setPreviewRatio(4, 3);
                    mRatioTextView.setVisibility(View.GONE);
                }
                break;
            }
            // Little star previews at 1:1. The Instagram target hides the ratio control, so its
            // preview stays square.
            case LITTLE_STAR: {
                mPlayer = buildPlayerView(new LittleStarPlayerView(this));
                mPlayer.playAirWork(mAirWork);
                setPreviewRatio(1, 1);
                if (mShareTarget instanceof ShareTarget_Instagram) {
                    mRatioTextView.setVisibility(View.GONE);
                } else {
                    mRatioTextView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case NORMAL: {
                mPlayer = buildPlayerView(new NormalPlayerView(this));
                mPlayer.playAirWork(mAirWork);
                mRatioTextView.setVisibility(View.GONE);
                // Normal works keep their own proportions: wh[0] is the width and wh[1] the
                // height, as setPreviewRatio expects.
                int[] wh = ShareUtils.getUnpanoResourceRatio(mAirWork);
                setPreviewRatio(wh[0], wh[1]);
                break;
            }
            // Any other share type keeps the previous player and ratio. The lines below still
            // disable the cover entry and hide play/pause.
            default:
                break;
        }
        mCoverTextView.setEnabled(false); // Load完成后变为true
        mPlayPause.setVisibility(View.GONE); // Load完成后视频变为visible
    }

    /**
     * Destroys the previous player, makes the new view the container's only child and attaches a
     * listener. The caller assigns the result to mPlayer. The load callbacks go through
     * runOnUiThread before touching views.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While extra data loads, a cancelable loading view is shown. Cancelling
                        // it closes the screen.
                        if (mPlayer.isLoadingExtraData()) {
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
            public void onSourceLoadStatusChanged() {
                // Once the source has loaded, the cover entry is enabled and play/pause is shown
                // for videos only. The UI and the checkbox default are refreshed now that player
                // values can be read.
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
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoProgressChanged(long cur, long max) {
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

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                // The watermark is switched on once the surface size is known and the type and
                // work need it. Nothing here switches it off again.
                if (ShareUtils.isNeedWatermark(mShareType, mAirWork)) {
                    playerView.setWatermarkEnabled(true);
                }
            }
        });
        return playerView;
    }

    /**
     * Sets the tip, description and description-box texts for the current share type. NORMAL hides
     * the tip wrapper and description instead.
     */
    private void switchUploads() {
        if (mShareType == ShareType.NORMAL) {
            mTipWrapperLinearLayout.setVisibility(View.GONE);
            mDescriptionTextView.setVisibility(View.GONE);
        } else {
            // Tip
            String tip = null;
            int tipRes = ShareUtils.getTipResId(mShareType);
            // -1 means no tip resource. A missing or empty tip is made INVISIBLE, so it keeps its
            // space.
            if (tipRes != -1) {
                tip = AirApplication.getInstance().getResources().getString(tipRes);
            }
            if (tip != null && !tip.equals("")) {
                mTipTextView.setText(tip);
                mTipTextView.setVisibility(View.VISIBLE);
            } else {
                mTipTextView.setVisibility(View.INVISIBLE);
            }
            // The wrapper is removed only when both the tip and the ratio label are absent, for
            // example a panorama type without a tip.
            if (mTipTextView.getVisibility() == View.INVISIBLE &&
                    mRatioTextView.getVisibility() == View.GONE) {
                mTipWrapperLinearLayout.setVisibility(View.GONE);
            } else {
                mTipWrapperLinearLayout.setVisibility(View.VISIBLE);
            }

            // Description
            String description = AirApplication.getInstance().getResources().getString(ShareUtils.getDescriptionResId(mShareTarget, mShareType, mAirWork));
            mDescriptionTextView.setText(description);

            // ExtraParam Text
            if (ShareUtils.getExtraParamShareHint() != -1) {
                mExtraDescriptionEditText.setHint(getString(ShareUtils.getExtraParamShareHint()));
            }
            // A type-specific preset replaces the text; otherwise the caller's tag is used, or the
            // box is emptied. Switching share type therefore discards typed text.
            if (ShareUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mAirWork) != -1) {
                mExtraDescriptionEditText.setText(getString(ShareUtils.getExtraParamShareTextResourceId(mShareTarget, mShareType, mAirWork)));
            } else {
                String sTag = getIntent().getStringExtra("share_tag");
                if (!TextUtils.isEmpty(sTag)) {
                    String tagString = "#" + sTag;
                    mExtraDescriptionEditText.setText(tagString);
                    mExtraDescriptionEditText.setSelection(tagString.length());
                } else {
                    mExtraDescriptionEditText.setText("");
                }
            }
        }
    }

    /**
     * Refills the existing tab data list in place, or sets it on first use. The selection is the
     * first tab on a type change; otherwise the previous choice if still offered, else the first.
     * An empty list selects nothing. It then shows only the matching editor: template list,
     * share-to row, or description with the add-topic button.
     */
    private void switchExtras(boolean isShareTypeChanged) {
        mShareExtraParamTypeList = ShareUtils.getExtraParamList(mShareTarget, mShareType, mAirWork, mUploadToServerCheckBox.isChecked());
        if (mExtraParamTabView.getData() == null) {
            mExtraParamTabView.setData(ShareUtils.getExtraParamDatas(mShareExtraParamTypeList), R.layout.recyclerview_item_share_edit_extra_param);
        } else {
            mExtraParamTabView.getData().clear();
            mExtraParamTabView.getData().addAll(ShareUtils.getExtraParamDatas(mShareExtraParamTypeList));
            mExtraParamTabView.notifyDataSetChanged();
        }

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

            // The Facebook label follows the same shareTo codes as updateAccessibilityUI. For
            // Weibo, a stored 0 (also the default) shows world, and any other value shows self.
            if (mShareTarget instanceof ShareTarget_Facebook) {
                if (mInfo.shareTo == 0) {
                    mExtraAccessibilityTitleTextView.setText(AirApplication.getInstance().getResources().getString(R.string.share_to_timeline) + ": " + mInfo.timeLine.getPrivacyName());
                } else if (mInfo.shareTo == 2) {
                    mExtraAccessibilityTitleTextView.setText(AirApplication.getInstance().getResources().getString(R.string.share_to_pages) + ": " + mInfo.page.getName());
                } else if (mInfo.shareTo == 1) {
                    mExtraAccessibilityTitleTextView.setText(AirApplication.getInstance().getResources().getString(R.string.share_to_groups) + ": " + mInfo.group.getName());
                }
            } else if (mShareTarget instanceof ShareTarget_Weibo) {
                int visibleState = SharedPreferenceUtils.getInt(
                        "share_weibo_status_visible",
                        0);
                if (visibleState == 0) {
                    mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_world));
                } else {
                    mExtraAccessibilityTitleTextView.setText(getString(R.string.privacy_self));
                }
            }
        }
    }

    /**
     * Fits the preview to width:height inside the container's measured size and writes the ratio
     * into the saved cover settings for non-panorama types. Integer division truncates. With a
     * 1080x900 container, 16:9 gives 1080/16*9=603 ≤ 900, so the size is 1080 by 1080*9/16=607.
     * For 9:16, 120*16=1920 > 900, so it is 900*9/16=506 by 900. Unmeasured sizes of 0 give 0x0.
     */
    private void setPreviewRatio(int ratioWidth, int ratioHeight) {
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

        int baseWidth = mPlayerLayoutContainer.getMeasuredWidth();
        int baseHeight = mPlayerLayoutContainer.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPlayerLayout.getLayoutParams();

        if (baseWidth / mRatioWidth * mRatioHeight > baseHeight) {
            layoutParams.width = baseHeight * mRatioWidth / mRatioHeight;
            layoutParams.height = baseHeight;
        } else {
            layoutParams.width = baseWidth;
            layoutParams.height = baseWidth * mRatioHeight / mRatioWidth;
        }
        mPlayerLayout.setLayoutParams(layoutParams);
    }

    /**
     * False from a share press until a step stops or the flow moves on. updateUI copies it to the
     * share button, so every change to it is followed by updateUI.
     */
    private boolean mIsShareBtnEnable = true;

    /**
     * First step of the share chain. It disables the button and builds params and items. It then
     * stops with a toast when there is no network, asks about mobile data for non-photo outputs,
     * and rejects a description the target does not accept. If all pass, the upload rules are
     * checked next.
     */
    @OnClick(R.id.share_edit_share)
    public void onShareButtonClick(View view) {
        mIsShareBtnEnable = false;

        KeyboardUtils.hideKeyboard(this);
        mShareParams = buildShareParams();
        buildShareItems(mShareParams);
        updateUI(false);

        // 网络状态监测
        if (ShareUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) && !SystemUtils.isNetWorkAvailable(this)) {
            // The network checks depend on the built params, which is why the items are built
            // before any check.
            showToast(new AirToast().setInfoText(R.string.network_error));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }
        // The mobile-data dialog appears only while the application flag is set. Confirming clears
        // the flag, so later shares in this run skip the question, and continues at the upload
        // check. The button is re-enabled before the dialog opens.
        if (ShareUtils.isShareNeedNetwork(mShareTarget, mShareParams, mShareType) && !SystemUtils.isWifiNetWorkAvailable() && !ShareUtils.isOutputAsPhoto(mShareType, mAirWork) && AirApplication.getInstance().mIsShowShare4GDialog) {
            show4GDialog();
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }

        // 标题检查
        if (!ShareUtils.isEnableEmpty(mShareTarget, mShareType, mExtraDescriptionEditText.getText().toString())) {
            showToast(new AirToast().setInfoText(R.string.share_desc));
            mIsShareBtnEnable = true;
            updateUI(false);
            return;
        }

        checkUploadToInstaServer();
    }

    private void show4GDialog() {
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.non_wifi)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        AirApplication.getInstance().mIsShowShare4GDialog = false;
                        checkUploadToInstaServer();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_4G_CHECK);
    }

    /**
     * When the params ask for an upload, the checkbox must be checked unless the rules allow
     * unchecking; otherwise a toast explains this and the flow stops. Without login, the community
     * target opens sign-in and stops, while other targets show the login dialog unless it is
     * hidden by preference. Without an upload, the flow skips to the free-space check.
     */
    private void checkUploadToInstaServer() {
        // InstaCommunity
        if (mShareParams.mUploadToInstaServer) {
            if (ShareUtils.isEnableUncheckUploadToServer(mShareTarget, mShareType, mAirWork) || mUploadToServerCheckBox.isChecked()) {
                if (LoginUser.getInstance() == null && mShareTarget instanceof ShareTarget_InstaCommunity) {
                    Intent intent = new Intent(this, AccountSigninIndexActivity.class);
                    startActivity(intent);
                    mIsShareBtnEnable = true;
                    updateUI(false);
                } else if (LoginUser.getInstance() == null && !SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", false)) {
                    showLoginDialog();
                } else {
                    checkServiceAgreement();
                }
            } else {
                // The share type shown in the toast is the tab view's data entry at its current
                // position.
                showToast(new AirToast().setInfoText(getString(R.string.share_need_upload_tip, mShareTarget.getName(), mShareTypeTabView.getData().get(mShareTypeTabView.getPosition()), getString(R.string.post_to_insta_community))));
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        } else {
            checkCache();
        }
    }

    // Dialog on back pressed
    private void showExitDialog() {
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

    /**
     * Confirm opens sign-in and ends this attempt. Cancel saves the dialog's checkbox as
     * HIDE_LOGIN_DIALOG, so a ticked box suppresses the dialog next time, and continues without
     * login. Back and close end the attempt.
     */
    protected void showLoginDialog() {
        mLoginDialog = showInstaLoginDialog(mUploadToServerCheckBox.isChecked(), mUploadToServerCheckBox.getText().toString(), mShareTarget.getName(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
            @Override
            public void onConfirmClicked() {
                UmengUserAnalytics.countShowLoginDialog();
                startActivity(new Intent(ShareEditActivity.this, AccountSigninIndexActivity.class));
                mIsShareBtnEnable = true;
                updateUI(false);
            }

            @Override
            public void onCancelClicked() {
                SharedPreferenceUtils.setBoolean("HIDE_LOGIN_DIALOG", mLoginDialog.isCheckBoxChecked());
                checkServiceAgreement();
                if (mLoginDialog.isCheckBoxChecked()) {
                }
            }
        });
        mLoginDialog.setAirConfirmDialogBackCancelClickListener(new AirConfirmDialog.AirConfirmDialogBackCancelClickListener() {
            @Override
            public void onBackCancelClicked() {
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        });
        mLoginDialog.setAirConfirmDialogCloseButtonClickListener(new AirConfirmDialog.AirConfirmDialogCloseButtonClickListener() {
            @Override
            public void onCloseClicked() {
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        });
    }

    /**
     * Shows the stored agreement when its refresh_code is above the last accepted code. For
     * example, accepted 3 and refresh 4 show the dialog, while 4 and 4 go straight to the cache
     * check. With nothing stored, the check is skipped. URL and description come from the
     * simplified Chinese keys or the _en keys, depending on the current language.
     */
    private void checkServiceAgreement() {
        String json = SharedPreferenceUtils.getString("SERVICE_AGREEMENT", "");
        int confirmCode = SharedPreferenceUtils.getInt("SERVICE_AGREEMENT_CONFIRM_CODE", 0);
        if (json != null && !json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject urlObject = jsonObject.getJSONObject("url");
                JSONObject descriptionObject = jsonObject.getJSONObject("description");
                String serviceAgreementUrl;
                String serviceAgreementDescription;
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    serviceAgreementUrl = urlObject.getString("service_agreement");
                    serviceAgreementDescription = descriptionObject.getString("service_agreement");
                } else {
                    serviceAgreementUrl = urlObject.getString("service_agreement_en");
                    serviceAgreementDescription = descriptionObject.getString("service_agreement_en");
                }
                int refreshCode = jsonObject.getInt("refresh_code");
                long timestamp = jsonObject.getLong("timestamp");
                if (confirmCode < refreshCode) {
                    showServiceAgreementDialog(serviceAgreementUrl, serviceAgreementDescription, refreshCode, timestamp);
                } else {
                    checkCache();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            checkCache();
        }
    }


    /**
     * Accepting stores refreshCode as the confirmed code, so the same agreement is not shown
     * again, and continues to the cache check. Cancel, back and close end the attempt.
     */
    private void showServiceAgreementDialog(final String url, String description, final int refreshCode, final long timestamp) {
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem).setTitle(R.string.service_agreement_update)
                .setDescription(description)
                .setLink(R.string.click_service_agreement)
                .setButtonConfirm(R.string.agree)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogLinkClickListener(new AirConfirmDialog.AirConfirmDialogLinkClickListener() {
                    @Override
                    public void onLinkClicked() {
                    }
                })
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        SharedPreferenceUtils.setInt("SERVICE_AGREEMENT_CONFIRM_CODE", refreshCode);
                        checkCache();
                    }

                    @Override
                    public void onCancelClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .setAirConfirmDialogBackCancelClickListener(new AirConfirmDialog.AirConfirmDialogBackCancelClickListener() {
                    @Override
                    public void onBackCancelClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .setAirConfirmDialogCloseButtonClickListener(new AirConfirmDialog.AirConfirmDialogCloseButtonClickListener() {
                    @Override
                    public void onCloseClicked() {
                        mIsShareBtnEnable = true;
                        updateUI(false);
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_SERVICE_AGREEMENT_TAG);
    }

    /**
     * Bus event from the Facebook destination screen. Each handler sets its shareTo code, keeps
     * only its own object, stores the info as JSON for the next visit and updates the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToTimeLine(TimeLine timeLine) {
        mInfo.shareTo = 0;
        mInfo.timeLine = timeLine;
        mInfo.page = null;
        mInfo.group = null;
        SharedPreferenceUtils.setString("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToPages(Page page) {
        mInfo.shareTo = 2;
        mInfo.page = page;
        mInfo.timeLine = null;
        mInfo.group = null;
        SharedPreferenceUtils.setString("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareToGroups(Group group) {
        mInfo.shareTo = 1;
        mInfo.group = group;
        mInfo.page = null;
        mInfo.timeLine = null;
        SharedPreferenceUtils.setString("FB_SHARE_ACCESSIBILITY", mInfo.toJson().toString());
        updateAccessibilityUI();
    }

    /**
     * Writes the destination label from the shareTo code. An unknown code leaves the label
     * unchanged.
     */
    public void updateAccessibilityUI() {
        if (mInfo != null) {
            if (mInfo.shareTo == 0) {
                mExtraAccessibilityTitleTextView.setText(AirApplication.getInstance().getResources().getString(R.string.share_to_timeline) + ": " + mInfo.timeLine.getPrivacyName());
            } else if (mInfo.shareTo == 2) {
                mExtraAccessibilityTitleTextView.setText(AirApplication.getInstance().getResources().getString(R.string.share_to_pages) + ": " + mInfo.page.getName());
            } else if (mInfo.shareTo == 1) {
                mExtraAccessibilityTitleTextView.setText(AirApplication.getInstance().getResources().getString(R.string.share_to_groups) + ": " + mInfo.group.getName());
            }
        }
    }

    /**
     * False only between updateCheckboxUI setting the checkbox and the listener call that this
     * triggers, so that change is not saved as the user's preference.
     */
    private boolean mIsUserChangeCheckboxState = true;

    /**
     * Runs the space check off the main thread for the original share item, which buildShareItems
     * adds for each of its four share types.
     */
    private void checkCache() {
        CheckCacheTask checkCacheTask = new CheckCacheTask();
        ShareItem shareItemOrigin = ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);
        checkCacheTask.execute(shareItemOrigin);
    }

    /**
     * Returns true when the export may start. onPostExecute either opens the export screen or
     * shows the not-enough-storage toast.
     */
    private class CheckCacheTask extends AsyncTask<ShareItem, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(ShareItem... shareItems) {
            String targetPath = shareItems[0].mTargetPath;
            File cacheFile = new File(targetPath);
            boolean result = false;

            File exportsMainPath = new File(ShareUtils.getExportCachePath(mShareType, mAirWork));

            // 检查文件是否存在
            if (cacheFile.exists()) {
                // An existing output of the same export needs no new space. Only the export
                // cache's subfolders are removed, and the result is true.
                sLogger.d("cache existed: " + cacheFile + ", clear sub folders in " + exportsMainPath.getAbsolutePath());

                // 删除导出文件夹下的子文件夹
                if (exportsMainPath.exists() && exportsMainPath.isDirectory()) {
                    File[] subFiles = exportsMainPath.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory();
                        }
                    });

                    for (File exportSubCacheFile : subFiles) {
                        SystemUtils.fullDelete(exportSubCacheFile);
                    }
                }

                result = true;
            } else {
                // Otherwise the whole export cache folder is removed before free space on external
                // storage is measured.
                sLogger.d("cache not existed: " + cacheFile + ", clear folder " + exportsMainPath.getAbsolutePath());
                if (exportsMainPath.exists() && exportsMainPath.isDirectory()) {
                    SystemUtils.fullDelete(exportsMainPath);
                }

                // 还是需要检查预估值
                float freeSpaceAfterTask = SystemUtils.convertStorageUnit(
                        SystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath()) - shareItems[0].mEstimatedSize,
                        SystemUtils.StorageUnit.MB);

                // At least 20 MB must remain after subtracting the estimated size. For example,
                // 120 MB free and 110 MB estimated leave 10, which fails.
                if (freeSpaceAfterTask < 20) { // mb
                    result = false;
                } else {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Runs on the main thread, so it can touch views and start the next screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                startShareExportActivity();
            } else {
                showToast(new AirToast().setInfoText(R.string.memory_not_enough));
                mIsShareBtnEnable = true;
                updateUI(false);
            }
        }
    }

    /**
     * Releases the player's resources and hands the share type and params to the share manager
     * rather than the Intent. It then opens the export screen for request 1001; the rest only
     * records analytics.
     */
    private void startShareExportActivity() {
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }

        Intent intent = new Intent(this, ShareExportActivity.class);
        AirShareManager.getInstance().setShareType(mShareType);
        AirShareManager.getInstance().setShareParams(mShareParams);
        startActivityForResult(intent, 1001);

        boolean isCheck = mUploadToServerCheckBox.isChecked();
        int descriptionCount = mExtraDescriptionEditText.getText().length();
        String platform = mShareTarget.getId();
        boolean hasCustomCover;
        if (mShareParams.mShareCoverParams == null) {
            hasCustomCover = false;
        } else {
            hasCustomCover = true;
        }
        String shareType = UmengUtils.getShareType((!mAirWork.isUnPanorama()), mAirWork.isPhoto(), mShareType);
        // 分享-导出设置-统计
        if (mAirWork.isPhoto() && ShareType.PANORAMA360.equals(mShareType)) {
            // One counter per photo-or-video and share-type pair. The template counter also
            // reports the ratio as WxH (for example 16x9) and the selected animation's id.
            UmengSharePageAnalytics.countSharePagePanoImageClickShareBtn(isCheck, descriptionCount, platform, hasCustomCover);
        } else if (mAirWork.isPhoto() && ShareType.LITTLE_STAR.equals(mShareType)) {
            UmengSharePageAnalytics.countSharePageLittlePlanetPhotoClickShareBtn(isCheck, descriptionCount, platform);
        } else if (mAirWork.isPhoto() && ShareType.TEMPLATE_ANIMATION.equals(mShareType)) {
            UmengSharePageAnalytics.countSharePageTemplateAnimationClickShareBtn(isCheck, descriptionCount, platform, mRatioWidth + "x" + mRatioHeight, hasCustomCover, mShareTemplateAnimations.get(mTemplateAnimationAdapter.getSelectPosition()).getId());
        } else if (mAirWork.isVideo() && ShareType.LITTLE_STAR.equals(mShareType)) {
            UmengSharePageAnalytics.countSharePageCapturedVideoClickShareBtn(isCheck, descriptionCount, platform, hasCustomCover);
        } else if (mAirWork.isVideo() && ShareType.PANORAMA360.equals(mShareType)) {
            UmengSharePageAnalytics.countSharePagePanoVideoClickShareBtn(isCheck, descriptionCount, platform, hasCustomCover);
        } else if (mAirWork.isVideo() && ShareType.NORMAL.equals(mShareType)) {
            UmengSharePageAnalytics.countSharePageNon360ShareVideo(isCheck, descriptionCount, platform, hasCustomCover, UmengUtils.getModel((ShareItemSingleOriginal) ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems)));
        } else if (mAirWork.isPhoto() && ShareType.NORMAL.equals(mShareType)) {
            UmengSharePageAnalytics.countSharePageNon360SharePhoto(isCheck, descriptionCount, platform);
        }

        // Panoramic works are also counted by share type.
        if (!mAirWork.isUnPanorama() && mAirWork.isPhoto()) {
            UmengSharePageAnalytics.countSharePagePhotoShareTypeClickShareBtn(isCheck, shareType, platform, hasCustomCover);
        }
        if (!mAirWork.isUnPanorama() && mAirWork.isVideo()) {
            UmengSharePageAnalytics.countSharePageVideoShareTypeClickShareBtn(isCheck, shareType, platform, hasCustomCover);
        }
        // Local exports are additionally counted as a video or photo export.
        if (mShareTarget.getId().equals("local")) {
            if (mAirWork.isVideo()) {
                UmengSharePageAnalytics.countSharePageVideoExport(UmengUtils.getShareType((!mAirWork.isUnPanorama()), mAirWork.isPhoto(), mShareType));
            } else {
                UmengSharePageAnalytics.countSharePagePhotoExport(UmengUtils.getShareType((!mAirWork.isUnPanorama()), mAirWork.isPhoto(), mShareType));
            }
        }
    }
    // ===========Share Params===========

    private ShareParams buildShareParams() {
        // Collects everything the export needs from current state. It reads fov, distance and
        // gestures from mPlayer, so a player must exist. The step starts at TO_REQUEST_UPLOAD_KEY,
        // with the export and upload indexes at 0.
        ShareParams shareParams = new ShareParams();
        // Basic ShareParams
        shareParams.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        shareParams.mExportIndex = 0;
        shareParams.mUploadIndex = 0;
        // Work Params
        shareParams.mAirWork = mAirWork;
        shareParams.mRatioWidth = mRatioWidth;
        shareParams.mRatioHeight = mRatioHeight;
        shareParams.mFov = mPlayer.getFov();
        shareParams.mDistance = mPlayer.getDistance();
        GestureController gestureController = mPlayer.getGestureController();
        // Without a gesture controller, the matrix and quaternion stay unset.
        if (gestureController != null) {
            shareParams.mExtraMatrix = gestureController.getTraceMatrix();
            shareParams.mQuaternion = gestureController.getHolderQuaternion();
        }
        shareParams.mUseSeamless = SharedPreferenceUtils.getBoolean("SETTING_SEAMLESS", true);
        // TemplateAnimation
        shareParams.mTemplateAnimationType = mShareType == ShareType.TEMPLATE_ANIMATION ? TemplateAnimation.getTemplateAnimationType(mTemplateAnimationType) : null;
        // Basic settings
        shareParams.mUploadToInstaServer = ShareUtils.isUploadToServer(mShareTarget, mShareType, mAirWork, mUploadToServerCheckBox.isChecked());

        // Null when no custom cover was saved for this type; startShareExportActivity reads that
        // as no custom cover.
        shareParams.mShareCoverParams = mShareCoverParamsMap.get(mShareType);

        shareParams.mTitle = mExtraDescriptionEditText.getText().toString();
        shareParams.mIsPublic = ShareUtils.isPublic(mShareTarget, mShareType, shareParams.mAirWork, mUploadToServerCheckBox.isChecked());

        // FbShareInfo
        if (mShareTarget instanceof ShareTarget_Facebook) {
            // The params hold the same FbShareInfo object as mInfo, so later destination changes
            // show up in both.
            shareParams.mFbShareInfo = mInfo;
        }
        // Weibo
        if (mShareTarget instanceof ShareTarget_Weibo) {
            // Weibo visibility uses the stored value, 0 by default, as switchExtras does for its
            // label.
            int visibleState = SharedPreferenceUtils.getInt(
                    "share_weibo_status_visible",
                    0);
            shareParams.mWeiboSharePublish = visibleState;
        }

        sLogger.d("build share params: " + shareParams);
        return shareParams;
    }

    /**
     * Fills the item array for the current type, always with the original first and the cover
     * second. Photos get one thumbnail, videos also get a video frame, and panorama uses
     * little-star and magic-ball thumbnails in place of the 2D one. Template animation always gets
     * the video frame. Any other type leaves mShareItems unset.
     */
    private void buildShareItems(ShareParams shareParams) {
        switch (mShareType) {
            case NORMAL: {
                if (mAirWork.isPhoto()) {
                    shareParams.mShareItems = new ShareItem[3];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItems = new ShareItem[4];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            }
            case LITTLE_STAR: {
                if (mAirWork.isPhoto()) {
                    shareParams.mShareItems = new ShareItem[3];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItems = new ShareItem[4];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                }
                break;
            }
            case PANORAMA360: {
                if (mAirWork.isPhoto()) {
                    shareParams.mShareItems = new ShareItem[4];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleThumbnailLittleStar(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnailMagicBall(mShareTarget, mShareType, shareParams);
                } else {
                    shareParams.mShareItems = new ShareItem[5];
                    shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[3] = new ShareItemSingleThumbnailLittleStar(mShareTarget, mShareType, shareParams);
                    shareParams.mShareItems[4] = new ShareItemSingleThumbnailMagicBall(mShareTarget, mShareType, shareParams);
                }
                break;
            }
            case TEMPLATE_ANIMATION: {
                shareParams.mShareItems = new ShareItem[4];
                shareParams.mShareItems[0] = new ShareItemSingleOriginal(mShareTarget, mShareType, shareParams);
                shareParams.mShareItems[1] = new ShareItemSingleCover(mShareTarget, mShareType, shareParams);
                shareParams.mShareItems[2] = new ShareItemSingleVideoFrame(mShareTarget, mShareType, shareParams);
                shareParams.mShareItems[3] = new ShareItemSingleThumbnail2d(mShareTarget, mShareType, shareParams);
                break;
            }
        }
    }

    private Handler mHandler = new Handler();

    /**
     * Sets the exit flag, then reposts itself every 130 ms until onDestroy clears the handler.
     */
    private Runnable mSetShowDialogOnExit = new Runnable() {
        @Override
        public void run() {
            isShowDialogOnExit = true;
            mHandler.postDelayed(mSetShowDialogOnExit, 130L);
        }
    };

    /**
     * Closes the screen when the event has id -118 and error 0 and reports this exact work
     * instance as no longer valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        if (event.getEventId() == -118 &&
                event.getErrorCode() == 0 &&
                mAirWork == event.getAirWork() &&
                !mAirWork.isValid()) {
            finish();
        }
    }

    // 进入分享页面时，如果是拍照素材，且未下载，执行此操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(final AirDownloadCameraWorkResultEvent event) {
        // Only the event for the latest download id counts. On failure, retry shows loading and
        // downloads again with a new id, and the other button closes the screen.
        if (event.getEventId() == mDownloadCameraWorkEventId) {
            sLogger.d("CameraWork download finish, errorCode: " + event.getErrorCode());
            hideLoading();
            if (event.getErrorCode() == 0) {
                // A successful download refreshes the state and, once the screen is laid out,
                // builds the player.
                updateUI(!isInit);
            } else {
                new AirConfirmDialog()
                        .setIcon(R.drawable.all_ic_problem)
                        .setTitle(getString(R.string.download_camera_work_fail_title))
                        .setButtonConfirm(getString(R.string.retry))
                        .setButtonCancel(getString(R.string.download_camera_work_fail_close))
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
                        })
                        .show(getSupportFragmentManager(), TAG_DOWNLOAD_CAMERA_WORK_FAIL);
            }
        }
    }
}
