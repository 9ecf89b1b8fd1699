/*
 * A Realm model row for a community post. The ApiPost constructor copies a server post into the
 * fields, building nested DBUser, DBComment and DBCampaignTag rows, and writes each value through
 * its realmSet$ method rather than the field. The realmGet$/realmSet$ pairs implement
 * DBPostRealmProxyInterface; in this class they only read and write the public fields, while
 * Realm's generated proxy subclass overrides them for managed objects, so code should go through
 * them instead of the fields.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiComment;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.api.airresult.struct.ApiWork;

import io.realm.DBPostRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Cached post, keyed by postId. The links and the preview come from the post's first work.
 */
public class DBPost extends RealmObject implements DBPostRealmProxyInterface {

    public DBUser dbUser;
    /**
     * Copied from ApiPost.visit_count; like the other counts it is a snapshot taken when the
     * constructor ran.
     */
    public long visit_count;
    public boolean isPublic;
    public int type;
    /**
     * Filled from ApiPost.create_time.
     */
    public long creatTime;
    public long likes;
    public long commentCount;
    /**
     * Never null after the ApiPost constructor, which always installs a list, empty when the post
     * has no comments.
     */
    public RealmList<DBComment> dbComments;
    /**
     * Realm keeps one row per postId; the value comes from ApiPost.id.
     */
    @PrimaryKey
    public String postId;
    public String cover;
    public String title;
    public String title_en;
    public String location;
    public String locationEn;
    /**
     * This, originUrl and videoPreviewUrl come from the first work only and stay null when there
     * are no works or the first has no urls.
     */
    public String thumb_2d_image;
    public String star_image;
    public String ball_image;
    public String cover_shape;
    public String originUrl;
    public long size;
    /**
     * Copied from ApiPost.like.
     */
    public boolean liking;
    /**
     * Distance, yfov and the three euler angles are set only when cover_data exists; otherwise
     * they stay 0, which hasCoverData lets callers tell from real zeros.
     */
    public double distance;
    public boolean usingDefaultTitle;
    /**
     * Taken from ApiPost.recommend.
     */
    public boolean editors_choice;
    /**
     * share_source and shareSourceIcon come from ApiPost's share_source and share_source_icon.
     */
    public String share_source;
    public String location_flag;
    public boolean popular_flag;
    /**
     * Null unless the post carries apiCampaignTag.
     */
    public DBCampaignTag dbCampaignTag;
    /**
     * Taken from ApiPost.url.
     */
    public String shareUrl;
    public String shareSourceIcon;
    public double yfov;
    public double eulerx;
    public double eulery;
    public double eulerz;
    public boolean hasCoverData;
    public String videoPreviewUrl;
    /**
     * Neither constructor sets videoWidth or videoHeight; they stay 0 until realmSet$ writes them.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Realm needs a no-argument constructor; when this runs as a proxy instance, its object
     * context is injected before any field is touched.
     */
    public DBPost() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public DBPost(ApiPost info) {
        // Same injection as the no-argument constructor, done before the realmSet$ calls below so
        // a proxy instance can accept them.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$postId(info.id);
        if (info.account != null) {
            // A DBUser is built only when the account exists, leaving dbUser null otherwise.
            realmSet$dbUser(new DBUser(info.account));
        }
        realmSet$visit_count(info.visit_count);
        realmSet$isPublic(info.isPublic);
        // The API's post_type lands in type.
        realmSet$type(info.post_type);
        realmSet$creatTime(info.create_time);
        realmSet$likes(info.like_count);
        realmSet$commentCount(info.comment_count);
        // A fresh list is installed before the loop so the adds below go through
        // realmGet$dbComments on a non-null list.
        realmSet$dbComments(new RealmList<>());
        if (info.comments != null) {
            for (ApiComment comment : info.comments) {
                // Comments keep the server order, one DBComment per ApiComment.
                realmGet$dbComments().add(new DBComment(comment));
            }
        }
        realmSet$cover(info.cover);
        realmSet$title(info.title);
        realmSet$title_en(info.title_en);
        if (info.apiLocation != null) {
            // zh goes to location and en to locationEn; without apiLocation both stay null.
            realmSet$location(info.apiLocation.zh);
            realmSet$locationEn(info.apiLocation.en);
        }
        if (info.thumb != null) {
            // Only star_image and ball_image come from thumb; thumb_2d_image comes from the first
            // work.
            realmSet$star_image(info.thumb.star_image);
            realmSet$ball_image(info.thumb.ball_image);
        }
        realmSet$cover_shape(info.cover_shape);
        // All three checks are needed before get(0): a null or empty works list, or a first work
        // without urls, skips the block.
        if (info.works != null && !info.works.isEmpty() && info.works.get(0).urls != null) {
            ApiWork work = info.works.get(0);
            realmSet$thumb_2d_image(work.urls.thumb_preview);
            // A video url wins over the image url: with origin_video set, origin_image is ignored
            // even if present; otherwise originUrl is origin_image, which may be null.
            realmSet$originUrl(work.urls.origin_video != null ? work.urls.origin_video : work.urls.origin_image);
            realmSet$videoPreviewUrl(work.urls.video_preview);
        }
        // size, liking and the flags below are copied unconditionally, so API defaults carry over
        // as they are.
        realmSet$size(info.size);
        realmSet$liking(info.like);
        realmSet$usingDefaultTitle(info.using_default_title);
        realmSet$editors_choice(info.recommend);
        realmSet$share_source(info.share_source);
        realmSet$location_flag(info.location_flag);
        realmSet$popular_flag(info.popular_flag);
        if (info.apiCampaignTag != null) {
            realmSet$dbCampaignTag(new DBCampaignTag(info.apiCampaignTag));
        }
        realmSet$shareUrl(info.url);
        realmSet$shareSourceIcon(info.share_source_icon);
        // True exactly when the cover values below are copied.
        realmSet$hasCoverData(info.cover_data != null);
        if (info.cover_data != null) {
            realmSet$distance(info.cover_data.distance);
            realmSet$yfov(info.cover_data.yfov);
            realmSet$eulerx(info.cover_data.eulerx);
            realmSet$eulery(info.cover_data.eulery);
            realmSet$eulerz(info.cover_data.eulerz);
        }
    }

