package com.melsatra.insta360.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.melsatra.insta360.frameworks.FoundationTestApp;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.message.session.SessionListContract;
import com.melsatra.insta360.message.session.SessionListPresenter;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.parse.CustomAttachParser;
import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApp.class)
public class MessageJobsTest {

    private static int sCount;
    private String mMe;
    private final List<RecentContact> mShown = new ArrayList<>();

    @Before
    public void logIn() {
        Context app = RuntimeEnvironment.getApplication();
        MessageManager.getInstance().init(app, null);
        NimUIKit.init(app);
        mMe = "user_" + (1000 + sCount++);
        NimServer.get().deliver("user_7", mMe, "welcome", null);
        NimUIKit.login(new LoginInfo(mMe, "token"), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                SessionManager.getInstance().start();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    private SessionListPresenter showList() {
        return new SessionListPresenter(Robolectric.setupActivity(Activity.class), new SessionListContract.View() {
            @Override
            public void refreshViewHolderByIndex(int index) {
            }

            @Override
            public void refreshMessage(List<RecentContact> items) {
                mShown.clear();
                mShown.addAll(items);
            }

            @Override
            public void showStatusView(String content) {
            }

            @Override
            public void hideStatusView() {
            }

            @Override
            public void kickOut(StatusCode code) {
            }
        });
    }

    private P2PMessageActivity openChat(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class).putExtra("account", account);
        return Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
    }

    @Test
    public void afterLoginTheListShowsRecentContacts() {
        showList();
        assertEquals(1, mShown.size());
        assertEquals("user_7", mShown.get(0).getContactId());
        assertEquals(1, mShown.get(0).getUnreadCount());
    }

    @Test
    public void aSentTextAppearsInTheList() {
        showList();
        P2PMessageActivity chat = openChat("user_8");
        ((EditText) chat.findViewById(R.id.et_message)).setText("hello");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("user_8", mShown.get(0).getContactId());
        assertEquals("hello", mShown.get(0).getContent());
        assertEquals(2, mShown.size());
    }

    @Test
    public void aReceivedMessageRaisesTheCountAndTheBroadcast() {
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("session_unread_update_action"));
        NimServer.get().deliver("user_9", mMe, "hi", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SessionManager.getInstance().getTotalUnreadCount());
        assertTrue(broadcasts[0] > 0);
    }

    @Test
    public void openingTheChatClearsTheCount() {
        openChat("user_7");
        assertEquals(0, SessionManager.getInstance().getTotalUnreadCount());
    }

    @Test
    public void deleteARecentContact() {
        SessionListPresenter presenter = showList();
        presenter.deleteSession("user_7");
        assertTrue(mShown.isEmpty());
        assertTrue(SessionManager.getInstance().getItems().isEmpty());
    }

    @Test
    public void aSharedPostArrivesAsItsAttachment() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimServer.get().deliver("user_5", mMe, null, "{\"display\":{\"type\":\"post\",\"data\":{\"title\":\"Sunset\"}},"
                + "\"action\":{\"type\":\"share_post\",\"data\":{\"post_id\":\"42\"}}}");
        SharePostAttachment attachment = (SharePostAttachment) SessionManager.getInstance().getItems().get(0).getAttachment();
        assertEquals("Sunset", attachment.getTitle());
        assertEquals("42", attachment.getCustomMsgBean().getAction().getData().getPost_id());
    }
}
