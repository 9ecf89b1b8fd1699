package com.melsatra.insta360one.app.dependency;

import com.melsatra.insta360.IGroupsApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360one.app.ApiFactory;

import java.util.List;

/**
 * Lets the share module add works to an album by opening the groups module's gallery append screen
 * and relaying its outcome. The selected and local work lists pass through unchanged; onSuccess
 * hands back the list the gallery returns, and onCancel is forwarded as is.
 */
public class ShareDependencyImpl implements IShareDependency {

    @Override
    public void shareAlbumAddMoreWorks(FrameworksActivity activity, List<AirWork> selectedAirWorkList, List<AirWork> localAirWorkList, IShareAlbumAddMoreCallBack callBack) {
        ApiFactory.getInstance().getGroupsApi().launchGalleryAppendAlbumActivity(activity, selectedAirWorkList, localAirWorkList, new IGroupsApi.IAlbumAddMoreCallBack() {
            @Override
            public void onSuccess(List<AirWork> airWorkList) {
                callBack.onSuccess(airWorkList);
            }

            @Override
            public void onCancel() {
                callBack.onCancel();
            }
        });
    }

}
