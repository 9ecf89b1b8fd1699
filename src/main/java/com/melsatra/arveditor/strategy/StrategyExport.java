/*
 * Export job that adds a background music track and a list of timed media items. Both are handed
 * to the native strategy as plain field holders with defaults.
 */
package com.melsatra.arveditor.strategy;

public class StrategyExport extends Strategy {

    public static class BGM {

        public String fileUrl = "";

        public long offset = 0;

        public double weight = 0.0;
    }

    public static class MediaItem {
        public long startTime = 0;
        public long endTime = 0;
        /**
         * Defaults to Media, whose value 0x03 is the Video bit 0x01 and the Audio bit 0x02
         * together.
         */
        public Align align = Align.Media;
        public double playbackSpeed = 1.0;
        public boolean enableOST = true;

        public enum Align {
            Video(0x01),
            Audio(0x02),
            Media(0x03);

            private int value;

            Align(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }
    }

    public StrategyExport() {
        super(Strategy.Type.Export);
    }

    public void setBGM(BGM bgm) {
        mNativeBridge.setBGM(bgm);
    }

    public void setMediaItems(MediaItem[] items) {
        mNativeBridge.setMediaItems(items);
    }
}
