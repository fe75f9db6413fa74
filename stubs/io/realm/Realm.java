// Stand-in for Realm Java (io.realm:realm-android, native: cannot load on the JVM): a small
// in-memory store with only the members the app calls, and the open-instance count its tests read.
// Objects live in a list per class, shared by every Realm opened with the same configuration name;
// queries filter those lists.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm implements java.io.Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Integer> OPEN_COUNTS = new HashMap<>();

    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (Realm.class) {
            OPEN_COUNTS.put(configuration.getRealmFileName(), getGlobalInstanceCount(configuration) + 1);
        }
    }

    /** Instances opened with this configuration and not yet closed, on any thread. */
    public static synchronized int getGlobalInstanceCount(RealmConfiguration configuration) {
        Integer count = OPEN_COUNTS.get(configuration.getRealmFileName());
        return count == null ? 0 : count;
    }

    /**
     * Called once as the app starts: nothing is kept on disk, so a started app begins with empty
     * Realms (also in each test, where the app is started anew).
     */
    public static synchronized void init(Context context) {
        STORES.clear();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a Realm instance");
        }
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /** Nothing to compact in memory; the data stays as it is. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return true;
    }

    // Callers hold the Realm.class lock.
    List<RealmObject> objectsOf(Class<?> clazz) {
        Map<Class<?>, List<RealmObject>> store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new HashMap<>();
            STORES.put(configuration.getRealmFileName(), store);
        }
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        synchronized (Realm.class) {
            object.realm = this;
            objectsOf(object.getClass()).add(object);
        }
        return object;
    }

    public void deleteAll() {
        checkOpen();
        synchronized (Realm.class) {
            Map<Class<?>, List<RealmObject>> store = STORES.get(configuration.getRealmFileName());
            if (store != null) {
                for (List<RealmObject> objects : store.values()) {
                    for (RealmObject object : objects) {
                        object.realm = null;
                    }
                }
                store.clear();
            }
        }
    }

    void remove(RealmObject object) {
        synchronized (Realm.class) {
            Iterator<RealmObject> it = objectsOf(object.getClass()).iterator();
            while (it.hasNext()) {
                if (it.next() == object) {
                    it.remove();
                }
            }
            object.realm = null;
        }
    }

    public void close() {
        synchronized (Realm.class) {
            if (!closed) {
                OPEN_COUNTS.put(configuration.getRealmFileName(), getGlobalInstanceCount(configuration) - 1);
            }
            closed = true;
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
