/*
 * Gathers static helpers that community screens call directly, and only the post-list map keeps
 * state. Login checks read LoginUser.getInstance(), which is null when signed out. The same test
 * decides whether appendParamsForTagUrl adds a user id. The count formatters all build on
 * getCommunityCountFormat, and the cache helpers pass straight through to the single
 * CommunityDiskLruCache instance.
 */
package com.melsatra.insta360.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360.util.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers the community screens share: login checks, avatars, count formats, error toasts, the
 * post lists handed between screens, and the community cache.
 */
public class CommunityUtils {

    private static final String DIALOG_TAG_WIFI_CONFIRM = "DIALOG_TAG_WIFI_CONFIRM";

    /**
     * The posts of a list and its page, handed from a grid screen to the screen it opens.
     */
    public static class PostCache {
        public List<Post> mPostList;
        public int mPage;

        public PostCache(List<Post> postList, int page) {
            mPostList = postList;
            mPage = page;
        }

        /**
         * A null or empty list gives null instead of throwing, so callers must handle a missing
         * id.
         */
        public String getLastId() {
            return mPostList == null || mPostList.isEmpty() ? null : mPostList.get(mPostList.size() - 1).getId();
        }
    }

    /**
     * Static, so entries outlive the screens that made them and stay until removed or overwritten
     * under the same listId. The list is stored by reference, so changes either screen makes to it
     * show in both.
     */
    private static final Map<Integer, PostCache> sPostCaches = new HashMap<>();

    /**
     * A second call with the same listId replaces the earlier entry.
     */
    public static void setPostCache(int listId, PostCache postCache) {
        sPostCaches.put(listId, postCache);
    }

    /**
     * Null when nothing was set for listId or it has been removed.
     */
    public static PostCache getPostCache(int listId) {
        return sPostCaches.get(listId);
    }

    public static void removePostCache(int listId) {
        sPostCaches.remove(listId);
    }

    /**
     * Signed out, opens the sign-in screen and answers false.
     */
    public static boolean checkLogin(Activity activity) {
        if (LoginUser.getInstance() != null) {
            return true;
        }
        // Starting the sign-in screen does not end the current activity; the false result is what
        // tells the caller to stop.
        activity.startActivity(new Intent(activity, AccountSigninIndexActivity.class));
        return false;
    }

    public static boolean isMySelf(int userId) {
        // A null instance (signed out) makes every id compare false.
        return LoginUser.getInstance() != null && LoginUser.getInstance().getUid() == userId;
    }

    /**
     * size is the avatar's size in dp (24, 32 or 64), which picks the default picture.
     */
    public static void setAvatar(Context context, String url, ImageView imageView, int size) {
        // Worked: size 20 picks the 24 picture, 32 picks the 32 one, and 48 picks the 64 one.
        int defaultAvatar = size <= 24 ? R.drawable.ic_avatar_default_24
                : size <= 32 ? R.drawable.ic_avatar_default_32 : R.drawable.ic_avatar_default_64;
        // An empty or null url shows the default picture as it is, with no circle crop. A url is
        // cropped to a circle, with the default shown while loading and on failure.
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).load(defaultAvatar).into(imageView);
        } else {
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(defaultAvatar).error(defaultAvatar).circleCrop())
                    .into(imageView);
        }
    }

    /**
     * 1234 → 1.2k, 1234567 → 1.2m.
     */
    public static String getCommunityCountFormat(long count) {
        if (count < 1000) {
            // Negative counts print as "0"; below 1000 the number is shown whole.
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 1000000) {
            // Worked: 1234 / 1000f = 1.234, printed with one decimal as "1.2k". Locale.US keeps
            // the dot as decimal separator whatever the device language.
            return String.format(Locale.US, "%.1fk", count / 1000f);
        }
        // Worked: 1234567 / 1000000f = 1.234567, giving "1.2m".
        return String.format(Locale.US, "%.1fm", count / 1000000f);
    }

    /**
     * No likes shows no number beside the button.
     */
    public static String getCommunityLikesCountFormat(long count) {
        return count <= 0 ? "" : getCommunityCountFormat(count);
    }

    public static String getCommunityCommentsCountFormat(long count) {
        // Same rule as the likes count: zero or negative gives an empty string.
        return count <= 0 ? "" : getCommunityCountFormat(count);
    }

    /**
     * A badge holds at most two digits.
     */
    public static String getCommunityMessageCountFormat(int count) {
        // Worked: 7 gives "7", 99 gives "99", 100 gives "99+".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public static void showErrorToast(FrameworksActivity activity, AirCommunityEvent event) {
        // A null activity shows nothing. With an activity, event must not be null, since its error
        // code goes into the toast.
        if (activity != null) {
            activity.showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode())
                    .setType(AirToast.Type.Error));
        }
    }

    /**
     * Off Wi-Fi, asks before loading a large resource; on Wi-Fi, goes on at once.
     */
    public static void showWifiConfirmDialog(FragmentManager fragmentManager, AirConfirmDialog.AirConfirmDialogButtonClickListener listener) {
        // On Wi-Fi the listener's confirm callback runs right here on the caller's thread, before
        // this method returns, and no dialog is made.
        if (SystemUtils.isWifiNetWorkAvailable()) {
            listener.onConfirmClicked();
            return;
        }
        // The listener is handed to the dialog, so off Wi-Fi the confirm comes only from the
        // user's button press.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.community_play_without_wifi)
                .setAirConfirmDialogButtonClickListener(listener)
                .show(fragmentManager, DIALOG_TAG_WIFI_CONFIRM);
    }

    public static long getCacheSize() {
        // Both cache helpers act on the same CommunityDiskLruCache instance, so clearCache changes
        // what this reports.
        return CommunityDiskLruCache.getInstance().size();
    }

    public static void clearCache() {
        CommunityDiskLruCache.getInstance().clear();
    }

    public static int[] getScreenSize() {
        return FrameworksSystemUtils.getScreenSize();
    }

    /**
     * The picture of the device a post was made with; none is shipped, the post's share source icon
     * from the server stands for it.
     */
    public static int getDeviceMipmap(String shareSource) {
        return 0;
    }

    public static String getPathFormUri(Context context, Uri uri) {
        // A file uri already holds the path; any other uri is looked up through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // A null cursor from the resolver gives null.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and the finally closes the cursor on every path,
            // including a throwing getString.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A campaign page learns the app's language and the signed-in user.
     */
    public static String appendParamsForTagUrl(String url) {
        // Uri.Builder encodes the values and adds them after any query the url already has; lang
        // is always added.
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("lang", SystemUtils.getSystemLanguage());
        // Signed out, no user_id parameter is added at all.
        if (LoginUser.getInstance() != null) {
            builder.appendQueryParameter("user_id", String.valueOf(LoginUser.getInstance().getUid()));
        }
        return builder.build().toString();
    }
}
