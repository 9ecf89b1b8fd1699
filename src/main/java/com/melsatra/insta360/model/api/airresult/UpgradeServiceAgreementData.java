/*
 * Reads the service agreement response: the whole JSON as text, a refresh code, a timestamp, and
 * the agreement text and link for the current app language. AirLanguageManager decides which
 * variant is read. Simplified Chinese reads the plain keys, and every other language reads the
 * "_en" keys. Missing keys leave the matching field at 0 or null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class UpgradeServiceAgreementData extends BaseApiResultData {

    /**
     * The full response as text, captured before any field is read.
     */
    public String dataStr;

    public int refresh_code;
    public long timestamp;
    public String service_agreement;
    public String serviceAgreement_url;

    public UpgradeServiceAgreementData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        dataStr = data.toString();

        if (data.containsKey("refresh_code")) {
            refresh_code = data.getInteger("refresh_code");
        }

        if (data.containsKey("timestamp")) {
            timestamp = data.getLong("timestamp");
        }

        if (data.containsKey("description")) {
            JSONObject jobjDesc = data.getJSONObject("description");

            // Only the current language's variant is read. If that key is missing,
            // service_agreement stays null even when the other language's text is present.
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                if (jobjDesc.containsKey("service_agreement")) {
                    service_agreement = jobjDesc.getString("service_agreement");
                }
            } else {
                if (jobjDesc.containsKey("service_agreement_en")) {
                    service_agreement = jobjDesc.getString("service_agreement_en");
                }
            }
        }

        // 用户协议链接地址
        if (data.containsKey("url")) {
            JSONObject jobjUrl = data.getJSONObject("url");
            // Unlike description, these keys get no containsKey check, so a missing key makes
            // getString leave serviceAgreement_url null.
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                serviceAgreement_url = jobjUrl.getString("service_agreement");
            } else {
                serviceAgreement_url = jobjUrl.getString("service_agreement_en");
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeServiceAgreementData{" +
                "dataStr='" + dataStr + '\'' +
                ", service_agreement='" + service_agreement + '\'' +
                ", refresh_code=" + refresh_code +
                ", timestamp=" + timestamp +
                ", serviceAgreement_url='" + serviceAgreement_url + '\'' +
                '}';
    }
}
