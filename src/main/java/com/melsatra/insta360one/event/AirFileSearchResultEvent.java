/*
 * Reports a folder array and an AirWork list with the int code given to BaseEvent; both are null
 * until their setters run.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.AirWork;

import java.util.ArrayList;

public class AirFileSearchResultEvent extends BaseEvent {

    private String[] mFolders;
    private ArrayList<AirWork> mResultFiles;

    public AirFileSearchResultEvent(int code) {
        super(code);
    }

    /**
     * Keeps the array reference rather than a copy, so edits to it by either side are shared.
     */
    public void setFolders(String[] folders) {
        mFolders = folders;
    }

    public String[] getFolders() {
        return mFolders;
    }

    public void setResultFiles(ArrayList<AirWork> resultFiles) {
        mResultFiles = resultFiles;
    }

    public ArrayList<AirWork> getResultFiles() {
        return mResultFiles;
    }
}
