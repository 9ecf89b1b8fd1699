/*
 * A Realm library module that takes in every RealmObject class in this library. ShareDBUtils uses
 * it to set the share Realm's schema.
 */
package com.melsatra.insta360.share.model.dbstruct;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class ShareRealmLibraryModule {
}
