package com.melsatra.minicamera;

public final class R {

    /**
     * <p>字符串
     */
    public static final class string {

        public static final int app_name = 0x7f100037;

        public static final int cancel = 0x7f100066;

        public static final int gpsNotifyMsg = 0x7f1001c0;

        public static final int notifyTitle = 0x7f100252;

        public static final int setting = 0x7f1002ed;
    }
}
