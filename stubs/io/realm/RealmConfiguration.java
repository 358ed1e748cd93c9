/*
 * Stand-in for Realm's io.realm.RealmConfiguration on the JVM (Realm's native engine does not
 * load under Robolectric). Keeps the values it is built with; every configuration names the
 * default file, as Realm's default does, so all of them share one in-memory store.
 */
package io.realm;

public class RealmConfiguration {

    static final String DEFAULT_FILE_NAME = "default.realm";

    final String fileName;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.fileName = DEFAULT_FILE_NAME;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
