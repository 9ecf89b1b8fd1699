/*
 * Shows the live camera stream through the renderer and can encode what is rendered to an output
 * URL. The renderer's player is an adapter that passes each surface or GL target the renderer
 * creates to the AirCamera singleton, which draws preview frames into it. play() starts the stream
 * source only once the camera preview is open, then reapplies logo, filters, effect strategy and
 * anti-shake. Live output runs through a RenderCapture whose encoder callbacks are forwarded to
 * the caller's ILiveAnimitionCallback. A Handler-posted runnable advances an elapsed-time counter.
 * Callers start and stop playback, since onResume and onPause do nothing.
 */
package com.melsatra.insta360.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;

import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.SurfacePlayerAdapter;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixProvider;
import com.melsatra.insta360.sdk.render.controller.gyro.GyroMatrixType;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.util.SystemUtils;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.OnFPSUpdateListener;

public class CapturePlayerView extends BasePlayerView {

	private static Logger sLogger = Logger.getLogger(CapturePlayerView.class);
	private boolean isLivingAnimition;
	private RenderCapture mRenderCapture;
	private boolean mIsApplyLogo;
	/**
	 * Last Surface or GlTarget handed out by the player adapter; it stays set after release so
	 * play() can attach it to the camera again.
	 */
	private Object mSurface;
	private Handler mHandler = new Handler();
	/**
	 * Each tick adds a fixed 500 ms and reposts itself on the same Handler, so counting goes on
	 * until removeCallbacks; after four ticks the counter reads 2000. The counter sums steps
	 * rather than measuring clock time.
	 */
	private Runnable mTimeCounterRunnable = new Runnable() {
		@Override
		public void run() {
			mTimeCounterInMillis += TIME_COUNTER_INTERVAL;
			mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
			if (mLiveAnimitionCallback != null) {
				mLiveAnimitionCallback.refreshTime();
			}
		}
	};
	private ILiveAnimitionCallback mLiveAnimitionCallback;
	private long mTimeCounterInMillis;

	private static final long TIME_COUNTER_INTERVAL = 500;

	public CapturePlayerView(Context context) {
		super(context);
	}

	public CapturePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CapturePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CapturePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void initView(Context context) {
		super.initView(context);
		// The USB stream name is read once here; play() reads it again when it builds the source.
		mUrl = AirCamera.getInstance().getUSBStreamName();
		mIsApplyLogo = true;
	}

	/**
	 * 不由 view 管理播放
	 */
	@Override
	public void onResume() {
	}

	/**
	 * 不由 view 管理播放
	 */
	@Override
	public void onPause() {
	}

	/**
	 * An active capture is stopped before resources are destroyed. The requested orientation is
	 * restored unless mActivityOrientation is -2, and the activity reference is then dropped.
	 */
	@Override
	public void onDestroy() {
		if (isLivingAnimition) {
			stopLiveAnimition();
		}
		destroyResources();
		if (mActivityOrientation != -2) {
			mActivity.setRequestedOrientation(mActivityOrientation);
		}
		mActivity = null;
	}

