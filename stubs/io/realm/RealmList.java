// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import io.reactivex.Observable;
import io.realm.rx.CollectionChange;

/**
 * A plain ArrayList (Gson can create and fill it). Once attached to a realm (it was reached by
 * copyToRealm / a commit), adding unmanaged RealmModels copies them into the realm.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    transient Realm realm;   // set when attached; null while unmanaged
    transient Object owner;  // stored object holding this list, if known

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... items) {
        Collections.addAll(this, items);
    }

    private void adopt(Object element) {
        if (realm != null && element instanceof RealmModel) {
            realm.adopt(Collections.singletonList(element));
        }
    }

    private void adoptAll(Collection<?> elements) {
        for (Object element : elements) adopt(element);
    }

    /**
     * Unlike Realm, which throws IllegalStateException outside a write transaction, a managed list
     * can be changed at any time here.
     */
    @Override public boolean add(E e) { adopt(e); return super.add(e); }
    @Override public void add(int index, E e) { adopt(e); super.add(index, e); }
    @Override public E set(int index, E e) { adopt(e); return super.set(index, e); }
    @Override public boolean addAll(Collection<? extends E> c) { adoptAll(c); return super.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends E> c) { adoptAll(c); return super.addAll(index, c); }

    /**
     * Unlike Realm, which throws UnsupportedOperationException, an unmanaged list can be queried
     * too.
     */
    public RealmQuery<E> where() { return new RealmQuery<>(null, this); }

    public RealmResults<E> sort(String field) { return where().sort(field).findAll(); }

    public RealmResults<E> sort(String field, Sort order) { return where().sort(field, order).findAll(); }

    /** @throws IndexOutOfBoundsException if empty */
    public E first() { return get(0); }

    /** @throws IndexOutOfBoundsException if empty */
    public E last() { return get(size() - 1); }

    public boolean isManaged() { return realm != null; }

    /** Unmanaged lists are always valid; managed ones while their owning object is stored. */
    public boolean isValid() { return realm == null || owner == null || Realm.isStored(owner); }

    /** Deletes every element from the realm and empties the list; true if it held anything. */
    public boolean deleteAllFromRealm() {
        if (realm == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        ArrayList<E> elements = new ArrayList<>(this);
        Realm.deleteObjects(elements);
        clear();
        return !elements.isEmpty();
    }

    public Observable<CollectionChange<RealmList<E>>> asChangesetObservable() {
        return Realm.changesetObservable(this);
    }
}
