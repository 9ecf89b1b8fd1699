package com.melsatra.insta360.model.application;

import io.realm.annotations.RealmModule;

/**
 * Library module holding the app's own models, for the app's Realm configurations.
 */
@RealmModule(library = true, allClasses = true)
public class GroupsRealmLibraryModule {
}
