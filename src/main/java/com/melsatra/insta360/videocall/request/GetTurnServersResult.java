/*
 * Holds the parsed response of the TURN-server request. parseData overrides the base-class hook:
 * it reads the "servers" field as a JSON string and converts it with Gson into a list of
 * ServersBean. getServers exposes that list.
 */
package com.melsatra.insta360.videocall.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GetTurnServersResult extends BaseApiResultData {

    private List<ServersBean> servers;

    public GetTurnServersResult(JSONObject data) {
        super(data);
    }

    public List<ServersBean> getServers() {
        return servers;
    }

    @Override
    protected void parseData(JSONObject data) {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type at runtime, so Gson builds
        // ServersBean objects instead of maps. If the key is absent, getString gives null and Gson
        // returns a null list rather than an empty one.
        servers = gson.fromJson( data.getString("servers"), new TypeToken<ArrayList<ServersBean>>(){}.getType());
    }

    @Override
    public String toString() {
        return "GetTurnServersResult{" +
                "data=" + data +
                ", servers=" + servers +
                '}';
    }

    /**
     * Gson fills these private fields by reflection and matches JSON keys to field names exactly,
     * which is why country_code keeps its underscore.
     */
    public static class ServersBean {

        private String credential;
        private int id;
        private String country_code;
        private String username;
        private String region;
        private List<String> urls;

        public String getCountry_code() {
            return country_code;
        }

        public String getCredential() {
            return credential;
        }

        public int getId() {
            return id;
        }

        public String getRegion() {
            return region;
        }

        public String getUsername() {
            return username;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
