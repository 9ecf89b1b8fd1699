/*
 * Base for typed API results: the constructor stores the raw JSONObject and then hands it to the
 * subclass's parseData.
 */
package com.melsatra.insta360.model.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public abstract class BaseApiResultData implements Serializable {

    protected JSONObject data;

    public BaseApiResultData(JSONObject data) {
        this.data = data;
        // This runs before subclass field initializers, so an initialized subclass field would
        // overwrite what parseData set.
        parseData(data);
    }

    protected abstract void parseData(JSONObject object);

    public JSONObject getData() {
        return data;
    }

}
