/*
 * Result type for a reply with nothing to parse: parseData is left empty, so the object adds no
 * fields to its base class.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class RecordServiceAgreementData extends BaseApiResultData {

    public RecordServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
