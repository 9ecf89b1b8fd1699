/*
 * Tests the community tabs (new, hot and follow) against the local backend, driving real fragments
 * in a Robolectric activity. Static helpers sign a fresh account in, create posts through the API,
 * and pump the main looper until the replies from the community worker have arrived. The tests
 * cover paging 20 posts at a time, pull-to-refresh, the follow feed, the search row, a tab
 * surviving activity recreation, opening the player dialog from a photo post, and swiping to the
 * next post in the player before closing it while it animates.
 */
package com.melsatra.insta360.community.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.ui.community.data.FeedData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360.model.api.airresult.DoFollowResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.model.api.airresult.struct.ApiShareWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** The community feeds against the backend replacement, through the tabs and AirCommunityController. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedsTest {

    /**
     * Appended to every signup name and never reset, so each account gets a new email across all
     * tests in one process.
     */
    private static int sCount;

    @Before
    public void start() throws Exception {
        setUp();
    }

    /** The start (OneApplication) has joined the modules and begun the community's worker: wait until it runs. */
    static void setUp() throws Exception {
        // Clears any sign-in left over from an earlier test.
        LoginUser.clean();
        CountDownLatch ready = new CountDownLatch(1);
        // The posted no-op can only run once the controller's looper is processing messages, so
        // the await returns only after the worker is running.
        new Handler(AirCommunityController.getInstance().getLooper()).post(ready::countDown);
        ready.await();
    }

    /** A new account on the backend, signed in. */
    static SignupResultData signIn(String name) {
        // toBlocking().single() waits for the one reply, so the account exists before the next
        // line runs.
        SignupResultData user = AirRxNetworkHelper.pack(AirApi.signup(name + sCount++ + "@mail.example", "pw", "one_android"),
                SignupResultData.class).toBlocking().single();
        // Stores the new account's token as the signed-in user, so later API calls run as this
        // account.
        LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
        return user;
    }

    /** A public post of the signed-in user. */
    static String post(String title) {
        ApiSharePost share = new ApiSharePost();
        share.isPublic = true;
        share.title = title;
        // Returns the id of the created post.
        return AirRxNetworkHelper.pack(AirApi.createPost(share), CreatePostResultData.class).toBlocking().single().share.id;
    }

    /** Runs the main looper until done holds and still holds once the replies in flight are in. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds, about ten seconds or more, without failing; the assertions
        // after each call report a missed condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                // Once the condition holds, waiting 200 ms and idling again lets late replies from
                // other threads land. It returns only if the condition still holds, otherwise it
                // keeps polling.
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                if (done.getAsBoolean()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    private static List<Post> posts(BaseCommunityFragment tab) {
        // The adapter keeps its sections in a map; the posts are under the key "post".
        return ((PostData) tab.mAdapterData.get("post")).getPostList();
    }

    /** The title the tab's first post row shows. */
    private static String shownTitle(BaseCommunityFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.community_hot_post_list);
        list.scrollToPosition(0);
        // Robolectric lays out nothing by itself; without this measure and a fixed 1000×3000
        // layout the list would have no child rows to search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // findViewById returns the first match in tree order, which after scrolling to position 0
        // is the top post row.
        return ((TextView) list.findViewById(R.id.community_post_view_tv_title)).getText().toString();
    }

    private static BaseCommunityFragment show(BaseCommunityFragment tab) {
        // setup() takes the host activity through to resumed, and commitNow attaches the fragment
        // synchronously, so its view exists when this returns.
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void newHotAndFollowListPostsPullDownReloadsAndScrollingLoadsTheNextPage() throws Exception {
        int ann = signIn("ann").account.id;
        // 25 posts exceed one page of 20, so a second page exists.
        for (int i = 0; i < 25; i++) {
            post("shot " + i);
        }

        BaseCommunityFragment fresh = show(NewFragment.newInstance());
        waitFor(() -> posts(fresh).size() >= 20);
        assertEquals(20, posts(fresh).size());
        // Newest first: the last post created ("shot 24") heads the first page.
        assertEquals("shot 24", posts(fresh).get(0).getTitle());
        assertEquals("shot 24", shownTitle(fresh));

        RecyclerView list = fresh.getView().findViewById(R.id.community_hot_post_list);
        // Scrolling near the end and then past it triggers loading of the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 4);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 5000);
        waitFor(() -> posts(fresh).size() > 20);
        HashSet<String> ids = new HashSet<>();
        for (Post post : posts(fresh)) {
            ids.add(post.getId());
        }
        // Equal sizes mean the second page repeats no post from the first.
        assertEquals(posts(fresh).size(), ids.size());
        assertTrue(posts(fresh).size() > 20);

        // Created after the list loaded, so only a reload can bring it in.
        post("shot 25");
        BGARefreshLayout refresh = fresh.getView().findViewById(R.id.layout_refresh_home);
        refresh.beginRefreshing();
        // the header speaks the app's language, not its library's
        assertEquals("Refreshing…", ((TextView) refresh.findViewById(cn.bingoogolapple.refreshlayout.R.id.tv_normal_refresh_header_status)).getText().toString());
        // A pull-down refresh reloads from the start, so the newest post moves to the top.
        waitFor(() -> "shot 25".equals(posts(fresh).get(0).getTitle()));
        assertEquals("shot 25", posts(fresh).get(0).getTitle());

        BaseCommunityFragment hot = show(HotFragment.newInstance());
        waitFor(() -> posts(hot).size() >= 20);
        // The hot tab pages 20 at a time as well; its first shown row matches its first loaded
        // post.
        assertEquals(20, posts(hot).size());
        assertEquals(posts(hot).get(0).getTitle(), shownTitle(hot));

        // a follower's feed shows what the followed user posts
        signIn("bob");
        // Bob now follows ann, so ann's posts should reach his follow feed.
        AirRxNetworkHelper.pack(AirApi.doFollow(ann), DoFollowResultData.class).toBlocking().single();
        BaseCommunityFragment follow = show(FollowFragment.newInstance());
        FeedData feeds = (FeedData) follow.mAdapterData.get("feed");
        waitFor(() -> feeds.size() > 0);
        Feed latest = feeds.getValues().get(0);
        assertEquals(ann, latest.getSubjects().get(0).getUserId());
        // The newest feed entry is ann's latest post, "shot 25".
        assertEquals("shot 25", ((Post) latest.getTarget()).getTitle());

        // the search row above the hot posts opens the search screen
        RecyclerView hotList = hot.getView().findViewById(R.id.community_hot_post_list);
        hotList.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After scrolling to the top, child 0 is the search row above the posts.
        hotList.getChildAt(0).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(hot.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tab outlives a turn of the screen: its rows are then drawn on the new screen. */
    @Test
    public void afterTheScreenTurnsTheTabShowsItsPostsOnTheNewScreen() throws Exception {
        signIn("eve");
        post("turned");
        ActivityController<FrameworksActivity> host = Robolectric.buildActivity(FrameworksActivity.class).setup();
        // Tagged so the same fragment can be found in the new activity's manager after recreate.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, NewFragment.newInstance(), "new").commitNow();
        BaseCommunityFragment before = (BaseCommunityFragment) host.get().getSupportFragmentManager().findFragmentByTag("new");
        waitFor(() -> posts(before).size() == 1);
        // recreate destroys and rebuilds the activity as a screen rotation would.
        host.recreate();
        BaseCommunityFragment after = (BaseCommunityFragment) host.get().getSupportFragmentManager().findFragmentByTag("new");
        assertEquals("turned", shownTitle(after));
        // The title view's context must be the new activity, so the rows were rebuilt on the new
        // screen rather than left on the destroyed one.
        assertEquals(host.get(), after.getView().findViewById(R.id.community_post_view_tv_title).getContext());
    }

    @Test
    public void tappingAPhotoPostsMediaInTheFeedOpensThePlayerDialog() throws Exception {
        signIn("cat");
        ApiSharePost share = new ApiSharePost();
        share.isPublic = true;
        share.title = "pier";
        ApiShareWork photo = new ApiShareWork();
        photo.type = ApiShareWork.TYPE_PANORAMA_PHOTO;
        photo.identifier = "w1";
        // Gives the backend 16 bytes under works/w1/origin_image for the work w1 referenced below.
        LocalBackend.holdFile("works/w1/origin_image", new byte[16]);
        share.items = java.util.Collections.singletonList(photo);
        AirRxNetworkHelper.pack(AirApi.createPost(share), CreatePostResultData.class).toBlocking().single();

        BaseCommunityFragment fresh = show(NewFragment.newInstance());
        waitFor(() -> posts(fresh).size() == 1);
        RecyclerView list = fresh.getView().findViewById(R.id.community_hot_post_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The posted dialog transaction only runs once the looper is idled on the next line.
        list.findViewById(R.id.community_post_view_media).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fresh.getActivity().getSupportFragmentManager().findFragmentByTag("community_player") instanceof AirCommunityPlayerDialog);
    }

    @Test
    public void swipingUpOverThePlayerShowsTheNextPostAndClosingItWhileItSlidesIsSafe() throws Exception {
        signIn("dan");
        for (String id : new String[]{"w2", "w3"}) {
            ApiSharePost share = new ApiSharePost();
            share.isPublic = true;
            share.title = id;
            ApiShareWork photo = new ApiShareWork();
            photo.type = ApiShareWork.TYPE_PANORAMA_PHOTO;
            photo.identifier = id;
            LocalBackend.holdFile("works/" + id + "/origin_image", new byte[16]);
            share.items = Collections.singletonList(photo);
            AirRxNetworkHelper.pack(AirApi.createPost(share), CreatePostResultData.class).toBlocking().single();
        }
        BaseCommunityFragment fresh = show(NewFragment.newInstance());
        // The newest post, "w3", must be first and both posts loaded before the rows are used.
        waitFor(() -> posts(fresh).size() >= 2 && "w3".equals(posts(fresh).get(0).getTitle()));
        // the photos were fetched before
        for (Post post : posts(fresh).subList(0, 2)) {
            // Writes 16 bytes at the download path computed from each post's origin URL, creating
            // parent folders first.
            File photo = new File(AirFileManager.getInstance().getCommunityResourceDownloadPath(post.getOriginUrl()));
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[16]);
        }
        RecyclerView list = fresh.getView().findViewById(R.id.community_hot_post_list);
        list.scrollToPosition(0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the row showing "w3" is clicked, so the player opens on that post.
            if (list.getChildAt(i) instanceof PostView && "w3".equals(((PostView) list.getChildAt(i)).getPost().getTitle())) {
                list.getChildAt(i).findViewById(R.id.community_post_view_media).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AirCommunityPlayerDialog dialog = (AirCommunityPlayerDialog) fresh.getActivity().getSupportFragmentManager().findFragmentByTag("community_player");
        // The player's current index is private, so it is read by reflection.
        int first = ReflectionHelpers.getField(dialog, "mPosition");

        // an upward swipe over the photo in the player
        View player = ReflectionHelpers.getField(dialog, "mCommunityPlayerView");
        View window = dialog.getDialog().getWindow().getDecorView();
        int[] at = new int[2];
        player.getLocationInWindow(at);
        float x = at[0] + player.getWidth() / 2f;
        // The touch points are in window coordinates because the events are sent to the dialog's
        // decor view. The swipe starts at the horizontal centre, three quarters of the way down
        // the player.
        float y = at[1] + player.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, a move 100 px up, then up 200 px above the start, all within 40 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 200, 0));
        // The index grows by one, so the upward swipe moved to the next post.
        assertEquals(first + 1, (int) ReflectionHelpers.getField(dialog, "mPosition"));

        // closed while the player slides away
        dialog.dismiss();
        // Advancing the clock 500 ms lets the slide animation and the dismissal finish; the test
        // passes only if nothing fails and the dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(fresh.getActivity().getSupportFragmentManager().findFragmentByTag("community_player"));
    }
}