	@Override
	protected Insta360PanoRenderer createRenderer() {
		Insta360PanoRenderer renderer = new Insta360PanoRenderer(FrameworksApplication.getInstance());
		// Seamless stitching follows the stored setting and is on when the setting was never
		// saved.
		renderer.getSeamlessWorker().setEnabled(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
		renderer.init(getRenderInitEffectStrategy(), getPlayerFactory(), getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
		renderer.setFPSUpdateListener(new OnFPSUpdateListener() {
			@Override
			public void onFPSUpdate(double fps) {
				sLogger.v("fps:" + fps);
			}
		});
		return renderer;
	}

	@Override
	protected IRenderEffectStrategy getRenderInitEffectStrategy() {
		return new LittleStarStrategy(100, 650, -1, -1, 0);
	}

	/**
	 * The camera renders straight into whatever target the renderer creates. Release detaches it
	 * from the camera but keeps mSurface, and isPlaying reports the camera preview status rather
	 * than any decoder state.
	 */
	protected IPlayerFactory getPlayerFactory() {
		return new IPlayerFactory() {
			@Override
			public ISurfacePlayer makePlayer(PlayerCallback callbacks) {
				return new SurfacePlayerAdapter() {
					@Override
					public void onCreateSurface(Surface surface) {
						AirCamera.getInstance().setCameraSurface(surface);
						mSurface = surface;
					}

					@Override
					public void onReleaseSurface(Surface surface) {
						AirCamera.getInstance().setCameraSurface(null);
					}

					@Override
					public boolean isPlaying() {
						return AirCamera.getInstance().getPreviewStatus() == AirCamera.PreviewStatus.OPENED;
					}

					@Override
					public void onCreateGLTarget(GlTarget glTarget) {
						AirCamera.getInstance().setCameraSurface(glTarget);
						mSurface = glTarget;
					}

					@Override
					public void onReleaseGLTarget(GlTarget glTarget) {
						AirCamera.getInstance().setCameraSurface(null);
					}
				};
			}
		};
	}

	@Override
	protected RenderModel getRenderModel(String rendererId) {
		SphericalStitchModel sphericalStitchModel = new SphericalStitchModel(rendererId);
		// Rotates the model's layer at index 1 by 90 degrees about Z.
		sphericalStitchModel.getLayerAt(1).rotate(Vector3.Axis.Z, 90);
		return sphericalStitchModel;
	}

	@Override
	protected BaseScreen getRenderScreen(String rendererId) {
		BaseScreen screen = new ThumbnailScreen();
		((ThumbnailScreen) screen).setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
			@Override
			public BaseScreen.RenderLayer createThumbLayer(int viewPortWidth, int viewPortHeight) {
				// Full-width layer whose height is a quarter of the width. For a 1080x1920
				// viewport the height is 270, and if dp2px(152f) returns 456 the y offset is 1920
				// - 456 - 270 = 1194.
				return new BaseScreen.RenderLayer(0, viewPortHeight - SystemUtils.dp2px(152f) - viewPortWidth / 4, viewPortWidth, viewPortWidth / 4);
			}
		});
		return screen;
	}

	@Override
	protected float getRenderFrameRate() {
		return 30;
	}

	public void playSource() {
		play();
	}

	/**
	 * Returns without effect when the preview is not open or no renderer exists, so a call made
	 * too early must be repeated. resetSettings runs after the source starts so the stored
	 * settings apply to the new source.
	 */
	public void play() {
		if (!mIsResourcesAvailable) {
			createResources();
		}
		AirCamera airCamera = AirCamera.getInstance();
		if (airCamera.getPreviewStatus() != AirCamera.PreviewStatus.OPENED) {
			return;
		}
		if (mRenderer == null) {
			return;
		}
		if (mSurface != null) {
			airCamera.setCameraSurface(mSurface);
		}
		ISource source = SourceFactory.create(airCamera.getUSBStreamName(), airCamera.getMediaOffset());
		mRenderModel = mRenderer.getRenderModel();
		mRenderer.getSourceManager().start(source);
		applySecondaryRenderModel();
		resetSettings();
	}

	@Override
	protected void resetSettings() {
		setLogoEnabled(mIsApplyLogo);
		setStyleFilter(mStyleFilter);
		setBeautyFilterLevel(mBeautyFilterLevel);
		setRemovePurpleEnabled(mIsRemovePurpleEnabled);
		setRenderEffectStrategy(mRenderEffectStrategy, false);
		setAntishakeEnabled(true);
	}

	public void captureScreen(CaptureConfig captureConfig) {
		if (mRenderer != null) {
			mRenderer.captureScreen(captureConfig);
		}
	}

	/**
	 * Does nothing without a renderer. A strategy of the same class as the current one is ignored
	 * even when its parameters differ.
	 */
	public void setEffectStrategy(IRenderEffectStrategy strategy) {
		if (mRenderer != null) {
			IRenderEffectStrategy lastStrategy = mRenderer.getRenderEffectStrategy();
			// only switch when the strategy type actually changes
			if (!lastStrategy.getClass().equals(strategy.getClass())) {
				if (mGestureController != null) {
					mGestureController.setEnabled(false);
				}
				ApplyAttributeUtils.setEffectStrategy(mRenderer, strategy, true);
				if (mGestureController != null) {
					mGestureController.setEnabled(true);
				}
			}
		}
	}

