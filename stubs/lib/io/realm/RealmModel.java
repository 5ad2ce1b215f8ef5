// Stand-in for Realm Java (io.realm), whose native core can't load in a JVM. The stand-in keeps every
// row in memory, in one store per configuration name shared by all Realm instances of that name.
package io.realm;

/** Marks a class whose objects can be stored in a Realm. */
public interface RealmModel {
}
