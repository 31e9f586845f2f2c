// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

/** Marker for "the collection changed"; the stand-in reports no fine-grained ranges. */
public interface OrderedCollectionChangeSet {
}