    /**
     * Plain field access here; a Realm proxy subclass overrides each realmGet$ for managed
     * objects.
     */
    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public long realmGet$visit_count() {
        return visit_count;
    }

    @Override
    public boolean realmGet$isPublic() {
        return isPublic;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public long realmGet$creatTime() {
        return creatTime;
    }

    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public long realmGet$commentCount() {
        return commentCount;
    }

    /**
     * Returns the list itself, so adding to it changes this post's comments.
     */
    @Override
    public RealmList<DBComment> realmGet$dbComments() {
        return dbComments;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$title_en() {
        return title_en;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$locationEn() {
        return locationEn;
    }

    @Override
    public String realmGet$thumb_2d_image() {
        return thumb_2d_image;
    }

    @Override
    public String realmGet$star_image() {
        return star_image;
    }

    @Override
    public String realmGet$ball_image() {
        return ball_image;
    }

    @Override
    public String realmGet$cover_shape() {
        return cover_shape;
    }

    /**
     * The video url when the post had one, else the image url; see the ApiPost constructor.
     */
    @Override
    public String realmGet$originUrl() {
        return originUrl;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public boolean realmGet$liking() {
        return liking;
    }

    @Override
    public double realmGet$distance() {
        return distance;
    }

    @Override
    public boolean realmGet$usingDefaultTitle() {
        return usingDefaultTitle;
    }

    @Override
    public boolean realmGet$editors_choice() {
        return editors_choice;
    }

    @Override
    public String realmGet$share_source() {
        return share_source;
    }

    @Override
    public String realmGet$location_flag() {
        return location_flag;
    }

    @Override
    public boolean realmGet$popular_flag() {
        return popular_flag;
    }

    @Override
    public DBCampaignTag realmGet$dbCampaignTag() {
        return dbCampaignTag;
    }

    @Override
    public String realmGet$shareUrl() {
        return shareUrl;
    }

    @Override
    public String realmGet$shareSourceIcon() {
        return shareSourceIcon;
    }

    @Override
    public double realmGet$yfov() {
        return yfov;
    }

    @Override
    public double realmGet$eulerx() {
        return eulerx;
    }

    @Override
    public double realmGet$eulery() {
        return eulery;
    }

    @Override
    public double realmGet$eulerz() {
        return eulerz;
    }

    /**
     * False means distance, yfov and the euler values are unset defaults, not measured zeros.
     */
    @Override
    public boolean realmGet$hasCoverData() {
        return hasCoverData;
    }

    @Override
    public String realmGet$videoPreviewUrl() {
        return videoPreviewUrl;
    }

    @Override
    public int realmGet$videoWidth() {
        return videoWidth;
    }

    @Override
    public int realmGet$videoHeight() {
        return videoHeight;
    }

    /**
     * Each realmSet$ only assigns its field in this class; no setter validates or copies its
     * argument.
     */
    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public void realmSet$visit_count(long visit_count) {
        this.visit_count = visit_count;
    }

    @Override
    public void realmSet$isPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$creatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    @Override
    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$commentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Replaces the whole list; the old list is no longer referenced by this post.
     */
    @Override
    public void realmSet$dbComments(RealmList<DBComment> dbComments) {
        this.dbComments = dbComments;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$title_en(String title_en) {
        this.title_en = title_en;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$locationEn(String locationEn) {
        this.locationEn = locationEn;
    }

    @Override
    public void realmSet$thumb_2d_image(String thumb_2d_image) {
        this.thumb_2d_image = thumb_2d_image;
    }

    @Override
    public void realmSet$star_image(String star_image) {
        this.star_image = star_image;
    }

    @Override
    public void realmSet$ball_image(String ball_image) {
        this.ball_image = ball_image;
    }

    @Override
    public void realmSet$cover_shape(String cover_shape) {
        this.cover_shape = cover_shape;
    }

    @Override
    public void realmSet$originUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$liking(boolean liking) {
        this.liking = liking;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$usingDefaultTitle(boolean usingDefaultTitle) {
        this.usingDefaultTitle = usingDefaultTitle;
    }

    @Override
    public void realmSet$editors_choice(boolean editors_choice) {
        this.editors_choice = editors_choice;
    }

    @Override
    public void realmSet$share_source(String share_source) {
        this.share_source = share_source;
    }

    @Override
    public void realmSet$location_flag(String location_flag) {
        this.location_flag = location_flag;
    }

    @Override
    public void realmSet$popular_flag(boolean popular_flag) {
        this.popular_flag = popular_flag;
    }

    @Override
    public void realmSet$dbCampaignTag(DBCampaignTag dbCampaignTag) {
        this.dbCampaignTag = dbCampaignTag;
    }

    @Override
    public void realmSet$shareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void realmSet$shareSourceIcon(String shareSourceIcon) {
        this.shareSourceIcon = shareSourceIcon;
    }

    @Override
    public void realmSet$yfov(double yfov) {
        this.yfov = yfov;
    }

    @Override
    public void realmSet$eulerx(double eulerx) {
        this.eulerx = eulerx;
    }

    @Override
    public void realmSet$eulery(double eulery) {
        this.eulery = eulery;
    }

    @Override
    public void realmSet$eulerz(double eulerz) {
        this.eulerz = eulerz;
    }

    /**
     * Changing this alone does not clear or fill the cover fields; keep them in step by hand.
     */
    @Override
    public void realmSet$hasCoverData(boolean hasCoverData) {
        this.hasCoverData = hasCoverData;
    }

    @Override
    public void realmSet$videoPreviewUrl(String videoPreviewUrl) {
        this.videoPreviewUrl = videoPreviewUrl;
    }

    /**
     * The only way to set videoWidth and videoHeight in this class; the ApiPost constructor leaves
     * both at 0.
     */
    @Override
    public void realmSet$videoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public void realmSet$videoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
