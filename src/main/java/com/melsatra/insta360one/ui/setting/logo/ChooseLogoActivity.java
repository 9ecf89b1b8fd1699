/*
 * Screen for picking the watermark logo shown on a sample image and for adjusting a custom logo's
 * angle, rotation and alpha. A type list sets mLogoType, and a logo list sets the current logo in
 * the shared AirLogoManager; the first custom entry instead opens an image chooser, then UCrop,
 * and the result is added as a new custom logo. mAngle, mRotation and mAlpha hold the working
 * values, which the seek bars write, and updateUI pushes them, the lists and the panel visibility
 * to the views and player. isEditMode switches between the list and edit panels.
 */
package com.melsatra.insta360one.ui.setting.logo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.AirLogoManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.manager.model.Logo;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.discreteseekbar.DiscreteSeekBar;
import com.melsatra.insta360one.ui.view.player.ChooseLogoPlayerView;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@LayoutId(R.layout.activity_choose_logo)
public class ChooseLogoActivity extends BaseActivity implements DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Fragment tag under which the delete confirmation dialog is shown.
     */
    private static final String DIALOG_CHOOSE_LOGO_DELETE_LOGO = "dialog_choose_logo_delete_logo";
    /**
     * Cap on stored custom logos: once the custom list holds 10 or more, tapping the add entry
     * shows a toast instead of opening the chooser.
     */
    private static final int MAX_LOGO_NUM = 10;
    /**
     * True while the edit panel with seek bars is shown; a finished crop or onEditListener sets
     * it, and onApplyListener or goBack clears it.
     */
    private boolean isEditMode = false;

    /**
     * Starts this screen with an explicit intent and no extras; every later step reads its state
     * from AirLogoManager and shared preferences.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChooseLogoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Type whose logos fill the logo list; initData replaces it with the stored LOGO_TYPE value or
     * a language-based default.
     */
    private Logo.LogoType mLogoType = Logo.LogoType.NONE;
    /**
     * Working angle in half the units the angle seek bar shows: progress 75 stores 37, which
     * displays as 74%.
     */
    private int mAngle;
    /**
     * Working rotation in seek bar units, displayed offset by 180, so 180 shows as 0°.
     */
    private int mRotation;
    /**
     * Working alpha as seek bar progress divided by 100, so 50 stores 0.5; none of these values
     * reach the logo manager until onApplyListener.
     */
    private float mAlpha;

    @Bind(R.id.setting_choose_logo_player_container)
    FrameLayout mChooseLogoPlayerContainer;
    @Bind(R.id.setting_choose_logo_recyclerView)
    RecyclerView mLogoRecyclerView;
    @Bind(R.id.setting_choose_logo_typeRecyclerView)
    RecyclerView mLogoTypeRecyclerView;
    @Bind(R.id.setting_choose_logo_edit_seekbar_angle)
    DiscreteSeekBar mAngleSeekbar;
    @Bind(R.id.setting_choose_logo_edit_seekbar_rotation)
    DiscreteSeekBar mRotationSeekbar;
    @Bind(R.id.setting_choose_logo_edit_seekbar_alpha)
    DiscreteSeekBar mAlphaSeekbar;
    @Bind(R.id.setting_choose_logo_edit_tv_angle)
    TextView mTvAngle;
    @Bind(R.id.setting_choose_logo_edit_tv_rotation)
    TextView mTvRotation;
    @Bind(R.id.setting_choose_logo_edit_tv_alpha)
    TextView mTvAlpha;

    @Bind(R.id.setting_choose_logo_ibtn_delete)
    ImageButton mIbtnDelete;
    @Bind(R.id.setting_choose_logo_ibtn_edit)
    ImageButton mIbtnEdit;
    @Bind(R.id.setting_choose_logo_ll_choose_pannel)
    LinearLayout mLlChoosePannel;
    @Bind(R.id.setting_choose_logo_rl_edit_pannel)
    LinearLayout mRlEditPannel;
    @Bind(R.id.setting_choose_logo_rl_edit_mode)
    LinearLayout mRlEditMode;
    @Bind(R.id.setting_choose_logo_tv_apply)
    TextView mTvApply;
    @Bind(R.id.setting_choose_logo_iv_cover)
    ImageView mIvCover;
    @Bind(R.id.setting_choose_logo_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.setting_choose_logo_tv_no_custom_tip)
    TextView mTvNoCustomTip;

    private ChooseLogoPlayerView mPlayer;
    private LogoAdapter mLogoAdapter;
    private LogoTypeAdapter mLogoTypeAdapter;
    private AirLogoManager mAirLogoManager;
    /**
     * True from initData until the first window focus, so the first full updateUI runs once, after
     * the window is shown.
     */
    private boolean mIsInit;

    /**
     * initView must run before initData, because initData fills mLogoTypeAdapter and reads
     * mAirLogoManager, both created in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * The player resumes after the activity does and, in onPause, pauses before it, so it only
     * runs while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    /**
     * Releases the player before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        mPlayer.onDestroy();
        super.onDestroy();
    }

    /**
     * Handles two results in turn: request 1000 is the image chooser started from the logo list,
     * whose picked Uri goes to CropActivity via UCrop with PNG output at quality 100 and a fixed
     * crop frame; UCrop.REQUEST_CROP is the finished crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);

                UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "")))
                        .withOptions(options);
                uCrop.start(this, CropActivity.class);
            }
        }
        // The cropped file's path becomes a new custom logo that takes the angle, rotation and
        // alpha last saved by onApplyListener, or 50, 0 and 1.0 if none were saved; it becomes
        // current and opens straight into edit mode with the player logo reset.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            //每次放大时的大小都是不一样的,因此,每次默认使用上一次保存的大小
            Logo logo = new Logo(Logo.LogoType.CUSTOM, data.getStringExtra("custom_logo_path"), SharedPreferenceUtils.getInt("LOGO_ANGLE", 50)
                    , SharedPreferenceUtils.getInt("LOGO_ROTATION", 0), SharedPreferenceUtils.getFloat("LOGO_ALPAH", 1.0f));
            mAirLogoManager.addCustomLogo(logo);
            mAirLogoManager.setCurrentLogo(logo);
            updateCustomLogoAttribute(logo);
            isEditMode = true;
            updateUI(true);
        }
    }

    /**
     * Builds the player, both adapters and their click handlers, and wires the seek bars and
     * header back button; it only sets up views and listeners, leaving data to initData.
     */
    private void initView() {
        mAirLogoManager = AirLogoManager.getInstance();
        mPlayer = new ChooseLogoPlayerView(this);
        mChooseLogoPlayerContainer.addView(mPlayer);

        // The player shows a fixed sample image from assets, onto which the chosen logo is drawn
        // as a preview.
        mPlayer.playSource("Assets://meta/choose_logo_sample.jpg");
        mLogoAdapter = new LogoAdapter(this, mLogoRecyclerView);
        mLogoAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // In the custom list, position 0 is the placeholder add entry that updateUI
                // prepends, so only positions from 1 select a stored logo; other types have no
                // placeholder, and any position selects a logo.
                Logo logo = mLogoAdapter.getItem(position);
                if (mLogoType != Logo.LogoType.CUSTOM) {
                    mAirLogoManager.setCurrentLogo(logo);
                    updateUI(true);

                } else {
                    if (position == 0) {
                        List<Logo> logoList = mAirLogoManager.getLogoList(Logo.LogoType.CUSTOM);
                        // Counts only stored custom logos, not the placeholder, against the cap.
                        if (logoList.size() >= MAX_LOGO_NUM) {
                            AirToast airToast = new AirToast();
                            ChooseLogoActivity.this.showToast(airToast.setInfoText(R.string.custom_logo_max));
                        } else {
                            UmengSettingAnalystic.settingAddCustomLogo();
                            Intent intent = new Intent();
                            /* 开启Pictures画面Type设定为image */
                            intent.setType("image/*");
                            /* 使用Intent.ACTION_GET_CONTENT这个Action */
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Request code 1000 here is the one onActivityResult matches to start
                            // cropping.
                            startActivityForResult(Intent.createChooser(intent, ""), 1000);
                        }

                    } else {
                        // Copies the chosen logo's attributes into the working fields before
                        // updateUI, so the seek bars and player show that logo's own values.
                        mAirLogoManager.setCurrentLogo(logo);
                        updateCustomLogoAttribute(logo);
                        updateUI(true);
                    }
                }
                Map<String, String> map = new HashMap<>();
                map.put("logo", position + "");
            }
        });

        mLogoRecyclerView.setAdapter(mLogoAdapter);
        mLogoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mLogoTypeAdapter = new LogoTypeAdapter(this, mLogoTypeRecyclerView);
        mLogoTypeAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // The type is saved so the next visit reopens it; updateUI(false) rebuilds the
                // logo list without replacing the player's logo.
                mLogoType = mLogoTypeAdapter.getData().get(position);
                SharedPreferenceUtils.setString("LOGO_TYPE", mLogoType.toString());
                updateUI(false);

            }
        });

        mLogoTypeRecyclerView.setAdapter(mLogoTypeAdapter);
        mLogoTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // All three seek bars share this activity as listener, and onProgressChanged tells them
        // apart by view id.
        mAngleSeekbar.setOnProgressChangeListener(this);
        mRotationSeekbar.setOnProgressChangeListener(this);
        mAlphaSeekbar.setOnProgressChangeListener(this);
        // The header back button takes the same path as the system back key, so in edit mode it
        // discards edits instead of closing.
        mHeaderBar.setOnHeaderBarBackClickedListener(new HeaderBar.IOnHeaderBarBackClickedListener() {
            @Override
            public void onBackPressed() {
                goBack();
            }
        });
    }

    /**
     * Picks the starting type, fills the type list and copies the current logo's attributes into
     * the working fields; it does not call updateUI, which waits for window focus.
     */
    private void initData() {
        mIsInit = true;
        String type = SharedPreferenceUtils.getString("LOGO_TYPE", null);
        if (type == null) { //第一次进入首先底色自动设定
            if ("Official".equals("GooglePlay")) {
                mLogoType = Logo.LogoType.NONE;
            } else {
                // With no stored type, simplified Chinese selects INSTA and other languages select
                // NONE; the choice is saved at once, so this default applies only on the first
                // visit.
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mLogoType = Logo.LogoType.INSTA;
                } else {
                    mLogoType = Logo.LogoType.NONE;
                }
            }
            SharedPreferenceUtils.setString("LOGO_TYPE", mLogoType.toString());
        } else {
            // The stored string was written with mLogoType.toString() and is read back with
            // valueOf.
            mLogoType = Logo.LogoType.valueOf(type);
        }
        // The type list shows every LogoType value in declaration order.
        List<Logo.LogoType> logoTypeList = new ArrayList<Logo.LogoType>();
        for (int i = 0; i < Logo.LogoType.values().length; i++) {
            logoTypeList.add(Logo.LogoType.values()[i]);
        }
        mLogoTypeAdapter.setData(logoTypeList);

        // Working values start from the current logo so the first updateUI shows its settings.
        Logo logo = mAirLogoManager.getCurrentLogo();
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();
    }

    /**
     * updateUI reads first and last visible positions from the logo list's layout manager, so the
     * first call is deferred until the window first gains focus, and mIsInit keeps it to one call.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsInit && hasFocus) {
            mIsInit = false;
            updateUI(false);
        }
    }

    //控制编辑模式和列表模式切换
    private void updateUI(boolean resetLogo) {
        // Delete and edit buttons appear only for the custom type with at least one stored logo;
        // an empty custom list shows the no-custom tip instead, and other types hide all three.
        switch (mLogoType) {
            case CUSTOM:
                if (mAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    mIbtnDelete.setVisibility(View.VISIBLE);
                    mIbtnEdit.setVisibility(View.VISIBLE);
                    mTvNoCustomTip.setVisibility(View.GONE);
                } else {
                    mIbtnDelete.setVisibility(View.GONE);
                    mIbtnEdit.setVisibility(View.GONE);
                    mTvNoCustomTip.setVisibility(View.VISIBLE);
                }
                break;
            case INSTA:
            case NONE:
                mIbtnDelete.setVisibility(View.GONE);
                mIbtnEdit.setVisibility(View.GONE);
                mTvNoCustomTip.setVisibility(View.GONE);
                break;
        }
        List<Logo> logoList = mAirLogoManager.getLogoList(mLogoType);
        // For the custom type, an empty-path logo is placed at index 0 as the add entry, shifting
        // stored logos one position right in the adapter.
        if (mLogoType == Logo.LogoType.CUSTOM) {
            List<Logo> newlogoList = new ArrayList<>();
            newlogoList.add(new Logo(Logo.LogoType.CUSTOM, ""));
            newlogoList.addAll(logoList); //首位为空的,用于作为add按键put up切换logo
            mLogoAdapter.setData(newlogoList);
        } else {
            mLogoAdapter.setData(logoList);
        }

        mLogoAdapter.notifyDataSetChanged();
        mLogoTypeAdapter.notifyDataSetChanged();
        // Scrolls only when the current logo lies outside the visible range. Its adapter position
        // is its stored index plus one: index 2 maps to position 3. A current logo not in the list
        // gives -1, so position 0.
        int firstLogoPosition = ((LinearLayoutManager) mLogoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastLogoPosition = ((LinearLayoutManager) mLogoRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int logoPosition = logoList.indexOf(mAirLogoManager.getCurrentLogo()) + 1;
        if (logoPosition < firstLogoPosition || logoPosition > lastLogoPosition) {
            mLogoRecyclerView.scrollToPosition(logoPosition);
        }
        // The apply button shows only in edit mode, and the header title follows the mode.
        if (isEditMode) {
            mLlChoosePannel.setVisibility(View.GONE);
            mRlEditPannel.setVisibility(View.VISIBLE);
            mTvApply.setVisibility(View.VISIBLE); //切换列表模式时,icon被共用
            mHeaderBar.setTitle(this.getString(R.string.adjust_logo));
        }
        //列表模式
        else {
            mLlChoosePannel.setVisibility(View.VISIBLE);
            mRlEditPannel.setVisibility(View.GONE);
            mTvApply.setVisibility(View.GONE);//切换列表模式时,icon被共用
            mHeaderBar.setTitle(this.getString(R.string.logo_choose));
        }
        // Converts working values to display units: mAngle 37 shows 74%, mRotation 200 shows 20°,
        // mAlpha 0.5 shows 50%; the seek bars get the same values without the rotation offset.
        mTvAngle.setText(mAngle * 2 + "%");
        mTvRotation.setText(mRotation - 180 + "°");
        mTvAlpha.setText((int) (mAlpha * 100) + "%");
        mAngleSeekbar.setProgress(mAngle * 2);
        mRotationSeekbar.setProgress(mRotation);
        mAlphaSeekbar.setProgress((int) (mAlpha * 100));

        if (mPlayer != null) {
            // The player's angle is scaled to 65% of mAngle and truncated, so 50 becomes 32; alpha
            // goes in as a whole percentage.
            mPlayer.setLogoAngle((int) (mAngle * 0.65));
            mPlayer.setLogoRotation(mRotation);
            mPlayer.setLogoAlpha((int) (mAlpha * 100));
            // Only callers that changed the current logo pass true, so the player reloads the logo
            // image only then; seek bar moves update position settings alone.
            if (resetLogo) {
                mPlayer.setLogo(AirLogoManager.getInstance().getCurrentLogo());
            }
        }
    }

    /**
     * Routed through goBack so the back key first leaves edit mode.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * In edit mode, the working values are reset from the current logo so unapplied seek bar
     * changes are dropped, and the list panel returns; otherwise the screen closes.
     */
    private void goBack() {
        if (isEditMode) {
            isEditMode = false;
            //恢复之前的参数
            Logo logo = mAirLogoManager.getCurrentLogo();
            mAngle = logo.getAngle();
            mRotation = logo.getRotation();
            mAlpha = logo.getAlpha();
            updateUI(false);

        } else {
            UmengSettingAnalystic.settingselecttLogo();
            UmengSettingAnalystic.settingSelectLogoComplete();
            finish();
        }
    }

    /**
     * Loads a logo's saved angle, rotation and alpha into the working fields; callers follow with
     * updateUI to show them.
     */
    private void updateCustomLogoAttribute(Logo logo) {
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();
    }

    /**
     * 删除要弹窗(要判断是不是custom)
     *
     * @param view
     */
    @OnClick(R.id.setting_choose_logo_ibtn_delete)
    public void onDeleteListener(View view) {
        // Only a custom logo can be deleted; for other logos the tap does nothing.
        Logo logo = mAirLogoManager.getCurrentLogo();
        if (logo.isCustomLogo()) {
            //弹出提示框
            AirConfirmDialog dialog = new AirConfirmDialog();
            dialog
                    .setIcon(R.drawable.all_ic_problem)
                    .setTitle(R.string.delete_logo)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            UmengSettingAnalystic.settingDeleteCustomLogo();
                            // The current logo is read again at confirm time, not captured when
                            // the dialog opened, and updateUI(true) then reloads the player's
                            // logo.
                            Logo deletedLogo = mAirLogoManager.getCurrentLogo();
                            mAirLogoManager.deleteCustomLogo(deletedLogo);
                            updateUI(true);
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
            dialog.show(getSupportFragmentManager(), DIALOG_CHOOSE_LOGO_DELETE_LOGO);
        }
    }

    /**
     * 编辑进入编辑模式(要判断是不是custom) 并获取之前的值,显示在seekbar上
     *
     * @param view
     */
    @OnClick(R.id.setting_choose_logo_ibtn_edit)
    public void onEditListener(View view) {
        // Edit mode applies only to custom logos, and the seek bars start from the current logo's
        // saved values.
        if (mAirLogoManager.getCurrentLogo().isCustomLogo()) {
            UmengSettingAnalystic.settingEditCustomLogo();
            isEditMode = true;
            updateCustomLogoAttribute(mAirLogoManager.getCurrentLogo());
            updateUI(false);
        }
    }

    /**
     * 应用并保存,然后退出重新回到列表模式
     *
     * @param view
     */
    @OnClick(R.id.setting_choose_logo_tv_apply)
    public void onApplyListener(View view) {
        // Saves the working values to the current logo and to preferences; the preference copies
        // become the starting values for the next cropped logo in onActivityResult.
        UmengSettingAnalystic.settingEditCustomLogoApply(mAngle, mRotation, mAlpha);
        mAirLogoManager.updateCustomLogo(mAirLogoManager.getCurrentLogo(), mAngle, mRotation, mAlpha);
        SharedPreferenceUtils.setInt("LOGO_ANGLE", mAngle);
        SharedPreferenceUtils.setInt("LOGO_ROTATION", mRotation);
        SharedPreferenceUtils.setFloat("LOGO_ALPAH", mAlpha);

        isEditMode = false;
        updateUI(false);
    }

    /**
     * Any seek bar other than angle and rotation is treated as alpha. Every progress change,
     * whether from the user or from setProgress, rewrites a working value and refreshes the whole
     * screen.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.setting_choose_logo_edit_seekbar_angle) {
            mAngle = progress / 2;
        } else if (seekBar.getId() == R.id.setting_choose_logo_edit_seekbar_rotation) {
            mRotation = progress;
        } else {
            mAlpha = progress / 100f;
        }
        updateUI(false);
    }

    /**
     * Touch start and stop need no handling; the interface requires these methods.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}
