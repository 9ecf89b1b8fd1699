/*
 * Binds the player dialog's twelve view fields to views in its inflated layout. It also sends
 * clicks on four of them (background, voice, play and strategy) to the dialog's single onClick.
 * bind must run once the layout exists and before any field is read. unbind sets every field back
 * to null, so the dialog holds no views after its view is torn down.
 */
package com.melsatra.insta360one.ui.community;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.CircularProgress;

/**
 * The bound on T lets this binder serve the dialog or any subclass of it, because it only touches
 * fields and the onClick method declared on the dialog.
 */
public class AirCommunityPlayerDialog$$ViewBinder<T extends AirCommunityPlayerDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each field is assigned from it before the next
    // lookup overwrites it.
    View view;
    // findRequiredView fails with this description instead of returning null when the id is
    // missing from the layout, so a renamed layout id shows up at bind time rather than at first
    // use.
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_background, "field 'mBackground' and method 'onClick'");
    // castView checks the view's class, so changing the widget type in the layout without changing
    // the field type fails here.
    target.mBackground = (RelativeLayout) finder.castView(view, R.id.dialog_community_player_background, "field 'mBackground'");
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // posted, so a quick double tap on the background cannot trigger dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.dialog_community_corner_background, "field 'mCornerBackground'");
    target.mCornerBackground = (RelativeLayout) finder.castView(view, R.id.dialog_community_corner_background, "field 'mCornerBackground'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_loading_img, "field 'mLoadingImg'");
    target.mLoadingImg = (ImageView) finder.castView(view, R.id.dialog_community_loading_img, "field 'mLoadingImg'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_loading_progress, "field 'mLoadingCircular'");
    target.mLoadingCircular = (CircularProgress) finder.castView(view, R.id.dialog_community_loading_progress, "field 'mLoadingCircular'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_voice, "field 'mBtnVoice' and method 'onClick'");
    target.mBtnVoice = (RadioButton) finder.castView(view, R.id.dialog_community_player_voice, "field 'mBtnVoice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_progress, "field 'mSeekBar'");
    target.mSeekBar = (SeekBar) finder.castView(view, R.id.dialog_community_player_progress, "field 'mSeekBar'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_play, "field 'mBtnPlay' and method 'onClick'");
    target.mBtnPlay = (RadioButton) finder.castView(view, R.id.dialog_community_player_play, "field 'mBtnPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_play_circular_progress, "field 'mPlayBtnCircular'");
    target.mPlayBtnCircular = (CircularProgress) finder.castView(view, R.id.dialog_community_player_play_circular_progress, "field 'mPlayBtnCircular'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_time, "field 'mTvTime'");
    target.mTvTime = (TextView) finder.castView(view, R.id.dialog_community_player_time, "field 'mTvTime'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_player_strategy, "field 'mBtnStrategy' and method 'onClick'");
    target.mBtnStrategy = (Button) finder.castView(view, R.id.dialog_community_player_strategy, "field 'mBtnStrategy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.dialog_community_loading_background, "field 'mLoadingBackground'");
    target.mLoadingBackground = (LinearLayout) finder.castView(view, R.id.dialog_community_loading_background, "field 'mLoadingBackground'");
    view = (View) finder.findRequiredView(source, R.id.dialog_community_tips, "field 'mTvTips'");
    target.mTvTips = (TextView) finder.castView(view, R.id.dialog_community_tips, "field 'mTvTips'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references lets the views be collected once the dialog's hierarchy is gone; any
    // later dereference of these fields throws NullPointerException.
    target.mBackground = null;
    target.mCornerBackground = null;
    target.mLoadingImg = null;
    target.mLoadingCircular = null;
    target.mBtnVoice = null;
    target.mSeekBar = null;
    target.mBtnPlay = null;
    target.mPlayBtnCircular = null;
    target.mTvTime = null;
    target.mBtnStrategy = null;
    target.mLoadingBackground = null;
    target.mTvTips = null;
  }
}
