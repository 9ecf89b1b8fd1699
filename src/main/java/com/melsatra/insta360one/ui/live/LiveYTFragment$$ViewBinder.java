/*
 * Connects a LiveYTFragment to its inflated layout. bind looks up each view by resource id in the
 * given source and casts it into the matching fragment field. It also attaches click listeners
 * that forward to the fragment's action methods, and unbind clears the fields again. bind must run
 * after the layout exists and before the fragment reads any of its view fields.
 */
package com.melsatra.insta360one.ui.live;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class LiveYTFragment$$ViewBinder<T extends LiveYTFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails when the id is absent from source, and the quoted description
   * names the field or method in that error. The delete, edit and share buttons get both a field
   * and a listener from one lookup, which is why view is used twice before the next lookup
   * overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_yt_account, "field 'tvYtAccount'");
    target.tvYtAccount = finder.castView(view, R.id.tv_yt_account, "field 'tvYtAccount'");
    view = finder.findRequiredView(source, R.id.fl_yt_live_broadcasts_group, "field 'broadcastLayout'");
    target.broadcastLayout = finder.castView(view, R.id.fl_yt_live_broadcasts_group, "field 'broadcastLayout'");
    view = finder.findRequiredView(source, R.id.broadcast_empty, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.broadcast_empty, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.live_youtube_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.live_youtube_loading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.fl_yt_live_content, "field 'llBroadcastContent'");
    target.llBroadcastContent = finder.castView(view, R.id.fl_yt_live_content, "field 'llBroadcastContent'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'delete'");
    target.btnDelete = finder.castView(view, R.id.btn_delete, "field 'btnDelete'");
    // DebouncingOnClickListener suppresses further clicks until it re-enables itself, so rapid
    // repeated taps don't each call the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'edit'");
    target.btnEdit = finder.castView(view, R.id.btn_edit, "field 'btnEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.edit();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'share'");
    target.btnShare = finder.castView(view, R.id.btn_share, "field 'btnShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.share();
      }
    });
    // The create-broadcast button and the account row have no field on the fragment; only their
    // click handlers are wired.
    view = finder.findRequiredView(source, R.id.btn_create_broadcast, "method 'onClickCreateBroadCast'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCreateBroadCast();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_yt_account, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Only the nine view fields are nulled. The listeners stay attached to their views and still
   * reach target through their closures.
   */
  @Override public void unbind(T target) {
    target.tvYtAccount = null;
    target.broadcastLayout = null;
    target.emptyLayout = null;
    target.loadingLayout = null;
    target.llBroadcastContent = null;
    target.recyclerView = null;
    target.btnDelete = null;
    target.btnEdit = null;
    target.btnShare = null;
  }
}
