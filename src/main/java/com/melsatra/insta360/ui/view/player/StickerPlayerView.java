/*
 * Shows a panorama with stickers held in two linked render models: a spherical model that the user
 * sees and touches, and a planar model drawn as a thumbnail and used for export. Each sticker is
 * created twice, once per model, and mStickerMaps ties the spherical copy to its planar twin, so
 * texture, mirror, angle, rotation and center changes on one are copied to the other. The selected
 * spherical sticker lives in mSphericalSticker: attaching or touching a sticker sets it, a gesture
 * down clears it, and the edit methods act on it. Stickers go either in front of the view or over
 * detected faces, and export renders the planar model to a JPEG with metadata copied from the
 * source.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.arcompose.ImageUtils;
import com.melsatra.arcompose.PanoInfo;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.PlanarStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.megvii.facepp.sdk.Facepp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class StickerPlayerView extends BasePlayerView {

    private static final Logger sLogger = Logger.getLogger(StickerPlayerView.class);
    private static final String STICKER_NAME = "sticker_name";
    /**
     * Faces whose confidence is below this are skipped in calculateFaceRect; at zero only negative
     * confidences are dropped.
     */
    private static final float FACE_CONFIDENCE_LIMIT = 0.0f;
    /**
     * Currently selected sticker in the spherical model, or null when nothing is selected; most
     * edit methods do nothing while it is null.
     */
    private SphericalStickerModel mSphericalSticker;
    /**
     * Second model, built in getRenderModel, that holds the planar twins; export renders it and
     * gestures feed its pre-matrix.
     */
    private PlanarRenderModel mPlanarRenderModel;
    /**
     * Key is the touchable spherical sticker, value its planar twin plus resource id and whether
     * it was placed on a face.
     */
    private HashMap<SphericalStickerModel, PlanarStickerRes> mStickerMaps = new HashMap<>();
    private List<Integer> mResIdListForStickerAtFace;
    private List<Facepp.Face> mFaces;
    /**
     * Image size used to turn face rectangle pixels into 0..1 coordinates in calculateFaceRect.
     */
    private int mFaceWidth;
    private int mFaceHeight;
    private boolean isFaceDetecting = false;
    /**
     * Next draw order value; each new or touched sticker takes it and bumps it, so the latest one
     * draws above the rest.
     */
    private int mZIndex = 0;
    private IStickerPlayerViewListener mStickerPlayerViewListener;

    public StickerPlayerView(Context context) {
        super(context);
    }

    public StickerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface IStickerPlayerViewListener {

        void onStickerRectCalculated(StickerInfo stickerInfo);

        void onStickerSelected(StickerInfo stickerInfo);

        void onStickerChangedForUserGesture(StickerInfo stickerInfo);

        void onGestureDown();

        void onFaceDetectFinish(List<Integer> int_ids, int facesNum);

        void onFaceDetectTakeLicenseFinish(List<Integer> int_ids, boolean reAuthorized);

        void onStickerCenterChanged(StickerInfo stickerInfo);

        void onStickerRotationChanged(StickerInfo stickerInfo);

        void onStickerAngleChanged(StickerInfo stickerInfo);

        void onStickerExported(String url, int errorCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Relies on getRenderModel having created mPlanarRenderModel and on getRenderScreen returning
     * a ThumbnailScreen, or the cast fails.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(true);
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // The source is built from mUrl while the models are built from url; an offset source
        // needs the stitching planar model.
        ISource source = SourceFactory.create(mUrl);
        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(url);
        } else {
            mPlanarRenderModel = new PlanarModel(url);
        }
        // When restoring saved state, the planar model gets the saved matrix, field of view and
        // camera distance back.
        if (mRestoreStateParams != null && mRestoreStateParams.mExtraMatrix != null) {
            mPlanarRenderModel.setPreMatrix(mRestoreStateParams.mExtraMatrix);
            mPlanarRenderModel.getCamera().setFieldOfView(mRestoreStateParams.mFov);
            mPlanarRenderModel.getCamera().setZ(mRestoreStateParams.mDistance);
        }
        return super.getRenderModel(url);
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        ThumbnailScreen baseScreen = new ThumbnailScreen();
        baseScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int surfaceWidth, int surfaceHeight) {
                // Thumbnail sits at the origin with a 2:1 shape based on surface width only, so a
                // 1080 wide surface gives a 540 by 270 layer.
                return new BaseScreen.RenderLayer(0, 0, surfaceWidth / 2, surfaceWidth / 4);
            }
        });
        return baseScreen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new LittleStarStrategy() {
            @Override
            protected void initParams() {
                super.initParams();
                // Field of view starts at 100 within 80..148, and camera distance at 650 within
                // 600..750.
                mNormalFov = 100;
                mNormalMinFov = 80;
                mNormalMaxFov = 148;
                mNormalDistance = 650;
                mNormalMinDistance = 600;
                mNormalMaxDistance = 750;
                mDegreeX = 0;
            }
        };
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        super.setLogoEnabled(enabled);
        // logo将设置在第二个renderModel上面
        if (enabled) {
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(), false, mRenderer.getId(), mPlanarRenderModel, mUrl);
        } else {
            if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
                ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
            }
        }
    }

    @Override
    public void setGyroAutoEnabled(boolean enabled) {
        super.setGyroAutoEnabled(enabled);
        if (enabled) {
            ApplyAttributeUtils.setGyroAutoMatrix(mPlanarRenderModel, mUrl, getGyroAutoMatrixDefault());
        } else {
            // An identity matrix removes the gyro correction from the planar model.
            ApplyAttributeUtils.setGyroAutoMatrix(mPlanarRenderModel, mUrl, new Matrix4());
        }
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setTraceMode(false);
        gestureController.setZoomEnabled(true);
        gestureController.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                // Copies the user's view matrix onto the planar model so the thumbnail follows
                // drags and zooms, then reports the new on-screen rect of the selected sticker.
                Matrix4 matrix = mGestureController.getTraceMatrix();
                mPlanarRenderModel.setPreMatrix(matrix);
                if (null != mStickerPlayerViewListener && mSphericalSticker != null) {
                    mStickerPlayerViewListener.onStickerChangedForUserGesture(calculateStickerRect(mSphericalSticker));
                }
            }
        });
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // A touch first clears the selection; a sticker touch area sets it again through
                // mOnTouchAreaListener. Returning false leaves the event unconsumed.
                mSphericalSticker = null;
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onGestureDown();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return gestureController;
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
    }

    /**
     * Adds a sticker of 20 degrees size and no rotation at a fixed point ahead of the view, turned
     * from world into sphere coordinates, and makes it the selected one.
     */
    public void attachSticker(int resId) {
        mSphericalSticker = attachSticker(resId, 20, 0,
                worldCoordToObjectPosition(new Vector3(0.0, .435, -0.9).clone()), false);

        mSphericalSticker.setSelected();

        // The screen rect needs the render model's state, so it is computed as a render task and
        // the result is posted to the UI thread, skipped when the activity is gone or finishing.
        mRenderer.getRenderModel().internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSphericalSticker != null && mStickerPlayerViewListener != null) {
                                mStickerPlayerViewListener.onStickerRectCalculated(calculateStickerRect(mSphericalSticker));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * With no faces known yet this only starts detection; otherwise it reports the face count and
     * puts the given stickers on the faces.
     */
    public void attachStickerByFace(List<Integer> resIds) {
        mResIdListForStickerAtFace = resIds;
        if (mFaces == null) {
            tryFaceDetect();
        } else {
            if (mStickerPlayerViewListener != null) {
                mStickerPlayerViewListener.onFaceDetectFinish(mResIdListForStickerAtFace, mFaces.size());
            }
            if (mResIdListForStickerAtFace != null) {
                doAttachStickerByFace(mResIdListForStickerAtFace);
            }
        }
    }

    /**
     * Counts stickers in both models, since each spherical sticker has one map entry.
     */
    public int getStickerNumber() {
        return mStickerMaps != null ? mStickerMaps.size() : 0;
    }

    private void doAttachStickerByFace(List<Integer> resIds) {
        // No faces means nothing to attach or retexture.
        if (mFaces.size() == 0) {
            return;
        }
        // Concatenates shuffled copies of resIds until there is one id per face; with 2 ids and 3
        // faces two rounds run and 4 ids result, of which the first 3 are used.
        ArrayList<Integer> shuff_resIds = new ArrayList<>();
        while (shuff_resIds.size() < mFaces.size()) {
            ArrayList<Integer> single_shuff_resIds = new ArrayList<>(resIds);
            Collections.shuffle(single_shuff_resIds);
            shuff_resIds.addAll(single_shuff_resIds);
        }
        boolean isHasFaceAttach = false;
        for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
            if (entry.getValue().isFaceAttach) {
                isHasFaceAttach = true;
                break;
            }
        }
        // If face stickers already exist they only get new textures in map order, on both twins,
        // instead of being added again.
        if (isHasFaceAttach) {
            int i = 0;
            for (Iterator<Map.Entry<SphericalStickerModel, PlanarStickerRes>> it = mStickerMaps.entrySet().iterator(); it.hasNext();) {
                Map.Entry<SphericalStickerModel, PlanarStickerRes> entry = it.next();
                if (entry.getValue().isFaceAttach) {
                    int resId = shuff_resIds.get(i);
                    entry.getKey().updateTexture(FrameworksApplication.getInstance(), resId);
                    entry.getValue().mPlanarStickerModel.updateTexture(FrameworksApplication.getInstance(), resId);
                    i += 1;
                }
            }
        } else {
            // Otherwise each face gets a new sticker, placed asynchronously by calculateFaceRect.
            for (int i = 0; i < mFaces.size(); i += 1) {
                calculateFaceRect(shuff_resIds.get(i),
                        mFaceWidth,
                        mFaceHeight,
                        mFaces.get(i));
            }
        }
    }

    /**
     * Creates the spherical and planar copies with the same name, size, position and rotation and
     * records them as a pair. Face positions come in world coordinates, so they are turned into
     * sphere coordinates and normalized to a unit direction first; manual positions are already
     * converted by the caller.
     */
    private SphericalStickerModel attachSticker(int resId, float angle, float rotation, Vector3 position, boolean isFaceAttach) {
        if (isFaceAttach) {
            worldCoordToObjectPosition(position);
            position.normalize();
        }
        String stickerName = generateStickerName();
        SphericalStickerModel sphericalSticker = (SphericalStickerModel) StickerFactory.createSphericalSticker(
                FrameworksApplication.getInstance(),
                mRenderer.getId(),
                resId,
                angle,
                position,
                rotation,
                1, false);
        sphericalSticker.setZIndex(mZIndex);
        // The spherical sticker's size can only be changed within 5 to 55 degrees.
        sphericalSticker.setMinAngle(5);
        sphericalSticker.setMaxAngle(55);
        // Removing by name first means a sticker already stored under the same name is replaced,
        // not duplicated.
        mRenderer.getRenderModel().getStickerManager().removeSticker(stickerName);
        mRenderer.getRenderModel().getStickerManager().addSticker(stickerName, sphericalSticker);
        // Registering makes the sticker hit-testable, so taps on it reach mOnTouchAreaListener.
        mGestureController.registerTouchArea(sphericalSticker);

        PlanarStickerModel planarSticker = (PlanarStickerModel) StickerFactory.createPlanarSticker(
                FrameworksApplication.getInstance(),
                mRenderer.getId(),
                resId,
                angle,
                position,
                rotation,
                1, false);
        planarSticker.setZIndex(mZIndex);
        mPlanarRenderModel.getStickerManager().removeSticker(stickerName);
        mPlanarRenderModel.getStickerManager().addSticker(stickerName, planarSticker);
        mStickerMaps.put(sphericalSticker, new PlanarStickerRes(planarSticker, resId, isFaceAttach));

        sphericalSticker.setOnTouchAreaListener(mOnTouchAreaListener);
        mZIndex += 1;

        return sphericalSticker;

    }

    //计算人脸像素点在模型上的3D坐标，及在该坐标位置需要贴上的贴纸大小
    public void calculateFaceRect(final int resId, final int width, final int height, final Facepp.Face face) {
        if (face.confidence < FACE_CONFIDENCE_LIMIT) return;
        if (mRenderer != null) {
            mRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    // Face bounds become 0..1 image coordinates; a rect from 100 to 300 across and
                    // 200 to 400 down in a 1000 by 1000 image gives 0.1, 0.2, 0.3, 0.4.
                    float left = 1.0f * face.rect.left / width;
                    float top = 1.0f * face.rect.top / height;
                    float right = 1.0f * face.rect.right / width;
                    float bottom = 1.0f * face.rect.bottom / height;
                    float center_x = (face.rect.left + face.rect.right) / 2.0f / width;
                    float center_y = (face.rect.top + face.rect.bottom) / 2.0f / height;
                    // The center moves a fifth of the box height toward the top of the face,
                    // tilted by its roll; in that example with roll 0 it moves from 0.3 to 0.26.
                    float height_offset = (bottom - top) / 5.0f;
                    center_x = center_x - (float) Math.sin(face.roll) * height_offset;
                    center_y = center_y - (float) Math.cos(face.roll) * height_offset;
                    Vector3 left_top_vector = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(left, top);
                    Vector3 left_bottom_vector = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(left, bottom);
                    Vector3 right_top_vector = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(right, top);
                    Vector3 right_bottom_vector = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(right, bottom);
                    Vector3 center_vector = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(center_x, center_y);
                    // Each radius is half a 3D diagonal of the box corners, measured across both
                    // diagonals.
                    float radius1 = (float) (Math.sqrt(Math.pow((left_top_vector.x - right_bottom_vector.x), 2d) + Math.pow((left_top_vector.y - right_bottom_vector.y), 2d) + Math.pow((left_top_vector.z - right_bottom_vector.z), 2d)) / 2.0f);
                    float radius2 = (float) (Math.sqrt(Math.pow((left_bottom_vector.x - right_top_vector.x), 2d) + Math.pow((left_bottom_vector.y - right_top_vector.y), 2d) + Math.pow((left_bottom_vector.z - right_top_vector.z), 2d)) / 2.0f);
                    sLogger.d("radius1:" + radius1 + " radius2:" + radius2);
                    // The sticker's angle is the arcsine of the larger radius over 800, in
                    // degrees, enlarged by 1.3; a radius of 80 gives about 5.74 then 7.46 degrees.
                    float angle = (float) ((Math.toDegrees(Math.asin(Math.max(radius1, radius2) / 800f))) * 1.3f);
                    // Rotation is the face roll negated and put in 0..360, so a roll of 0.5
                    // radians gives about 331.35 degrees.
                    StickerPlayerView.this.attachSticker(resId, angle, (float) (360.0 + Math.toDegrees(-face.roll)) % 360.0f, objectPositionToWorldCoord(center_vector), true);
                }
            });
        }
    }

    private String generateStickerName() {
        // Names come from the current time in milliseconds, so two stickers made in the same
        // millisecond share a name.
        return STICKER_NAME + System.currentTimeMillis();
    }

    public boolean hasCurrentSticker() {
        return mSphericalSticker != null;
    }

    /**
     * Flips the mirror flag of the selected sticker and copies the new value to its planar twin.
     */
    public void setStickerHorizontalMirror() {
        if (mSphericalSticker != null) {
            boolean isMirrorImage = mSphericalSticker.isHorizontalMirrorImage();
            isMirrorImage = !isMirrorImage;
            mSphericalSticker.setHorizontalMirrorImage(isMirrorImage);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setHorizontalMirrorImage(isMirrorImage);
        }
    }

    /**
     * Only the spherical copy is changed here; its touch listener then copies the angle to the
     * planar twin.
     */
    public void setStickerAngle(int angle) {
        if (mSphericalSticker != null) {
            mSphericalSticker.setAngleAndUpdate(angle);
        }
    }

    public void setStickerRotation(int Rotation) {
        if (mSphericalSticker != null) {
            mSphericalSticker.setRotationAndUpdate(Rotation);
        }
    }

    /**
     * Swaps the texture on both copies and records the new id so getStickerResList reports it.
     */
    public void replaceSticker(int resId) {
        if (mSphericalSticker != null) {
            mSphericalSticker.updateTexture(FrameworksApplication.getInstance(), resId);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.updateTexture(FrameworksApplication.getInstance(), resId);
            mStickerMaps.get(mSphericalSticker).mResId = resId;
        }
    }

    /**
     * Takes the selected sticker out of both models, the touch areas and the map, then detaches
     * its listener and clears the selection.
     */
    public void removeSticker() {
        if (mSphericalSticker != null) {
            mRenderer.getRenderModel().removeChild(mSphericalSticker);
            mGestureController.unregisterTouchArea(mSphericalSticker);

            mPlanarRenderModel.removeChild(mStickerMaps.get(mSphericalSticker).mPlanarStickerModel);
            mPlanarRenderModel.getStickerManager().removeSticker(mSphericalSticker.getName());
            mStickerMaps.remove(mSphericalSticker);

            mSphericalSticker.setOnTouchAreaListener(null);
            mSphericalSticker = null;
        }
    }

    public int getStickerRotation() {
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getRotation();
    }

    public int getStickerAngle() {
        return mSphericalSticker == null ? 0 : (int) mSphericalSticker.getAngle();
    }

    public boolean isHasSticker() {
        return mStickerMaps.size() > 0;
    }

    /**
     * Returns null, not an empty list, when there are no stickers. The angle, mirror and resource
     * lists share one order while the map is left unchanged between calls.
     */
    public List<Double> getAngleList() {
        List<Double> angleList = null;
        if (mStickerMaps.size() > 0) {
            angleList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                angleList.add(entry.getKey().getAngle());
            }
        }
        return angleList;
    }

    public List<Boolean> getMirrorList() {
        List<Boolean> mirrorList = null;
        if (mStickerMaps.size() > 0) {
            mirrorList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                mirrorList.add(entry.getKey().isHorizontalMirrorImage());
            }
        }
        return mirrorList;
    }

    public List<Integer> getStickerResList() {
        List<Integer> resList = null;
        if (mStickerMaps.size() > 0) {
            resList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                resList.add(entry.getValue().mResId);
            }
        }
        return resList;
    }

    /**
     * True when at least one sticker was placed on a face.
     */
    public boolean isFaceAttach() {
        boolean isSticker = false;
        if (mStickerMaps.size() > 0) {
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                if (entry.getValue().isFaceAttach) {
                    isSticker = true;
                    break;
                }
            }
        }
        return isSticker;
    }

    /**
     * True when at least one sticker was placed by hand rather than on a face.
     */
    public boolean isManualAttach() {
        boolean isSticker = false;
        if (mStickerMaps.size() > 0) {
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                if (!entry.getValue().isFaceAttach) {
                    isSticker = true;
                    break;
                }
            }
        }
        return isSticker;
    }

    public void export(final String path) {
        // The user's view matrix is saved and replaced by identity so the output is rendered
        // unrotated; the success path puts it back.
        final Matrix4 lastMatrix = mPlanarRenderModel.getPreMatrix();
        mPlanarRenderModel.setPreMatrix(new Matrix4());
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        sLogger.d("export " + mUrl + " to " + path);
        final ISource source = SourceFactory.create(mUrl);
        // Renders the planar model at the source's full size; the buffer is read with a stride of
        // four bytes per pixel.
        mRenderer.renderAndCapture(source.getWidth(), source.getHeight(), mPlanarRenderModel, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess(ByteBuffer buffer) {
                sLogger.d("export success");
                mPlanarRenderModel.setPreMatrix(lastMatrix);
                try {
                    ImageUtils.compressToJpeg(buffer, source.getWidth(), source.getHeight(), source.getWidth() * 4, path);
                    PanoInfo.writeImagePanoramaInfo(path);

                    // The new file takes version, serial number, GPS, IP, camera type and firmware
                    // from the source, is marked as stitched, and gets the current time as
                    // creation and export time.
                    ARObject arObjectInput = ARObject.create(mUrl);
                    ARObject arObjectOutput = ARObject.create(path);

                    arObjectOutput.setFileType("stitch");
                    arObjectOutput.setVersion(arObjectInput.getVersion());
                    arObjectOutput.setSerialNumber(arObjectInput.getSerialNumber());
                    arObjectOutput.setCreationTime(System.currentTimeMillis());
                    arObjectOutput.setGps(arObjectInput.getGps());
                    arObjectOutput.setIp(arObjectInput.getIp());
                    arObjectOutput.setExportTime(System.currentTimeMillis());
                    arObjectOutput.setCameraType(arObjectInput.getCameraType());
                    arObjectOutput.setFWVersion(arObjectInput.getFWVersion());
                    arObjectOutput.commit(ARObject.FORMAT_ONE);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mStickerPlayerViewListener != null) {
                        mStickerPlayerViewListener.onStickerExported(path, FrameworksAppConstants.ErrorCode.ERROR);
                    }
                    return;
                }
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onStickerExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                sLogger.d("export fail");
                throwable.printStackTrace();
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onStickerExported(path, FrameworksAppConstants.ErrorCode.ERROR);
                }
            }
        });
    }

    /**
     * Only sets the detecting flag, and only if it is not set already.
     */
    public void tryFaceDetect() {
        sLogger.d("try face detect");
        if (!isFaceDetecting()) {
            isFaceDetecting = true;
        }
    }

    public boolean isFaceDetecting() {
        return isFaceDetecting;
    }

    /**
     * Planar twin of a spherical sticker plus the resource id and placement kind shown in the
     * getters.
     */
    private static class PlanarStickerRes {
        private PlanarStickerModel mPlanarStickerModel;
        private int mResId;
        private boolean isFaceAttach;

        private PlanarStickerRes(PlanarStickerModel planarStickerModel, int resId, boolean isFaceAttach) {
            mPlanarStickerModel = planarStickerModel;
            mResId = resId;
            this.isFaceAttach = isFaceAttach;
        }
    }

    public class StickerInfo {

        public float mCenterX;
        public float mCenterY;
        public int mWidth;
        public int mHeight;
        public float mRotation;
        public float mX;
        public float mY;

        public StickerInfo(float centerX, float centerY, int width, int height, float rotation) {
            mCenterX = centerX;
            mCenterY = centerY;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            // Top-left corner from the center; width / 2 is integer division, so a width of 101
            // gives 50.
            mX = centerX - width / 2;
            mY = centerY - height / 2;
        }

        @Override
        public String toString() {
            return "StickerInfo{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mCenterX=" + mCenterX +
                    ", mCenterY=" + mCenterY +
                    ", mRotation=" + mRotation +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    '}';
        }
    }

    /**
     * Rotates a copy of a sphere-space point by the model matrix of the child named "sphere"; only
     * rotation is applied, not translation.
     */
    private Vector3 objectPositionToWorldCoord(Vector3 spherePosition) {
        Vector3 worldPosition = spherePosition.clone();
        Matrix4 modelMatrix = mRenderer.getRenderModel().getChildByName("sphere").getModelMatrix().clone();
        modelMatrix.rotateVector(worldPosition);
        return worldPosition;
    }

    /**
     * Rotates the given vector in place by the inverse of the last node's model matrix and returns
     * the same object, so callers pass a fresh vector.
     */
    private Vector3 worldCoordToObjectPosition(Vector3 worldPosition) {
        Matrix4 modelMatrix = mRenderer.getRenderModel().getLastNode().getModelMatrix().clone();
        modelMatrix.inverse().rotateVector(worldPosition);
        return worldPosition;
    }

    public void setStickerPlayerViewListener(IStickerPlayerViewListener listener) {
        mStickerPlayerViewListener = listener;
    }

    /**
     * Shared by every spherical sticker; it mirrors each spherical change onto the planar twin
     * found in mStickerMaps and reports the selected sticker's new rect.
     */
    private SphericalStickerModel.OnTouchAreaListener mOnTouchAreaListener = new SphericalStickerModel.OnTouchAreaListener() {

        @Override
        public void onSelected(ITouchArea touchArea) {
            if (mStickerPlayerViewListener != null) {
                mStickerPlayerViewListener.onStickerSelected(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onAreaTouch(ITouchArea touchArea) {
            // A touched sticker becomes the selection and gets the top draw order in both models;
            // re-sorting the nodes and touch areas makes it draw and hit-test above the others.
            mSphericalSticker = (SphericalStickerModel) touchArea;
            ((SphericalStickerModel) touchArea).setZIndex(mZIndex);
            mRenderer.getRenderModel().getLastNode().sortChildren(mRenderer);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setZIndex(mZIndex);
            mPlanarRenderModel.getLastNode().sortChildren(mRenderer);
            mGestureController.sortTouchAreas();
            mZIndex += 1;
        }

        @Override
        public void onChangeRotationCenter(ITouchArea touchArea, Vector3 center) {
            // The touched sticker's planar twin is updated even when the rect reported afterwards
            // is for the current selection.
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotationCenter(center);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerCenterChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeAngle(ITouchArea touchArea, double degAngle) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setAngle(degAngle);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerAngleChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeRotation(ITouchArea touchArea, double degRotation) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotation((float) degRotation);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerRotationChanged(calculateStickerRect(mSphericalSticker));
            }
        }
    };

    /**
     * Projects the sticker's four corners into view pixels; returns null with no renderer or when
     * projection does not yield exactly four points.
     */
    private StickerInfo calculateStickerRect(SphericalStickerModel sticker) {
        if (mRenderer == null) {
            return null;
        }
        float rotation = sticker.getRotation();
        int[] viewport = new int[]{0, 0, mPanoramaView.getMeasuredWidth(), mPanoramaView.getMeasuredHeight()};
        Stack<Vector3> line = sticker.object3DToScreenRect(viewport, rotation);
        if (line == null || line.size() != 4) return null;
        // Width is the distance from corner 0 to corner 2 times the square root of two over two,
        // so a distance of 141.4 gives 100; height does the same with corners 0 and 1.
        double width = (Math.sqrt((Math.pow((line.get(0).x - line.get(2).x), 2) + Math.pow((line.get(0).y - line.get(2).y), 2))) * Math.sqrt(2)) / 2;
        double height = (Math.sqrt((Math.pow((line.get(0).x - line.get(1).x), 2) + Math.pow((line.get(0).y - line.get(1).y), 2))) * Math.sqrt(2)) / 2;

        // The center is the middle of the four corners' bounding box, so it stays correct whatever
        // the rotation.
        double center_x = (
                Math.max(Math.max(Math.max(line.get(0).x, line.get(1).x), line.get(2).x), line.get(3).x) +
                        Math.min(Math.min(Math.min(line.get(0).x, line.get(1).x), line.get(2).x), line.get(3).x)
        ) / 2.0;
        double center_y = (
                Math.max(Math.max(Math.max(line.get(0).y, line.get(1).y), line.get(2).y), line.get(3).y) +
                        Math.min(Math.min(Math.min(line.get(0).y, line.get(1).y), line.get(2).y), line.get(3).y)
        ) / 2.0;
        return new StickerInfo((float) center_x, (float) center_y, (int) width, (int) height, rotation);
    }
}
