/*
 * Lists the supported languages as options. Picking a language other than the current one stores
 * it, destroys all activities and relaunches the settings page, so the screens are rebuilt in the
 * new language.
 */
package com.melsatra.insta360.ui.setting.selection;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.ui.setting.SettingSelectionActivity;

import java.util.List;

public class SelectionItemLanguage extends SelectionItem {

    /**
     * The list is fetched once, when the item is created. Every position passed to the methods
     * below is an index into it.
     */
    private List<Language> mLanguageList = AirLanguageManager.getInstance().getSupportedLanguages();

    @Override
    public String getPrimaryText(int position) {
        return mLanguageList.get(position).getLanguageText();
    }

    @Override
    public void doAction(SettingSelectionActivity activity, int position) {
        // Picking the current language again does nothing, which avoids a needless restart of
        // every screen.
        if (!AirLanguageManager.getInstance().getCurrentLanguage().equals(mLanguageList.get(position))) {
            AirLanguageManager.getInstance().setCurrentLanguage(mLanguageList.get(position));
            FrameworksApplication.getInstance().destroyAllActivities();
            Groups.getInstance().launchSettingPage(activity);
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
