/*
 * Wires MusicActivity's layout to the activity. bind looks up four required views by id, stores
 * two of them in the activity's fields, and gives three of them debounced click listeners that
 * call the activity's confirm or back handler. Both header bar views lead to the same back
 * handler. unbind clears only the two fields and leaves the listeners on the views.
 */
package com.melsatra.insta360one.ui.share;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class MusicActivity$$ViewBinder<T extends MusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.lv_music, "field 'mLvMusic'");
    target.mLvMusic = (ListView) finder.castView(view, R.id.lv_music, "field 'mLvMusic'");
    // findRequiredView throws if the id is absent, so the layout must contain every view looked up
    // here.
    view = (View) finder.findRequiredView(source, R.id.tv_music_sure, "field 'mTvMusicSure' and method 'onSureClick'");
    target.mTvMusicSure = (TextView) finder.castView(view, R.id.tv_music_sure, "field 'mTvMusicSure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSureClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.headerBar_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // The header title is clickable too and behaves exactly like the back arrow.
    view = (View) finder.findRequiredView(source, R.id.headerBar_title, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mLvMusic = null;
    target.mTvMusicSure = null;
  }
}
