/*
 * Drives the private-message features end to end under Robolectric. Setup signs a fresh user up
 * through the backend, queues two incoming messages on NimServer, restarts SessionManager through
 * a login-status event, and waits until its items fill. It then attaches the session-list fragment
 * to a FrameworksActivity host. Tests read the list's rows through row, text and unreadOf, tap
 * them through touch, and follow the recorded intents into P2PMessageActivity. After a delivery,
 * the main looper has to be idled before the rows show the new message.
 */
package com.melsatra.insta360.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.content.IntentFilter;

import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.DoFollowResultData;
import com.melsatra.insta360.model.api.airresult.SetProfileResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360one.Start;
import com.melsatra.insta360one.app.ApiFactory;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NimServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private-message jobs through the session list and the chat screen, on the IM and backend replacements. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private static int sCount;
    /**
     * IM account of the signed-in user, built as "user_" plus the backend account id; incoming
     * messages are delivered to it.
     */
    private String mMe;
    /**
     * Kept so a test can switch LoginUser back to this user after acting as another account.
     */
    private SignupResultData mUser;
    private IMessageApi mApi;
    private FrameworksActivity mHost;
    private RecyclerView mList;

    /** Signs a new user in, lets the IM log in with the account the backend gives, and shows the session list. */
    @Before
    public void signInAndShowTheSessionList() throws Exception {
        // Blocks until the backend answers, so the account id and token below are already known.
        SignupResultData user = signup("im");
        mUser = user;
        // Later backend calls act as whoever LoginUser holds; the rename test relies on this when
        // it switches to the peer and back.
        LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
        mMe = "user_" + user.account.id;
        mApi = ApiFactory.getInstance().getMessageApi();
        // Both messages are queued before the session manager is restarted, so they are waiting
        // when the IM logs in. The second has no text, only a JSON body, and the list shows that
        // body's display.data.title ("Sunset").
        NimServer.get().deliver("peer_ann", mMe, "welcome", null);
        NimServer.get().deliver("peer_bo", mMe, null, "{\"display\":{\"type\":\"post\",\"data\":{\"title\":\"Sunset\"}},"
                + "\"action\":{\"type\":\"share_post\",\"data\":{\"post_id\":\"42\"}}}");
        // The manager is stopped and the login-status event is then posted; the loop below relies
        // on that event to refill getItems().
        SessionManager.getInstance().stop();
        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(0));
        // Polls at most 500 times with a 10 ms sleep, about 5 s in all. Each pass idles the main
        // looper so posted callbacks run. If the list stays empty the loop just ends and the
        // assertions fail later.
        for (int i = 0; i < 500 && SessionManager.getInstance().getItems().isEmpty(); i++) {
            TimeUnit.MILLISECONDS.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so recycler_view can be looked up on the
        // very next line.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mApi.getSessionListFragment()).commitNow();
        mList = (RecyclerView) mHost.findViewById(R.id.recycler_view);
    }

    /**
     * The result is taken blocking and single; a refused signup throws out of the test.
     */
    private static SignupResultData signup(String name) {
        return AirRxNetworkHelper.pack(AirApi.signup(name + sCount++ + "@mail.example", "pw", "one_android"),
                SignupResultData.class).toBlocking().single();
    }

    /**
     * The list gets no real layout pass here, so it is measured and laid out at 1000 by 1000 to
     * bind its children before getChildAt. The position is a child index among laid-out views, and
     * the result is null past the last one.
     */
    private View row(int position) {
        mList.measure(0, 0);
        mList.layout(0, 0, 1000, 1000);
        return mList.getChildAt(position);
    }

    /**
     * A hidden view reads as "", so a test can assert a cleared badge or an empty preview as the
     * empty string.
     */
    private String text(int position, int id) {
        TextView view = (TextView) row(position).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The unread count that the list shows for a contact. */
    private String unreadOf(String contact) {
        // Called only for its layout side effect, so getChildCount counts bound rows. Null means
        // no row has that nickname, which is not the same as "" for a row with no badge.
        row(0);
        for (int i = 0; i < mList.getChildCount(); i++) {
            if (contact.equals(text(i, R.id.tv_nickname))) {
                return text(i, R.id.unread_number_tip);
            }
        }
        return null;
    }

    /**
     * Down and up are sent at the same point, 5 px inside the row, and share the down time t. The
     * looper advances upAfter ms between them: 10 ms acts as a tap, 2000 ms as a long press.
     */
    private void touch(View row, long upAfter) {
        long t = SystemClock.uptimeMillis();
        float x = row.getX() + 5, y = row.getY() + 5;
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(upAfter, TimeUnit.MILLISECONDS);
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + upAfter, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Robolectric only records started activities, so the recorded intent is checked and then used
     * to build the chat activity by hand.
     */
    private P2PMessageActivity openChat(int position) {
        touch(row(position), 10);
        Intent started = shadowOf(mHost).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(P2PMessageActivity.class, started).setup().get();
    }

    @Test
    public void afterSignInTheListShowsTheRecentContactsWithTheirUnreadCounts() {
        // Two sessions come from setup. peer_bo was delivered last and sits at row 0, and the
        // total of 2 is one unread message from each peer.
        assertEquals(2, mList.getAdapter().getItemCount());
        assertEquals("peer_bo", text(0, R.id.tv_nickname));
        assertEquals("Sunset", text(0, R.id.tv_message));
        assertEquals("welcome", text(1, R.id.tv_message));
        assertEquals("1", unreadOf("peer_ann"));
        assertEquals(2, mApi.getTotalUnReadCount());
    }

    @Test
    public void openingAContactOpensItsChatAndClearsItsCount() {
        // Row 1 is peer_ann; opening its chat drops the badge to "" and the total from 2 to 1.
        P2PMessageActivity chat = openChat(1);
        assertEquals("peer_ann", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", unreadOf("peer_ann"));
        assertEquals(1, mApi.getTotalUnReadCount());
    }

    @Test
    public void aTextSentInAChatOpenedFromAUserHomeAppearsInTheListUnderTheirNickname() throws Exception {
        SignupResultData peer = signup("peer");
        AirRxNetworkHelper.pack(AirApi.doFollow(peer.account.id), DoFollowResultData.class).toBlocking().single();
        Activity home = Start.open(new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)
                .putExtra("user_id", peer.account.id));
        RecyclerView list = home.findViewById(com.melsatra.insta360.R.id.user_home_list);
        // The user home list loads asynchronously, so each poll lays it out again at 480 by 4000
        // until the chat button is bound and visible.
        Start.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            View chat = home.findViewById(com.melsatra.insta360.R.id.community_user_chat);
            return chat != null && chat.getVisibility() == View.VISIBLE;
        });
        home.findViewById(com.melsatra.insta360.R.id.community_user_chat).performClick();
        P2PMessageActivity chat = (P2PMessageActivity) Start.next();
        ((EditText) chat.findViewById(R.id.et_message)).setText("hello");
        chat.findViewById(R.id.btn_send).performClick();
        // the backend registered the user's IM account with their profile's name
        assertEquals(peer.account.nickname, text(0, R.id.tv_nickname));
        assertEquals("hello", text(0, R.id.tv_message));
        // The new peer joins the two sessions from setup, making three.
        assertEquals(3, mList.getAdapter().getItemCount());

        // the peer renames on their phone's profile, then answers: the list shows the new name
        LoginUser.build(peer.account.username, peer.userToken, peer.account.id, peer.account.password_tag, null);
        AirRxNetworkHelper.pack(AirApi.setProfile(-2, "Pia", null, null, null), SetProfileResultData.class).toBlocking().single();
        LoginUser.build(mUser.account.username, mUser.userToken, mUser.account.id, mUser.account.password_tag, null);
        NimServer.get().deliver("user_" + peer.account.id, mMe, "hi", null);
        // Runs the delivery's callbacks so the row picks up both the reply and the new name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", text(0, R.id.tv_message));
        assertEquals("Pia", text(0, R.id.tv_nickname));
    }

    @Test
    public void aReceivedMessageRaisesTheCountAndSendsTheUnreadBroadcast() {
        // A one-element array lets the anonymous receiver count every matching broadcast.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("session_unread_update_action"));
        NimServer.get().deliver("peer_cy", mMe, "hi", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("peer_cy", text(0, R.id.tv_nickname));
        assertEquals("1", unreadOf("peer_cy"));
        // One new unread message on top of the two from setup.
        assertEquals(3, mApi.getTotalUnReadCount());
        assertTrue(broadcasts[0] > 0);
    }

    @Test
    public void aLongPressDeletesARecentContact() {
        // Holding row 1 (peer_ann) for 2000 ms opens the confirm dialog. Confirming removes that
        // session from both the adapter and SessionManager, leaving peer_bo.
        touch(row(1), 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_air_component_confirm_tv_confirm).performClick();
        assertEquals(1, mList.getAdapter().getItemCount());
        assertEquals("peer_bo", text(0, R.id.tv_nickname));
        assertEquals(1, SessionManager.getInstance().getItems().size());
    }

    @Test
    public void aSharedPostWhoseBodyDoesNotReadShowsWithoutItsTitle() {
        // Here display is a plain string rather than an object with data.title. The row still
        // appears with an empty preview, and its chat still opens.
        NimServer.get().deliver("peer_di", mMe, null, "{\"display\":\"Sunset\","
                + "\"action\":{\"type\":\"share_post\",\"data\":{\"post_id\":\"42\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("peer_di", text(0, R.id.tv_nickname));
        assertEquals("", text(0, R.id.tv_message));
        P2PMessageActivity chat = openChat(0);
        assertEquals("peer_di", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }
}
