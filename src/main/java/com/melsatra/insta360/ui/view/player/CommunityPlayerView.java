/*
 * Plays one community post inside the panorama view that BasePlayerView provides. The two
 * panoramic entry points turn the post's cover parameters into RestoreStateParams and pass them
 * with the source to playSource, and the flat-video entry passes no view state. The class hooks
 * into the base setup by overriding applyGestureController and applyPlayerDelegate: it calls the
 * base method first and then attaches its own listeners. Taps and buffering start/end events reach
 * the single ICommunityPlayerViewListener, which may be null at any time.
 */
package com.melsatra.insta360.ui.view.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;

import java.io.File;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * The community post player: plays a downloaded photo or a video (the local copy once there is
 * one, else the stream) from the post's cover view, loops only when asked, and reports taps and
 * buffering.
 */
public class CommunityPlayerView extends BasePlayerView {
    /**
     * Off until setLooping is called; isLooping returns this value instead of the base class's.
     */
    private boolean mLooping = false;
    /**
     * Every callback site checks this for null, so a listener is optional and can be cleared by
     * passing null.
     */
    private ICommunityPlayerViewListener mCommunityPlayerViewListener;

    public interface ICommunityPlayerViewListener {
        void onBufferingStatusChanged(boolean isFinished);

        void onTapUp();
    }

    public CommunityPlayerView(Context context) {
        super(context);
    }

    public void setCommunityPlayerViewListener(ICommunityPlayerViewListener listener) {
        mCommunityPlayerViewListener = listener;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    public void playImageSource(String filePath, CoverParametersConverter.LocalParameters parameters) {
        // The second argument is true here and in playVideoSource, and false only for the flat
        // video.
        playSource(filePath, true, toRestoreStateParams(parameters));
    }

    public void playVideoSource(String videoUrl, String filePath, CoverParametersConverter.LocalParameters parameters) {
        // The downloaded copy wins only when a path is given and the file exists; a null path or a
        // missing file falls back to the stream URL.
        String url = filePath != null && new File(filePath).exists() ? filePath : videoUrl;
        playSource(url, true, toRestoreStateParams(parameters));
    }

    /** A flat video, shown as it is; width and height are the post's video size. */
    public void playVideo2DSource(String videoUrl, int width, int height) {
        playSource(videoUrl, false);
    }

    /** The cover view as the player restores it; none without cover data. */
    private static RestoreStateParams toRestoreStateParams(CoverParametersConverter.LocalParameters parameters) {
        if (parameters == null) {
            return null;
        }
        // A null parameters object yields null, so playSource gets no restore state and the player
        // keeps its own starting view.
        RestoreStateParams params = new RestoreStateParams();
        params.mDistance = parameters.distance;
        params.mFov = parameters.fov;
        params.mExtraMatrix = parameters.matrix;
        return params;
    }

    @Override
    protected void applyGestureController() {
        // The base setup runs first, and the tap listener is installed on mPanoramaView
        // afterwards.
        super.applyGestureController();
        mPanoramaView.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mCommunityPlayerViewListener != null) {
                    mCommunityPlayerViewListener.onTapUp();
                }
                // The tap is reported as consumed even when no listener is set.
                return true;
            }
        });
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        // Without a player after the base setup, no info listener is attached, and buffering
        // changes are never reported.
        if (mPlayerDelegate.getPlayer() != null) {
            mPlayerDelegate.getPlayer().setOnInfoListener(new ISurfacePlayer.OnInfoListener() {
                @Override
                public boolean onInfo(ISurfacePlayer mp, int what, int extra) {
                    // Only buffering start and end are forwarded: START gives isFinished false and
                    // END gives true; all other info codes are dropped.
                    if (mCommunityPlayerViewListener != null && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                            || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                        mCommunityPlayerViewListener.onBufferingStatusChanged(what == MediaPlayer.MEDIA_INFO_BUFFERING_END);
                    }
                    // Returns false for every event, including the forwarded buffering ones.
                    return false;
                }
            });
        }
    }
}
