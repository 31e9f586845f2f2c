// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.realm.rx.CollectionChange;

/**
 * Live, read-only query results: every access re-evaluates the query against the current store
 * (or source list), skipping deleted objects. Iterators walk a snapshot taken when created.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    List<E> snapshot() {
        return query.evaluate();
    }

    @Override public E get(int index) { return snapshot().get(index); }
    @Override public int size() { return snapshot().size(); }
    @Override public Iterator<E> iterator() { return Collections.unmodifiableList(snapshot()).iterator(); }
    @Override public Object[] toArray() { return snapshot().toArray(); }
    @Override public <T> T[] toArray(T[] a) { return snapshot().toArray(a); }

    /** @throws IndexOutOfBoundsException if empty */
    public E first() { return snapshot().get(0); }

    /** @throws IndexOutOfBoundsException if empty */
    public E last() {
        List<E> s = snapshot();
        return s.get(s.size() - 1);
    }

    public boolean isValid() { return query.isSourceValid(); }

    /**
     * Always true here; Realm gives false for an async query still loading.
     */
    public boolean isLoaded() { return true; }

    public RealmQuery<E> where() { return new RealmQuery<>(null, this); }

    public RealmResults<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmResults<E> sort(String field, Sort order) { return query.copy().sort(field, order).findAll(); }

    /** Deletes every object currently in the results; true if there was any. */
    public boolean deleteAllFromRealm() {
        List<E> s = snapshot();
        // Unlike Realm, no write transaction is checked.
        Realm.deleteObjects(s);
        return !s.isEmpty();
    }

    public Observable<CollectionChange<RealmResults<E>>> asChangesetObservable() {
        return Realm.changesetObservable(this);
    }
}
