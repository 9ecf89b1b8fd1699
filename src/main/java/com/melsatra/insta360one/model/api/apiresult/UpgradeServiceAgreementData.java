/*
 * Reads the latest service agreement reply: the text in two languages, a refresh code and a
 * timestamp, plus the whole data object as a string.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class UpgradeServiceAgreementData extends BaseApiResultData {

    public String service_agreement_en;
    public String service_agreement;
    public int refresh_code;
    public long timestamp;

    // 整个返回数据的字符串形式
    public String dataStr;

    public UpgradeServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // dataStr is taken first, from the full object, so it is already set even if a later
        // numeric read throws.
        dataStr = data.toString();
        service_agreement_en = data.getString("service_agreement_en");
        service_agreement = data.getString("service_agreement");
        // refresh_code and timestamp are unboxed into primitives, so both keys must be present or
        // parsing throws.
        refresh_code = data.getInteger("refresh_code");
        timestamp = data.getLong("timestamp");
    }
}
