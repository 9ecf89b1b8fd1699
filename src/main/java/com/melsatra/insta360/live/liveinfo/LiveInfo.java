/*
 * Base type for per-platform live settings that subclasses write to JSON and clear with reset.
 */
package com.melsatra.insta360.live.liveinfo;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class LiveInfo implements Serializable {

    public LiveInfo(String jsonStr) {

    }

    public abstract JSONObject toJson();

    public abstract void reset();

}
