/*
 * Holds one work's state in an album upload list: the AirWork it wraps, its upload item and task,
 * thumbnail, progress, failure and done flags, and the user's description text with its hint. All
 * state is plain mutable fields behind getters and setters; nothing here starts, tracks or checks
 * the upload itself, so callers must keep these values in step with the task.
 */
package com.melsatra.insta360one.model.share;

import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.share.task.UploadWorkTask;

import java.io.File;

public class ShareAlbumItem {
    private AirWork work;
    private UploadItem uploadItem;
    private File thumbFile;
    /**
     * Progress is stored as the caller sets it; no range is enforced here.
     */
    private int progress;
    private boolean fail;
    private UploadWorkTask uploadWorkTask;

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    private String editText;
    private String hintText;

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * Returns "" for a null or empty edit text, so callers always get a non-null description.
     */
    public String getDescription() {
        if (editText == null || editText.length() == 0) {
            return "";
        }
        return editText;
    }

    private boolean uploadDone;

    public boolean isUploadDone() {
        return uploadDone;
    }

    public void setUploadDone(boolean uploadDone) {
        this.uploadDone = uploadDone;
    }

    /**
     * The work is fixed at construction; no setter replaces it.
     */
    public ShareAlbumItem(AirWork work) {
        this.work = work;
    }

    public AirWork getWork() {
        return work;
    }

    public void setUploadItem(UploadItem uploadItem) {
        this.uploadItem = uploadItem;
    }

    public UploadItem getUploadItem() {
        return uploadItem;
    }

    public File getThumbFile() {
        return thumbFile;
    }

    public void setThumbFile(File thumbFile) {
        this.thumbFile = thumbFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public UploadWorkTask getUploadWorkTask() {
        return uploadWorkTask;
    }

    public void setUploadWorkTask(UploadWorkTask uploadWorkTask) {
        this.uploadWorkTask = uploadWorkTask;
    }
}
