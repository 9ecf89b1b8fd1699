package com.flyco.tablayout.listener;

/** Stand-in for FlycoTabLayout 2.1 (not served): one tab's title and icons. */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
