/*
 * Covers one post's screens against the local backend: commenting in CommentActivity, liking in
 * SinglePostListActivity, and reporting and sharing from the post's menu. Each test posts as one
 * fresh account and then acts as a second, so every action is on someone else's post. The tests
 * reuse CommunityFeedsTest's setUp, signIn, post and waitFor. They check what the screens hold and
 * also query the backend for the post directly.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.community.ui.community.CommunityFeedsTest.post;
import static com.melsatra.insta360.community.ui.community.CommunityFeedsTest.signIn;
import static com.melsatra.insta360.community.ui.community.CommunityFeedsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.community.data.CommentData;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.GetPostInfoResultData;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.ui.ShareEntryActivity;
import com.melsatra.insta360.util.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A post with its comments: comment on it (an empty comment is refused), then like and unlike it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostTest {

    @Before
    public void start() throws Exception {
        CommunityFeedsTest.setUp();
    }

    /**
     * A fresh blocking query on every call, so waitFor lambdas see the backend's current state
     * rather than a cached post.
     */
    private static GetPostInfoResultData backend(String postId) {
        return AirRxNetworkHelper.pack(AirApi.getPostInfo(postId), GetPostInfoResultData.class).toBlocking().single();
    }

    @Test
    public void commentOnAPostThenLikeAndUnlikeIt() throws Exception {
        // One account creates the post, then a second signs in to comment on it and like it.
        signIn("ann");
        String postId = post("sunset");
        signIn("bob");

        // The screen takes the post to comment on from the "post_id" extra of its intent.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent()
                .putExtra("post_id", postId).putExtra("entry", "test")).setup().get();
        EditText editor = comments.findViewById(R.id.comment_text);
        // A whitespace-only comment is submitted first; finding exactly one comment afterwards
        // shows it was refused.
        editor.setText("   ");
        comments.findViewById(R.id.comment_submit).performClick();
        editor.setText("nice shot");
        comments.findViewById(R.id.comment_submit).performClick();
        RecyclerView commentList = comments.findViewById(R.id.comment_recycler_view);
        CommentData shown = (CommentData) ((BaseCommunityAdapter) commentList.getAdapter()).getData().get("comment");
        // Sending is asynchronous, so the test waits for the comment data to hold the one comment.
        waitFor(() -> shown.size() == 1);
        List<Comment> sent = shown.getValues();
        assertEquals(1, sent.size());
        assertEquals("nice shot", sent.get(0).getContent());
        // A count of one on the backend confirms the blank submission never reached it.
        assertEquals(1, backend(postId).apiPost.comment_count);

        SinglePostListActivity single = Robolectric.buildActivity(SinglePostListActivity.class, new Intent()
                .putExtra("post_id", postId)).setup().get();
        RecyclerView list = single.findViewById(R.id.community_post_list);
        BaseCommunityAdapter adapter = (BaseCommunityAdapter) list.getAdapter();
        // getPost(0) stays null until the screen has loaded the post.
        waitFor(() -> adapter.getPost(0) != null);
        assertEquals("sunset", adapter.getPost(0).getTitle());
        // The title appears both in the header bar and in the bound row.
        assertEquals("sunset", ((TextView) single.findViewById(R.id.headerBar_title)).getText().toString());
        assertEquals("sunset", ((TextView) list.getChildAt(0).findViewById(R.id.community_post_view_tv_title)).getText().toString());
        // The comment made on the other screen comes back with the loaded post.
        assertEquals("nice shot", adapter.getPost(0).getComments().get(0).getContent());

        // The first tap likes: the local post flips to liking, and the backend follows once the
        // request completes.
        list.getChildAt(0).findViewById(R.id.community_post_view_btn_like).performClick();
        waitFor(() -> adapter.getPost(0).isLiking());
        assertTrue(adapter.getPost(0).isLiking());
        // Waits on the backend separately, because the request runs after the local flag has
        // already changed.
        waitFor(() -> backend(postId).apiPost.like);
        assertTrue(backend(postId).apiPost.like);

        // A second tap reverses both the local flag and the backend's like.
        list.getChildAt(0).findViewById(R.id.community_post_view_btn_like).performClick();
        waitFor(() -> !adapter.getPost(0).isLiking());
        assertFalse(adapter.getPost(0).isLiking());
        waitFor(() -> !backend(postId).apiPost.like);
        assertFalse(backend(postId).apiPost.like);
    }

    @Test
    public void theReportReasonsStayOpenWhenTheScreenIsMadeAgain() throws Exception {
        signIn("cy");
        String postId = post("dawn");
        signIn("dee");
        ActivityController<SinglePostListActivity> screen = Robolectric.buildActivity(SinglePostListActivity.class, new Intent()
                .putExtra("post_id", postId)).setup();
        RecyclerView list = screen.get().findViewById(R.id.community_post_list);
        BaseCommunityAdapter adapter = (BaseCommunityAdapter) list.getAdapter();
        waitFor(() -> adapter.getPost(0) != null);
        // Opens the row's "more" popup menu.
        list.getChildAt(0).findViewById(R.id.community_post_view_iv_more).performClick();
        // the menu's second row: report
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        // The idle lets the report dialog be added under its tag.
        shadowOf(Looper.getMainLooper()).idle();

        // e.g. the phone is turned
        screen.recreate();
        AirCommunitySingleSelectDialog reasons = (AirCommunitySingleSelectDialog) screen.get().getSupportFragmentManager()
                .findFragmentByTag("community_report");
        // four reasons and the lines between them
        assertEquals(7, ((ViewGroup) reasons.getView()).getChildCount());
    }

    @Test
    public void aPostIsSharedWithItsThumbnailThatIsAlreadyOnDisk() throws Exception {
        signIn("eve");
        String postId = post("noon");
        signIn("fay");
        // The thumbnail is written ahead of time, in the share thumbnail directory and named after
        // the post id.
        File thumbnail = new File(SystemUtils.getShareThumbnailPath() + postId + ".jpg");
        Files.write(thumbnail.toPath(), new byte[]{1});
        SinglePostListActivity single = Robolectric.buildActivity(SinglePostListActivity.class, new Intent()
                .putExtra("post_id", postId)).setup().get();
        RecyclerView list = single.findViewById(R.id.community_post_list);
        waitFor(() -> ((BaseCommunityAdapter) list.getAdapter()).getPost(0) != null);
        list.getChildAt(0).findViewById(R.id.community_post_view_iv_more).performClick();
        // the menu's first row: share
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        // After the share row is tapped, the latest popup is the share-target list.
        RecyclerView targets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_share_recycler_view);
        // Targets load asynchronously, and laying out the list afterwards gives each position a
        // view holder to click.
        waitFor(() -> targets.getAdapter().getItemCount() > 0);
        targets.measure(0, 0);
        targets.layout(0, 0, 1000, 1000);
        List<?> shown = ((BGARecyclerViewAdapter<?>) targets.getAdapter()).getData();
        // Finds the copy-link target by its id rather than by position, so the order of targets
        // does not matter.
        for (int i = 0; i < shown.size(); i++) {
            if ("copy_link".equals(((ShareTarget) shown.get(i)).getId())) {
                targets.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // Builds the share entry screen from the intent the post screen started, as the system
        // would.
        ShareEntryActivity entry = Robolectric.buildActivity(ShareEntryActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        // The success page must receive the path of the file written earlier, showing the share
        // used the thumbnail already on disk.
        assertEquals(thumbnail.getPath(), shadowOf(entry).getNextStartedActivity().getStringExtra("share_link_success_page_thumbnail_path"));
    }
}
