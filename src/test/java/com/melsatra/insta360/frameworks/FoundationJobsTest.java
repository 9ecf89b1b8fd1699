/*
 * Tests several framework jobs: unpacking zip packs, loading a downloaded translation with a
 * fallback to built-in strings, the toast stack, confirm dialogs, EventBus delivery to fragments
 * and the crash handler. Robolectric runs each test with its own application. Static singletons,
 * such as FrameworksStringUtils, are cleared by reflection so that they reload files that the test
 * wrote first. UI tests build a fully set-up FrameworksActivity and move the main looper forward
 * by hand to run posted or timed work.
 */
package com.melsatra.insta360.frameworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.CrashHandler;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationJobsTest {

    /**
     * The arguments alternate between entry name and content. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1. The file is returned so the call can be passed
     * straight to unzip.
     */
    private static File zip(File file, String... namesAndContents) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void downloadedPackUnzipsWithItsFoldersAndRejectsEntriesOutsideTheTarget() throws Exception {
        File root = Files.createTempDirectory("pack").toFile();
        // Both entries sit in folders named only within their entry names, so unzip has to create
        // splash/ and splash/img/ itself.
        File pack = zip(new File(root, "splash-7.zip"), "splash/index.html", "<html/>", "splash/img/a.txt", "a");
        ZipUtils.unzip(pack, root.getAbsolutePath() + "/temp");
        assertEquals("<html/>", new String(Files.readAllBytes(new File(root, "temp/splash/index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "temp/splash/img/a.txt").isFile());

        // The entry "../outside.txt" resolves to one level above temp2, that is root/outside.txt.
        // unzip must throw IOException and must leave nothing there.
        File evil = zip(new File(root, "evil.zip"), "../outside.txt", "x");
        try {
            ZipUtils.unzip(evil, root.getAbsolutePath() + "/temp2");
            // AssertionError is not an IOException, so the catch below doesn't swallow it and the
            // test fails.
            throw new AssertionError("an entry outside the target was unpacked");
        } catch (java.io.IOException expected) {
            assertFalse(new File(root, "outside.txt").exists());
        }
    }

    @Test
    public void aDownloadedTranslationServesTheChosenLanguageAndFallsBackToBuiltInStrings() throws Exception {
        FrameworksApplication app = FrameworksApplication.getInstance();
        // The app unpacks the pack under AppConstants' folders; the strings are read under the
        // frameworks' folders, so both must name the same place.
        assertEquals(FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA, AppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA);
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        File temp = new File(storage + AppConstants.Constants.DIR_MAIN_APP_TRANSLATE_TEMP);
        File data = new File(storage + AppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA);
        // The entry sits in folder 3, the same number stored as the translation version below. The
        // apostrophe is escaped as in Android string resources, and the assertion below expects it
        // without the backslash.
        File pack = zip(File.createTempFile("translate", ".zip"), "3/fr.xml",
                "<resources><string name=\"sure\">D\\'accord</string><string name=\"mins_ago\">il y a %d min</string></resources>");
        ZipUtils.unzip(pack, temp.getAbsolutePath());
        // renameTo doesn't create missing parent folders, so the parent is made first.
        data.getParentFile().mkdirs();
        // renameTo reports failure by returning false instead of throwing, so the result is
        // asserted.
        assertTrue(temp.renameTo(data));
        SharedPreferenceUtils.setLong("app_translation_version", 3);
        // The strings are loaded once per start; the next start reads the new pack.
        Field instance = FrameworksStringUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the singleton forces the next getInstance() to read the pack that was just
        // unpacked.
        instance.set(null, null);

        AirLanguageManager.getInstance().setCurrentLanguage(Language.FRENCH);
        // Setting the language also switches the application's configuration locale.
        assertEquals(Locale.FRANCE.getLanguage(), app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("D'accord", FrameworksStringUtils.getInstance().getString(R.string.sure));
        // %d is filled with 4, which gives "il y a 4 min".
        assertEquals("il y a 4 min", FrameworksStringUtils.getInstance().getString(R.string.mins_ago, 4));
        // cancel is not in the pack, so the string has to come from the app's own resources.
        assertEquals(app.getString(R.string.cancel), FrameworksStringUtils.getInstance().getString(R.string.cancel));

        AirLanguageManager.getInstance().setCurrentLanguage(Language.ENGLISH);
        // With English chosen, the pack is not used and sure returns the built-in "OK".
        assertEquals("OK", FrameworksStringUtils.getInstance().getString(R.string.sure));
        // The choice is saved under setting_app_language as the enum name.
        assertEquals(Language.ENGLISH.name(), SharedPreferenceUtils.getString("setting_app_language", null));
    }

    @Test
    public void toastsStackUpToFiveAndTimeOutButCloseToastsStay() {
        // setup() takes the activity through create, start and resume, so a popup can be shown
        // from it.
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        activity.showToast(new AirToast().setInfoText("stays").setIconType(AirToast.IconType.Close));
        // Together with the Close toast this makes seven toasts. The list keeps five, and after
        // the timeout only "stays" is left, so the Close toast is among the five that were kept.
        for (int i = 0; i < 6; i++) {
            activity.showToast(new AirToast().setInfoText("tip " + i));
        }
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.air_toast_recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());

        // idleFor moves the looper clock ahead 3 s and runs the delayed removals that fall due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates its child views only during layout, so without these calls
        // getChildAt(0) would have no view to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("stays", ((TextView) list.getChildAt(0).findViewById(R.id.air_toast_item_info)).getText().toString());
    }

    @Test
    public void confirmDialogsReportTheButtonPressedAndClose() {
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // A one-element array lets the anonymous listeners record the press, since they can't
        // assign to a local variable.
        final String[] pressed = new String[1];
        AirConfirmDialog dialog = new AirConfirmDialog().setTitle("Delete?")
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        pressed[0] = "confirm";
                    }

                    @Override
                    public void onCancelClicked() {
                        pressed[0] = "cancel";
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        // Without this, show() is only queued, and getDialog() would not yet return the dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        Button confirm = (Button) dialog.getDialog().findViewById(R.id.dialog_air_confirm_confirm);
        assertEquals(activity.getString(R.string.sure), confirm.getText().toString());
        confirm.performClick();
        // The dismissal is checked only after the main looper has run, so isAdded() is read after
        // any work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("confirm", pressed[0]);
        assertFalse(dialog.isAdded());

        AirComponentConfirmDialog component = new AirComponentConfirmDialog(activity).setTitle("Leave?")
                .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        pressed[0] = "component confirm";
                    }

                    @Override
                    public void onCancel() {
                        pressed[0] = "component cancel";
                    }
                }).showDialog();
        assertTrue(component.isShowing());
        // The callback and the close are checked without running the looper, so both must happen
        // during performClick.
        component.findViewById(R.id.dialog_air_component_confirm_tv_cancel).performClick();
        assertEquals("component cancel", pressed[0]);
        assertFalse(component.isShowing());
    }

    public static class SubscribingFragment extends FrameworksFragment {
        BaseEvent mReceived;

        @Subscribe
        public void onEvent(BaseEvent event) {
            mReceived = event;
        }
    }

    @Test
    public void fragmentsThatSubscribeReceiveEventsOnlyWhileTheyExist() {
        FrameworksActivity activity = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        SubscribingFragment fragment = new SubscribingFragment();
        // commitNow runs the fragment's lifecycle before returning, so the post below already
        // finds the fragment registered.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // EventBus's default thread mode calls the subscriber on the posting thread, so mReceived
        // is set when post returns.
        EventBus.getDefault().post(new BaseEvent(5));
        assertEquals(5, fragment.mReceived.getEventId());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment must unregister it, so that later posts no longer reach it.
        assertFalse(EventBus.getDefault().isRegistered(fragment));
    }

    @Test
    @Config(application = FoundationTestApp.class) // OneApplication's killApp would end the test JVM
    public void anUncaughtCrashIsWrittenToTheCrashLogAndEndsTheApp() throws Exception {
        // Marks external storage as mounted before the handler writes its log there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG);
        // The handler is called directly with a thread that never ran, so no real crash takes
        // place.
        new CrashHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        File[] logs = dir.listFiles();
        assertNotNull(logs);
        // Each test has its own storage, so this one log must come from the call above.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom"));
        // The log has to end exactly with the thread name, with nothing written after it.
        assertTrue(log.endsWith("Thread:worker"));
        // FoundationTestApp only records the kill instead of ending the process.
        assertTrue(((FoundationTestApp) FrameworksApplication.getInstance()).mKilled);
    }
}
