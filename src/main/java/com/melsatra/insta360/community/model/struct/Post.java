/*
 * View object for a post that screens display and the adapter patches in place through the Lombok
 * setters. Most fields come straight from DBPost accessors, a few under new names (editors_choice
 * becomes hasBadge, creatTime becomes timestamp, likes becomes likeCount). Comments, user and
 * campaign tag are converted to their own view objects.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.model.api.airresult.struct.ApiCoverData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A community post as the screens show it, built from the API answer or from its Realm cache row.
 * The API answer goes through DBPost's constructor, so both sources are read the same way.
 */
@Data
public class Post {

    private String id;
    private User user;
    private int type;
    private CampaignTag campaignTag;
    private String title;
    private String title_en;
    private String cover;
    private String cover_shape;
    private ApiCoverData coverData;
    private String originUrl;
    private String thumb_2d_image;
    private String star_image;
    private String ball_image;
    private String videoPreviewUrl;
    private int videoWidth;
    private int videoHeight;
    private boolean isPublic;
    private boolean liking;
    private boolean hasBadge;
    private boolean usingDefaultTitle;
    private boolean popular_flag;
    /**
     * Starts empty, so it is never null, even for a post with no stored comments.
     */
    private List<Comment> comments = new ArrayList<>();
    private String shareUrl;
    private String shareSource;
    private String shareSourceIcon;
    private String location;
    private String locationEn;
    private String location_flag;
    private long timestamp;
    private long visit_count;
    private long likeCount;
    private int commentCount;
    private int photoCount;
    private long size;

    /**
     * Runs the DBPost path, then sets two values that path does not carry from the API:
     * photoCount, and coverData as the API object itself instead of one rebuilt from stored
     * columns.
     */
    public Post(ApiPost apiPost) {
        this(new DBPost(apiPost));
        photoCount = apiPost.photo_count;
        coverData = apiPost.cover_data;
    }

    /**
     * This path never sets photoCount, so a post read from the cache reports 0 photos.
     */
    public Post(DBPost dbPost) {
        id = dbPost.realmGet$postId();
        if (dbPost.realmGet$dbUser() != null) {
            user = new User(dbPost.realmGet$dbUser());
        }
        type = dbPost.realmGet$type();
        if (dbPost.realmGet$dbCampaignTag() != null) {
            campaignTag = new CampaignTag(dbPost.realmGet$dbCampaignTag());
        }
        title = dbPost.realmGet$title();
        title_en = dbPost.realmGet$title_en();
        cover = dbPost.realmGet$cover();
        cover_shape = dbPost.realmGet$cover_shape();
        // Cover data is stored as flat columns plus a flag; without the flag, coverData stays
        // null.
        if (dbPost.realmGet$hasCoverData()) {
            coverData = new ApiCoverData();
            coverData.distance = dbPost.realmGet$distance();
            coverData.yfov = dbPost.realmGet$yfov();
            coverData.eulerx = dbPost.realmGet$eulerx();
            coverData.eulery = dbPost.realmGet$eulery();
            coverData.eulerz = dbPost.realmGet$eulerz();
        }
        originUrl = dbPost.realmGet$originUrl();
        thumb_2d_image = dbPost.realmGet$thumb_2d_image();
        star_image = dbPost.realmGet$star_image();
        ball_image = dbPost.realmGet$ball_image();
        videoPreviewUrl = dbPost.realmGet$videoPreviewUrl();
        videoWidth = dbPost.realmGet$videoWidth();
        videoHeight = dbPost.realmGet$videoHeight();
        isPublic = dbPost.realmGet$isPublic();
        liking = dbPost.realmGet$liking();
        hasBadge = dbPost.realmGet$editors_choice();
        usingDefaultTitle = dbPost.realmGet$usingDefaultTitle();
        popular_flag = dbPost.realmGet$popular_flag();
        // Each cached comment becomes a Comment, in stored order.
        if (dbPost.realmGet$dbComments() != null) {
            for (DBComment dbComment : dbPost.realmGet$dbComments()) {
                comments.add(new Comment(dbComment));
            }
        }
        shareUrl = dbPost.realmGet$shareUrl();
        shareSource = dbPost.realmGet$share_source();
        shareSourceIcon = dbPost.realmGet$shareSourceIcon();
        location = dbPost.realmGet$location();
        locationEn = dbPost.realmGet$locationEn();
        location_flag = dbPost.realmGet$location_flag();
        timestamp = dbPost.realmGet$creatTime();
        visit_count = dbPost.realmGet$visit_count();
        likeCount = dbPost.realmGet$likes();
        // Narrowed from long by a cast; a count above Integer.MAX_VALUE would wrap, for example
        // 2147483648 becomes -2147483648.
        commentCount = (int) dbPost.realmGet$commentCount();
        size = dbPost.realmGet$size();
    }
}
