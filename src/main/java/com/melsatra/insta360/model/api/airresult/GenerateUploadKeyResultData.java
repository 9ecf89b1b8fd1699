/*
 * Reads the reply to an upload-key request: the storage settings, one UploadItem per checksum key
 * under "results", and an optional cover. Each result entry carries whether the file already
 * exists, an identifier and optional upload keys. All parsing runs in one try block, so a missing
 * or malformed part stops parsing at that point and leaves later fields unset; the error is only
 * printed.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360.model.api.upload.UploadItem;
import com.melsatra.insta360.model.api.upload.UploadKeys;
import com.melsatra.insta360.model.api.upload.UploadStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 生成上传key
 */
public class GenerateUploadKeyResultData extends BaseApiResultData {

    public UploadStorage storage;
    public List<UploadItem> uploadItems;
    public ApiCover cover;

    public GenerateUploadKeyResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            JSONObject storageJSON = data.getJSONObject("storage");
            // Turning the object back into text and parsing it again lets fastjson bind the JSON
            // fields onto the UploadStorage class.
            storage = JSON.parseObject(storageJSON.toString(), UploadStorage.class);

            // uploadItems is created before the loop, so after a failure it holds only the entries
            // read up to that point.
            uploadItems = new ArrayList<>();
            JSONObject results = data.getJSONObject("results");
            // The order of uploadItems follows the key set of results, which need not match the
            // order in the response text.
            Iterator<String> keys = results.keySet().iterator();
            while (keys.hasNext()) {
                // hashCode也就是md5
                String md5 = keys.next();
                JSONObject itemJSON = results.getJSONObject(md5);

                // 是否上传过
                boolean exist = itemJSON.getBoolean("exist");

                // 标识符
                String identifier = itemJSON.getString("identifier");

                UploadKeys uploadKeys = null;
                // uploadKeys is passed as null to UploadItem when the entry has no "upload_keys".
                if (itemJSON.containsKey("upload_keys")) {
                    JSONObject uploadKeysJSON = itemJSON.getJSONObject("upload_keys");
                    uploadKeys = new UploadKeys(uploadKeysJSON);
                }
                UploadItem uploadItem = new UploadItem(md5, exist, identifier, uploadKeys);
                uploadItems.add(uploadItem);
            }

            // 上传获取key的时候返回的封面
            if (data.containsKey("cover")) {
                cover = ApiCover.getApiCover(data.getJSONObject("cover"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("AirLog fuck " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "GenerateUploadKeyResultData{" +
                "storage=" + storage +
                ", uploadItems=" + uploadItems +
                ", cover=" + cover +
                '}';
    }
}
