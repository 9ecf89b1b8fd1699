/*
 * A settings row that shows the combined size of three caches and, after the user confirms, clears
 * them. The value text adds the thumbnail folder under the app's external cache, the size Groups
 * reports for the community cache and the main cache folder on the current storage path, then
 * formats the total with a K/M/G/T suffix. The confirm handler deletes the same three locations
 * and posts a settings update event.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirSettingUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class SettingItemClearCache extends SettingItemAction {

    private static final Logger sLogger = Logger.getLogger(SettingItemClearCache.class);

    /**
     * Fragment-manager tag for the confirmation dialog shown by doAction.
     */
    private static final String DIALOG_CLEAR_CACHE = "dialog_clear_cache";

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.clear);
    }

    @Override
    public String getValueText() {
        // Each call measures the folders again, so the text reflects disk state at the time it is
        // asked for; the three sizes are logged before being summed.
        long thumbCacheSize = SystemUtils.getFileSize(getCacheThumbDir());
        long communityCacheSize = Groups.getInstance().communityGetCacheSize();
        long cacheSize = SystemUtils.getFileSize(getCacheDir());
        sLogger.d("thumbCacheSize " + thumbCacheSize);
        sLogger.d("communityCacheSize " + communityCacheSize);
        sLogger.d("getCacheDir " + cacheSize);
        return transformSize(thumbCacheSize + communityCacheSize + cacheSize);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        new AirConfirmDialog()
                .setTitle(R.string.clean_cache)
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        try {
                            // Deletes run in order thumbnails, main cache, community cache; an
                            // IOException stops the remaining steps and is discarded without
                            // logging.
                            FileUtil.del(getCacheThumbDir().getAbsolutePath());
                            FileUtil.del(getCacheDir().getAbsolutePath());
                            Groups.getInstance().communityClearCache();
                        } catch (IOException ignore) {
                        }
                        // Posted after the try block, so the update event with id -107 fires even
                        // when a delete threw.
                        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(settingFragment.getActivity().getSupportFragmentManager(), DIALOG_CLEAR_CACHE);
    }


    private File getCacheThumbDir() {
        // Built from the app's external cache directory, so this must resolve to the same path in
        // both getValueText and the delete step.
        File cacheDir = FrameworksApplication.getInstance().getExternalCacheDir();
        return new File(cacheDir, "thumb");
    }

    private File getCacheDir() {
        // The storage path string and the cache directory constant are joined by plain
        // concatenation, so any separator between them has to come from those values.
        return new File(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_CACHE);
    }

    /**
     * Converts a byte count to text: one division by 1024 gives kilobytes, then each further
     * division while the value exceeds 1024 moves to the next unit. Example: 5,242,880 bytes
     * becomes 5120 K, then 5 with index 1, formatted as "5M".
     */
    private String transformSize(long size) {
        String[] units = new String[]{"K", "M", "G", "T"};
        float sizeF = ((float) size) * 1.0F;
        int u = 0;

        for (sizeF /= 1024.0F; sizeF > 1024.0F; ++u) {
            sizeF /= 1024.0F;
        }

        // The pattern keeps at most one decimal digit and drops a trailing zero, so 5.0 prints as
        // "5" and 1.25 prints with one decimal.
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        return decimalFormat.format(sizeF) + units[u];
    }
}
