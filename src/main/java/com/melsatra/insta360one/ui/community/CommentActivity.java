/*
 * Shows the comments of one post in a pull-to-refresh list, and lets the signed-in user post a
 * comment or reply to one. The user can delete their own comments and report other people's.
 * onCreate reads the launch extras and builds the adapter and a BaseCommunityDelegate, whose
 * refresh and load-more callbacks ask AirCommunityController for pages of 20 comments. Each
 * request is tagged with a fresh event id from AirApplication, and that id is kept in a field. The
 * EventBus subscribers run on the main thread and act only on results whose id matches, so
 * responses to older requests are ignored. mParentId holds the reply target and is shared by the
 * reply click, the keyboard listener and the send callback.
 */
package com.melsatra.insta360one.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirCommunityCommentBeanEvent;
import com.melsatra.insta360one.event.AirCommunityCommentsBeanEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.comment.CommentAdapter;
import com.melsatra.insta360one.ui.community.bean.MenuItem;
import com.melsatra.insta360one.ui.community.bean.struct.Comment;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.view.CommentEditor;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_comment)
public class CommentActivity extends BaseActivity {

    public static final Logger slogger = Logger.getLogger(CommentActivity.class);
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";

    @Bind(R.id.comment_recycler_view)
    RecyclerView mCommentList;

    @Bind(R.id.comment_refresh)
    BGARefreshLayout mRefreshLayout;

    @Bind(R.id.comment_editor)
    CommentEditor mCommentEditor;

    private BaseCommunityDelegate mDelegate;
    private CommentAdapter mCommentAdapter;
    private String mPostId;
    private String mEntry;
    /**
     * Event ids of the latest create, load-more and refresh requests. The subscribers compare
     * incoming events against these.
     */
    private int mCreateCommentId;
    private int mGetCommentId;
    private int mRefreshCommentId;
    /**
     * Comes from the "user_id" extra, with -1 if it is absent. It is used only for the analytics
     * calls.
     */
    private int mUserId;
    /**
     * -1 means a top-level comment. Otherwise it is the id of the comment being replied to, and it
     * is sent to createComment as the parent.
     */
    private int mParentId = -1;
    /**
     * Last keyboard visibility reported by KeyboardVisibilityEvent. The scroll listener reads it
     * to decide whether to hide the keyboard.
     */
    private boolean mIsOpen;

    /**
     * Index 0 is Delete and index 1 is Report. showPopupMenu picks entries by these positions, so
     * the order must stay as built in onCreate.
     */
    private List<MenuItem> mMenuItemLists;

    @OnClick(R.id.comment_headerBar)
    public void onClickHeaderBar() {
        mDelegate.scrollTo(0);
    }

