/*
 * Stand-in for Realm's io.realm.RealmResults on the JVM (Realm's native engine does not load
 * under Robolectric). A read-only list of the objects a query found when it ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm.Store store;
    private final List<E> objects;

    RealmResults(Realm.Store store, List<E> objects) {
        this.store = store;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Removes every object of these results from the store; false when there was none. */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        synchronized (store) {
            for (E object : objects) {
                store.remove(object);
            }
        }
        objects.clear();
        return true;
    }
}
