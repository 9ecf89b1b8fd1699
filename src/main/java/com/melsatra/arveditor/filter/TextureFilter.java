/*
 * Contract for a per-frame texture processor: init sets it up, filter takes one Frame at a time,
 * and deinit tears it down.
 */
package com.melsatra.arveditor.filter;

public interface TextureFilter {
    class Frame {
        public int textureId;
        public float[] textureMatrix;             // MUST
        public long ptsUs;                        // 输出时间戳
        public long rawPtsMs;                     // 原有时间戳
    }

    int init(int width, int height, boolean isOes, int videoTextureCount, boolean enableEditInfo);

    int filter(Frame frame);

    void deinit();
}
