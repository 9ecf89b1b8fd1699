/*
 * Implements the groups API by wiring the given dependency into the shared Groups singleton when
 * constructed. Its one launch method forwards straight to the album-append gallery screen.
 */
package com.melsatra.insta360;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.ui.gallery.GalleryAppendAlbumActivity;

import java.util.List;

public class DefaultGroupsApiImpl implements IGroupsApi {

    /**
     * Building a second instance replaces the dependency Groups held before, because init simply
     * overwrites its field.
     */
    public DefaultGroupsApiImpl(IGroupsDependency dependency) {
        Groups.getInstance().init(dependency);
    }

    @Override
    public void launchGalleryAppendAlbumActivity(FrameworksActivity activity, List<AirWork> selectedAirWorkList, List<AirWork> categoryAirWorkList, IAlbumAddMoreCallBack callBack) {
        GalleryAppendAlbumActivity.launch(activity, selectedAirWorkList, categoryAirWorkList, callBack);
    }
}
