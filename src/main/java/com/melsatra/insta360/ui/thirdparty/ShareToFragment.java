/*
 * Contract for each share-target tab: load its data, report whether it has any, and apply the
 * user's choice.
 */
package com.melsatra.insta360.ui.thirdparty;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

public abstract class ShareToFragment extends FrameworksFragment {

    public abstract void getData();

    public abstract boolean hasData();

    public abstract void confirm();
}
