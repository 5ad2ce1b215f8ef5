// Stand-in for Realm Java (io.realm), whose native core can't load in a JVM. The stand-in keeps every
// row in memory, in one store per configuration name shared by all Realm instances of that name.
package io.realm;

/** Whether a string condition compares case-sensitively. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
