/*
 * Abstract fragment base whose subclasses run a search on the given keys and supply a tab name and
 * hint text.
 */
package com.melsatra.insta360one.ui.community;

import com.melsatra.insta360one.ui.base.BaseFragment;

public abstract class BaseSearchFragment extends BaseFragment {

    protected String mValue = null;

    public abstract void startSearch(String keys);

    public abstract String getTabName();

    public abstract String getHintName();
}
