/*
 * Screen for a one-to-one chat with the account passed in the intent. Each refresh re-queries the
 * whole session from the IM SDK, rebuilds the text rows, and clears the session's unread count. A
 * refresh runs on resume, after sending, and when an incoming message belongs to this session. The
 * receive observer is registered only between onResume and onPause. Tapping a row maps its
 * position back to the message list and opens a shared post or a web page through the app's
 * dependency.
 */
package com.melsatra.insta360.message.p2p;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.nim.custom.CustomAttachment;
import com.melsatra.insta360.nim.custom.SharePostAttachment;
import com.melsatra.insta360.nim.custom.WebviewAttachment;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A P2P chat: the session's messages, an input and a send button. While it is shown the session
 * has no unread messages.
 */
public class P2PMessageActivity extends FrameworksActivity {

    /**
     * Intent keys shared by start() and onCreate().
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_NICK_NAME = "nick_name";
    private static final String EXTRA_ENTRY = "entry";

    private String mAccount;
    /**
     * Kept in the same order as the adapter's rows, so a row's position indexes the message it
     * shows.
     */
    private List<IMMessage> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    private Observer<List<IMMessage>> mReceiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage message : messages) {
                // A message belongs here if this account is its session or its sender. One match
                // is enough to reload the whole list, so the method returns at once.
                if (mAccount.equals(message.getSessionId()) || mAccount.equals(message.getFromAccount())) {
                    refresh();
                    return;
                }
            }
        }
    };

    public static void start(Context context, String contactId, String nickName, String entry) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, contactId);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_ENTRY, entry);
        // NEW_TASK lets callers pass a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String nickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        ((TextView) findViewById(R.id.tv_title)).setText(nickName != null ? nickName : mAccount);
        mInput = (EditText) findViewById(R.id.et_message);
        ListView list = (ListView) findViewById(R.id.message_list);
        // Rows are plain strings shown in the platform's one-line list layout.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This works only while mMessages matches the rows, and refresh() replaces both
                // together.
                openAttachment(mMessages.get(position));
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so messages arriving while the screen is hidden
        // neither refresh it nor clear its unread count.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mReceiveObserver, true);
        // Refreshes on every return to the screen, which also marks the session read again.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mReceiveObserver, false);
    }

    private void send() {
        // The text is trimmed, so input of only whitespace counts as empty and nothing is sent.
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(mAccount, SessionTypeEnum.P2P, text), false);
        mInput.setText("");
        refresh();
    }

    /** Shows the session's messages and marks them read. */
    private void refresh() {
        MsgService service = NIMClient.getService(MsgService.class);
        // Replaces the list object, and the rows below are rebuilt from this same list.
        mMessages = service.queryMessageListBySessionBlock(mAccount, SessionTypeEnum.P2P);
        mAdapter.clear();
        for (IMMessage message : mMessages) {
            // A custom attachment shows its title, any other message shows its text, and a null
            // text gives an empty row, so each message has exactly one row.
            mAdapter.add(message.getAttachment() instanceof CustomAttachment
                    ? ((CustomAttachment) message.getAttachment()).getTitle()
                    : message.getContent() != null ? message.getContent() : "");
        }
        // Runs after every reload, which keeps this session's unread count at zero while the chat
        // is on screen.
        service.clearUnreadCount(mAccount, SessionTypeEnum.P2P);
    }

    private void openAttachment(IMMessage message) {
        // A shared post opens its post page by post id, and a web-view attachment opens its URL
        // under its title. Any other message does nothing.
        if (message.getAttachment() instanceof SharePostAttachment) {
            String postId = ((SharePostAttachment) message.getAttachment()).getCustomMsgBean().getAction().getData().getPost_id();
            // The dependency comes from MessageManager, which is set when IMessageApiImpl is
            // built.
            MessageManager.getInstance().getDependency().openSinglePostPage(this, postId);
        } else if (message.getAttachment() instanceof WebviewAttachment) {
            WebviewAttachment attachment = (WebviewAttachment) message.getAttachment();
            MessageManager.getInstance().getDependency().openUriByWebview(this,
                    attachment.getCustomMsgBean().getAction().getData().getUrl(), attachment.getTitle());
        }
    }
}
