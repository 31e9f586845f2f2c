// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm.rx;

import io.realm.OrderedCollectionChangeSet;

public class CollectionChange<E> {
    private final E collection;
    private final OrderedCollectionChangeSet changeset;

    public CollectionChange(E collection, OrderedCollectionChangeSet changeset) {
        this.collection = collection;
        this.changeset = changeset;
    }

    public E getCollection() { return collection; }

    /** Null for the first emission (at subscribe time). */
    public OrderedCollectionChangeSet getChangeset() { return changeset; }
}
