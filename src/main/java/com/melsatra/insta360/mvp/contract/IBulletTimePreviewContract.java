/*
 * Links the bullet-time export preview screen with its presenter. The presenter narrows the
 * section list for the seek bar and runs or cancels an export of a given duration to a base path
 * using an animation state. The view shows export progress and then the result with its output
 * path.
 */
package com.melsatra.insta360.mvp.contract;

import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.ui.freecapture.mode.Section;

import java.util.ArrayList;

public interface IBulletTimePreviewContract {
    interface Presenter extends IBasePresenter {
        /**
         * Takes the full section list with start and stop positions and returns the sections the
         * preview seek bar should show.
         */
        ArrayList<Section> getPreviweSectionForSeekBar(ArrayList<Section> sectionList, float startPosition, float stopPosition);

        void export(long outPutDuration, String basePath, AnimationState animationState);

        void exportCancel();

        void play(AirWork airWork);
    }
    interface View extends IBaseView<IBulletTimePreviewContract.Presenter> {
        void updateExportProgress(float progress);

        void updateExportStatus(boolean exportSuccess, String outPutPath);

        void play(AirWork airWork);

        void showExportDialog();

        void exportCancel();

        void finishActivity();
    }
}
