/*
 * Event reporting search progress for one folder, with the list of AirWork results found.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.AirWork;

import java.util.ArrayList;

public class AirFileSearchProgressEvent extends BaseEvent {

	public AirFileSearchProgressEvent(int subId) {
		super(subId);
	}

	private String mFolder;

	public void setFolder(String folder) {
		mFolder = folder;
	}

	public String getFolder() {
		return mFolder;
	}

	/**
	 * The list reference is kept as passed, so the sender and receivers share the same list
	 * object.
	 */
	private ArrayList<AirWork> mResultFiles;

	public void setResultFiles(ArrayList<AirWork> resultFiles) {
		mResultFiles = resultFiles;
	}

	public ArrayList<AirWork> getResultFiles() {
		return mResultFiles;
	}
}
