package com.flyco.tablayout.listener;

/** Stand-in for FlycoTabLayout 2.1 (not served): a tab tapped by the user. */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
