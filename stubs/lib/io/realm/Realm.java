// Stand-in for Realm Java (io.realm), whose native core can't load in a JVM. The stand-in keeps every
// row in memory, in one store per configuration name shared by all Realm instances of that name.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on the in-memory store of one configuration. Rows are the inserted objects themselves,
 * kept per class in insertion order. Every read and write locks the store, and a transaction holds
 * the lock throughout, so a loader thread writing and the UI thread reading do not interleave.
 * A transaction that throws is not rolled back: changes made before the exception stay.
 */
public class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Map<Class<?>, List<Object>> store;

    private Realm(Map<Class<?>, List<Object>> store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Nothing to load here; gives a default configuration when none is set yet. */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, List<Object>> store = stores.get(configuration.name);
        if (store == null) {
            store = new HashMap<>();
            stores.put(configuration.name, store);
        }
        return new Realm(store);
    }

    /**
     * Without init or setDefaultConfiguration this throws NullPointerException here; Realm throws
     * IllegalStateException.
     */
    public static synchronized Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /** Removes every stored row of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (store) {
            store.remove(clazz);
        }
    }

    public void insert(Collection<? extends RealmModel> objects) {
        synchronized (store) {
            for (RealmModel object : objects) {
                insert(object);
            }
        }
    }

    /**
     * This stub inserts outside a transaction too; Realm throws IllegalStateException there.
     */
    public void insert(RealmModel object) {
        synchronized (store) {
            List<Object> rows = store.get(object.getClass());
            if (rows == null) {
                rows = new ArrayList<>();
                store.put(object.getClass(), rows);
            }
            rows.add(object);
        }
    }

    /** The store outlives its instances, as a Realm file does. */
    public void close() {
    }
}
