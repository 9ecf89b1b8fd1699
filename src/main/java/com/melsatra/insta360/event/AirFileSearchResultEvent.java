/*
 * Event reporting a finished file search, with the folders searched and the AirWork results.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.AirWork;

import java.util.ArrayList;

public class AirFileSearchResultEvent extends BaseEvent {

	public AirFileSearchResultEvent(int subId) {
		super(subId);
	}

	private String[] mFolders;

	public void setFolders(String[] folders) {
		mFolders = folders;
	}

	public String[] getFolders() {
		return mFolders;
	}

	/**
	 * Both the folder array and this list are kept by reference as passed, with no copy made.
	 */
	private ArrayList<AirWork> mResultFiles;

	public void setResultFiles(ArrayList<AirWork> resultFiles) {
		mResultFiles = resultFiles;
	}

	public ArrayList<AirWork> getResultFiles() {
		return mResultFiles;
	}
}
