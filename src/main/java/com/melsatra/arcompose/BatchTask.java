/*
 * Base for one batch item. Subclasses may override onInit and onIsCompatibleWithTask, and must
 * supply the image filter and the completion callback. The public fields are read and written
 * directly; targetFormat defaults to jpg and quality to 100.
 */
package com.melsatra.arcompose;

/**
 * One image of a batch export. MediaProcessor calls initTask before placing it, groups tasks whose
 * isCompatibleWithTask agrees on one worker, and reports the encoded image to onTaskComplete.
 * srcWidth and srcHeight are filled by the native worker once the source is decoded.
 */
public abstract class BatchTask {
    public static final String TAG = "BatchTask";
    public int id;
    public String path;
    public double pos;
    public String targetFormat = "jpg";
    public int targetWidth;
    public int targetHeight;
    public int quality = 100;
    public int srcWidth;
    public int srcHeight;

    public BatchTask(String path) {
        this.path = path;
    }

    public void setPos(double pos) {
        this.pos = pos;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int initTask() {
        return onInit();
    }

    public boolean isCompatibleWithTask(BatchTask another) {
        return onIsCompatibleWithTask(another);
    }

    /**
     * The default reports 0 without doing anything.
     */
    protected int onInit() {
        return 0;
    }

    /**
     * The default false stops every task from sharing a worker with another unless a subclass
     * allows it.
     */
    protected boolean onIsCompatibleWithTask(BatchTask another) {
        return false;
    }

    public abstract void onTaskComplete(int result, byte[] imageBuf);

    public abstract BatchImageFilter onCreateNewImageFilter();

    /**
     * Does nothing here.
     */
    public void cancel() {
    }
}
