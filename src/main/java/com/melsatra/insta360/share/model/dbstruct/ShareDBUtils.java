/*
 * Opens the Realm named share.realm once, on first use, and keeps it in a static field. It is
 * limited to the classes in ShareRealmLibraryModule.
 */
package com.melsatra.insta360.share.model.dbstruct;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ShareDBUtils {

    private static Realm sRealm;

    /**
     * Only the first call opens the Realm. Later calls return the same instance without checking
     * it.
     */
    public static Realm getRealmInstance() {
        if (null == sRealm) {
            sRealm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("share.realm")
                    .modules(new ShareRealmLibraryModule())
                    .build());
        }
        return sRealm;
    }
}
