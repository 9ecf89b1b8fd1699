/*
 * Event carrying error text for a failed Ble camera operation; the text is null until setErrorText
 * is called.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirCameraBleOperationFailEvent extends BaseEvent {

	public AirCameraBleOperationFailEvent(int subId) {
		super(subId);
	}

	private String mErrorText;

	public void setErrorText(String errorText) {
		mErrorText = errorText;
	}

	public String getErrorText() {
		return mErrorText;
	}
}
