/*
 * Robolectric tests that start the web page screen with an intent carrying a title, URL and page
 * type. They check which URL the WebView loaded, whether the bottom bar shows, that the bar's left
 * control asks the view to go back, and that a missing URL finishes the screen.
 */
package com.melsatra.insta360.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melsatra.insta360.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page: it loads the page it is given and its bottom bar walks the page history. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so the page has loaded by the
     * time the helper returns.
     */
    private WebviewActivity open(String url, WebviewActivity.PageType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        intent.putExtra("webview_page_title", "Help");
        intent.putExtra("webview_page_url", url);
        intent.putExtra("webview_page_page_type", type);
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheGivenPageAndItsBarGoesBack() {
        String page = "https://help.example.org/bullet_time.html";
        // A null page type is expected to leave the bottom bar visible.
        WebviewActivity web = open(page, null);
        WebView view = web.findViewById(R.id.webview_page_webView);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_page_rl_help_bottom).getVisibility());
        // Two history entries give the shadow view a previous page before the left control is
        // clicked.
        shadowOf(view).pushEntryToHistory(page);
        shadowOf(view).pushEntryToHistory(page + "#faq");
        web.findViewById(R.id.help_left).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        WebviewActivity bare = open("www.example.org/page", WebviewActivity.PageType.NONE_HELP_BOTTOM);
        assertEquals("http://www.example.org/page", shadowOf((WebView) bare.findViewById(R.id.webview_page_webView)).getLastLoadedUrl());
        assertEquals(View.GONE, bare.findViewById(R.id.webview_page_rl_help_bottom).getVisibility());
    }

    @Test
    public void withoutAPageItCloses() {
        assertTrue(open(null, null).isFinishing());
    }
}
