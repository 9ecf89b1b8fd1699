/*
 * Stand-in for Realm Java's RealmConfiguration: the name of a Realm selects its store; the
 * modules and the migration choice are kept as given.
 */
package io.realm;

public class RealmConfiguration {

    private final String mName;

    private RealmConfiguration(String name) {
        mName = name;
    }

    String getRealmFileName() {
        return mName;
    }

    public static class Builder {

        private String mName = "default.realm";

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = filename;
            return this;
        }

        public Builder modules(Object baseModule) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
