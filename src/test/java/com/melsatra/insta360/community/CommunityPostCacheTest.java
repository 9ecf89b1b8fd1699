/*
 * Each test opens the Realm named air.realm with the groups module, writes posts through DBHelper
 * and reads them back as Post. The first test covers replacing the hot list, updating a stored
 * post by id, and likes. The second covers a signed-in user, created by LoginUser.build and
 * removed in finally, whose own posts are read before any hot-list write.
 */
package com.melsatra.insta360.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.DBHelper;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.application.GroupsRealmLibraryModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The community cache: the hot list keeps each post once, by id, and a like updates the stored post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPostCacheTest {

    private static ApiPost post(String id, String title) {
        // Only id and title are set; the assertions read nothing else.
        ApiPost apiPost = new ApiPost();
        apiPost.id = id;
        apiPost.title = title;
        return apiPost;
    }

    @Test
    public void aHotPostIsCachedAndUpdatedByItsId() {
        // deleteRealmIfMigrationNeeded drops an existing file whose schema does not match instead
        // of failing to open it.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("air.realm")
                .modules(new GroupsRealmLibraryModule()).deleteRealmIfMigrationNeeded().build());
        DBHelper.dbAddHotPosts(realm, Arrays.asList(post("p1", "first"), post("p2", "second")), true);
        // After this second call the hot list holds only p1, with its new title, while p2 can
        // still be found by id.
        DBHelper.dbAddHotPosts(realm, Arrays.asList(post("p1", "first, edited")), true);

        RealmList<DBPost> hots = DBHelper.dbQueryHotPosts(realm);
        assertEquals(1, hots.size());
        assertEquals("first, edited", new Post(hots.get(0)).getTitle());
        assertEquals("second", new Post(DBHelper.dbQueryPost(realm, "p2")).getTitle());

        // A post that has not been liked yet, with a count of 0, ends up liked with a count of 1.
        DBHelper.dbAddLike(realm, "p1");
        Post liked = new Post(DBHelper.dbQueryPost(realm, "p1"));
        assertTrue(liked.isLiking());
        assertEquals(1, liked.getLikeCount());
    }

    /** A signed-in user whose account row is not stored yet: reading the own posts fails, later writes still land. */
    @Test
    public void aFailedReadOfTheOwnPostsLeavesLaterWritesWorking() {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("air.realm")
                .modules(new GroupsRealmLibraryModule()).deleteRealmIfMigrationNeeded().build());
        // Signs in a user before the read; finally removes it so later tests see nobody signed in.
        LoginUser.build("user@example.com", "token", 7, "tag", null);
        try {
            // The own-posts read yields an empty list, and the hot-list write after it still
            // lands.
            assertEquals(0, DBHelper.dbQuerySelfPosts(realm).size());

            DBHelper.dbAddHotPosts(realm, Arrays.asList(post("p3", "third")), true);
            RealmList<DBPost> hots = DBHelper.dbQueryHotPosts(realm);
            assertEquals(1, hots.size());
            assertEquals("third", new Post(hots.get(0)).getTitle());
        } finally {
            LoginUser.clean();
        }
    }
}