    /**
     * 需要登录；autoOpenKeyboard 为 true 时进入该页面自动弹出软键盘
     */
    public static boolean launch(Activity activity, String postId, int userId, String entry, boolean autoOpenKeyboard) {
        // Returns false and starts nothing when CommunityUtils.checkLogin fails. The extra keys
        // written here must match the ones onCreate reads.
        if (CommunityUtils.checkLogin(activity)) {
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("post_id", postId);
            intent.putExtra("user_id", userId);
            intent.putExtra("entry", entry);
            intent.putExtra("auto_open_keyboard", autoOpenKeyboard);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the intent to carry extras, as launch supplies. The keyboard flag defaults to
        // true and the entry to "UNKNOWN".
        boolean autoOpenKeyboard = getIntent().getExtras().getBoolean("auto_open_keyboard", true);
        mPostId = getIntent().getExtras().getString("post_id");
        mUserId = getIntent().getExtras().getInt("user_id", -1);
        mEntry = getIntent().getExtras().getString("entry", "UNKNOWN");
        mCommentAdapter = new CommentAdapter(this);
        mCommentAdapter.setFooterBackgroundColor(getResources().getColor(R.color.white));
        mDelegate = new BaseCommunityDelegate(this, mCommentList, mRefreshLayout, mCommentAdapter, new BaseCommunityDelegate.IOnNeedDataListener() {
            @Override
            public void onRefreshData() {
                // A refresh always goes back to page 1. Its response replaces the adapter contents
                // rather than appending.
                mCommentAdapter.setCurrentPage(1);
                mRefreshCommentId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getComments(mRefreshCommentId, mPostId, 1, 20);
            }

            @Override
            public void onLoadMoreData() {
                // Asks for the page after the adapter's current one, e.g. page 3 when the current
                // page is 2. The page number itself is not advanced here.
                mGetCommentId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getComments(mGetCommentId, mPostId, mCommentAdapter.getCurrentPage() + 1, 20);
            }
        });
        // The first page is requested by starting a refresh. The empty-view click reuses the same
        // call to retry.
        mRefreshLayout.beginRefreshing();
        mMenuItemLists = new ArrayList<>();
        mMenuItemLists.add(new MenuItem(getString(R.string.delete), R.drawable.ic_delete_n));
        mMenuItemLists.add(new MenuItem(getString(R.string.report), R.drawable.ic_report_n));
        mCommentAdapter.setOnClickItemListener(new CommentAdapter.IOnClickCommunityAdapterItemListener() {
            @Override
            public void onEmptyViewClickListener() {
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onClickReply(Comment comment) {
                // Focuses the input and shows the keyboard. resetEditText then switches the reply
                // target to this comment.
                mCommentEditor.mEdComment.requestFocus();
                UIUtil.showKeyboard(CommentActivity.this, mCommentEditor.mEdComment);
                resetEditText(comment);
            }

            @Override
            public void onClickMore(Comment comment, View itemView) {
                showPopupMenu(comment, itemView);
            }
        });
        mCommentEditor.setOnClickSendListener(new CommentEditor.IOnClickSendListener() {
            @Override
            public void onClickSend(String content) {
                // A new id per send means only the response to the latest send is handled. With
                // mParentId at -1 the comment is top-level.
                mCreateCommentId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().createComment(mCreateCommentId, mPostId, content, mParentId);
            }
        });

        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        mIsOpen = isOpen;
                        // When the keyboard closes with nothing typed, the reply target is dropped
                        // and the default hint restored, so the next send is a top-level comment.
                        // If text remains, the reply target is kept.
                        if (!isOpen && TextUtils.isEmpty(mCommentEditor.mEdComment.getText().toString())) {
                            resetEditText(null);
                        }
                        mCommentAdapter.notifyDataSetChanged();
                    }
                });

        // Only focuses the input here. Opening the keyboard is left to the focus change.
        if (autoOpenKeyboard) {
            mCommentEditor.mEdComment.requestFocus();
        }
        mDelegate.setOnScrollListener(new BaseCommunityDelegate.IOnScrollListener() {
            @Override
            public void onRecyclerViewScrolled(int dx, int dy) {

            }

            @Override
            public void onRecyclerViewScrollStateChanged(int newState) {
                // 1 is RecyclerView.SCROLL_STATE_DRAGGING. Checking mIsOpen avoids hiding a
                // keyboard that is already closed.
                if (newState == 1 && mIsOpen) {//拖拽隐藏软盘
                    UIUtil.hideKeyboard(CommentActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle so the delegate can start and stop its own work.
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    private void showPopupMenu(final Comment comment, View itemView) {
        PopupMenuWindow popupWindow = new PopupMenuWindow(this);
        // Your own comment offers only Delete (sublist 0..1), and anyone else's offers only Report
        // (sublist 1..2).
        if (CommunityUtils.isMySelf(comment.getUser().getUserId())) {
            popupWindow.setItems(mMenuItemLists.subList(0, 1));
        } else {
            popupWindow.setItems(mMenuItemLists.subList(1, 2));
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem item) {
                // The position is 0 in either one-item menu, so the action is chosen by the item's
                // drawable id instead.
                popupWindow.dismiss();
                switch (item.getResourceId()) {
                    case R.drawable.ic_delete_n:
                        delete(comment);
                        break;
                    case R.drawable.ic_report_n:
                        report(String.valueOf(comment.getId()));
                        break;
                }
            }
        });
        popupWindow.showAsDropDown(itemView);
    }

    /**
     * After confirmation it logs analytics, sends the delete and removes the comment from the
     * adapter at once. The success toast is shown without waiting for any server response.
     */
    private void delete(final Comment comment) {
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.comment_delete_title)
                .setButtonConfirm(R.string.delete)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        UmengCommunityAnalytics.Community_ClickDeleteComment(mEntry, mUserId);
                        AirCommunityController.getInstance().deleteComment(AirApplication.getInstance().getEventId(), comment.getId(), mPostId);
                        mCommentAdapter.removeComment(comment);
                        showToast(new AirToast().setInfoText(R.string.comment_deleted).setIconType(AirToast.IconType.Success));
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), "DELETE");
    }