	/**
	 * The flag is stored either way. It reaches the renderer now only while a source is running;
	 * otherwise resetSettings applies it on the next play().
	 */
	public void setApplyLogo(boolean applyLogo) {
		if (mIsApplyLogo != applyLogo) {
			mIsApplyLogo = applyLogo;
			if (mRenderer != null && mRenderer.getSourceManager().getCurrentSource() != null) {
				setLogoEnabled(mIsApplyLogo);
			}
		}
	}

	@Override
	public VideoAntiShakeController getVideoAntishakeController() {
		// The timestamp is ignored and the camera's current gyro matrix is returned for every
		// frame.
		VideoAntiShakeController controller = new VideoAntiShakeController(new GyroMatrixProvider() {
			@Override
			public float[] getMatrix(double timestamp) {
				return AirCamera.getInstance().getCurrentGyroMatrix();
			}

			@Override
			public GyroMatrixType getGyroMatrixType() {
				return GyroMatrixType.ONE;
			}
		});
		return controller;
	}

	/**
	 * Encodes at 30 fps with bit_rate scaled by 1024*1024, so 8 becomes 8388608. The counter is
	 * reset here but not started; startLiveRecord starts it.
	 */
	public void startLiveAnimition(int width, int height, int bit_rate, String output_url, final ILiveAnimitionCallback callback) {
		mLiveAnimitionCallback = callback;
		isLivingAnimition = true;
		mRenderCapture = new RenderCapture(mRenderer, 30, width, height, bit_rate * 1024 * 1024, output_url, true);
		mRenderCapture.setTextureEncoderCallback(new TextureEncoder.Callbacks() {
			@Override
			public void onError(int error) {
				sLogger.d("live animation onError i: " + error);
				if (mLiveAnimitionCallback != null) {
					mLiveAnimitionCallback.onError(error);
				}
			}

			@Override
			public void onComplete() {
				sLogger.d("live animation onComplete");
				if (mLiveAnimitionCallback != null) {
					mLiveAnimitionCallback.onComplete();
				}
			}

			@Override
			public void onInfo(int what, int extra, Object info) {
				sLogger.d("live animation onInfo i: " + what + ", i1: " + extra);
				if (mLiveAnimitionCallback != null) {
					mLiveAnimitionCallback.onInfo(what, extra, info);
				}
			}
		});
		mTimeCounterInMillis = 0L;
		mRenderCapture.startCapture(true);
	}

	/**
	 * The counter restarts at zero and its first tick comes 500 ms after this call.
	 */
	public void startLiveRecord() {
		mTimeCounterInMillis = 0L;
		mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
	}

	/**
	 * Needs an earlier startLiveAnimition, because mRenderCapture is used without a null check.
	 */
	public void stopLiveAnimition() {
		isLivingAnimition = false;
		mRenderCapture.stopCapture();
		mHandler.removeCallbacks(mTimeCounterRunnable);
		mTimeCounterInMillis = 0L;
	}

	public boolean isLivingAnimition() {
		return isLivingAnimition;
	}

	public long getLiveTimeMillis() {
		return mTimeCounterInMillis;
	}

	/**
	 * Stops ticking but keeps the counter's value for resumeTimeCount.
	 */
	public void pauseTimeCount() {
		mHandler.removeCallbacks(mTimeCounterRunnable);
	}

	/**
	 * Continues from the kept value; the next tick comes 500 ms later.
	 */
	public void resumeTimeCount() {
		mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
	}

	/**
	 * refreshTime is called on every counter tick. The other three methods relay the encoder
	 * callbacks.
	 */
	public interface ILiveAnimitionCallback {
		public void onError(int error);

		public void onComplete();

		public void onInfo(int what, int extra, Object info);

		public void refreshTime();
	}
}
