// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import java.util.List;

/**
 * Declares nothing beyond List, unlike Realm's sort, where, first and last.
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
