/*
 * Completes view binding for the follow fragment on top of the base community binding. It stores
 * the login prompt scroll view in the fragment's field and routes taps on the login and signup
 * buttons to the fragment's click handlers. Unbinding releases the stored view.
 */
package com.melsatra.insta360one.ui.community;

import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class FollowFragment$$ViewBinder<T extends com.melsatra.insta360one.ui.community.FollowFragment> extends BaseCommunityFragment$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so the shared community views are bound before the
        // follow-specific ones.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.follow_fragment_login_view, "field 'mScrollLoginView'");
        target.mScrollLoginView = finder.castView(view, R.id.follow_fragment_login_view, "field 'mScrollLoginView'");
        view = finder.findRequiredView(source, R.id.follow_fragment_login_btn, "method 'onClickLogin'");
        // The debouncing listener drops a quick second tap, so one press opens the sign-in screen
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogin();
            }
        });
        view = finder.findRequiredView(source, R.id.follow_fragment_signup_btn, "method 'onClickSignup'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSignup();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the view field is cleared here; the button listeners stay attached to the views
        // themselves.
        target.mScrollLoginView = null;
    }
}
