/*
 * Stand-in for Realm's io.realm.RealmList on the JVM (Realm's native engine does not load under
 * Robolectric). A plain ArrayList; Gson fills it through the public no-arg constructor, and
 * Realm.createObjectFromJson stores the RealmObjects it holds.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
