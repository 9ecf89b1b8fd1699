/*
 * Builds a user profile from a JSON result. The "counts", "account" and "bind" sub-objects go to
 * the factory methods of ApiCounts, ApiAccount and ApiBind, while "followed" is read as a plain
 * boolean. Each key is optional and read on its own, so a partial response fills only the parts it
 * contains.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiBind;
import com.melsatra.insta360.model.api.airresult.struct.ApiCounts;

public class GetProfileResultData extends BaseApiResultData {

    public GetProfileResultData(JSONObject object) {
        super(object);
    }

    /**
     * Each object field stays null when its key is missing.
     */
    public ApiCounts counts;
    /**
     * False when the key is missing, so an absent flag and an explicit not-followed look the same.
     */
    public boolean followed;
    public ApiAccount account;
    public ApiBind bind;

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("counts")) {
            JSONObject countsJobj = object.getJSONObject("counts");
            counts = ApiCounts.getApiCounts(countsJobj);
        }
        if (object.containsKey("followed")) {
            followed = object.getBoolean("followed");
        }
        if (object.containsKey("account")) {
            JSONObject accountJobj = object.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }
        if (object.containsKey("bind")) {
            bind = ApiBind.getApiBind(object.getJSONObject("bind"));
        }
    }

    @Override
    public String toString() {
        return "GetProfileResultData{" +
                "followed=" + followed +
                ", counts=" + counts +
                ", account=" + account +
                ", bind=" + bind +
                '}';
    }
}
