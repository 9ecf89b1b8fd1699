/*
 * Defines a free-capture export preview screen. PreviewPresenter handles back, export and cancel,
 * audio-mixture visibility, export-manager registration, seek-bar progress and section setup, and
 * hands out the FreeCapturePreviewPlayerView. PreviewView supplies its Bundle data and shows
 * export progress, failure or success, time and thumb positions, and sections.
 * exportManagerRegister and exportManagerUnregister form a pair, so each register needs a matching
 * unregister.
 */
package com.melsatra.insta360one.mvp.contract;

import android.os.Bundle;

import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.melsatra.insta360one.ui.freecapture.mode.Section;
import com.melsatra.insta360one.ui.view.player.FreeCapturePreviewPlayerView;

import discreteseekbar.DiscreteSeekBar;

import java.util.ArrayList;

public interface IFreeCapturePreviewContract {

    interface PreviewPresenter extends IBasePresenter {

        void pressBackBtn(boolean ifPressExportBtn);

        /**
         * The Presenter hands the player view out, so the player is reached through the Presenter
         * rather than the View interface.
         */
        FreeCapturePreviewPlayerView getPlayerView();

        void export();

        void exportCancel();

        void setAudioMixtureVisiable();

        void exportManagerRegister();

        /**
         * The Presenter's version returns nothing, while the View's onProgressChange returns a
         * float for the same seek bar and progress. setThumbValue takes a float percentage.
         */
        void onProgressChange(DiscreteSeekBar seekBar, int progress);

        void exportManagerUnregister();

        void setFcSeekbar();
    }

    interface PreviewView extends IBaseView<PreviewPresenter> {

        Bundle getBundleData();

        void finishActivity();

        void export();

        /**
         * Visibility is passed as an int, while the Presenter's setAudioMixtureVisiable takes no
         * arguments.
         */
        void setAudioMixtureVisiable(int inVisibility);

        void exportCancel();

        void setExportFail(int error);

        void setExportSucess(String outfile);

        void setDialogProgressValue(float v);

        void setAudioProgress();

        void setTimeProgress(long startTime, long totalDuration);

        void setFcSeekbar(ArrayList<Section> arrayList);

        float onProgressChange(DiscreteSeekBar seekBar, int progress);

        void setThumbValue(float percentage);
    }

}
