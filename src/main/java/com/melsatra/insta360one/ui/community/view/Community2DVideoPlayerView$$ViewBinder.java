/*
 * ButterKnife binder for Community2DVideoPlayerView. bind resolves the player, sound button, seek
 * bar, play button and time label by id and assigns them to the target's package-private fields,
 * and unbind nulls all five. No listeners are attached here; the view sets its own in initViews
 * after binding.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.player.CommunityPlayerView;

public class Community2DVideoPlayerView$$ViewBinder<T extends Community2DVideoPlayerView>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // Each lookup fails with the quoted field description if the layout lacks that id, and
        // castView fails if the found view is of another type.
        view = (View) finder.findRequiredView(source, R.id.community_2d_video_player_player, "field 'mPlayerView'");
        target.mPlayerView = (CommunityPlayerView) finder.castView(view, R.id.community_2d_video_player_player, "field 'mPlayerView'");
        view = (View) finder.findRequiredView(source, R.id.community_2d_video_player_voice, "field 'mRBVoice'");
        target.mRBVoice = (RadioButton) finder.castView(view, R.id.community_2d_video_player_voice, "field 'mRBVoice'");
        view = (View) finder.findRequiredView(source, R.id.community_2d_video_player_progress, "field 'mSbProgress'");
        target.mSbProgress = (SeekBar) finder.castView(view, R.id.community_2d_video_player_progress, "field 'mSbProgress'");
        view = (View) finder.findRequiredView(source, R.id.community_2d_video_player_play, "field 'mRBPlay'");
        target.mRBPlay = (RadioButton) finder.castView(view, R.id.community_2d_video_player_play, "field 'mRBPlay'");
        view = (View) finder.findRequiredView(source, R.id.community_2d_video_player_time, "field 'mTvTime'");
        target.mTvTime = (TextView) finder.castView(view, R.id.community_2d_video_player_time, "field 'mTvTime'");

    }

    @Override
    public void unbind(T target) {
        // Nulling the fields releases the target's view references, so any use of the controls
        // after unbind finds null fields.
        target.mPlayerView = null;
        target.mRBVoice = null;
        target.mSbProgress = null;
        target.mRBPlay = null;
        target.mTvTime = null;
    }
}
