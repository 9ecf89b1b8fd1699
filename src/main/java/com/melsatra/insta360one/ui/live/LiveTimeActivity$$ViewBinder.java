/*
 * Connects LiveTimeActivity to its inflated layout. bind looks up each required view by resource
 * id and casts it into the matching activity field. It also attaches click handlers that forward
 * to the activity's back, confirm, selectData and selectTime methods. unbind reverses only the
 * field assignments and clears the six view references; the click listeners stay on the views. The
 * activity's view fields stay null until bind has run, so it must run before any of them is
 * touched.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class LiveTimeActivity$$ViewBinder<T extends LiveTimeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView fails with the quoted field or
        // method name if the id is missing from the layout, so an id renamed in the layout must
        // also be renamed here.
        View view;
        view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
        target.switcher = finder.castView(view, R.id.switcher, "field 'switcher'");
        view = finder.findRequiredView(source, R.id.live_time_title, "field 'timeTitle'");
        target.timeTitle = finder.castView(view, R.id.live_time_title, "field 'timeTitle'");
        view = finder.findRequiredView(source, R.id.tv_live_date, "field 'tvDate'");
        target.tvDate = finder.castView(view, R.id.tv_live_date, "field 'tvDate'");
        view = finder.findRequiredView(source, R.id.tv_live_hour_minute, "field 'tvTime'");
        target.tvTime = finder.castView(view, R.id.tv_live_hour_minute, "field 'tvTime'");
        view = finder.findRequiredView(source, R.id.set_youtube_end_time, "field 'endTimeLayout'");
        target.endTimeLayout = finder.castView(view, R.id.set_youtube_end_time, "field 'endTimeLayout'");
        view = finder.findRequiredView(source, R.id.ll_youtube_end_time, "field 'endTimeContent'");
        target.endTimeContent = finder.castView(view, R.id.ll_youtube_end_time, "field 'endTimeContent'");
        view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.live_time_confirm, "method 'confirm'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.confirm();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_live_date, "method 'selectData'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.selectData();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_hour_minute, "method 'selectTime'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.selectTime();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listeners set in bind still hold the target until the
        // views themselves are released.
        target.switcher = null;
        target.timeTitle = null;
        target.tvDate = null;
        target.tvTime = null;
        target.endTimeLayout = null;
        target.endTimeContent = null;
    }
}
