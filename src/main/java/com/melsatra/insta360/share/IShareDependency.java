/*
 * Declares what the share module needs from its host: a way to open the gallery so more works can
 * be added to an album share. The host reports back through IShareAlbumAddMoreCallBack with the
 * new list or with a cancel.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;

import java.util.List;

public interface IShareDependency extends IDependency {

    /**
     * 图库分享时添加更多作品
     * @param activity 打开图库的Activity
     * @param callBack 返回页面结果
     */
    void shareAlbumAddMoreWorks(FrameworksActivity activity, List<AirWork> currentAirWorkList, List<AirWork> originalAirWorkList, IShareAlbumAddMoreCallBack callBack);

    interface IShareAlbumAddMoreCallBack {
        /**
         * 返回成功图库页面
         */
        void onSuccess(List<AirWork> airWorkList);

        /**
         * 取消图库页面
         */
        void onCancel();
    }
}
