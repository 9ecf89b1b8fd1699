/*
 * Shows the comment list for one post and lets the signed-in user post, reply to, delete or report
 * comments. launch checks login and passes the post id, user id, entry label and a keyboard flag
 * as extras. onCreate builds an AdapterData with empty, comment and footer sections and wires a
 * BaseCommunityDelegate whose refresh and load-more callbacks ask AirCommunityController for pages
 * of 20 under fresh event ids. Results arrive through EventBus handlers on the main thread, and
 * each handler acts only when the event id matches the one stored at request time. mParentId holds
 * the comment being replied to and is read when Send fires.
 */
package com.melsatra.insta360.community.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityCommentBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityCommentsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.CommentData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.view.CommentEditor;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends FrameworksActivity {
    /**
     * Fragment tag under which the report-reason dialog is shown.
     */
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";
    public static final Logger slogger = Logger.getLogger(CommentActivity.class);
    BGARefreshLayout mRefreshLayout;
    RecyclerView mCommentList;
    CommentEditor mCommentEditor;
    private BaseCommunityDelegate mDelegate;
    private String mPostId;
    private int mUserId;
    private AdapterData mAdapterData;
    private BaseCommunityAdapter mAdapter;
    /**
     * Event ids of the latest refresh, load-more and create requests; incoming events are matched
     * against them, so a response whose id was overwritten by a newer request is ignored.
     */
    private int mRefreshCommentId;
    private int mGetCommentId;
    private int mCreateCommentId;

    /**
     * Id of the comment being replied to; -1 means the next send is a top-level comment.
     */
    private int mParentId = -1;
    /**
     * Entry label forwarded to analytics; defaults to "UNKNOWN" when the extra is absent.
     */
    private String mEntry;
    /**
     * Order matters: index 0 is Delete and index 1 is Report, because showPopupMenu picks items
     * with subList by position.
     */
    private List<MenuItem> mMenuItemLists;
    /**
     * Tracks keyboard visibility so that dragging the list can hide an open keyboard.
     */
    private boolean mIsOpen;

    /**
     * Returns false without starting anything when checkLogin fails, and true once the activity
     * has been started.
     */
    public static boolean launch(Activity activity, String postId, int userId, String entry, boolean openKeyBoard) {
        if (CommunityUtils.checkLogin(activity)) {
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("post_id", postId);
            intent.putExtra("user_id", userId);
            intent.putExtra("entry", entry);
            intent.putExtra("auto_open_keyboard", openKeyBoard);
            activity.startActivity(intent);

            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        mRefreshLayout = this.findViewById(R.id.comment_refresh);
        mCommentList = this.findViewById(R.id.comment_recycler_view);
        mCommentEditor = this.findViewById(R.id.comment_editor);

        HeaderBar headerBar = this.findViewById(R.id.comment_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.comments));
        // Tapping the header bar scrolls the list back to the first item.
        this.findViewById(R.id.comment_headerBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });

        // Missing extras fall back to opening the keyboard (true) and a user id of -1.
        boolean openKeyBoard = this.getIntent().getExtras().getBoolean("auto_open_keyboard", true);
        this.mPostId = this.getIntent().getExtras().getString("post_id");
        this.mUserId = this.getIntent().getExtras().getInt("user_id", -1);
        this.mEntry = this.getIntent().getExtras().getString("entry", "UNKNOWN");

        mAdapterData = new AdapterData();
        // Sections are added under the keys "empty", "comment" and "footer", which the later
        // AdapterUtils calls use to address them; the empty view is sized 48dp shorter than the
        // default empty height.
        mAdapterData.addAtLast("empty", new EmptyData(true, AdapterUtils.getDefaultEmptyHeight() - SystemUtils.dp2px(48)));
        mAdapterData.addAtLast("comment", new CommentData(true));
        mAdapterData.addAtLast("footer", new FooterData(false, this.getResources().getColor(R.color.white)));

        mAdapter = new BaseCommunityAdapter(this, "CommentList");
        mAdapter.setData(mAdapterData);
        mDelegate = new BaseCommunityDelegate(this, mCommentList,
                mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnDataChangeListener() {
            @Override
            public void onRefreshData() {
                // A new event id per refresh means only the most recent refresh response is
                // handled; an older one no longer matches mRefreshCommentId.
                mRefreshCommentId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getComments(CommentActivity.this.mRefreshCommentId, mPostId,
                        1, 20);
            }

            @Override
            public void onLoadMoreData() {
                mGetCommentId = FrameworksApplication.getInstance().getEventId();
                // Requests the page after the last one stored; for example, after page 2 has
                // loaded, this asks for page 3 with 20 items.
                AirCommunityController.getInstance().getComments(CommentActivity.this.mGetCommentId,
                        CommentActivity.this.mPostId, mAdapterData.getCurrentPage() + 1, 20);
            }

            @Override
            public void onItemDeleted() {
                // After an item is deleted, the empty view and footer are recomputed as if the
                // load succeeded (error code 0).
                onDataChanged(0);
            }
        });

        // Starts a refresh as soon as the screen is built, so the first page is requested without
        // a pull gesture.
        mRefreshLayout.beginRefreshing();

        mMenuItemLists = new ArrayList<>();
        mMenuItemLists.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.delete), R.drawable.ic_delete_n));
        mMenuItemLists.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.report), R.drawable.ic_report_n));

        mAdapter.setOnClickCommentViewListener(new BaseCommunityAdapter.IOnClickCommentViewListener() {
            @Override
            public void onAvatarClick(Comment comment) {
                UserHomeActivity.launch(CommentActivity.this, comment.getUser().getUserId(),
                        comment.getUser().getUsername(), "COMMENT_PAGE");
            }

            @Override
            public void onReplyClick(Comment comment) {
                // Replying focuses the editor, shows the keyboard and then points mParentId at the
                // tapped comment.
                mCommentEditor.mEdComment.requestFocus();
                UIUtil.showKeyboard(CommentActivity.this, mCommentEditor.mEdComment);
                resetEditText(comment);
            }

            @Override
            public void onMoreClick(Comment comment, View view) {
                showPopupMenu(comment, view);
            }
        });
        mCommentEditor.setOnClickSendListener(new CommentEditor.IOnClickSendListener() {
            @Override
            public void onClickSend(String content) {
                // The current mParentId is sent as it stands, so the post is a reply only if a
                // reply target is still set.
                mCreateCommentId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().createComment(mCreateCommentId, mPostId, content, mParentId);
            }
        });
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // When the keyboard closes with an empty box, the reply target is dropped so the
                // next send is top-level; the list is rebound after every visibility change.
                mIsOpen = visible;
                if (!visible && TextUtils.isEmpty(mCommentEditor.mEdComment.getText().toString())) {
                    resetEditText(null);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Only focus is requested here; no explicit call to show the keyboard is made.
        if (openKeyBoard) {
            mCommentEditor.mEdComment.requestFocus();
        }

        mDelegate.setOnScrollListener(new BaseCommunityDelegate.IOnScrollListener() {
            @Override
            public void onRecyclerViewScrolled(int dx, int dy) {

            }

            @Override
            public void onRecyclerViewScrollStateChanged(int newState) {
                // Starting a drag while the keyboard is open hides it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mIsOpen) {
                    UIUtil.hideKeyboard(CommentActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // The delegate is paused before the superclass call, mirroring onResume, where it resumes
        // after.
        mDelegate.onPause();
        super.onPause();
    }

    /**
     * Builds a one-item menu: the author of the comment sees only Delete, and everyone else sees
     * only Report.
     */
    private void showPopupMenu(final Comment comment, View view) {
        final PopupMenuWindow popupWindow = new PopupMenuWindow(this);

        List<MenuItem> items = null;
        if (CommunityUtils.isMySelf(comment.getUser().getUserId())) {
            items = this.mMenuItemLists.subList(0, 1);
        } else {
            items = this.mMenuItemLists.subList(1, 2);
        }

        popupWindow.setItems(items);
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem item) {
                popupWindow.dismiss();
                // Items are told apart by icon resource id rather than position, since the single
                // shown item is always at position 0.
                if (item.getResourceId() == R.drawable.ic_delete_n) {
                    delete(comment);
                } else if (item.getResourceId() == R.drawable.ic_report_n) {
                    report(String.valueOf(comment.getId()));
                }
            }
        });

        popupWindow.showAsDropDown(view);
    }

    /**
     * Asks for confirmation. On confirm it sends the delete request, then removes the comment from
     * the list and shows a success toast at once, without waiting for the server's answer.
     */
    private void delete(final Comment comment) {
        AirConfirmDialog builder = new AirConfirmDialog();
        builder.setIcon(R.drawable.all_ic_problem).setTitle(R.string.comment_delete_title)
                .setButtonConfirm(R.string.delete)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        UmengCommunityAnalytics.Community_ClickDeleteComment(mEntry, mUserId);
                        // 点击"删除"按钮
                        AirCommunityController.getInstance().deleteComment(FrameworksApplication.getInstance()
                                .getEventId(), comment.getId(), mPostId);

                        AdapterUtils.removeCommentData(mAdapter, "comment", comment);

                        CommentActivity.this.showToast(new AirToast()
                                .setInfoText(R.string.comment_deleted)
                                .setIconType(AirToast.IconType.Success));
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })

                .show(getSupportFragmentManager(), "DELETE");
    }

    /**
     * Offers four localized reasons; the chosen position indexes titles, so the reason text itself
     * is sent along with the type "post_comment" and the comment id.
     */
    private void report(final String commentId) {
        final String report1 = FrameworksStringUtils.getInstance().getString(R.string.report_reason1);
        final String report2 = FrameworksStringUtils.getInstance().getString(R.string.report_reason2);
        final String report3 = FrameworksStringUtils.getInstance().getString(R.string.report_reason3);
        final String report4 = FrameworksStringUtils.getInstance().getString(R.string.report_reason4);
        final String[] titles = new String[]{report1, report2, report3, report4};
        AirCommunitySingleSelectDialog dialog = new AirCommunitySingleSelectDialog();
        dialog.setTitles(titles)
                .setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        AirCommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(),
                                "post_comment", commentId, titles[position]);

                        CommentActivity.this.showToast(new AirToast().setInfoText(R.string.report_success).setIconType(AirToast.IconType.Success));
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * A null comment clears the text and hint back to a top-level comment. A different comment
     * switches the target, clears the text and sets a "reply name:" hint. Tapping Reply on the
     * current target changes nothing, so a draft reply is kept.
     */
    private void resetEditText(Comment comment) {
        if (null == comment) {
            this.mCommentEditor.mEdComment.setText("");
            this.mParentId = -1;
            this.mCommentEditor.mEdComment.setHint(FrameworksStringUtils.getInstance().getString(R.string.comment_hint));
        } else if (comment.getId() != this.mParentId) {
            this.mParentId = comment.getId();
            this.mCommentEditor.mEdComment.setText("");

            this.mCommentEditor.mEdComment.setHint(FrameworksStringUtils.getInstance().getString(R.string.reply) + " " + comment.getUser().getUsername() + ":");
        }
    }

    /**
     * Closes the screen once no user is logged in; otherwise rebinds the list so login-dependent
     * views update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        if (null == LoginUser.getInstance()) {
            this.finish();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles both page requests. A refresh result replaces the comment section, while a load-more
     * result appends to it; both store the returned page number and set the footer from the
     * returned count, with the last flag telling the footer whether this was a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentsBeanEvent(AirCommunityCommentsBeanEvent event) {
        if (event.getEventId() == mRefreshCommentId) {
            if (event.getErrorCode() == 0) {

                AdapterUtils.setCommentData(mAdapter, "comment", event.getCommentBeans().getComments());

                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null
                        && event.getCommentBeans() != null ? event.getCommentBeans().getComments().size() : 0, event, true);

                mAdapterData.setCurrentPage(event.getCommentBeans().getPage());
            } else {
                // On failure an error toast is shown and the footer is still updated, so it
                // reflects the failed load.
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null
                        && event.getCommentBeans() != null ? event.getCommentBeans().getComments().size() : 0, event, true);
            }

            // Only results of the NETWORK type stop the refresh indicator; other result types
            // leave it running.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }

            // The error code is passed on so the empty view can show a failure state when there
            // are no comments.
            onDataChanged(event.getErrorCode());
        }

        if (event.getEventId() == mGetCommentId) {
            if (event.getErrorCode() == 0) {

                AdapterUtils.addCommentData(mAdapter, "comment", event.getCommentBeans().getComments());

                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null ? event.getCommentBeans().getComments().size() : 0, event, false);

                mAdapterData.setCurrentPage(event.getCommentBeans().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
                AdapterUtils.setFooterStatus(mAdapter, event.getCommentBeans() != null ? event.getCommentBeans().getComments().size() : 0, event, false);
            }

            // false marks this as the end of a load-more rather than a refresh.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }

            onDataChanged(event.getErrorCode());
        }
    }

    /**
     * The footer is visible only when the comment section has items; the empty view is shown when
     * it has none, with errorCode choosing its state.
     */
    private void onDataChanged(int errorCode) {
        boolean empty = AdapterUtils.isDataEmpty(mAdapter, "comment");
        AdapterUtils.setVisible(mAdapter, "footer", !empty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(empty, mAdapter, errorCode);
    }

    /**
     * On success the new comment is put at the top, the empty view and footer are updated, the
     * list scrolls to it, the editor is reset, the keyboard is hidden and the success is logged.
     * On failure a toast carries the error code and the editor is told the submit failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityCommentBeanEvent(AirCommunityCommentBeanEvent event) {
        if (event.getEventId() == mCreateCommentId) {
            if (event.getErrorCode() == 0) {

                AdapterUtils.addCommentDataAtFirst(mAdapter, "comment", event.getCommentBean().getComment());
                onDataChanged(0);
                mDelegate.scrollTo(0);

                this.mCommentEditor.submitSuccess();
                UIUtil.hideKeyboard(this);

                UmengCommunityAnalytics.Community_CommentSuccess(this.mEntry, this.mUserId);
            } else {
                this.showToast(new AirToast().setInfoText(R.string.comment_fail).setErrorCode(event.getErrorCode()));
                this.mCommentEditor.submitFail();
            }
        }
    }
}
