/*
 * Declares the three calls ShareToActivity makes on each share-target tab.
 */
package com.melsatra.insta360one.ui.share.shareto;

import com.melsatra.insta360one.ui.base.BaseFragment;

public abstract class ShareToFragment extends BaseFragment {

    public abstract void confirm();

    public abstract void getData();

    public abstract boolean hasData();

}
