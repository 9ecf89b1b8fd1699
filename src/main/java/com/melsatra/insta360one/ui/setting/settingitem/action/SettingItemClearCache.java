/*
 * Setting row that shows the combined size of three caches and deletes them after confirmation.
 * The value text sums the thumbnail folder under the external cache, the community cache and the
 * cache folder on the current storage path, then formats the total with transformSize. Tapping
 * shows a confirm dialog; confirming deletes both folders, clears the community cache and posts an
 * AirSettingUpdateEvent.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirSettingUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class SettingItemClearCache extends SettingItemAction {
    private static final Logger sLogger = Logger.getLogger(SettingItemClearCache.class);

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.clear);
    }

    @Override
    public String getValueText() {
        // Sum of thumbnail, community and storage cache sizes
        long cacheThumbSize = SystemUtils.getFileSize(getCacheThumbDir());
        long communitySize = CommunityUtils.getCacheSize();
        // This is the same folder that onConfirmClicked deletes, so the shown size and the cleared
        // data match.
        long cacheSize = SystemUtils.getFileSize(getCacheDir());
        sLogger.d("thumbCacheSize " + cacheThumbSize);
        sLogger.d("communityCacheSize " + communitySize);
        sLogger.d("getCacheDir " + cacheSize);
        // Bytes are summed as long, so large totals do not overflow before formatting.
        long cacheSizeTotal = cacheThumbSize + communitySize + cacheSize;
        return transformSize(cacheSizeTotal);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setTitle(R.string.clean_cache).setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        try {
                            //清除缩略图缓存
                            FileUtil.del(getCacheThumbDir().getAbsolutePath());

                            // Clear storage cache
                            FileUtil.del(getCacheDir().getAbsolutePath());

                            //清除社区评论缓存
                            // Clear community comment cache
                            CommunityUtils.clearCache();
                        } catch (IOException e) {
                            //不做处理
                        }
                        // Posted after the try block, so it fires even when a deletion throws and
                        // the later clearing steps are skipped; -107 is the code passed to the
                        // event.
                        EventBus.getDefault().post(new AirSettingUpdateEvent(-107));
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(settingFragment.getActivity().getSupportFragmentManager(),
                        DIALOG_CLEAR_CACHE);
    }

    /**
     * Tag for the confirm dialog; as a static constant it can be used in doAction even though it
     * is declared below it.
     */
    private static final String DIALOG_CLEAR_CACHE = "dialog_clear_cache";

    /**
     * 获取缩略图缓存路径
     * Get thumbnail cache path
     */
    private File getCacheThumbDir() {
        File externalCacheDir = AirApplication.getInstance().getExternalCacheDir();
        File cileCacheDir = new File(externalCacheDir, "thumb");
        return cileCacheDir;
    }

    /**
     * Cache path on the current storage
     */
    private File getCacheDir() {
        File file = new File(SystemUtils.getCurrentStoragePath() + "/Insta360One/cache/");
        return file;
    }

    /**
     * 格式化单位
     * Formatted unit
     */
    private String transformSize(long size) {
        // Converts bytes to kilobytes, then divides by 1024 while the value exceeds 1024, counting
        // the steps into the unit array. For example, 5,000,000 bytes gives 4882.8 K, one division
        // gives about 4.77, and the "##.#" pattern returns "4.8M". A value of exactly 1024 K is
        // not divided and stays "1024K".
        float dachon_size = 1.0F * size / 1024.0F;
        int dachon_k = 0;
        while (dachon_size > 1024) {
            dachon_size = dachon_size / 1024;
            dachon_k = dachon_k + 1;
        }
        String ch_kb[] = {"K", "M", "G", "T"};
        DecimalFormat df = new DecimalFormat("##.#");
        return df.format(dachon_size) + ch_kb[dachon_k];
    }

}
