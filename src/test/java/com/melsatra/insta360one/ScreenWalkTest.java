/*
 * Walks the app as a user from a signed-out launch, with one public post on the server, through
 * the rotate dialog, the hot posts, the Follow tab, the gallery's category popup and the settings'
 * sign-in, each step a touch at a control's centre. Before every touch, usable checks that the
 * view is shown, sized, wholly on screen, draws something and is what a touch at its centre
 * reaches; controls runs the same check over each clickable view of a screen outside its scrolling
 * parts. Started screens come from Robolectric's queue of started intents, which next() takes
 * from, so each assert sees the intent of the touch just before it.
 */
package com.melsatra.insta360one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.ui.account.AccountSigninActivity;
import com.melsatra.insta360.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360one.main.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The ways in from the start, touched as a user touches them on a phone of 360 x 740 dp and drawn
 * with Robolectric's native graphics: the tabs, the sign-in, a list and a dialog. Each screen's
 * controls have a size, lie on the screen and take the touch at their centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void theTabsTheSignInAListAndADialogAreReachedByTouch() throws Exception {
        // The account and its post are made through the live API before launch, so the hot posts
        // have a known row and the sign-in later has a real account and password.
        SignupResultData user = AirRxNetworkHelper.pack(AirApi.signup("walker@mail.example", "abcd1234", "one_android"),
                SignupResultData.class).toBlocking().single();
        LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
        ApiSharePost share = new ApiSharePost();
        share.isPublic = true;
        share.title = "First shot";
        // The post is created while the new account is built in; clean then drops it, so the app
        // starts signed out, which the Follow tab's sign-in button and the settings' sign-in rely
        // on.
        AirRxNetworkHelper.pack(AirApi.createPost(share), CreatePostResultData.class).toBlocking().single();
        LoginUser.clean();
        Activity main = Start.launcher();
        // the start asks to turn on auto-rotate
        Dialog rotate = ShadowDialog.getLatestDialog();
        // The dialog's own window is checked, since it lies over main and its controls are not in
        // main's tree.
        controls(rotate.getWindow().getDecorView());
        touch(rotate.findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_cancel));
        assertTrue(!rotate.isShowing());
        controls(main.getWindow().getDecorView());

        // a row of the hot posts: its author's name opens the author's page
        Start.waitFor(() -> shown(main, "First shot"));
        // Rows share the username id and a pager keeps pages beside the screen, so the first one
        // actually on screen is taken.
        touch(onScreen(main.getWindow().getDecorView(), R.id.community_post_view_tv_username));
        // The intent is only read and the activity never started, so main stays the screen for the
        // next touches.
        assertEquals(UserHomeActivity.class.getName(), next().getComponent().getClassName());

        // the community's Follow tab asks to sign in
        touch(text(main.findViewById(R.id.community_tabs), "Follow"));
        touch(onScreen(main.getWindow().getDecorView(), R.id.follow_fragment_login_btn));
        assertEquals(AccountSigninIndexActivity.class.getName(), next().getComponent().getClassName());

        touch(main.findViewById(R.id.main_tab_gallery));
        controls(main.getWindow().getDecorView());
        touch(main.findViewById(R.id.gallery_category));
        PopupWindow categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(categories.isShowing());
        // The popup's tree is separate from main's window, so its root is checked on its own; it
        // is dismissed so it covers nothing later.
        controls(categories.getContentView().getRootView());
        categories.dismiss();

        touch(main.findViewById(R.id.main_tab_setting));
        controls(main.getWindow().getDecorView());

        // sign in: the account, then its password
        touch(main.findViewById(R.id.ll_user));
        // Here the started screen is needed as a live activity to type into, unlike next(), which
        // only reads the intent.
        Activity index = Start.next();
        controls(index.getWindow().getDecorView());
        type(index.findViewById(R.id.account_signin_index_et_account), user.account.username);
        touch(index.findViewById(R.id.account_signin_index_btn_next_step));
        // The next screen starts only after the account is checked, so the queue is polled with
        // peek, which leaves the intent for getNextStartedActivity to take.
        Start.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Activity signin = Start.open(shadowOf(index).getNextStartedActivity());
        assertTrue(signin instanceof AccountSigninActivity);
        controls(signin.getWindow().getDecorView());
        type(signin.findViewById(R.id.account_signin_et_pwd), "abcd1234");
        touch(signin.findViewById(R.id.account_signin_btn_signin));
        // A successful sign-in finishes the screen, so its finishing marks the moment LoginUser
        // holds the account.
        Start.waitFor(signin::isFinishing);
        assertEquals(user.account.username, LoginUser.getInstance().getAccount());

        touch(main.findViewById(R.id.main_floating_capture));
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(View field, String text) {
        // The account field is either a plain EditText or a wrapper whose EditText has a fixed
        // inner id.
        EditText edit = field instanceof EditText ? (EditText) field : field.findViewById(R.id.account_edittext_edittext);
        // Touching first checks the field is usable and focuses it; setText then stands in for the
        // keys.
        touch(edit);
        edit.setText(text);
    }

    /** Touches the view at its centre, as a finger does, once it is found usable there. */
    private static void touch(View view) {
        Rect shown = usable(view);
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Both events go to the root, so the window's own hit-testing decides who gets them and a
        // covering view would take the touch. They share a down time, and the up comes 100 ms
        // after it.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        // the display draws the window frame by frame while what the touch started moves (a page scrolls)
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            root.draw(new Canvas(frame));
            Start.idle(Duration.ofMillis(20));
        }
    }

    /** Each control of the screen outside its lists and pages is usable. */
    private static void controls(View view) {
        // Lists, scroll views and pagers hold children that lie partly or wholly off screen by
        // design, so their subtrees are skipped along with hidden ones.
        if (!view.isShown() || view instanceof AbsListView || view instanceof ScrollView || view instanceof ViewPager
                || view instanceof android.support.v7.widget.RecyclerView) {
            return;
        }
        // Only clickable views with an id are checked; clickable views without an id pass
        // unchecked.
        if (view.isClickable() && view.getId() != View.NO_ID) {
            usable(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Fails on a view that is hidden, 0 px, off the screen, without a look of its own, or covered at its centre. */
    private static Rect usable(View view) {
        // Views without an id are named by their toString so a failure still says which one it
        // was.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        Rect shown = new Rect();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // A view clipped by its parent or the window edge has a smaller visible rect than its
        // size, so a control only partly on screen fails here too.
        assertTrue(name + " is off the screen", view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        assertTrue(name + " shows no word or image", view instanceof ViewGroup || view instanceof CompoundButton
                || view.getBackground() != null || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        // The walk up from the hit view stops at the view or at the root. If a clickable child of
        // the view is hit, the walk reaches the view and passes; if a sibling drawn over it is
        // hit, it never does; if nothing clickable is at the centre, hit is null and the check
        // fails.
        View hit = hit(view.getRootView(), shown.centerX(), shown.centerY());
        View under = hit;
        while (under != null && under != view && under.getParent() instanceof View) {
            under = (View) under.getParent();
        }
        assertTrue(name + " is covered by " + hit, under == view);
        return shown;
    }

    /** The view that a touch at the point goes to: the topmost clickable one under it. */
    private static View hit(View view, int x, int y) {
        Rect bounds = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, since later children draw on top; a
            // non-clickable child returns null, so the search goes on to those beneath it.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** The view of the id that lies on the screen, not on a page beside it. */
    private static View onScreen(View view, int id) {
        // A fully clipped view, such as one on a page beside the shown one, has no visible rect,
        // so its whole subtree is pruned.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shown(Activity activity, String text) {
        try {
            return text(activity.getWindow().getDecorView(), text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The shown view under root that reads the text, or the row or button that holds it. */
    private static View text(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The search ignores case and also matches a part of a longer text, and the first match
        // that is shown wins.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                View v = view;
                // The climb stops at the nearest clickable ancestor, or at the root if none is
                // clickable.
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError("no \"" + text + "\" on the screen");
    }
}
