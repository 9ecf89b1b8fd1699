/*
 * Binds the four views LiveWeiboFragment reads: the title editor, account label, character counter
 * and account row. Each is found by id and cast into its field. No click handlers are bound here,
 * since the fragment attaches the account row's listener itself. unbind nulls all four so the
 * fragment drops its view references.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class LiveWeiboFragment$$ViewBinder<T extends LiveWeiboFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ed_weibo_title, "field 'mEdWeiboTitle'");
        target.mEdWeiboTitle = finder.castView(view, R.id.ed_weibo_title, "field 'mEdWeiboTitle'");
        view = finder.findRequiredView(source, R.id.tv_weibo_account, "field 'mTvWeiboAccount'");
        target.mTvWeiboAccount = finder.castView(view, R.id.tv_weibo_account, "field 'mTvWeiboAccount'");
        view = finder.findRequiredView(source, R.id.tv_text_left, "field 'mTvTextLeft'");
        target.mTvTextLeft = finder.castView(view, R.id.tv_text_left, "field 'mTvTextLeft'");
        view = finder.findRequiredView(source, R.id.rl_weibo_account, "field 'mRlWeiboAccount'");
        target.mRlWeiboAccount = finder.castView(view, R.id.rl_weibo_account, "field 'mRlWeiboAccount'");
    }

    @Override
    public void unbind(T target) {
        target.mEdWeiboTitle = null;
        target.mTvWeiboAccount = null;
        target.mTvTextLeft = null;
        target.mRlWeiboAccount = null;
    }
}
