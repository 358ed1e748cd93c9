/*
 * Stand-in for Realm's io.realm.DynamicRealm on the JVM (Realm's native engine does not load
 * under Robolectric). Only carries the schema a migration edits; new DynamicRealm() starts with
 * an empty schema.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
