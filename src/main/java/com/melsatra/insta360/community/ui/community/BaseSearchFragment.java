/*
 * Declares the contract for search tabs: a tab name, an input hint and startSearch, with mValue
 * starting null.
 */
package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

public abstract class BaseSearchFragment extends FrameworksFragment {
    protected String mValue = null;

    public abstract String getTabName();

    public abstract String getHintName();

    public abstract void startSearch(String value);
}
