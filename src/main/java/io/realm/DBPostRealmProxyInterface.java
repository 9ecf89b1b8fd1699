/*
 * Declares Realm accessor pairs for every stored field of the DBPost model. These cover the author
 * link, counters, flags, titles and locations in two forms each, image and share URLs, a campaign
 * tag link, a list of comments, view-angle doubles and video size. Each realmGet$ method has a
 * realmSet$ partner of the same type, and Realm routes field reads and writes through these pairs.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBCampaignTag;
import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBPostRealmProxyInterface {
    /**
     * dbUser and dbCampaignTag are links to other Realm objects and can be null. dbComments is a
     * RealmList of DBComment.
     */
    public DBUser realmGet$dbUser();
    public void realmSet$dbUser(DBUser value);
    /**
     * visit_count, creatTime, likes, commentCount and size are primitive longs, so each reads as 0
     * rather than null when never set.
     */
    public long realmGet$visit_count();
    public void realmSet$visit_count(long value);
    public boolean realmGet$isPublic();
    public void realmSet$isPublic(boolean value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public long realmGet$creatTime();
    public void realmSet$creatTime(long value);
    public long realmGet$likes();
    public void realmSet$likes(long value);
    public long realmGet$commentCount();
    public void realmSet$commentCount(long value);
    /**
     * dbComments stores DBComment objects directly, while commentCount is a separate long. Neither
     * setter changes the other, so the count and the list length can differ unless callers update
     * both.
     */
    public RealmList<DBComment> realmGet$dbComments();
    public void realmSet$dbComments(RealmList<DBComment> value);
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$title_en();
    public void realmSet$title_en(String value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$locationEn();
    public void realmSet$locationEn(String value);
    public String realmGet$thumb_2d_image();
    public void realmSet$thumb_2d_image(String value);
    public String realmGet$star_image();
    public void realmSet$star_image(String value);
    public String realmGet$ball_image();
    public void realmSet$ball_image(String value);
    public String realmGet$cover_shape();
    public void realmSet$cover_shape(String value);
    public String realmGet$originUrl();
    public void realmSet$originUrl(String value);
    public long realmGet$size();
    public void realmSet$size(long value);
    public boolean realmGet$liking();
    public void realmSet$liking(boolean value);
    /**
     * distance is a double. No unit or origin is fixed by this interface.
     */
    public double realmGet$distance();
    public void realmSet$distance(double value);
    public boolean realmGet$usingDefaultTitle();
    public void realmSet$usingDefaultTitle(boolean value);
    /**
     * editors_choice and popular_flag are primitive booleans, while share_source and location_flag
     * are Strings. Name spelling differs across fields and must match exactly when calling these
     * accessors.
     */
    public boolean realmGet$editors_choice();
    public void realmSet$editors_choice(boolean value);
    public String realmGet$share_source();
    public void realmSet$share_source(String value);
    public String realmGet$location_flag();
    public void realmSet$location_flag(String value);
    public boolean realmGet$popular_flag();
    public void realmSet$popular_flag(boolean value);
    public DBCampaignTag realmGet$dbCampaignTag();
    public void realmSet$dbCampaignTag(DBCampaignTag value);
    public String realmGet$shareUrl();
    public void realmSet$shareUrl(String value);
    public String realmGet$shareSourceIcon();
    public void realmSet$shareSourceIcon(String value);
    /**
     * yfov, eulerx, eulery and eulerz are stored as doubles with no range enforced by these
     * accessors.
     */
    public double realmGet$yfov();
    public void realmSet$yfov(double value);
    public double realmGet$eulerx();
    public void realmSet$eulerx(double value);
    public double realmGet$eulery();
    public void realmSet$eulery(double value);
    public double realmGet$eulerz();
    public void realmSet$eulerz(double value);
    public boolean realmGet$hasCoverData();
    public void realmSet$hasCoverData(boolean value);
    public String realmGet$videoPreviewUrl();
    public void realmSet$videoPreviewUrl(String value);
    /**
     * videoWidth and videoHeight are primitive ints, so a post without video still carries a
     * value, 0 by default.
     */
    public int realmGet$videoWidth();
    public void realmSet$videoWidth(int value);
    public int realmGet$videoHeight();
    public void realmSet$videoHeight(int value);
}
