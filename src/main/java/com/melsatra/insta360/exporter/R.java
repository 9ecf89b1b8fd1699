package com.melsatra.insta360.exporter;

public final class R {

    public static final class raw {
        public static final int black = 2131689474 ;
    }

    public static final class string {
        public static final int libs_export_content = 2131755508 ;
        public static final int libs_export_title = 2131755509 ;
    }

}
