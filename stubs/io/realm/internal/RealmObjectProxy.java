// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm.internal;

/** Nothing implements this in the stand-in: managed objects are the plain model instances. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
