/*
 * Collects gallery samples from a JSON result. parseData converts each element of the "samples"
 * array into an ApiSample via ApiSample.getApiSample, in array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSample;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: GetGallerySamplesResultData</p>
 * <p>Description: 获取样片集信息.</p>
 *
 */
public class GetGallerySamplesResultData extends BaseApiResultData {

    public List<ApiSample> sampleList;

    public GetGallerySamplesResultData(JSONObject object) {
        super(object);
    }

    @Override
    protected void parseData(JSONObject object) {
        // Allocated before the key check, so sampleList is never null after parsing; with no
        // "samples" key it is simply empty.
        sampleList = new ArrayList<>();
        if (object.containsKey("samples")) {
            JSONArray samples = object.getJSONArray("samples");
            for (Object obj : samples) {
                // Each element must be a JSONObject; any other element type makes this cast throw
                // ClassCastException.
                JSONObject json = (JSONObject) obj;
                ApiSample image = ApiSample.getApiSample(json);
                sampleList.add(image);
            }
        }
    }
}
