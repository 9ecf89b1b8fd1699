/*
 * A Realm row that records a file by its MD5 string.
 */
package com.melsatra.insta360.share.model.dbstruct;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBShareInfo extends RealmObject {

    /**
     * As the primary key, each MD5 is stored at most once.
     */
    @PrimaryKey
    public String fileMd5;
}
