package com.melsatra.insta360.ui.setting.logo;

import com.yalantis.ucrop.UCropActivity;

/**
 * The crop screen ChooseLogoActivity starts through uCrop for a custom logo; uCrop's own screen does the work.
 */
public class CropActivity extends UCropActivity {
}
