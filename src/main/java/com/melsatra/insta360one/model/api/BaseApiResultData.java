/*
 * Base for typed API results: the constructor keeps the raw JSON and then has the subclass parse
 * it.
 */
package com.melsatra.insta360one.model.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

abstract public class BaseApiResultData implements Serializable {

    protected JSONObject data;

    public BaseApiResultData(final JSONObject data) {
        this.data = data;
        // This runs before subclass field initializers, so a subclass field with an initializer
        // overwrites whatever parseData set it to.
        parseData(data);
    }

    abstract protected void parseData(JSONObject data);

    public JSONObject getData() {
        return data;
    }

}
