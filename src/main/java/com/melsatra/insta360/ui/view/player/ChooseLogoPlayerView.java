/*
 * Preview player for placing a logo. The logo is a spherical sticker kept under the single key
 * "logo_name" and rebuilt on each setLogo call. The angle, rotation and alpha setters change the
 * last built sticker in place. Gestures here do not need the camera, and resetSettings restores
 * the gyro defaults and turns the logo on.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;

import org.rajawali3d.math.vector.Vector3;

public class ChooseLogoPlayerView extends BasePlayerView {

	private SphericalStickerModel mSphericalStickerModel;

	public ChooseLogoPlayerView(Context context) {
		super(context);
	}

	public ChooseLogoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChooseLogoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ChooseLogoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected boolean isGestureControllerNeedCamera() {
		return false;
	}

	@Override
	protected IRenderEffectStrategy getRenderInitEffectStrategy() {
		return new LittleStarStrategy(100, 650);
	}

	@Override
	protected void resetSettings() {
		setGyroAutoEnabled(isGyroAutoEnabledDefault());
		setGyroManualMatrix(getGyroManualMatrixDefault());
		setLogoEnabled(isLogoEnabledDefault());
	}

	@Override
	public boolean isLogoEnabledDefault() {
		return true;
	}

	/**
	 * Enabling always rebuilds the sticker from getLogoDefault. Disabling removes a logo only when
	 * one is present.
	 */
	@Override
	public void setLogoEnabled(boolean enabled) {
		mIsLogoEnabled = enabled;
		if (enabled) {
			setLogo(getLogoDefault());
		} else if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
			ApplyAttributeUtils.removeLogo(mRenderModel);
		}
	}

	public void setLogo(Logo logo) {
		// A custom logo's angle is scaled by 0.65, so an angle of 50 gives 32.5, the fixed size
		// used for built-in logos. A built-in logo also has rotation 0 and full opacity.
		if(logo.isCustomLogo()) {
			String url = logo.getLogoId();
			mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(FrameworksApplication.getInstance(),
							mRenderer.getId(), url, logo.getAngle() * 0.65, Vector3.NEG_Y, logo.getRotation(), logo.getAlpha(), true);
		} else {
			int resId = logo.getLogoResId();
			mSphericalStickerModel = (SphericalStickerModel) StickerFactory.createSphericalSticker(FrameworksApplication.getInstance(),
							mRenderer.getId(), resId, 32.5, Vector3.NEG_Y, 0F, 1F, true);
		}
		// Removing under the key before adding keeps exactly one logo sticker in the model.
		mRenderModel.getStickerManager().removeSticker("logo_name");
		mRenderModel.getStickerManager().addSticker("logo_name", mSphericalStickerModel);
	}

	/**
	 * These setters act only when the manager's current logo is custom and a sticker has been
	 * built. Built-in logos keep their fixed values.
	 */
	public void setLogoAngle(int angle) {
		if (AirLogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
			if (mSphericalStickerModel != null) {
				mSphericalStickerModel.setAngleAndUpdate(angle);
			}
		}
	}

	public void setLogoRotation(int rotation) {
		if (AirLogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
			if (mSphericalStickerModel != null) {
				mSphericalStickerModel.setRotationAndUpdate(rotation);
			}
		}
	}

	public void setLogoAlpha(int alpha) {
		if (AirLogoManager.getInstance().getCurrentLogo().isCustomLogo()) {
			if (mSphericalStickerModel != null) {
				// Alpha is taken as a percentage, so 65 becomes 0.65. Dividing by 100F keeps the
				// result fractional.
				mSphericalStickerModel.setShaderAlpha(alpha/100F);
			}
		}
	}
}
