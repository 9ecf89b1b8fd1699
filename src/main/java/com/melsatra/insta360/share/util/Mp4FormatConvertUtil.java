/*
 * Starts an asynchronous remux of a video file into an MP4 container and reports how it ends as an
 * AirShareMp4FormatConvertEvent on the default EventBus. Each event is tagged with the caller's
 * eventId. Subscribers tell the outcomes apart by the event's error code: 0 at end of stream,
 * SHARE_CONVERT_FORMAT_FAIL on error or on a failed start, and SHARE_CONVERT_FORMAT_CANCEL on
 * cancel. A non-null return is the running job, and null means the fail event has already been
 * posted.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.event.AirShareMp4FormatConvertEvent;

import org.greenrobot.eventbus.EventBus;

public class Mp4FormatConvertUtil {

    private static final Logger sLogger = Logger.getLogger(Mp4FormatConvertUtil.class);

    /**
     * The callback captures eventId, so every event it posts carries the caller's id and the
     * caller can match the result to its own request. All settings are applied before remuxAsync
     * starts the job.
     */
    public static ReMuxer convertFormat(final int eventId, String formatSourcePath, String formatTargetPath,
                                        boolean isPano) {
        ReMuxer reMuxer = new ReMuxer();

        reMuxer.setInputFile(formatSourcePath);
        reMuxer.setOutputFile(formatTargetPath);
        reMuxer.setOutputFormat("mp4");
        // Panoramic input gets an equirectangular stereo type and a mono spherical projection in
        // the output; other input gets no spherical settings at all.
        if (isPano) {
            reMuxer.setOutputStereoType("equirectangular");
            reMuxer.setOutputSphericalProjection("mono");
        }
        // Results can arrive after this method has returned, so they reach callers only through
        // posted events and never through the return value. Working states only log.
        reMuxer.setStateCallback(new ReMuxer.StateCallback() {
            @Override
            public void onState(int state, int errorCode, int progress) {
                if (state == ReMuxer.StateError) {
                    sLogger.i("ReMuxer error: " + errorCode);
                    AirShareMp4FormatConvertEvent event = new AirShareMp4FormatConvertEvent(eventId);
                    event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_FAIL);
                    event.setError(errorCode);
                    EventBus.getDefault().post(event);
                } else if (state == ReMuxer.StateEos) {
                    sLogger.i("ReMuxer end");
                    AirShareMp4FormatConvertEvent event = new AirShareMp4FormatConvertEvent(eventId);
                    // End of stream is the only posted outcome that sets no raw error value, and 0
                    // here is what subscribers read as success.
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else if (state == ReMuxer.StateWorking) {
                    // 进度回调
                    sLogger.i("ReMuxer progress: " + errorCode + "%");
                } else if (state == ReMuxer.StateCanceled) {
                    sLogger.i("ReMuxer canceled");
                    AirShareMp4FormatConvertEvent event = new AirShareMp4FormatConvertEvent(eventId);
                    // The cancel code differs from the fail code, so a subscriber can tell a
                    // cancelled conversion from a failed one. The raw value is attached in both
                    // cases.
                    event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_CANCEL);
                    event.setError(errorCode);
                    EventBus.getDefault().post(event);
                }
            }
        });

        int ret = reMuxer.remuxAsync();
        // A nonzero start result posts a fail event for eventId, releases the muxer and returns
        // null.
        if (ret != 0) {
            sLogger.i("remuxer start failed: " + ret);
            AirShareMp4FormatConvertEvent event = new AirShareMp4FormatConvertEvent(eventId);
            event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CONVERT_FORMAT_FAIL);
            event.setError(ret);
            EventBus.getDefault().post(event);
            reMuxer.release();
            return null;
        }

        return reMuxer;
    }

}
