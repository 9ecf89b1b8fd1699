/*
 * Tests the tag page's popular and recent post lists and the search screen's tag and user tabs
 * against the local backend. Results arrive asynchronously, so each check is polled with
 * CommunityFeedsTest.waitFor. The check looks either at the tag adapter's PostImageData sections
 * or at text found by walking the visible view tree with shows.
 */
package com.melsatra.insta360.community.ui.community;

import static com.melsatra.insta360.community.ui.community.CommunityFeedsTest.post;
import static com.melsatra.insta360.community.ui.community.CommunityFeedsTest.signIn;
import static com.melsatra.insta360.community.ui.community.CommunityFeedsTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.community.data.PostImageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tag page with its popular and recent posts, and the search of tags and users. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTagSearchTest {

    @Before
    public void start() throws Exception {
        CommunityFeedsTest.setUp();
    }

    /**
     * Depth-first search of the view tree. A view that is not shown yields false for itself and
     * all its children, so text in a hidden empty-state or error view never counts. contains
     * matches partial text.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The key selects the adapter section, "popular" or "recent"; true when that section's list
     * holds the post with the given id.
     */
    private static boolean lists(BaseCommunityAdapter adapter, String key, String postId) {
        for (com.melsatra.insta360.community.model.struct.Post post : ((PostImageData) adapter.getData().get(key)).getPostList()) {
            if (post.getId().equals(postId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTagPageListsPopularAndRecentPostsAndSearchFindsTagsAndUsers() throws Exception {
        // The username is the signup address, and the part before the at sign is what the user
        // search is given.
        String name = signIn("dune").account.username.split("@")[0];
        // The hashtag in the title is what puts the post under the tag.
        String postId = post("evening walk #desertdunes");
        // A second account then does the browsing and searching.
        signIn("seeker");

        TagActivity tag = Robolectric.buildActivity(TagActivity.class,
                new Intent().putExtra("community_tag", "desertdunes")).setup().get();
        BaseCommunityAdapter adapter = (BaseCommunityAdapter) ((RecyclerView) tag.findViewById(R.id.tag_post_list)).getAdapter();
        waitFor(() -> lists(adapter, "popular", postId) && lists(adapter, "recent", postId));
        assertTrue(lists(adapter, "popular", postId));
        assertTrue(lists(adapter, "recent", postId));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        // Only a prefix of the tag is typed; the tag list must still show the full tag.
        edit.setText("desertdu");
        View tags = search.findViewById(R.id.community_search_tags_recycler_view);
        waitFor(() -> shows(tags, "desertdunes"));
        assertTrue(shows(tags, "desertdunes"));

        ((TabLayout) search.findViewById(R.id.community_search_tabs)).getTabAt(1).select();
        edit.setText(name);
        View users = search.findViewById(R.id.community_search_users_recycler_view);
        waitFor(() -> shows(users, name));
        assertTrue(shows(users, name));
    }

    @Test
    public void anEmptySearchShowsOnlyTheEmptyTextAndAFailedLoadOnlyTheErrorText() throws Exception {
        signIn("alone");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TabLayout) search.findViewById(R.id.community_search_tabs)).getTabAt(1).select();
        ((EditText) search.findViewById(R.id.search_edit)).setText("nobody by that name");
        View users = search.findViewById(R.id.community_search_users_recycler_view);
        // With no match, the empty text must be visible and the error text must not.
        waitFor(() -> shows(users, "No messages yet"));
        assertTrue(shows(users, "No messages yet"));
        assertFalse(shows(users, "Loading failed"));

        // a tag no post carries: its page fails to load
        TagActivity tag = Robolectric.buildActivity(TagActivity.class,
                new Intent().putExtra("community_tag", "nosuchtag")).setup().get();
        View list = tag.findViewById(R.id.tag_post_list);
        waitFor(() -> shows(list, "Loading failed"));
        // The full retry prompt is checked, and the empty text must not show alongside it.
        assertTrue(shows(list, "Loading failed, tap to retry"));
        assertFalse(shows(list, "No messages yet"));
    }
}
