package com.melsatra.insta360.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.flyco.tablayout.CommonTabLayout;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.model.thirdparty.facebook.Comment;
import com.melsatra.insta360.model.thirdparty.facebook.Reaction;
import com.melsatra.insta360.ui.live.LiveChoiceActivity;
import com.melsatra.insta360.ui.live.LiveDynamicFragment;
import com.melsatra.insta360.ui.live.LiveFBFragment;
import com.melsatra.insta360.ui.live.LiveOtherFragment;
import com.melsatra.insta360.ui.live.LiveReactionAnimator;
import com.melsatra.insta360.ui.live.LiveTimeActivity;
import com.melsatra.insta360.ui.live.LiveYTFragment;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private static final AirCaptureManager.CaptureMode MODE = AirCaptureManager.CaptureMode.LIVE;

    @Test
    public void rtmpTabRefusesEmptyAndMalformedUrlsAndHandsAValidOneToTheCaptureScreen() {
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        LiveOtherFragment fragment = new LiveOtherFragment();
        fragment.setCaptureMode(MODE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EditText url = (EditText) fragment.getView().findViewById(R.id.invitation_et);

        for (String refused : new String[]{"rtmp://", "live.example.test/app"}) {
            url.setText(refused);
            fragment.confirm();
            assertFalse(activity.isFinishing());
            assertNull(LiveManager.getLiveInfo(MODE, LiveManager.PLATFORM_RTMP));
        }

        url.setText("rtmp://live.example.test/app/key");
        fragment.confirm();
        assertTrue(activity.isFinishing());

        // what the capture screen does with the chosen platform when the stream starts
        final LiveManager liveManager = new LiveManager(activity, MODE);
        assertEquals(com.melsatra.insta360.live.platform.LivePlatform.LiveAvailableStatus.AVAILABLE, liveManager.checkLive());
        final String[] pushed = new String[1];
        liveManager.startLive(new LiveListener() {
            @Override
            public void onStatusChanged() {
                pushed[0] = liveManager.getRtmpUrl();
            }
        });
        assertEquals("rtmp://live.example.test/app/key", pushed[0]);
    }

    @Test
    public void broadcastEndTimeDefaultsAfterTheStartAndAPastOneIsRefused() {
        // the app reads the looper's clock, not the test's
        long now = ShadowSystem.currentTimeMillis();
        long start = now / 1000 * 1000 + 24 * 3600000L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveTimeActivity.class)
                .putExtra("start", false).putExtra("startTime", start).putExtra("endTime", 0L);
        LiveTimeActivity activity = Robolectric.buildActivity(LiveTimeActivity.class, intent).setup().get();
        ((SwitchCompat) activity.findViewById(R.id.switcher)).setChecked(true);
        activity.findViewById(R.id.live_time_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(start + 3600000L, shadowOf(activity).getResultIntent().getLongExtra("time", 0));

        intent.putExtra("endTime", now - 3600000L);
        LiveTimeActivity past = Robolectric.buildActivity(LiveTimeActivity.class, intent).setup().get();
        past.findViewById(R.id.live_time_confirm).performClick();
        assertFalse(past.isFinishing());
    }

    @Test
    public void facebookOverlayShowsTheCommentsAndReactionsItIsGiven() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        LiveDynamicFragment overlay = new LiveDynamicFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overlay).commitNow();
        overlay.setId("");

        EventBus.getDefault().post(new LiveDynamicFragment.FbCommentAddEvent(Arrays.asList(
                new Comment("Ann", "hello"), new Comment("Bo", "nice view"))));
        EventBus.getDefault().post(new LiveDynamicFragment.FbReactionAddEvent(Arrays.asList(
                new Reaction("LOVE", "Ann"), new Reaction("WOW", "Bo"), new Reaction("LIKE", "Cy"))));

        RecyclerView comments = (RecyclerView) overlay.getView().findViewById(R.id.rv_commend_list);
        comments.measure(0, 0);
        comments.layout(0, 0, 1000, 1000);
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("2", ((TextView) overlay.getView().findViewById(R.id.comments_count)).getText().toString());
        assertEquals("3", ((TextView) overlay.getView().findViewById(R.id.reactions_count)).getText().toString());
        LiveReactionAnimator reactions = (LiveReactionAnimator) overlay.getView().findViewById(R.id.ll_likeAnimator);
        assertEquals(3, reactions.getChildCount());
        assertEquals("LOVE Ann", ((TextView) reactions.getChildAt(0)).getText().toString());
        assertEquals(2, overlay.getComments());
    }

    @Test
    public void switchingToTheRtmpTabConfirmsThatPlatformAndTheScreenReopensOnIt() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChoiceActivity.class).putExtra("capture_mode", MODE);
        LiveChoiceActivity choice = Robolectric.buildActivity(LiveChoiceActivity.class, intent).setup().get();
        CommonTabLayout tabs = (CommonTabLayout) choice.findViewById(R.id.live_tab);
        assertEquals(LiveManager.PLATFORM_FACEBOOK, tabs.getCurrentTab());
        assertTrue(shownTab(choice) instanceof LiveFBFragment);

        tabs.getChildAt(LiveManager.PLATFORM_YOUTUBE).performClick();
        assertTrue(shownTab(choice) instanceof LiveYTFragment);
        tabs.getChildAt(LiveManager.PLATFORM_RTMP).performClick();
        assertTrue(shownTab(choice) instanceof LiveOtherFragment);
        ((EditText) choice.findViewById(R.id.invitation_et)).setText("rtmp://live.example.test/app/key");
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());
        assertEquals(LiveManager.PLATFORM_RTMP, LiveManager.getPlatform(MODE));

        LiveChoiceActivity again = Robolectric.buildActivity(LiveChoiceActivity.class, intent).setup().get();
        assertEquals(LiveManager.PLATFORM_RTMP, ((CommonTabLayout) again.findViewById(R.id.live_tab)).getCurrentTab());
        assertTrue(shownTab(again) instanceof LiveOtherFragment);
    }

    private static Fragment shownTab(LiveChoiceActivity choice) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment tab : choice.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                return tab;
            }
        }
        return null;
    }
}
