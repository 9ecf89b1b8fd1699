/*
 * Declares Realm accessor pairs for the DBStack model. It holds a String id and five RealmLists of
 * DBString: news, likes, hots, history and postIdsForVisit.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBString;

public interface DBStackRealmProxyInterface {
    /**
     * id is a String here, unlike the int id fields of DBBanner, DBCampaignTag, DBNotification,
     * DBSample and DBTag.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public RealmList<DBString> realmGet$news();
    public void realmSet$news(RealmList<DBString> value);
    public RealmList<DBString> realmGet$likes();
    public void realmSet$likes(RealmList<DBString> value);
    public RealmList<DBString> realmGet$hots();
    public void realmSet$hots(RealmList<DBString> value);
    public RealmList<DBString> realmGet$history();
    public void realmSet$history(RealmList<DBString> value);
    public RealmList<DBString> realmGet$postIdsForVisit();
    public void realmSet$postIdsForVisit(RealmList<DBString> value);
}
