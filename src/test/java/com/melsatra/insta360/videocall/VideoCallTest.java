/*
 * Robolectric tests for the incoming call screen, ReceiverActivity, and for ReceiverAPI, with
 * OneRTC peers in the caller role joining the same room. openCall holds a TURN server answer in
 * LocalBackend, grants camera and microphone permission and adds a front camera. It then opens the
 * call screen through a link and waits for the connecting tip. Each caller records its server, ICE
 * and hang-up callbacks in mCallerEvents and is kept in mPeers so releasePeers releases it.
 * waitFor advances the main looper 20 ms and sleeps 20 ms real time per turn, failing after 30 s.
 */
package com.melsatra.insta360.videocall;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.R;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;

import com.melsatra.insta360.videocall.view.ReceiverActivity;
import com.melsatra.insta360one.Start;
import com.melsatra.webrtc.OneRTC;
import com.melsatra.webrtc.OneRTCCallbacks;
import com.melsatra.webrtc.OneRTCConstants;
import com.melsatra.webrtc.RTCConnectInfo;
import com.melsatra.webrtc.RTCInfoListener;
import com.melsatra.webrtc.VideoInfoUpdate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The incoming call against the backend and signalling stand-ins, with the program's own OneRTC as
 * the calling side.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * Callbacks and the test thread both touch these lists. The synchronized wrappers guard single
     * calls, and any iteration must take the list's lock, as hasStatus and the frequency count do.
     */
    private final List<int[]> mStatuses = Collections.synchronizedList(new ArrayList<int[]>());
    private final List<String> mCallerEvents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Touched only on the test thread, so a plain list is enough.
     */
    private final List<OneRTC> mPeers = new ArrayList<>();

    @After
    public void releasePeers() {
        // Releases every peer a test created, including those a failed test left connected.
        for (OneRTC peer : mPeers) {
            peer.release();
        }
    }

    /** The call link of a room followed as the system does, with a front camera; the screen waits for its caller. */
    private static ReceiverActivity openCall(String roomId) {
        JSONObject turn = new JSONObject();
        // One TURN entry with its url list, user name and credential, held as the whole answer to
        // the turnServers query.
        turn.put("urls", new JSONArray().fluentAdd("turn:127.0.0.1:3478"));
        turn.put("username", "user");
        turn.put("credential", "secret");
        LocalBackend.hold("turnServers", null, new JSONArray().fluentAdd(turn));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Camera 1 is added with a front-facing lens, so the call screen finds a front camera.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);

        final ReceiverActivity activity = (ReceiverActivity) Start.link("panocam://open?module=videoCall&room=" + roomId);
        final TextView tip = activity.findViewById(R.id.video_call_tip_text);
        // the connecting tip shows only once the TURN list has come back
        waitFor(new Condition() {
            public boolean met() {
                return activity.getString(R.string.video_call_tips_connecting).equals(tip.getText().toString());
            }
        });
        return activity;
    }

    @Test
    public void callLinkOpensTheCallScreenWhichConnectsAndHangupClosesIt() {
        final ReceiverActivity activity = openCall("room-call");
        caller("room-call");
        // The call counts as connected once the callee shows its controls and the caller has seen
        // ICE connect.
        waitFor(new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.video_call_control_container).getVisibility() == View.VISIBLE
                        && mCallerEvents.contains("ice");
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_call_small_frame).getVisibility());

        activity.findViewById(R.id.video_call_hangup).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return mCallerEvents.contains("hangup");
            }
        });
        // Hang-up does not close the screen at once; it finishes within the next 3 s of looper
        // time.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPeerSendingPanoramicFramesEnablesTheViewModeButtonWhichSwitchesTheViewAndTheCallStaysUp() {
        final ReceiverActivity activity = openCall("room-pano");
        // A 1920x960 capture is 2:1, the size the existing comment below expects to make the call
        // panoramic.
        caller("room-pano", 1920, 960);
        waitFor(new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.video_call_control_container).getVisibility() == View.VISIBLE;
            }
        });
        // the remote frames' 2:1 size, once the renderer reports it, makes the call panoramic
        final ImageView mode = activity.findViewById(R.id.video_call_visual_mode);
        waitFor(new Condition() {
            public boolean met() {
                return mode.isEnabled();
            }
        });
        mode.performClick();
        assertEquals(R.drawable.ic_video_call_visual_perspective, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // The strategy is read from the full-screen view's field by reflection, since the test has
        // no other access to it.
        Object view = ReflectionHelpers.getField(activity.findViewById(R.id.video_call_full_screen_frame), "mRenderEffectStrategy");
        assertTrue(view instanceof PerspectiveStrategy);
        // a minute of the call in panorama, then hang-up reaches the peer
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep(20);
        }
        activity.findViewById(R.id.video_call_hangup).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return mCallerEvents.contains("hangup");
            }
        });
    }

    @Test
    public void aThirdMemberIsToldTheLineIsBusy() {
        // Two callers fill the room before the receiver tries to join as the third member.
        caller("room-busy");
        caller("room-busy");
        // the line is busy once both callers are in the room: their joins race the third one's
        waitFor(new Condition() {
            public boolean met() {
                synchronized (mCallerEvents) {
                    return Collections.frequency(mCallerEvents, "server") == 2;
                }
            }
        });
        ReceiverAPI api = receiver();
        // The null and false arguments follow the receiver's connect signature; the answer comes
        // only through the status callback.
        api.connect("room-busy", null, false);
        waitFor(new Condition() {
            public boolean met() {
                return hasStatus(ReceiverAPI.STATUS_DISCONNECT);
            }
        });
        // Each entry is a {status, reason} pair, so the busy reason is read from the second
        // element of the newest one.
        int[] last = mStatuses.get(mStatuses.size() - 1);
        assertEquals(ReceiverAPI.REASON_FAILED_CALL_IS_BUSY, last[1]);
        api.disConnect();
    }

    /** The call screen keeps the screen on while in front, also after the user leaves and comes back, and lets go once it is closed. */
    @Test
    public void theCallScreenLetsTheScreenSleepAgainOnceItIsClosed() {
        ReceiverActivity activity = openCall("room-awake");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A pause and resume as when the user leaves and returns; the wake lock must still be held
        // afterwards.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        activity.findViewById(R.id.video_call_hangup).performClick();
        // After hang-up the activity is taken through pause, stop and destroy by hand, and then
        // the latest wake lock must be released.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A permission request cut short answers with no permissions: without the microphone the screen closes. */
    @Test
    public void theCallScreenClosesWhenItsPermissionRequestIsInterrupted() {
        // No permissions are granted here, so the screen asks for them. The empty arrays then
        // answer that request as an interrupted one would.
        ReceiverActivity activity = Robolectric.buildActivity(ReceiverActivity.class).setup().get();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    private ReceiverAPI receiver() {
        // Only status changes are recorded, each as a {status, reason} pair; the other callbacks
        // are ignored.
        ReceiverAPI api = new ReceiverAPI(new ReceiverAPI.Callback() {
            @Override
            public void onStatusChange(int status, int reason) {
                mStatuses.add(new int[]{status, reason});
            }

            @Override
            public void onCameraModeChange(boolean isPanoramaMode) {
            }

            @Override
            public void onBitrateChange(int bitrate) {
            }

            @Override
            public void onCameraStatusChange(boolean isOpened) {
            }
        }, RuntimeEnvironment.getApplication());
        return api;
    }

    private void caller(String roomId) {
        // A size of 0 leaves the caller's camera closed.
        caller(roomId, 0, 0);
    }

    /** The other peer; with a size, its camera sends at that size. */
    private void caller(String roomId, int width, int height) {
        OneRTC caller = new OneRTC(RuntimeEnvironment.getApplication(), new OneRTCCallbacks() {
            public void onLocalNull() {
            }

            public void onRemoteNull() {
            }

            public void onSocketError() {
            }

            public void onServerConnect() {
                mCallerEvents.add("server");
            }

            public void onDisconnect(String txt) {
            }

            public void onICEConnect() {
                mCallerEvents.add("ice");
            }

            public void onICEDisConnect() {
            }

            public void onICEFail() {
            }

            public void onReconnect(int count) {
            }

            public void onHangup(String txt) {
                mCallerEvents.add("hangup");
            }

            public void onRoomDeny(String txt) {
            }
        }, null);
        mPeers.add(caller);
        caller.setInfoUpdateListener(new RTCInfoListener() {
            public void onRTCVideoInfoUpdate(VideoInfoUpdate info) {
            }

            public void onFullFPS(float fps) {
            }

            public void onPipFPS(float fps) {
            }

            public void onFullFrameResolutionChanged(int width, int height, int rotation) {
            }

            public void onPipFrameResolutionChanged(int width, int height, int rotation) {
            }
        }, null);
        RTCConnectInfo info = new RTCConnectInfo();
        info.host = "https://vcall.example";
        info.nsp = "/webrtc";
        // The connect URL is the host followed by the namespace.
        info.url = info.host + info.nsp;
        info.role = OneRTCConstants.ROLE.CALLER;
        info.userId = "caller";
        info.roomId = roomId;
        // An empty TURN list leaves the caller with no TURN servers.
        info.turnServers = new ArrayList<>();
        // Only a positive width opens the caller's camera, capturing at width by height and 30
        // fps.
        if (width > 0) {
            info.bOpenCamera = true;
            caller.setCaptureFormat(width, height, 30);
        }
        caller.connect(info);
    }

    private boolean hasStatus(int status) {
        // Holds the list's lock for the whole scan so a callback cannot change it mid-iteration.
        synchronized (mStatuses) {
            for (int[] s : mStatuses) {
                if (s[0] == status) {
                    return true;
                }
            }
            return false;
        }
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) {
        // The deadline is 30 s of real time. Each failed check asserts it has not passed, so a
        // condition never met fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked so Condition checks and loops need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
