/*
 * Tests the selection screen in two uses: choosing a language from its settings row, and choosing
 * the storage location when the memory card is gone. The language test writes a translation file
 * and a version preference and clears the FrameworksStringUtils singleton, so the strings are
 * loaded afresh. It then checks that both screens finish and that a new settings tab shows the
 * translated title. The storage test opens the screen through SettingItemStorageLocation and
 * checks each row's text, enabled state and check mark before and after a tap.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingTestSupport.open;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.settingitem.action.SettingItemStorageLocation;
import com.melsatra.insta360.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The selection screen: the language (from its row) and the storage location. */
@RunWith(RobolectricTestRunner.class)
public class SettingSelectionTest {

    @Test
    public void choosingALanguageRestartsTheSettingsInThatLanguage() throws Exception {
        // a downloaded translation pack, read when the app starts
        File french = new File(Environment.getExternalStorageDirectory() + AppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA, "3/fr.xml");
        // The folder name 3 matches the translation version stored just below.
        french.getParentFile().mkdirs();
        Files.write(french.toPath(), "<resources><string name=\"setting\">Réglages</string></resources>".getBytes(StandardCharsets.UTF_8));
        SharedPreferenceUtils.setLong("app_translation_version", 3);
        // Clearing the singleton field makes the string utility be created again on next use,
        // which is when it reads the file.
        ReflectionHelpers.setStaticField(FrameworksStringUtils.class, "mInstance", null);

        SettingFragment settings = showSettings();
        // Before switching, the title is the built-in string.
        assertEquals(settings.getString(R.string.setting), title(settings));
        SettingSelectionActivity languages = open(settings, R.string.language, SettingSelectionActivity.class);
        // The row is found by its primary text, French's display text, and the tap goes to its
        // text group.
        item(languages, Language.FRENCH.getLanguageText()).performClick();

        assertEquals(Language.FRENCH, AirLanguageManager.getInstance().getCurrentLanguage());
        // Choosing a language finishes both the selection screen and the settings host, and a
        // newly built settings tab shows the string from the file.
        assertTrue(languages.isFinishing());
        assertTrue(settings.getActivity().isFinishing());
        assertEquals("Réglages", title(showSettings()));
    }

    @Test
    public void storageGoesBackToThePhoneWhenTheCardIsGone() throws Exception {
        // the memory card was chosen earlier and has been taken out since (the phone has one storage)
        SharedPreferenceUtils.setBoolean("setting_storage_location", false);
        // The false stored above marks the card as the choice; tapping the phone row below sets it
        // to true.
        SettingFragment settings = showSettings();
        // doAction starts the selection screen from the fragment's activity, and the test builds
        // that screen from the started intent.
        new SettingItemStorageLocation().doAction(settings);
        SettingSelectionActivity storage = Robolectric.buildActivity(SettingSelectionActivity.class,
                shadowOf(settings.getActivity()).getNextStartedActivity()).setup().get();
        // Row 1 is the card row. With no card it shows the missing-card title and its text cannot
        // be tapped, yet its check mark still shows because it is the saved choice.
        View external = item(storage, 1);
        assertEquals(storage.getString(R.string.external_storage_missing_item_title),
                ((TextView) external.findViewById(R.id.setting_selection_item_primaryTextView)).getText().toString());
        assertFalse(external.findViewById(R.id.setting_selection_item_textGroup).isEnabled());
        assertEquals(View.VISIBLE, external.findViewById(R.id.setting_selection_item_checkView).getVisibility());

        // Tapping the phone row saves true and moves the check mark from row 1 to row 0. Each item
        // call lays the list out again, so the rows reflect the new state.
        item(storage, 0).findViewById(R.id.setting_selection_item_textGroup).performClick();
        assertTrue(SharedPreferenceUtils.getBoolean("setting_storage_location", false));
        assertEquals(View.VISIBLE, item(storage, 0).findViewById(R.id.setting_selection_item_checkView).getVisibility());
        assertEquals(View.GONE, item(storage, 1).findViewById(R.id.setting_selection_item_checkView).getVisibility());
    }

    private static String title(SettingFragment settings) {
        // Reads the tab's title text view.
        return ((TextView) settings.getView().findViewById(R.id.fragment_setting_tv1)).getText().toString();
    }

    /**
     * Lays the list out at 1080 by 5000 pixels so every row is bound; getChildAt returns null past
     * the bound rows.
     */
    private static View item(SettingSelectionActivity screen, int index) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.setting_selection_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(index);
    }

    private static View item(SettingSelectionActivity screen, String text) {
        // Walks rows from index 0 until one's primary text equals text. There is no bound, so a
        // text that no row has ends in a NullPointerException once getChildAt runs past the rows.
        for (int i = 0; ; i++) {
            View row = item(screen, i);
            if (((TextView) row.findViewById(R.id.setting_selection_item_primaryTextView)).getText().toString().equals(text)) {
                return row.findViewById(R.id.setting_selection_item_textGroup);
            }
        }
    }
}
