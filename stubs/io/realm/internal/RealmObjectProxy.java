/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy on the JVM (Realm's native engine does
 * not load under Robolectric). Realm implements it on the managed proxy subclasses it generates;
 * the in-memory stand-in makes no proxies, so nothing implements it here.
 */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
