/*
 * Lets the user pick a logo type and a logo, and adjust a custom logo's size, rotation and
 * transparency while previewing it on a sample image in a player view. Taps on the type list, logo
 * list, seek bars and buttons update mLogoType, mAngle, mRotation, mAlpha and isEditMode, and most
 * of them end in updateUI, which rebuilds both lists and pushes the values to the player. The
 * selected logo and the custom logo list are held by the shared AirLogoManager. The chosen type
 * and the last applied edit values are kept through SharedPreferenceUtils, where LogoAdapter and
 * later visits read them. Adding a custom logo chains an image picker (request 1000) into a crop
 * screen, and the crop result is registered as a new logo.
 */
package com.melsatra.insta360.ui.setting.logo;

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

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.ui.view.HeaderBar;
import discreteseekbar.DiscreteSeekBar;
import com.melsatra.insta360.ui.view.player.ChooseLogoPlayerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the progress listener for all three edit seek bars; onProgressChanged tells them apart
 * by view id.
 */
public class ChooseLogoActivity extends FrameworksActivity implements DiscreteSeekBar.OnProgressChangeListener {

    private static final String DIALOG_CHOOSE_LOGO_DELETE_LOGO = "dialog_choose_logo_delete_logo";
    /**
     * Cap on custom logos: once the custom list holds 10 or more, tapping the add tile shows a
     * toast instead of opening the picker.
     */
    private static final int MAX_LOGO_NUM = 10;

