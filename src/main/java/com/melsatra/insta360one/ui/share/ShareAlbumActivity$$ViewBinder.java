/*
 * Connects a ShareAlbumActivity to its inflated views. bind looks up each required view by
 * resource id in the source, casts it to the type of the matching field, stores it there, and
 * wraps the activity's click handlers in debouncing listeners. unbind clears the same twelve view
 * fields again. The binder writes the package-visible fields and calls the handler methods
 * directly, so their names and types must match the @Bind and @OnClick declarations in the
 * activity.
 */
package com.melsatra.insta360one.ui.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ShareAlbumActivity$$ViewBinder<T extends ShareAlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the description string when the id is
    // absent, so every listed view must exist in the layout. rootView takes no cast because its
    // field is a plain View.
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    // castView converts the view to the field's declared type. If the layout's widget class does
    // not match the field, the failure shows up here, reported with the same description.
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.uploadToServerCheckBox, "field 'uploadToServerCheckBox'");
    target.uploadToServerCheckBox = finder.castView(view, R.id.uploadToServerCheckBox, "field 'uploadToServerCheckBox'");
    view = finder.findRequiredView(source, R.id.recommendCheckBox, "field 'recommendCheckBox'");
    target.recommendCheckBox = finder.castView(view, R.id.recommendCheckBox, "field 'recommendCheckBox'");
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareButton' and method 'onShareButtonClick'");
    target.shareButton = finder.castView(view, R.id.shareBtn, "field 'shareButton'");
    // The same view both fills shareButton and gets the click listener. The debouncing wrapper
    // drops rapid repeated clicks before forwarding to onShareButtonClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onShareButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.titleEditText, "field 'titleEditText'");
    target.titleEditText = finder.castView(view, R.id.titleEditText, "field 'titleEditText'");
    view = finder.findRequiredView(source, R.id.wordLimitTextView, "field 'wordLimitTextView'");
    target.wordLimitTextView = finder.castView(view, R.id.wordLimitTextView, "field 'wordLimitTextView'");
    view = finder.findRequiredView(source, R.id.headerBar_title, "field 'titleTextView' and method 'onBackClick'");
    target.titleTextView = finder.castView(view, R.id.headerBar_title, "field 'titleTextView'");
    // The header title and the back icon further down both route to onBackClick, which handles
    // either id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_music, "field 'rlMusic' and method 'onMusicClick'");
    target.rlMusic = finder.castView(view, R.id.rl_music, "field 'rlMusic'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMusicClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName'");
    target.tvMusicName = finder.castView(view, R.id.tv_music_name, "field 'tvMusicName'");
    view = finder.findRequiredView(source, R.id.uploadToServerTextView, "field 'uploadToServerTextView'");
    target.uploadToServerTextView = finder.castView(view, R.id.uploadToServerTextView, "field 'uploadToServerTextView'");
    view = finder.findRequiredView(source, R.id.recommendTextView, "field 'recommendTextView'");
    target.recommendTextView = finder.castView(view, R.id.recommendTextView, "field 'recommendTextView'");
    // addPhotoEntry and headerBar_back are only wired for clicks and are never stored in a field,
    // so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.addPhotoEntry, "method 'addMoreItems'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.addMoreItems(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.headerBar_back, "method 'onBackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; the click listeners stay attached to the views.
    target.rootView = null;
    target.recyclerView = null;
    target.uploadToServerCheckBox = null;
    target.recommendCheckBox = null;
    target.shareButton = null;
    target.titleEditText = null;
    target.wordLimitTextView = null;
    target.titleTextView = null;
    target.rlMusic = null;
    target.tvMusicName = null;
    target.uploadToServerTextView = null;
    target.recommendTextView = null;
  }
}
