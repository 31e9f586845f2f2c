// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A query over all stored objects of one exact class, or over the elements of a RealmList or
 * RealmResults. Conditions are ANDed. Sorts are applied in call order as stable sorts, so the
 * last sort() call is the primary key and earlier ones break ties.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;   // source when base == null
    private final List<E> base;     // RealmList or RealmResults
    private final List<Object[]> conditions = new ArrayList<>(); // {field, value}
    private final List<Object[]> sorts = new ArrayList<>();      // {field, Sort}

    RealmQuery(Class<E> clazz, List<E> base) {
        this.clazz = clazz;
        this.base = base;
    }

    public RealmQuery<E> equalTo(String field, String value) { return condition(field, value); }
    public RealmQuery<E> equalTo(String field, Integer value) { return condition(field, value); }
    public RealmQuery<E> equalTo(String field, Long value) { return condition(field, value); }
    public RealmQuery<E> equalTo(String field, Boolean value) { return condition(field, value); }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sorts.add(new Object[] {field, order});
        return this;
    }

    public E findFirst() {
        List<E> result = evaluate();
        return result.isEmpty() ? null : result.get(0);
    }

    /** Live results: they re-run (a copy of) this query on every access. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(copy());
    }

    public long count() {
        return evaluate().size();
    }

    private RealmQuery<E> condition(String field, Object value) {
        conditions.add(new Object[] {field, value});
        return this;
    }

    RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(clazz, base);
        copy.conditions.addAll(conditions);
        copy.sorts.addAll(sorts);
        return copy;
    }

    boolean isSourceValid() {
        if (base instanceof RealmList) return ((RealmList<E>) base).isValid();
        if (base instanceof RealmResults) return ((RealmResults<E>) base).isValid();
        return true;
    }

    /** Runs the query against the current state of its source. */
    List<E> evaluate() {
        // Any thread may run this, unlike Realm, which throws IllegalStateException when results
        // are used off the thread that made them.
        List<E> source;
        if (base == null) source = Realm.snapshot(clazz);
        else if (!isSourceValid()) source = Collections.emptyList();
        else if (base instanceof RealmResults) source = ((RealmResults<E>) base).snapshot();
        else synchronized (Realm.LOCK) { source = new ArrayList<>(base); }
        List<E> out = new ArrayList<>();
        for (E e : source) {
            if (e instanceof RealmObject && !((RealmObject) e).isValid()) continue;
            boolean match = true;
            for (Object[] c : conditions) {
                if (!matches(Realm.fieldValue(e, (String) c[0]), c[1])) { match = false; break; }
            }
            if (match) out.add(e);
        }
        for (Object[] s : sorts) {
            final String field = (String) s[0];
            Comparator<E> comparator = (a, b) -> compare(Realm.fieldValue(a, field), Realm.fieldValue(b, field));
            Collections.sort(out, s[1] == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return out;
    }

    private static boolean matches(Object actual, Object wanted) {
        if (actual == null || wanted == null) return actual == wanted;
        if (actual instanceof Number && wanted instanceof Number) {
            Number a = (Number) actual, w = (Number) wanted;
            if (a instanceof Double || a instanceof Float || w instanceof Double || w instanceof Float) {
                return a.doubleValue() == w.doubleValue();
            }
            return a.longValue() == w.longValue();
        }
        return actual.equals(wanted);
    }

    /** Nulls first; otherwise natural order of Comparable values. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable<Object>) a).compareTo(b);
    }
}
