/*
 * Collects the download URLs from a response's downloadInfo object into a list and discards the
 * keys.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载地址的结果集合。
 * data :
 * -- downloadInfo : {key1:url1, ...}
 */
public class DownloadResultData extends BaseApiResultData {
    public List<String> urls;

    public DownloadResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A new list is created on each parse. Its order follows the iteration order of
        // downloadInfo's key set.
        urls = new ArrayList<>();
        JSONObject downloadInfo = data.getJSONObject("downloadInfo");
        Iterator iter = downloadInfo.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String url = downloadInfo.getString(key);
            urls.add(url);
        }
    }

}
