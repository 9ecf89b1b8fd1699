/*
 * Runs a dedicated background looper thread, created once with priority 5, whose handler receives
 * messages typed by the three codes declared here. The handler is built in onLooperPrepared, so it
 * exists only after start() has been called and the thread's looper is running.
 */
package com.melsatra.insta360one.model.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.util.Logger;

public class AirNetworkManager extends HandlerThread {

	public static final Logger logger = Logger.getLogger(AirNetworkManager.class);

	private static final Logger sLogger = Logger.getLogger(AirNetworkManager.class);

	private AirApplication mAirApplication;

	private NetworkHandler mHandler;

	private static final int WB_CREATE_LIVE = 0;
	private static final int WB_UDATE_LIVE = 1;
	private static final int WB_SHOW_LIVE = 2;

	private static final String KEY_ID = "id";

	private static AirNetworkManager mInstance = null;

	public static AirNetworkManager getInstance() {
		if (mInstance == null) {
			mInstance = new AirNetworkManager("Network", 5);
		}
		return mInstance;
	}

	private AirNetworkManager(String name, int priority) {
		super(name, priority);
		mAirApplication = AirApplication.getInstance();
	}

	@Override
	protected void onLooperPrepared() {
		// Runs on the new thread, so the no-argument Handler constructor binds the handler to this
		// thread's looper.
		mHandler = new NetworkHandler();
		super.onLooperPrepared();
	}

	/**
	 * enqueueMsg attaches the Bundle to a message whose what field is the given type and posts it
	 * to this thread, returning the result of sendMessage.
	 */
	private class NetworkHandler extends Handler {

		public boolean enqueueMsg(int type, Bundle data) {
			if (hasMessages(type)) {
			}

			Message msg = obtainMessage(type);
			msg.setData(data);
			return sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			msg.getData();

			switch (msg.what) {
				case WB_CREATE_LIVE:
					break;
				case WB_UDATE_LIVE:
					break;
				case WB_SHOW_LIVE:
					break;
			}
		}

	}

}
