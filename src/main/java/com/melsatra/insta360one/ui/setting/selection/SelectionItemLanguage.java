/*
 * Offers each supported language as a choice and checks the current one. Tapping a different
 * language saves it and restarts the UI, so every screen is rebuilt in that language.
 */
package com.melsatra.insta360one.ui.setting.selection;

import android.content.Intent;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.setting.SettingSelectionActivity;

import java.util.List;

public class SelectionItemLanguage extends SelectionItem {

    private List<Language> mLanguageList;

    public SelectionItemLanguage() {
        // Fetched once at construction; positions index into this list for the life of the object.
        mLanguageList = AirLanguageManager.getInstance().getSupportedLanguages();
    }

    @Override
    public String getPrimaryText(int position) {
        return mLanguageList.get(position).getLanguageText();
    }

    @Override
    public void doAction(final SettingSelectionActivity settingSelectionActivity, int position) {
        // Tapping the language already in use does nothing, which avoids a needless restart.
        if (!AirLanguageManager.getInstance().getCurrentLanguage().equals(mLanguageList.get(position))) {
            AirLanguageManager.getInstance().setCurrentLanguage(mLanguageList.get(position));
            // Restart the UI so the new language takes effect, landing on the settings tab
            AirApplication.getInstance().destroyAllActivities();
            // All activities were just destroyed, so the main screen starts in a new task;
            // setFlags replaces any existing flags rather than adding to them.
            Intent intent = new Intent(settingSelectionActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This extra tells the main screen which tab to open, so the user lands back on
            // settings after the restart.
            intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Settings);
            settingSelectionActivity.startActivity(intent);
        }
    }

    @Override
    public boolean isChecked(int position) {
        return mLanguageList.get(position).equals(AirLanguageManager.getInstance().getCurrentLanguage());
    }

    @Override
    public int size() {
        return mLanguageList.size();
    }
}
