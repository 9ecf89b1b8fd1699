/*
 * Parses a post from a fastjson object into a flat set of public fields, filling nested values
 * through the parsers of ApiThumb, ApiComment, ApiAccount, ApiWork, ApiLocation, ApiCampaignTag
 * and ApiCoverData. Each key is read only if containsKey finds it, so absent keys leave primitives
 * at 0 or false and references at null rather than being read. A few fields differ in name from
 * their keys, and size is not read from the JSON at all but derived from the works list.
 * getApiPost returns null for null input, and the feed, like and comment types here reuse it for
 * their nested posts.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiPost {

    /**
     * Like every primitive field below, stays at its default 0 or false when its key is absent
     * from the JSON.
     */
    public int sort_factor;
    public int post_type;
    public int photo_count;
    public long visit_count;
    public long create_time;
    public long like_count;
    public long comment_count;
    public boolean self_share;
    public boolean recommend;
    public boolean delete;
    public boolean using_default_title;
    /**
     * Filled from the "public" key; the field cannot be named public because that is a Java
     * keyword.
     */
    public boolean isPublic;
    public boolean like;
    public String url;
    public String title;
    public String platform;
    public String title_en;
    public String bgm;
    public String id;
    public String share_source;
    public String client_ip;
    public String type;
    public String work_type;
    public String location_flag;
    public String cover;
    /**
     * Filled from the "app_cover_shape" key, not from "cover_shape".
     */
    public String cover_shape;
    public ApiAccount account;
    /**
     * Filled from the "location" key through ApiLocation.getApiLocation.
     */
    public ApiLocation apiLocation;
    /**
     * Filled from the nested "campaign_tag" object through ApiCampaignTag.getApiCampaignTag.
     */
    public ApiCampaignTag apiCampaignTag;
    public ApiThumb thumb;
    /**
     * Parsed from the "works" array in array order; null when the key is absent, empty when the
     * array is empty.
     */
    public List<ApiWork> works;
    /**
     * Parsed from the "comments" array in array order; null when the key is absent, empty when the
     * array is empty.
     */
    public List<ApiComment> comments;
    /**
     * Not read from JSON; set only when works holds exactly one item, copied from that work's
     * size, and otherwise left at 0.
     */
    public long size;
    public String share_source_icon;
    public ApiCoverData cover_data;
    public boolean popular_flag;

    public static ApiPost getApiPost(JSONObject postJobj) {
        if (postJobj != null) {
            ApiPost apiPost = new ApiPost();

            if (postJobj.containsKey("sort_factor")) {
                apiPost.sort_factor = postJobj.getInteger("sort_factor");
            }
            if (postJobj.containsKey("self_share")) {
                apiPost.self_share = postJobj.getBoolean("self_share");
            }
            if (postJobj.containsKey("recommend")) {
                apiPost.recommend = postJobj.getBoolean("recommend");
            }
            if (postJobj.containsKey("url")) {
                apiPost.url = postJobj.getString("url");
            }
            if (postJobj.containsKey("like_count")) {
                apiPost.like_count = postJobj.getLong("like_count");
            }
            if (postJobj.containsKey("comment_count")) {
                apiPost.comment_count = postJobj.getLong("comment_count");
            }
            if (postJobj.containsKey("post_type")) {
                apiPost.post_type = postJobj.getInteger("post_type");
            }
            if (postJobj.containsKey("platform")) {
                apiPost.platform = postJobj.getString("platform");
            }
            if (postJobj.containsKey("title_en")) {
                apiPost.title_en = postJobj.getString("title_en");
            }

            if (postJobj.containsKey("public")) {
                apiPost.isPublic = postJobj.getBoolean("public");
            }
            if (postJobj.containsKey("thumb")) {
                JSONObject thumbJobj = postJobj.getJSONObject("thumb");
                ApiThumb thumb = ApiThumb.getApiThumb(thumbJobj);
                apiPost.thumb = thumb;
            }
            if (postJobj.containsKey("like")) {
                apiPost.like = postJobj.getBoolean("like");
            }
            if (postJobj.containsKey("title")) {
                apiPost.title = postJobj.getString("title");
            }
            if (postJobj.containsKey("photo_count")) {
                apiPost.photo_count = postJobj.getInteger("photo_count");
            }
            // Each array element is parsed by ApiComment.getApiComment and added exactly as
            // returned, keeping the array's order.
            if (postJobj.containsKey("comments")) {
                JSONArray commentsJarray = postJobj.getJSONArray("comments");
                apiPost.comments = new ArrayList<>();
                for (int i = 0; i < commentsJarray.size(); ++i) {
                    ApiComment comment = ApiComment.getApiComment(commentsJarray.getJSONObject(i));
                    apiPost.comments.add(comment);
                }
            }
            if (postJobj.containsKey("bgm")) {
                apiPost.bgm = postJobj.getString("bgm");
            }
            if (postJobj.containsKey("visit_count")) {
                apiPost.visit_count = postJobj.getLong("visit_count");
            }
            if (postJobj.containsKey("id")) {
                apiPost.id = postJobj.getString("id");
            }
            if (postJobj.containsKey("delete")) {
                apiPost.delete = postJobj.getBoolean("delete");
            }
            if (postJobj.containsKey("share_source")) {
                apiPost.share_source = postJobj.getString("share_source");
            }
            if (postJobj.containsKey("client_ip")) {
                apiPost.client_ip = postJobj.getString("client_ip");
            }
            if (postJobj.containsKey("type")) {
                apiPost.type = postJobj.getString("type");
            }
            if (postJobj.containsKey("create_time")) {
                apiPost.create_time = postJobj.getLong("create_time");
            }
            if (postJobj.containsKey("account")) {
                JSONObject accountJobj = postJobj.getJSONObject("account");
                apiPost.account = ApiAccount.getApiAccount(accountJobj);
            }
            if (postJobj.containsKey("work_type")) {
                apiPost.work_type = postJobj.getString("work_type");
            }
            // The list is created before the loop, so an empty "works" array still yields an
            // empty, non-null list.
            if (postJobj.containsKey("works")) {
                apiPost.works = new ArrayList<>();
                JSONArray worksJArray = postJobj.getJSONArray("works");
                for (int i = 0; i < worksJArray.size(); ++i) {
                    JSONObject workJobj = worksJArray.getJSONObject(i);
                    ApiWork apiWork = ApiWork.getApiWork(workJobj);
                    apiPost.works.add(apiWork);
                }
                // Example: a single work of size 2048 gives the post size 2048; two works of 1000
                // and 500 leave size at 0 rather than 1500.
                if (apiPost.works.size() == 1) {
                    apiPost.size = apiPost.works.get(0).size;
                }
            }
            if (postJobj.containsKey("cover")) {
                apiPost.cover = postJobj.getString("cover");
            }
            // The key read here is "app_cover_shape", while ApiSharePost.toJson writes its own
            // cover_shape field under "cover_shape".
            if (postJobj.containsKey("app_cover_shape")) {
                apiPost.cover_shape = postJobj.getString("app_cover_shape");
            }
            if (postJobj.containsKey("using_default_title")) {
                apiPost.using_default_title = postJobj.getBoolean("using_default_title");
            }
            if (postJobj.containsKey("location")) {
                apiPost.apiLocation = ApiLocation.getApiLocation(postJobj.getJSONObject("location"));
            }
            if (postJobj.containsKey("location_flag")) {
                apiPost.location_flag = postJobj.getString("location_flag");
            }
            if (postJobj.containsKey("campaign_tag")) {
                apiPost.apiCampaignTag = ApiCampaignTag.getApiCampaignTag(postJobj.getJSONObject("campaign_tag"));
            }
            if (postJobj.containsKey("share_source_icon")) {
                apiPost.share_source_icon = postJobj.getString("share_source_icon");
            }
            // Delegates to ApiCoverData.getApiCoverData, which reads the five view values of the
            // nested "cover_data" object.
            if (postJobj.containsKey("cover_data")) {
                apiPost.cover_data = ApiCoverData.getApiCoverData(postJobj.getJSONObject("cover_data"));
            }
            if (postJobj.containsKey("popular_flag")) {
                apiPost.popular_flag = postJobj.getBoolean("popular_flag");
            }

            return apiPost;
        }
        return null;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and other values printed as they are, so a
        // null string shows as 'null'.
        return "ApiPost{" +
                "sort_factor=" + sort_factor +
                ", post_type=" + post_type +
                ", photo_count=" + photo_count +
                ", visit_count=" + visit_count +
                ", create_time=" + create_time +
                ", like_count=" + like_count +
                ", comment_count=" + comment_count +
                ", self_share=" + self_share +
                ", recommend=" + recommend +
                ", delete=" + delete +
                ", using_default_title=" + using_default_title +
                ", isPublic=" + isPublic +
                ", like=" + like +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", platform='" + platform + '\'' +
                ", title_en='" + title_en + '\'' +
                ", bgm='" + bgm + '\'' +
                ", id='" + id + '\'' +
                ", share_source='" + share_source + '\'' +
                ", client_ip='" + client_ip + '\'' +
                ", type='" + type + '\'' +
                ", work_type='" + work_type + '\'' +
                ", location_flag='" + location_flag + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", account=" + account +
                ", apiLocation=" + apiLocation +
                ", apiCampaignTag=" + apiCampaignTag +
                ", thumb=" + thumb +
                ", works=" + works +
                ", comments=" + comments +
                ", share_source_icon='" + share_source_icon + '\'' +
                ", cover_data=" + cover_data +
                '}';
    }
}
