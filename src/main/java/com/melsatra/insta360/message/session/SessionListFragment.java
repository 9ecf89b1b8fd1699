/*
 * Shows the recent-conversation list in a RecyclerView and acts as the view side of the session
 * contract. Setup waits for the login data sync: a progress dialog blocks the screen until the
 * sync observer fires, and only then are the list, the adapter and the presenter built. The
 * presenter sends whole lists through refreshMessage and single-row changes through
 * refreshViewHolderByIndex. A tap opens a P2P chat and a long press asks whether to delete the
 * session. The fragment and its adapter share one list instance, so every update changes that list
 * in place.
 */
package com.melsatra.insta360.message.session;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.nim.custom.CustomAttachment;
import com.melsatra.insta360.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.melsatra.insta360.nim.uikit.business.recent.RecentContactsCallback;
import com.melsatra.insta360.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.melsatra.insta360.nim.uikit.common.fragment.TFragment;
import com.melsatra.insta360.nim.uikit.common.ui.dialog.DialogMaker;
import com.melsatra.insta360.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SessionListFragment extends TFragment implements SessionListContract.View {

    /**
     * Null until initMessageList runs, which may wait for the sync to finish.
     */
    private SessionListPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private View mEmptyBg;
    /**
     * The same instance is handed to the adapter, so it must be changed in place and never
     * reassigned after setup.
     */
    private List<RecentContact> mItems;
    private RecentContactAdapter mAdapter;
    private RecentContactsCallback mCallback;
    private TextView mStatusTv;

    /**
     * Turns RecyclerView touches into actions: a tap goes to the contact callback and a long press
     * opens the delete dialog.
     */
    private SimpleClickListener<RecentContactAdapter> mTouchListener = new SimpleClickListener<RecentContactAdapter>() {
        @Override
        public void onItemClick(RecentContactAdapter adapter, View view, int position) {
            // The callback is only set in initMessageList, so a tap before setup does nothing.
            if (mCallback != null) {
                RecentContact recent = adapter.getItem(position);
                mCallback.onItemClick(recent);
            }
        }

        @Override
        public void onItemLongClick(RecentContactAdapter adapter, View view, int position) {
            RecentContact recent = adapter.getItem(position);
            showDeleteSessionDialog(recent);
        }

        @Override
        public void onItemChildClick(RecentContactAdapter adapter, View view, int position) {

        }

        @Override
        public void onItemChildLongClick(RecentContactAdapter adapter, View view, int position) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty-state hint text is set here once, and notifyDataSetChanged later only toggles
        // the visibility of the empty background.
        View rootView = inflater.inflate(R.layout.nim_recent_contacts, container, false);
        TextView emptyViewText = (TextView) rootView.findViewById(R.id.message_list_empty_hint);
        emptyViewText.setText(FrameworksStringUtils.getInstance().getString(R.string.nothing_hear));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();

        // The boolean tells whether the sync has already finished. If it has not, the observer
        // builds the list and closes the dialog when the event arrives.
        boolean syncCompleted = LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void v) {
                initMessageList();
                DialogMaker.dismissProgressDialog();
            }
        });
        if (!syncCompleted) {
            // The dialog has no message and ignores taps outside it, so the user waits until the
            // sync event dismisses it.
            DialogMaker.showProgressDialog(getActivity(), "").setCanceledOnTouchOutside(false);
        } else {
            initMessageList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageUmengAnalytics.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageUmengAnalytics.onFragmentPause(this);
    }

    /**
     * The confirm button deletes the session by contact ID through the presenter and logs an
     * analytics event. Cancel just closes the dialog.
     */
    private void showDeleteSessionDialog(final RecentContact recentContact) {
        AirComponentConfirmDialog dialog = new AirComponentConfirmDialog(getActivity());
        dialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.delete_session_hint));
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.deleteSession(recentContact.getContactId());
                MessageUmengAnalytics.Message_PrivateMessageListDelete();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showDialog();
    }

    /**
     * The empty background is shown only when the shared list has no items. For example, after
     * refreshMessage with an empty list the RecyclerView is cleared and the background becomes
     * VISIBLE.
     */
    private void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        boolean empty = mItems.isEmpty();
        mEmptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mEmptyBg = findView(R.id.emptyBg);
        mStatusTv = (TextView) findView(R.id.tv_status_desc_label);
    }

    /**
     * Order matters. The list and adapter must exist before the presenter is built, because the
     * presenter's constructor calls refreshMessage right away, and that call uses mItems and
     * mAdapter.
     */
    private void initMessageList() {
        mItems = new ArrayList<RecentContact>();
        initCallBack();

        mAdapter = new RecentContactAdapter(mRecyclerView, mItems);
        // The adapter gets the same callback, so it can ask for the attachment and tip digests
        // shown in each row.
        mAdapter.setCallback(mCallback);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item clicks come through this touch listener, not through row views.
        mRecyclerView.addOnItemTouchListener(mTouchListener);

        OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        mPresenter = new SessionListPresenter(getActivity(), this);
    }

    private void initCallBack() {
        // Builds the callback only once, so repeated setup reuses the same instance.
        if (mCallback == null) {
            mCallback = new RecentContactsCallback() {
                @Override
                public void onRecentContactsLoaded() {

                }

                @Override
                public void onUnreadCountChange(int unreadCount) {

                }

                @Override
                public void onItemClick(RecentContact recent) {
                    // Only P2P sessions open a chat. Any other session type ignores the tap.
                    if (recent.getSessionType() == SessionTypeEnum.P2P) {
                        P2PMessageActivity.start(getActivity(), recent.getContactId(), null, MessageAnalyticsUtil.SESSION_ENTRY);
                    }
                }

                @Override
                public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                    String digest = null;
                    // A custom attachment is summarised by its title. Any other attachment gets
                    // null.
                    if (attachment instanceof CustomAttachment) {
                        CustomAttachment customAttachment = (CustomAttachment) attachment;
                        digest = customAttachment.getTitle();
                    }
                    return digest;
                }

                @Override
                public String getDigestOfTipMsg(RecentContact recent) {
                    return null;
                }
            };
        }
    }

    @Override
    public void refreshViewHolderByIndex(final int index) {
        // The adapter change runs on the activity's UI thread, because the presenter may call this
        // from another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    public void refreshMessage(List<RecentContact> items) {
        // Copies into the list the adapter already holds instead of swapping the reference, so the
        // adapter sees the new items.
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void showStatusView(String content) {
        mStatusTv.setVisibility(View.VISIBLE);
        mStatusTv.setText(content);
    }

    @Override
    public void hideStatusView() {
        mStatusTv.setVisibility(View.GONE);
    }

    @Override
    public void kickOut(StatusCode code) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is null if the sync never finished before the view was destroyed.
        // Otherwise release drops its session and online-status observers.
        if (mPresenter != null) {
            mPresenter.release();
        }
    }
}
