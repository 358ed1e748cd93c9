/*
 * Stand-in for Realm's io.realm.RealmObject on the JVM (Realm's native engine does not load
 * under Robolectric). Base class of the app's models; remembers the in-memory store it is in.
 * Its only field is transient, so Gson neither reads nor writes it when (de)serialising models.
 */
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null while it is not stored. */
    transient Realm.Store realmStore;

    /** Removes this object from the store it is in. */
    public final void deleteFromRealm() {
        Realm.Store store = realmStore;
        if (store == null || !store.remove(this)) {
            throw new IllegalStateException(
                    "This object is not stored in a Realm, so it cannot be removed.");
        }
    }
}
