/*
 * Reports one folder and its AirWork list, with the int code given to BaseEvent; both are null
 * until set.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.AirWork;

import java.util.ArrayList;

public class AirFileSearchProgressEvent extends BaseEvent {

    private String mFolder;
    private ArrayList<AirWork> mResultFiles;

    public AirFileSearchProgressEvent(int code) {
        super(code);
    }

    public void setFolder(String folder) {
        mFolder = folder;
    }

    public String getFolder() {
        return mFolder;
    }

    /**
     * Stores the list reference itself, so later changes the sender makes to that list show
     * through getResultFiles.
     */
    public void setResultFiles(ArrayList<AirWork> resultFiles) {
        mResultFiles = resultFiles;
    }

    public ArrayList<AirWork> getResultFiles() {
        return mResultFiles;
    }
}
