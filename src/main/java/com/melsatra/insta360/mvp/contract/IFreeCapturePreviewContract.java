/*
 * Connects the free-capture export preview screen with its presenter. The view shows playback
 * time, a discrete seek bar for audio mixing, the section bar, and export progress, success path
 * or error code. The presenter registers and unregisters with the export manager, starts or
 * cancels the export, and handles back presses.
 */
package com.melsatra.insta360.mvp.contract;

import android.os.Bundle;

import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;
import com.melsatra.insta360.ui.freecapture.mode.Section;
import com.melsatra.insta360.ui.view.player.FreeCapturePreviewPlayerView;

import discreteseekbar.DiscreteSeekBar;

import java.util.ArrayList;

public interface IFreeCapturePreviewContract {

    interface PreviewView extends IBaseView<PreviewPresenter> {
        void setTimeProgress(long position, long duration);

        void setAudioMixtureVisiable(int visible);

        void finishActivity();

        void export();

        Bundle getBundleData();

        void setDialogProgressValue(float progress);

        void setExportSucess(String path);

        void setExportFail(int errorCode);

        void exportCancel();

        /**
         * The view returns a float worked out from the seek bar value, while the presenter's
         * onProgressChange takes the same seek bar with an int value.
         */
        float onProgressChange(DiscreteSeekBar seekBar, int value);

        void setAudioProgress();

        void setFcSeekbar(ArrayList<Section> sectionList);

        void setThumbValue(float value);
    }

    interface PreviewPresenter extends IBasePresenter {

        void exportManagerRegister();

        void exportManagerUnregister();

        /**
         * hasHandleBack reports whether the back press was already handled before it reached the
         * presenter.
         */
        void pressBackBtn(boolean hasHandleBack);

        void setAudioMixtureVisiable();

        void export();

        void exportCancel();

        void setFcSeekbar();

        void onProgressChange(DiscreteSeekBar seekBar, int currentValue);

        FreeCapturePreviewPlayerView getPlayerView();
    }
}
