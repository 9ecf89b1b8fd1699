/*
 * Implements the share API by passing every call to the AirShareManager singleton, with no logic
 * of its own. Construction stores the dependency in the ShareInstance singleton, so code that
 * reads it from there sees the one given here; constructing a second instance replaces it. start
 * prepares the share targets through ShareTargetUtils and is kept separate from the constructor.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;

import java.util.List;

public class DefaultShareApiImpl implements IShareApi {

    /**
     * Runs before any manager call, so the dependency is in place by the time start or a share
     * method is called.
     */
    public DefaultShareApiImpl(IShareDependency shareDependency) {
        ShareInstance.getInstance().init(shareDependency);
    }


    @Override
    public void start() {
        // Target preparation happens here rather than in the constructor, so callers control when
        // it runs.
        ShareTargetUtils.prepareShareTargets();
    }

    @Override
    public String getShareTargetId(ShareTarget shareTarget) {
        return AirShareManager.getInstance().getShareTargetId(shareTarget);
    }

    @Override
    public ShareTargetType getShareTargetTypeByAirWork(AirWork airWork) {
        return AirShareManager.getInstance().getShareTargetTypeByAirWork(airWork);
    }

    @Override
    public ShareThumbType getShareThumbType(String shareTargetId, boolean isPanorama) {
        return AirShareManager.getInstance().getShareThumbType(shareTargetId, isPanorama);
    }

    @Override
    public void shareSingle(FrameworksActivity activity, String shareTargetId, AirWork airWork, String tag, IOnShareListener onShareListener) {
        AirShareManager.getInstance().shareSingle(activity, shareTargetId, airWork, tag, onShareListener);
    }

    @Override
    public void shareAlbum(FrameworksActivity activity, List<AirWork> selectedAirWorkList, List<AirWork> categoryAirWorkList) {
        AirShareManager.getInstance().shareAlbum(activity, selectedAirWorkList, categoryAirWorkList);
    }

    @Override
    public void shareLink(FrameworksActivity activity, String shareTargetId, ShareParamsLink shareParamsLink, IOnShareListener onShareListener) {
        AirShareManager.getInstance().shareLink(activity, shareTargetId, shareParamsLink, onShareListener);
    }

    @Override
    public void selectShareTarget(FrameworksActivity activity, ShareTargetType shareTargetType, String title, IOnShareTargetSelectListener listener) {
        // The only method whose name differs from the manager call it makes: it opens the share
        // popup for the given type and title.
        AirShareManager.getInstance().showSharePopupWindow(activity, shareTargetType, title, listener);
    }

    @Override
    public void updateServiceAgreement() {
        AirShareManager.getInstance().updateServiceAgreement();
    }
}
