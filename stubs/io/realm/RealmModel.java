// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

/** Marker interface for classes that can be stored in the (in-memory) Realm. */
public interface RealmModel {
}
