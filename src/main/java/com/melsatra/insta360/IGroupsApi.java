/*
 * Declares the groups API: one method that opens the album-append gallery screen, and a callback
 * with onSuccess, which receives a list of AirWork, and onCancel, which receives nothing.
 */
package com.melsatra.insta360;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;

import java.util.List;

public interface IGroupsApi extends IApi {
    public static interface IAlbumAddMoreCallBack {
        public void onSuccess(List<AirWork> selectedAirWorkList);

        public void onCancel();
    }

    void launchGalleryAppendAlbumActivity(FrameworksActivity mActivity, List<AirWork> allSelected, List<AirWork> category, IAlbumAddMoreCallBack callBack);
}
