/*
 * Parses an upload-key response. The storage object is bound to UploadStorage through fastjson.
 * Each entry of the results object, keyed by the string the code calls md5, becomes an UploadItem
 * with its exist flag, its identifier and optional UploadKeys. Items are added in the iteration
 * order of the results key set.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;
import com.melsatra.insta360one.model.api.upload.UploadItem;
import com.melsatra.insta360one.model.api.upload.UploadKeys;
import com.melsatra.insta360one.model.api.upload.UploadStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenerateKeyResultData extends BaseApiResultData {
    public UploadStorage storage;
    public List<UploadItem> uploadItems;

    public GenerateKeyResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Any exception is caught and printed, so a malformed response leaves the fields as far as
        // parsing got. storage may be null, and uploadItems may be null, empty or partly filled.
        try {
            JSONObject storageJSON = data.getJSONObject("storage");
            // The storage JSON is turned back into a string and re-parsed, so fastjson can bind it
            // to UploadStorage's fields.
            storage = JSON.parseObject(storageJSON.toString(), UploadStorage.class);
            uploadItems = new ArrayList<>();

            UploadItem uploadItem;
            boolean exist;
            String identifier;
            UploadKeys uploadKeys;

            JSONObject results = data.getJSONObject("results");
            Iterator iter = results.keySet().iterator();
            while (iter.hasNext()) {
                String md5 = (String) iter.next();
                JSONObject itemJSON = results.getJSONObject(md5);
                exist = itemJSON.getBoolean("exist");
                identifier = itemJSON.getString("identifier");
                // uploadKeys is reset on each pass, so an item without upload_keys gets null
                // rather than the previous item's keys.
                uploadKeys = null;
                if (itemJSON.containsKey("upload_keys")) {
                    JSONObject uploadKeysJSON = itemJSON.getJSONObject("upload_keys");
                    uploadKeys = new UploadKeys(uploadKeysJSON);
                }
                uploadItem = new UploadItem(md5, exist, identifier, uploadKeys);

                uploadItems.add(uploadItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("AirLog fuck " + e.getMessage());
        }
    }

}
