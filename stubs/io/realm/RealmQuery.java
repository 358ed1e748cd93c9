/*
 * Stand-in for Realm's io.realm.RealmQuery on the JVM (Realm's native engine does not load under
 * Robolectric). Finds the stored objects of one model class, in insertion order.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** The first stored object of the class, or null when there is none. */
    public E findFirst() {
        realm.checkOpen();
        List<E> all = realm.store().all(clazz);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every stored object of the class; empty, never null, when there is none. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm.store(), realm.store().all(clazz));
    }
}
