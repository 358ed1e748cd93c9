/*
 * Stand-in for Realm's io.realm.RealmMigration on the JVM (Realm's native engine does not load
 * under Robolectric). The in-memory store never holds an older schema, so nothing calls it;
 * tests can run a migration against a new DynamicRealm.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
