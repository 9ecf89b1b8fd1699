/*
 * Drives the app through Start to whichever screen the "screen" system property names, then
 * reports that screen. The launcher and splash always run first, and their result must be
 * MainActivity. After that, a link, a class name or a tab name decides which activity is shown.
 * Its texts and its PNG both come from that shown activity. Only the default "main" is checked for
 * the three tab labels.
 */
package com.melsatra.insta360one;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360one.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (README, "Start"): {@code mvn -B test -Dtest=Launch -Dscreen=NAME}. The app
 * starts as Android starts it, the splash page passes to the main screen, and the named screen
 * opens: a tab ({@code community}, {@code gallery}, {@code settings}), a link the app handles
 * ({@code panocam://open?module=setting&type=about}), or any screen by its class name. It prints
 * the screen's title and visible texts and saves a PNG of it under target/launch/. Without a
 * screen it opens the main screen, and checks that it holds the three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "main");
        Activity main = Start.launcher();
        assertTrue(main instanceof MainActivity);
        Activity shown = main;
        // The "://" test must come before the "." test, because a link can hold dots too and would
        // otherwise be taken for a class name.
        if (screen.contains("://")) {
            shown = Start.link(screen);
        } else if (screen.contains(".")) {
            shown = Start.open(new Intent(main, Class.forName(screen)));
        } else if (!screen.equals("main")) {
            // Any other word, a typo included, lands on the community tab; shown stays main
            // because the tabs switch inside MainActivity.
            int tab = screen.equals("gallery") ? R.id.main_tab_gallery
                    : screen.equals("settings") ? R.id.main_tab_setting : R.id.main_tab_community;
            main.findViewById(tab).performClick();
            // Gives the tab switch half a second of main-looper time before the texts are read.
            Start.idle(Duration.ofMillis(500));
        }
        List<String> texts = Start.texts(shown);
        if (screen.equals("main")) {
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Gallery", "Settings")));
        }
        File png = Start.png(shown, new File("target/launch", (screen)
                .replaceAll("[^A-Za-z0-9._-]+", "_") + ".png"));
        System.out.println("== " + shown.getClass().getName() + ": " + shown.getTitle());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        System.out.println("== PNG: " + png.getAbsolutePath());
    }
}
