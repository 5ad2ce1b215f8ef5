// Stand-in for Realm Java (io.realm), whose native core can't load in a JVM. The stand-in keeps every
// row in memory, in one store per configuration name shared by all Realm instances of that name.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The rows a query found, in query order: a snapshot list of the stored objects themselves, so a
 * setter called on one inside a transaction changes the stored row.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
