/*
 * Stand-in for Realm's io.realm.Realm on the JVM: Realm's engine is an Android native library
 * that does not load under Robolectric. Stores objects in memory for the life of the process,
 * one store per realm file, shared by every handle opened on that file.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    /** A unit of work run by {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Gson GSON = new Gson();

    /** One store per realm file name, kept for the life of the process. */
    private static final Map<String, Store> STORES = new HashMap<>();

    private static volatile RealmConfiguration defaultConfiguration;

    private final Store store;
    private volatile boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        // Nothing to load: the stores live in memory.
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default "
                    + "configuration with `Realm.setDefaultConfiguration()` first.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(storeFor(configuration));
    }

    /** Empties the store of the configuration's file. Handles already open see it empty. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        storeFor(configuration).clear();
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction while holding the store. If it throws, the objects added or removed
     * during it are put back as they were and the exception is rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            Map<Class<?>, List<RealmObject>> before = store.copy();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.restore(before);
                throw e;
            }
        }
    }

    /**
     * Parses the JSON object into the model class and stores it together with every object it
     * links, through RealmObject fields and RealmList elements. Returns the stored object, or
     * null when the JSON is null or empty.
     */
    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, String json) {
        checkOpen();
        E object = GSON.fromJson(json, clazz);
        if (object == null) {
            return null;
        }
        synchronized (store) {
            storeGraph(object, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
        return object;
    }

    Store store() {
        return store;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
    }

    private void storeGraph(RealmObject object, Set<RealmObject> visited) {
        if (!visited.add(object)) {
            return;
        }
        store.add(object);
        for (Class<?> c = object.getClass(); c != null && c != RealmObject.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                Object value = readField(field, object);
                if (value instanceof RealmObject) {
                    storeGraph((RealmObject) value, visited);
                } else if (value instanceof RealmList) {
                    for (Object element : (RealmList<?>) value) {
                        if (element instanceof RealmObject) {
                            storeGraph((RealmObject) element, visited);
                        }
                    }
                }
            }
        }
    }

    private static Object readField(Field field, Object owner) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field, e);
        }
    }

    private static Store storeFor(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.fileName);
            if (store == null) {
                store = new Store();
                STORES.put(configuration.fileName, store);
            }
            return store;
        }
    }

    /** The objects of one realm file, per class in insertion order. Guarded by itself. */
    static final class Store {
        private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();

        synchronized void add(RealmObject object) {
            List<RealmObject> list = objects.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                objects.put(object.getClass(), list);
            }
            if (indexOf(list, object) < 0) {
                list.add(object);
            }
            object.realmStore = this;
        }

        synchronized boolean remove(RealmObject object) {
            List<RealmObject> list = objects.get(object.getClass());
            int index = list == null ? -1 : indexOf(list, object);
            if (index < 0) {
                return false;
            }
            list.remove(index);
            object.realmStore = null;
            return true;
        }

        synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
            List<E> result = new ArrayList<>();
            List<RealmObject> list = objects.get(clazz);
            if (list != null) {
                for (RealmObject object : list) {
                    result.add(clazz.cast(object));
                }
            }
            return result;
        }

        synchronized void clear() {
            for (List<RealmObject> list : objects.values()) {
                for (RealmObject object : list) {
                    object.realmStore = null;
                }
            }
            objects.clear();
        }

        synchronized Map<Class<?>, List<RealmObject>> copy() {
            Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }

        synchronized void restore(Map<Class<?>, List<RealmObject>> copy) {
            clear();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : copy.entrySet()) {
                for (RealmObject object : entry.getValue()) {
                    object.realmStore = this;
                }
                objects.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }

        private static int indexOf(List<RealmObject> list, RealmObject object) {
            // Identity, not equals: two stored objects with equal fields are still two rows.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == object) {
                    return i;
                }
            }
            return -1;
        }
    }
}
