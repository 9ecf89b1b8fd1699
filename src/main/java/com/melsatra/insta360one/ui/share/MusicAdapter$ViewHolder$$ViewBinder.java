/*
 * Binds the three text views of one music row into a MusicAdapter.ViewHolder, throwing if any id
 * is missing from the row layout, and clears those fields on unbind. The holder's constructor
 * triggers this binding through ButterKnife.bind.
 */
package com.melsatra.insta360one.ui.share;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class MusicAdapter$ViewHolder$$ViewBinder<T extends MusicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = (TextView) finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view = (View) finder.findRequiredView(source, R.id.tv_music_name, "field 'tvName'");
    target.tvName = (TextView) finder.castView(view, R.id.tv_music_name, "field 'tvName'");
    view = (View) finder.findRequiredView(source, R.id.tv_music_style, "field 'tvStyle'");
    target.tvStyle = (TextView) finder.castView(view, R.id.tv_music_style, "field 'tvStyle'");
  }

  @Override
  public void unbind(T target) {
    target.tvNum = null;
    target.tvName = null;
    target.tvStyle = null;
  }
}
