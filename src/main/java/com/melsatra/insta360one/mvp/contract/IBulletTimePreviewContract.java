/*
 * Defines a bullet-time preview screen's contract. Presenter plays an AirWork, runs or cancels an
 * export, and trims sections for the seek bar. View shows the export dialog, float progress, final
 * status with success flag and output path, and closes the screen.
 */
package com.melsatra.insta360one.mvp.contract;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.melsatra.insta360one.ui.freecapture.mode.Section;

import java.util.ArrayList;

public interface IBulletTimePreviewContract {

    interface Presenter extends IBasePresenter {

        void play(AirWork work);

        /**
         * The input is passed as a long value together with the output file path and an
         * AnimationState. Results come back through View.updateExportProgress and
         * updateExportStatus.
         */
        void export(long inputPtr, String outFilePath, AnimationState animationState);

        void exportCancel();

        /**
         * Takes the full section list plus start and end percentages and returns the sections to
         * draw for that range.
         */
        ArrayList<Section> getPreviweSectionForSeekBar(ArrayList<Section> mSection, float mStartPercentage, float mEndPercentage);

    }

    interface View extends IBaseView<Presenter> {

        void play(AirWork work);

        void showExportDialog();

        void updateExportProgress(float progress);

        void exportCancel();

        void updateExportStatus(boolean success, String path);

        void finishActivity();

    }

}