    /**
     * The chosen position indexes the four reason strings, and the reason text itself is sent with
     * the type "post_comment". The id passed in is the comment's id, as a string.
     */
    private void report(final String postId) {
        final String reason_one = getResources().getString(R.string.report_reason1);
        final String reason_two = getResources().getString(R.string.report_reason2);
        final String reason_three = getResources().getString(R.string.report_reason3);
        final String reason_four = getResources().getString(R.string.report_reason4);
        final String[] resortContent = new String[]{reason_one, reason_two, reason_three, reason_four};
        AirCommunitySingleSelectDialog dialog = new AirCommunitySingleSelectDialog();
        dialog.setTitles(resortContent).setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
            @Override
            public void onClickItem(int position) {
                AirCommunityController.getInstance().report(AirApplication.getInstance().getEventId(), "post_comment", postId, resortContent[position]);
                showToast(new AirToast().setInfoText(R.string.report_success).setIconType(AirToast.IconType.Success));
            }
        }).show(getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * With null, it clears the text, sets the target back to -1 and restores the default hint.
     * With a comment, it changes only when the target differs: replying to comment 42 twice keeps
     * the typed text, while switching to 43 clears it and sets the hint to the reply label, a
     * space, the username and a colon.
     */
    private void resetEditText(Comment comment) {
        if (null == comment) {
            mCommentEditor.mEdComment.setText("");
            mParentId = -1;
            mCommentEditor.mEdComment.setHint(getString(R.string.comment_hint));
        } else {
            if (comment.getId() != mParentId) {
                mParentId = comment.getId();
                mCommentEditor.mEdComment.setText("");
                mCommentEditor.mEdComment.setHint(getString(R.string.reply) + " " + comment.getUser().getUsername() + ":");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // A null LoginUser after a login change means the user is signed out, so the page closes.
        // Otherwise the rows are redrawn.
        if (null == LoginUser.getInstance()) {
            finish();
        } else {
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentsBeanEvent(AirCommunityCommentsBeanEvent event) {
        // Both checks are separate ifs, so an event is matched against each pending id. The footer
        // is updated even on error, with the count of returned comments, or 0 when the bean is
        // null. The flag marks refresh (true) or load-more (false).
        if (event.getEventId() == mRefreshCommentId) {
            if (event.getErrorCode() == 0) {
                mCommentAdapter.refresh(event.getCommentBeans());
            }
            mDelegate.updateFooter(null != event.getCommentBeans() ? event.getCommentBeans().getComments().size() : 0, event, true);
        }
        // A matching load-more result is appended to the list instead of replacing it.
        if (event.getEventId() == mGetCommentId) {
            if (event.getErrorCode() == 0) {
                mCommentAdapter.addCommentsBean(event.getCommentBeans());
            }
            mDelegate.updateFooter(null != event.getCommentBeans() ? event.getCommentBeans().getComments().size() : 0, event, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentBeanEvent(AirCommunityCommentBeanEvent event) {
        //监听创建评论
        if (event.getEventId() == mCreateCommentId) {
            // On success, the new comment is added, the list jumps to the top, the editor is told
            // the send succeeded, and the keyboard is hidden. On failure, a toast shows the error
            // code and the editor is told the send failed.
            if (event.getErrorCode() == 0) {
                mCommentAdapter.addCommentBean(event.getCommentBean());
                mDelegate.scrollTo(0);
                mCommentEditor.submitSuccess();
                UIUtil.hideKeyboard(CommentActivity.this);
                UmengCommunityAnalytics.Community_CommentSuccess(mEntry, mUserId);
            } else {
                showToast(new AirToast().setInfoText(R.string.comment_fail).setErrorCode(event.getErrorCode()));
                mCommentEditor.submitFail();
            }
        }
    }

}
