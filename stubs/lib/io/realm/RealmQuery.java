// Stand-in for Realm Java (io.realm), whose native core can't load in a JVM. The stand-in keeps every
// row in memory, in one store per configuration name shared by all Realm instances of that name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on Java fields (read by reflection, by field name), all of which a row must meet, and
 * an optional sort that applies to the result wherever it is called in the chain.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * A field of another type matches no row here, where Realm throws IllegalArgumentException.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = field(fieldName);
        conditions.add(row -> Objects.equals(read(field, row), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = field(fieldName);
        conditions.add(row -> Objects.equals(read(field, row), value));
        return this;
    }

    /** A null field never contains anything; a null value matches no row. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = field(fieldName);
        conditions.add(row -> {
            Object fieldValue = read(field, row);
            if (fieldValue == null || value == null) {
                return false;
            }
            // This lowercases every script; Realm's insensitive match covers Latin-1 characters
            // only.
            if (casing == Case.INSENSITIVE) {
                return fieldValue.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return fieldValue.toString().contains(value);
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = field(fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    public E findFirst() {
        List<E> rows = find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<E> find() {
        List<E> result = new ArrayList<>();
        synchronized (realm.store) {
            List<Object> rows = realm.store.get(clazz);
            if (rows != null) {
                for (Object row : rows) {
                    if (matches(row)) {
                        result.add(clazz.cast(row));
                    }
                }
            }
            if (sortField != null) {
                Comparator<E> comparator = (a, b) -> compare(read(sortField, a), read(sortField, b));
                if (sortOrder == Sort.DESCENDING) {
                    comparator = comparator.reversed();
                }
                // List.sort is stable: rows with equal keys keep their stored order
                result.sort(comparator);
            }
        }
        return result;
    }

    private boolean matches(Object row) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(row)) {
                return false;
            }
        }
        return true;
    }

    /** Null first; numbers by value; strings and other comparables by compareTo. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** The field of that Java name on the model class or a superclass. */
    private Field field(String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
