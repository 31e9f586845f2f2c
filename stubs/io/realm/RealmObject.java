// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import java.util.Collections;

/** Base class of stored models. Its own fields are transient so Gson ignores them. */
public abstract class RealmObject implements RealmModel {

    /** The handle this object became managed through; null while unmanaged. */
    transient Realm realm;

    /** True for unmanaged objects; for managed ones, true while the object is in the store. */
    public boolean isValid() {
        return realm == null || Realm.isStored(this);
    }

    public boolean isManaged() {
        return realm != null;
    }

    public Realm getRealm() {
        return realm;
    }

    /** Removes this object from the store and all references to it (no cascading). */
    public void deleteFromRealm() {
        if (realm == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (!Realm.isStored(this)) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        // Unlike Realm, no write transaction is checked here.
        Realm.deleteObjects(Collections.singletonList(this));
    }
}