    /**
     * Starts the screen with a plain explicit intent and no extras; all starting state comes from
     * AirLogoManager and the saved preferences.
     */
    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChooseLogoActivity.class);
        context.startActivity(intent);
    }

    private AirLogoManager mAirLogoManager;
    private LogoAdapter mLogoAdapter;
    private LogoTypeAdapter mLogoTypeAdapter;
    /**
     * True while the edit panel with the seek bars and Apply is shown in place of the choose
     * panel. The edit button and a finished crop set it; Apply and back clear it.
     */
    private boolean isEditMode = false;

    /**
     * Set in initData and cleared on the first window focus, so the first updateUI waits until the
     * window has focus.
     */
    private boolean mIsInit;

    /**
     * Working edit values that drive the seek bars, labels and player; they reach the logo itself
     * only through Apply. mAngle holds half the angle bar's progress, mRotation holds the raw
     * rotation progress, and mAlpha holds the alpha progress divided by 100.
     */
    private int mAngle;
    private int mRotation;
    private float mAlpha;
    /**
     * The type whose logos the list shows; initData replaces this default with the saved or
     * language-based type.
     */
    private Logo.LogoType mLogoType = Logo.LogoType.NONE;
    private ChooseLogoPlayerView mPlayer;
    TextView mTvAlpha;
    FrameLayout mChooseLogoPlayerContainer;
    DiscreteSeekBar mAngleSeekbar;
    DiscreteSeekBar mAlphaSeekbar;
    TextView mTvAngle;
    ImageButton mIbtnDelete;

    DiscreteSeekBar mRotationSeekbar;
    RecyclerView mLogoTypeRecyclerView;
    TextView mTvNoCustomTip;
    TextView mTvApply;
    ImageView mIvCover;
    ImageButton mIbtnEdit;
    HeaderBar mHeaderBar;
    LinearLayout mRlEditPannel;
    LinearLayout mRlEditMode;
    RecyclerView mLogoRecyclerView;
    TextView mTvRotation;
    LinearLayout mLlChoosePannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_logo);


        ((TextView) findViewById(R.id.setting_choose_logo_tv_apply)).setText(FrameworksStringUtils.getInstance().getString(R.string.apply));

        //自定义logo暂时没有的提示
        ((TextView) findViewById(R.id.setting_choose_logo_tv_no_custom_tip)).setText(FrameworksStringUtils.getInstance().getString(R.string.custom_design_tip));

        ((TextView) findViewById(R.id.activity_choose_logo_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.logo));

        mTvAlpha = (TextView) findViewById(R.id.setting_choose_logo_edit_tv_alpha);
        mChooseLogoPlayerContainer = (FrameLayout) findViewById(R.id.setting_choose_logo_player_container);
        mAngleSeekbar = (DiscreteSeekBar) findViewById(R.id.setting_choose_logo_edit_seekbar_angle);
        mAlphaSeekbar = (DiscreteSeekBar) findViewById(R.id.setting_choose_logo_edit_seekbar_alpha);
        mTvAngle = (TextView) findViewById(R.id.setting_choose_logo_edit_tv_angle);
        mIbtnDelete = (ImageButton) findViewById(R.id.setting_choose_logo_ibtn_delete);
        mRotationSeekbar = (DiscreteSeekBar) findViewById(R.id.setting_choose_logo_edit_seekbar_rotation);
        mLogoTypeRecyclerView = (RecyclerView) findViewById(R.id.setting_choose_logo_typeRecyclerView);
        mTvNoCustomTip = (TextView) findViewById(R.id.setting_choose_logo_tv_no_custom_tip);
        mTvApply = (TextView) findViewById(R.id.setting_choose_logo_tv_apply);
        mIvCover = (ImageView) findViewById(R.id.setting_choose_logo_iv_cover);
        mIbtnEdit = (ImageButton) findViewById(R.id.setting_choose_logo_ibtn_edit);
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_choose_logo_headerBar);
        mRlEditPannel = (LinearLayout) findViewById(R.id.setting_choose_logo_rl_edit_pannel);
        mRlEditMode = (LinearLayout) findViewById(R.id.setting_choose_logo_rl_edit_mode);
        mLogoRecyclerView = (RecyclerView) findViewById(R.id.setting_choose_logo_recyclerView);
        mTvRotation = (TextView) findViewById(R.id.setting_choose_logo_edit_tv_rotation);
        mLlChoosePannel = (LinearLayout) findViewById(R.id.setting_choose_logo_ll_choose_pannel);

        //编辑栏的标题
        ((TextView) findViewById(R.id.setting_choose_logo_edit_title_tv)).setText(FrameworksApplication.getInstance().getText(R.string.logo_edit_title));

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.logo_choose));


        mIbtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteListener();
            }
        });

        mIbtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditListener();
            }
        });

        mTvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyListener();
            }
        });

        // initView must run first, because initData fills mLogoTypeAdapter and uses
        // mAirLogoManager, and both are created in initView.
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player gets the activity's lifecycle calls; it is created in initView during
        // onCreate, so it exists by now.
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the image chooser opened from the add tile. The picked image goes to a UCrop
        // crop screen set up for PNG output at quality 100, with the bottom controls hidden and
        // the free-style crop frame turned off.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(this.getCacheDir(), ""))).withOptions(options);
                Intent cropIntent = uCrop.getIntent(ChooseLogoActivity.this);
                // Points UCrop's prepared intent, extras included, at CropActivity instead of
                // UCrop's own screen.
                cropIntent.setClass(ChooseLogoActivity.this, CropActivity.class);
                startActivityForResult(cropIntent, UCrop.REQUEST_CROP);
            }
        }
        // UCrop.REQUEST_CROP (69) is the request code UCrop uses when it is started this way. The new custom logo takes
        // the last applied size, rotation and alpha, or 50, 0 and 1.0 if none were saved, and the
        // screen then opens straight in the edit panel.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {

            // The path in the crop result's "custom_logo_path" extra becomes the new logo. It is
            // added and made current before updateUI(true), so the player switches to it.
            Logo logo = new Logo(Logo.LogoType.CUSTOM, data.getStringExtra("custom_logo_path"), SharedPreferenceUtils.getInt("LOGO_ANGLE", 50),
                    SharedPreferenceUtils.getInt("LOGO_ROTATION", 0), SharedPreferenceUtils.getFloat("LOGO_ALPAH", 1.0f));
            mAirLogoManager.addCustomLogo(logo);
            mAirLogoManager.setCurrentLogo(logo);
            updateCustomLogoAttribute(logo);

            // Setting edit mode before updateUI makes the refresh show the edit panel for the new
            // logo.
            isEditMode = true;
            updateUI(true);
        }
    }

    private void initView() {
        mAirLogoManager = AirLogoManager.getInstance();
        mPlayer = new ChooseLogoPlayerView(this);
        mChooseLogoPlayerContainer.addView(mPlayer);
        // The fixed sample image is the backdrop on which each logo and its settings are
        // previewed.
        mPlayer.playSource("Assets://meta/choose_logo_sample.jpg");
        mLogoAdapter = new LogoAdapter(this, mLogoRecyclerView);
        // In CUSTOM mode the list has an add tile at position 0, so tapping it opens the picker
        // unless the cap is reached. Tapping any other position selects that custom logo and loads
        // its stored values into the working fields. For INSTA and NONE the tapped logo only
        // becomes current, and the working values stay as they are.
        mLogoAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                Logo logo = mLogoAdapter.getItem(position);
                if (mLogoType == Logo.LogoType.CUSTOM) {
                    if (position == 0) {
                        List<Logo> logoList = mAirLogoManager.getLogoList(Logo.LogoType.CUSTOM);
                        if (logoList.size() >= MAX_LOGO_NUM) {
                            showToast(new AirToast().setInfoText(R.string.custom_logo_max));
                        } else {
                            //选择自定义logo
                            UmengSettingAnalystic.settingAddCustomLogo();
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // Request code 1000 is the one onActivityResult checks to start
                            // cropping.
                            startActivityForResult(
                                    Intent.createChooser(intent, ""),
                                    1000);
                        }
                    } else {
                        mAirLogoManager.setCurrentLogo(logo);
                        updateCustomLogoAttribute(logo);
                        updateUI(true);
                    }
                } else {
                    mAirLogoManager.setCurrentLogo(logo);
                    updateUI(true);
                }
                Map<String, String> map = new HashMap<>();
                map.put("logo", position + "");
            }
        });
        mLogoRecyclerView.setAdapter(mLogoAdapter);
        mLogoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mLogoTypeAdapter = new LogoTypeAdapter(this, mLogoTypeRecyclerView);
        // A type tap saves the type under "LOGO_TYPE" before refreshing, because
        // LogoAdapter.fillData reads that preference for every item it binds. The player's logo is
        // not swapped here.
        mLogoTypeAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                mLogoType = mLogoTypeAdapter.getData().get(position);
                SharedPreferenceUtils.setString("LOGO_TYPE", mLogoType.toString());
                updateUI(false);
            }
        });
        mLogoTypeRecyclerView.setAdapter(mLogoTypeAdapter);
        mLogoTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // One listener serves all three bars; see onProgressChanged.
        mAngleSeekbar.setOnProgressChangeListener(this);
        mRotationSeekbar.setOnProgressChangeListener(this);
        mAlphaSeekbar.setOnProgressChangeListener(this);
        mHeaderBar.setOnHeaderBarBackClickedListener(new HeaderBar.IOnHeaderBarBackClickedListener() {
            @Override
            public void onBackPressed() {
                goBack();
            }
        });
    }


    private void initData() {

        //记录需要初始化ui 的页面是否刚刚打开
        mIsInit = true;
        // With no saved type, INSTA is chosen when the current language is Simplified Chinese and
        // NONE otherwise, and it is saved at once so LogoAdapter can read it. A saved value is
        // parsed with valueOf, so it must match a LogoType constant name.
        String type = SharedPreferenceUtils.getString("LOGO_TYPE", null);
        if (type == null) {
            String channel = "";
            if ("GooglePlay".equals(channel)) {
                mLogoType = Logo.LogoType.NONE;
            } else {
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mLogoType = Logo.LogoType.INSTA;
                } else {
                    mLogoType = Logo.LogoType.NONE;
                }
            }
            SharedPreferenceUtils.setString("LOGO_TYPE", mLogoType.toString());
        } else {
            mLogoType = Logo.LogoType.valueOf(type);
        }

        // Every LogoType constant, in declaration order, becomes an entry in the type list.
        List<Logo.LogoType> logoTypeList = new ArrayList<>();
        for (int i = 0; i < Logo.LogoType.values().length; i++) {
            logoTypeList.add(Logo.LogoType.values()[i]);
        }
        mLogoTypeAdapter.setData(logoTypeList);

        // The working edit values start from the logo that is current when the screen opens.
        Logo logo = mAirLogoManager.getCurrentLogo();
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after onCreate triggers this refresh; later focus changes,
        // such as after a dialog closes, do nothing here.
        if (mIsInit && hasFocus) {
            //表示onCreate后第一次执行
            mIsInit = false;
            updateUI(false);
        }
    }

    /**
     * @param resetLogo 是否需要给播放器换logo
     */
    private void updateUI(boolean resetLogo) {
        // The delete and edit buttons appear only in CUSTOM mode when at least one custom logo
        // exists. The no-custom tip appears only in CUSTOM mode when none exist.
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
        // In CUSTOM mode a placeholder logo with an empty id is placed first as the add tile,
        // which moves every custom logo down one position. The click handler and LogoAdapter both
        // depend on this offset.
        if (mLogoType == Logo.LogoType.CUSTOM) {
            List<Logo> newlogoList = new ArrayList<>();
            newlogoList.add(new Logo(Logo.LogoType.CUSTOM, ""));
            newlogoList.addAll(logoList);
            mLogoAdapter.setData(newlogoList);
        } else {
            mLogoAdapter.setData(logoList);
        }
        mLogoAdapter.notifyDataSetChanged();
        mLogoTypeAdapter.notifyDataSetChanged();
        int firstLogoPosition = ((LinearLayoutManager) mLogoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastLogoPosition = ((LinearLayoutManager) mLogoRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // In CUSTOM mode the +1 matches the add tile: a current logo at index 2 of the custom list
        // sits at adapter position 3. If the current logo is not in the list, indexOf gives -1 and
        // the position is 0.
        int logoPosition = logoList.indexOf(mAirLogoManager.getCurrentLogo()) + 1;
        // Scrolls only when the current logo lies outside the visible range, so an already visible
        // selection does not jump.
        if (logoPosition < firstLogoPosition || logoPosition > lastLogoPosition) {
            mLogoRecyclerView.scrollToPosition(logoPosition);
        }
        if (isEditMode) {
            mLlChoosePannel.setVisibility(View.GONE);
            mRlEditPannel.setVisibility(View.VISIBLE);
            mTvApply.setVisibility(View.VISIBLE);
            //编辑状态
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.adjust_logo));
        } else {
            mLlChoosePannel.setVisibility(View.VISIBLE);
            mRlEditPannel.setVisibility(View.GONE);
            mTvApply.setVisibility(View.GONE);
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.logo_choose));
        }
        // Display conversions, for example: mAngle 25 shows "50%" and sets progress 50; mRotation
        // 200 shows "20°"; mAlpha 0.8 shows "80%" and sets progress 80.
        mTvAngle.setText(mAngle * 2 + "%");
        mTvRotation.setText((mRotation - 180) + "°");
        mTvAlpha.setText((int) (mAlpha * 100) + "%");
        mAngleSeekbar.setProgress(mAngle * 2);
        mRotationSeekbar.setProgress(mRotation);
        mAlphaSeekbar.setProgress((int) (mAlpha * 100));
        if (mPlayer != null) {
            // The player gets the angle scaled by 0.65 and truncated, so mAngle 50 becomes 32.
            // Rotation is passed raw and alpha as a percent.
            mPlayer.setLogoAngle((int) (mAngle * 0.65));
            mPlayer.setLogoRotation(mRotation);
            mPlayer.setLogoAlpha((int) (mAlpha * 100));

            //如果需要重新设置logo
            if (resetLogo) {
                // resetLogo is true only where the selected logo may have changed (a logo tap, a
                // new crop, a deletion), so slider moves only adjust the current logo's settings.
                mPlayer.setLogo(AirLogoManager.getInstance().getCurrentLogo());
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * In edit mode, back leaves the mode and drops unapplied slider changes by reloading the
     * values stored on the current logo. Otherwise it logs two analytics events and closes the
     * screen.
     */
    private void goBack() {
        if (isEditMode) {
            isEditMode = false;

            Logo logo = mAirLogoManager.getCurrentLogo();
            mAngle = logo.getAngle();
            mRotation = logo.getRotation();
            mAlpha = logo.getAlpha();

            updateUI(false);
        } else {
            //打开选择logo界面
            UmengSettingAnalystic.settingselecttLogo();
            //完成选择logo
            UmengSettingAnalystic.settingSelectLogoComplete();

            finish();
        }
    }

    /**
     * 更新修改调节参数
     * @param logo
     */
    private void updateCustomLogoAttribute(Logo logo) {
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();
    }

    /**
     * Acts only when the current logo is custom. After confirmation it asks the manager to delete
     * that logo, then refreshes with resetLogo true, so the player shows whatever the manager
     * reports as current afterward.
     */
    private void onDeleteListener() {

        if (mAirLogoManager.getCurrentLogo().isCustomLogo()) {
            AirConfirmDialog dialog = new AirConfirmDialog();
            dialog.setIcon(R.drawable.all_ic_problem).setTitle(R.string.delete_logo).setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    //确认删除logo
                    UmengSettingAnalystic.settingDeleteCustomLogo();
                    Logo selectedLogo = mAirLogoManager.getCurrentLogo();
                    mAirLogoManager.deleteCustomLogo(selectedLogo);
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
     * Acts only on a custom current logo: it loads that logo's stored values into the working
     * fields before the edit panel is shown.
     */
    public void onEditListener() {
        if (mAirLogoManager.getCurrentLogo().isCustomLogo()) {
            UmengSettingAnalystic.settingEditCustomLogo();
            //更新编辑栏参数
            isEditMode = true;
            updateCustomLogoAttribute(mAirLogoManager.getCurrentLogo());
            updateUI(false);
        }
    }

    /**
     * Writes the working values to the current logo and saves them as the starting values for the
     * next custom logo (read in onActivityResult), then returns to the choose panel.
     */
    private void onApplyListener() {
        //编辑完成时
        //点击编辑栏的Apply
        UmengSettingAnalystic.settingEditCustomLogoApply(mAngle, mRotation, mAlpha);
        mAirLogoManager.updateCustomLogo(mAirLogoManager.getCurrentLogo(), mAngle, mRotation, mAlpha);
        SharedPreferenceUtils.setInt("LOGO_ANGLE", mAngle);
        SharedPreferenceUtils.setInt("LOGO_ROTATION", mRotation);
        SharedPreferenceUtils.setFloat("LOGO_ALPAH", mAlpha);

        isEditMode = false;
        updateUI(false);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than angle or rotation is treated as alpha. Integer division halves the
        // angle: progress 75 gives mAngle 37, which then displays as 74%.
        if (seekBar.getId() == R.id.setting_choose_logo_edit_seekbar_angle) {
            mAngle = progress / 2;
        } else if (seekBar.getId() == R.id.setting_choose_logo_edit_seekbar_rotation) {
            mRotation = progress;
        } else {
            mAlpha = progress / 100f;
        }
        // Every change, whether from the user or not, refreshes the preview without swapping the
        // logo.
        updateUI(false);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}
