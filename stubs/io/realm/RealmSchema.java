/*
 * Stand-in for Realm's io.realm.RealmSchema on the JVM (Realm's native engine does not load
 * under Robolectric). The model classes of a DynamicRealm by name, in the order they were
 * created.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** Adds a class with no fields; throws IllegalArgumentException if it already exists. */
    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    /** The class of that name, or null when it does not exist. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
