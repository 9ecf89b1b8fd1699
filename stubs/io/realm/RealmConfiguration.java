/*
 * Stand-in for Realm Java's RealmConfiguration: the path of a Realm (its name in the files folder
 * of the app Realm.init was given) selects its store; the modules and the migration choice are kept
 * as given.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final String mName;
    private final File mDirectory;

    private RealmConfiguration(File directory, String name) {
        mDirectory = directory;
        mName = name;
    }

    String getPath() {
        return new File(mDirectory, mName).getPath();
    }

    public static class Builder {

        private final File mDirectory = Realm.directory();
        private String mName = "default.realm";

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = filename;
            return this;
        }

        /**
         * The module is ignored and any model class can be stored, unlike Realm, which rejects
         * classes outside the given modules.
         */
        public Builder modules(Object baseModule) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mDirectory, mName);
        }
    }
}
