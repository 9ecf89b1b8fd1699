/*
 * Finds the capture screen's views by resource id, stores 35 of them in fields of the target
 * activity, and sends clicks on seven of them to the target's handler methods. bind runs every
 * lookup through the ButterKnife Finder against the given source: first the raw View, then a cast
 * to the field's type. Where a handler exists, bind attaches a debouncing click listener to that
 * same View. unbind sets back to null each field that bind assigned, so the fields are usable only
 * between the two calls.
 */
package com.melsatra.insta360one.ui.capture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

/**
 * T is bounded by CaptureActivity so every field and handler used below resolves on the target;
 * since they are assigned directly from this class, none of them can be private.
 */
public class CaptureActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.capture.CaptureActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for each lookup; it keeps the uncast View so a listener
        // can be attached to it after the field is set.
        View view;
        // A missing id makes findRequiredView fail with an error that includes the quoted
        // description. Because bind stops at the first failure, fields bound earlier stay set and
        // later ones stay null.
        view = finder.findRequiredView(source, R.id.capture_player_container, "field 'mPlayerContainer'");
        // castView infers the target type from the field's declared type. If the layout's view has
        // another class, the cast fails and the same description is reported.
        target.mPlayerContainer = finder.castView(view, R.id.capture_player_container, "field 'mPlayerContainer'");
        view = finder.findRequiredView(source, R.id.capture_header_bar, "field 'mCaptureHeaderBar'");
        target.mCaptureHeaderBar = finder.castView(view, R.id.capture_header_bar, "field 'mCaptureHeaderBar'");
        // The description names both the field and the method because this one view supplies the
        // field and also triggers onCaptureBackClicked.
        view = finder.findRequiredView(source, R.id.capture_back, "field 'mCaptureBack' and method 'onCaptureBackClicked'");
        target.mCaptureBack = finder.castView(view, R.id.capture_back, "field 'mCaptureBack'");
        // The debouncing listener drops a click that comes right after another, so a quick double
        // tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The anonymous listener captures the final target parameter, so the view keeps a
                // reference to the activity for as long as the listener stays attached.
                target.onCaptureBackClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.capture_help, "field 'mCaptureHelp' and method 'onCaptureHelpClicked'");
        target.mCaptureHelp = finder.castView(view, R.id.capture_help, "field 'mCaptureHelp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaptureHelpClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.capture_control_panel, "field 'mCaptureControlPanel'");
        target.mCaptureControlPanel = finder.castView(view, R.id.capture_control_panel, "field 'mCaptureControlPanel'");
        view = finder.findRequiredView(source, R.id.capture_control_header, "field 'mCaptureControlHeader'");
        target.mCaptureControlHeader = finder.castView(view, R.id.capture_control_header, "field 'mCaptureControlHeader'");
        view = finder.findRequiredView(source, R.id.capture_mode_panel, "field 'mCaptureModeRadioGroup'");
        target.mCaptureModeRadioGroup = finder.castView(view, R.id.capture_mode_panel, "field 'mCaptureModeRadioGroup'");
        view = finder.findRequiredView(source, R.id.capture_mode_capture, "field 'mCaptureModeCapture'");
        target.mCaptureModeCapture = finder.castView(view, R.id.capture_mode_capture, "field 'mCaptureModeCapture'");
        view = finder.findRequiredView(source, R.id.capture_mode_record, "field 'mCaptureModeRecord'");
        target.mCaptureModeRecord = finder.castView(view, R.id.capture_mode_record, "field 'mCaptureModeRecord'");
        // The names cross over here: mCaptureMode360Live comes from capture_mode_live, and the
        // next field, mCaptureModeLive, comes from capture_mode_live_animation. Check the ids, not
        // the field names, when changing either one.
        view = finder.findRequiredView(source, R.id.capture_mode_live, "field 'mCaptureMode360Live'");
        target.mCaptureMode360Live = finder.castView(view, R.id.capture_mode_live, "field 'mCaptureMode360Live'");
        view = finder.findRequiredView(source, R.id.capture_mode_live_animation, "field 'mCaptureModeLive'");
        target.mCaptureModeLive = finder.castView(view, R.id.capture_mode_live_animation, "field 'mCaptureModeLive'");
        view = finder.findRequiredView(source, R.id.capture_record_storage, "field 'mCaptureRecordStorage'");
        target.mCaptureRecordStorage = finder.castView(view, R.id.capture_record_storage, "field 'mCaptureRecordStorage'");
        view = finder.findRequiredView(source, R.id.capture_last_frame, "field 'mCaptureLastFrame'");
        target.mCaptureLastFrame = finder.castView(view, R.id.capture_last_frame, "field 'mCaptureLastFrame'");
        view = finder.findRequiredView(source, R.id.capture_last_frame_foreground, "field 'mCaptureLastFrameForeground'");
        target.mCaptureLastFrameForeground = finder.castView(view, R.id.capture_last_frame_foreground, "field 'mCaptureLastFrameForeground'");
        view = finder.findRequiredView(source, R.id.capture_flash, "field 'mCaptureFlash'");
        target.mCaptureFlash = finder.castView(view, R.id.capture_flash, "field 'mCaptureFlash'");
        view = finder.findRequiredView(source, R.id.capture_count_down_view, "field 'mCaptureCountDownView'");
        target.mCaptureCountDownView = finder.castView(view, R.id.capture_count_down_view, "field 'mCaptureCountDownView'");
        view = finder.findRequiredView(source, R.id.capture_time_counter, "field 'mCaptureTimeText'");
        target.mCaptureTimeText = finder.castView(view, R.id.capture_time_counter, "field 'mCaptureTimeText'");
        view = finder.findRequiredView(source, R.id.capture_thumb, "field 'mCaptureThumb'");
        target.mCaptureThumb = finder.castView(view, R.id.capture_thumb, "field 'mCaptureThumb'");
        view = finder.findRequiredView(source, R.id.capture_ble, "field 'mCaptureBle'");
        target.mCaptureBle = finder.castView(view, R.id.capture_ble, "field 'mCaptureBle'");
        view = finder.findRequiredView(source, R.id.capture_filter, "field 'mCaptureFilter'");
        target.mCaptureFilter = finder.castView(view, R.id.capture_filter, "field 'mCaptureFilter'");
        view = finder.findRequiredView(source, R.id.capture_setting, "field 'mCaptureSetting'");
        target.mCaptureSetting = finder.castView(view, R.id.capture_setting, "field 'mCaptureSetting'");
        // A tap on the shutter view goes through the same debounce, so a fast double press results
        // in a single onCaptureShutterClicked call.
        view = finder.findRequiredView(source, R.id.capture_shutter, "field 'mCaptureShutter' and method 'onCaptureShutterClicked'");
        target.mCaptureShutter = finder.castView(view, R.id.capture_shutter, "field 'mCaptureShutter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCaptureShutterClicked();
            }
        });
        // Clicks on the live-info view call share(), even though the view is stored under a
        // live-info name; the description string records that pairing.
        view = finder.findRequiredView(source, R.id.capture_live_info, "field 'mCaptureLiveInfo' and method 'share'");
        target.mCaptureLiveInfo = finder.castView(view, R.id.capture_live_info, "field 'mCaptureLiveInfo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });
        view = finder.findRequiredView(source, R.id.capture_live_platform, "field 'mCaptureLivePlatForm' and method 'onCaptureLivePlatformClick'");
        target.mCaptureLivePlatForm = finder.castView(view, R.id.capture_live_platform, "field 'mCaptureLivePlatForm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // This is the only handler that gets the clicked View. p0 is the same object
                // stored in mCaptureLivePlatForm just above.
                target.onCaptureLivePlatformClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.capture_live_setting, "field 'mCaptureLiveSetting'");
        target.mCaptureLiveSetting = finder.castView(view, R.id.capture_live_setting, "field 'mCaptureLiveSetting'");
        view = finder.findRequiredView(source, R.id.capture_tv_resolution_bitrate, "field 'mCaptureTvResolutionBitrate'");
        target.mCaptureTvResolutionBitrate = finder.castView(view, R.id.capture_tv_resolution_bitrate, "field 'mCaptureTvResolutionBitrate'");
        view = finder.findRequiredView(source, R.id.capture_circularProgress, "field 'mCaptureCircularProgress'");
        target.mCaptureCircularProgress = finder.castView(view, R.id.capture_circularProgress, "field 'mCaptureCircularProgress'");
        view = finder.findRequiredView(source, R.id.capture_yt_channel_title, "field 'mCaptureYtChannelTitle'");
        target.mCaptureYtChannelTitle = finder.castView(view, R.id.capture_yt_channel_title, "field 'mCaptureYtChannelTitle'");
        view = finder.findRequiredView(source, R.id.capture_tv_live_msg, "field 'mCaptureTvLiveMsg'");
        target.mCaptureTvLiveMsg = finder.castView(view, R.id.capture_tv_live_msg, "field 'mCaptureTvLiveMsg'");
        // Each lookup searches the whole source on its own, so the order here changes nothing
        // except which missing view is reported first.
        view = finder.findRequiredView(source, R.id.capture_root, "field 'mCaptureRoot'");
        target.mCaptureRoot = finder.castView(view, R.id.capture_root, "field 'mCaptureRoot'");
        // The stop button is both stored in mLiveStopYt and wired to stopYtLive, so callers can
        // change its state while clicks still reach the handler.
        view = finder.findRequiredView(source, R.id.stop_yt_live, "field 'mLiveStopYt' and method 'stopYtLive'");
        target.mLiveStopYt = finder.castView(view, R.id.stop_yt_live, "field 'mLiveStopYt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopYtLive();
            }
        });
        view = finder.findRequiredView(source, R.id.fl_live_dynamic_container, "field 'mFLLiveDynamicContainer'");
        target.mFLLiveDynamicContainer = finder.castView(view, R.id.fl_live_dynamic_container, "field 'mFLLiveDynamicContainer'");
        view = finder.findRequiredView(source, R.id.capture_header_bar_battery, "field 'mCaptureIvBattery'");
        target.mCaptureIvBattery = finder.castView(view, R.id.capture_header_bar_battery, "field 'mCaptureIvBattery'");
        view = finder.findRequiredView(source, R.id.capture_unready_tips_view, "field 'mCaptureUnReadyTipsView'");
        target.mCaptureUnReadyTipsView = finder.castView(view, R.id.capture_unready_tips_view, "field 'mCaptureUnReadyTipsView'");
        view = finder.findRequiredView(source, R.id.capture_unready_tips_extra_tv, "field 'mTvCaptureUnReadyTipsExtra'");
        target.mTvCaptureUnReadyTipsExtra = finder.castView(view, R.id.capture_unready_tips_extra_tv, "field 'mTvCaptureUnReadyTipsExtra'");
        // This view gets only a listener and no field. The target keeps no reference to it, which
        // is why unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.capture_unready_tips_btn, "method 'onCaptureUnReadyTipsClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tips button calls onCaptureUnReadyTipsClick without arguments, while the
                // tips container and extra text above are held as fields for the target to update.
                target.onCaptureUnReadyTipsClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The 35 assignments here match the fields set in bind one for one. A field added to bind
        // without a matching line here would still hold its view after unbind.
        target.mPlayerContainer = null;
        target.mCaptureHeaderBar = null;
        target.mCaptureBack = null;
        target.mCaptureHelp = null;
        target.mCaptureControlPanel = null;
        target.mCaptureControlHeader = null;
        target.mCaptureModeRadioGroup = null;
        target.mCaptureModeCapture = null;
        target.mCaptureModeRecord = null;
        target.mCaptureMode360Live = null;
        target.mCaptureModeLive = null;
        target.mCaptureRecordStorage = null;
        target.mCaptureLastFrame = null;
        target.mCaptureLastFrameForeground = null;
        target.mCaptureFlash = null;
        target.mCaptureCountDownView = null;
        target.mCaptureTimeText = null;
        target.mCaptureThumb = null;
        target.mCaptureBle = null;
        target.mCaptureFilter = null;
        target.mCaptureSetting = null;
        target.mCaptureShutter = null;
        target.mCaptureLiveInfo = null;
        target.mCaptureLivePlatForm = null;
        target.mCaptureLiveSetting = null;
        target.mCaptureTvResolutionBitrate = null;
        target.mCaptureCircularProgress = null;
        target.mCaptureYtChannelTitle = null;
        target.mCaptureTvLiveMsg = null;
        target.mCaptureRoot = null;
        target.mLiveStopYt = null;
        target.mFLLiveDynamicContainer = null;
        target.mCaptureIvBattery = null;
        target.mCaptureUnReadyTipsView = null;
        target.mTvCaptureUnReadyTipsExtra = null;
    }
}
