/*
 * Base fragment with findView, which looks up a view by id in the fragment's root view; that root
 * view must already be created.
 */
package com.melsatra.insta360.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment of the UI kit's screens.
 */
public class TFragment extends Fragment {

    protected View findView(int resId) {
        return getView().findViewById(resId);
    }
}
