/*
 * Carries one frame to a BatchImageFilter: its owning task, texture id and presentation time in
 * microseconds.
 */
package com.melsatra.arcompose;

public class BatchData {
    public BatchTask task;
    public int textureId;
    public long framePtsUs;

    public BatchData(BatchTask task, int textureId, long framePtsUs) {
        this.task = task;
        this.textureId = textureId;
        this.framePtsUs = framePtsUs;
    }
}
