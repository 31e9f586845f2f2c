// Part of the in-memory stand-in for Realm (io.realm), used because Realm's native core does not run here.
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.realm.rx.CollectionChange;

/**
 * A handle on the single process-wide in-memory store. Managed objects are the very instances
 * stored (no proxies, no copies). Every handle sees the same data.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Object LOCK = new Object();
    /** Stored objects per exact class, in insertion order. */
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    /** Identity set of every stored object. */
    private static final Set<Object> STORED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    /** Realm write transactions are per thread; each holds the store's fingerprint at its start. */
    private static final ThreadLocal<Integer> IN_TRANSACTION = new ThreadLocal<>();
    private static final OrderedCollectionChangeSet CHANGED = new OrderedCollectionChangeSet() { };

    private volatile boolean closed;

    private Realm() { }

    public static Realm getDefaultInstance() {
        // Returns a new handle on the one shared store with no setup, whereas Realm throws
        // IllegalStateException from getDefaultInstance until Realm.init has been called.
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    // ---- transactions -------------------------------------------------------------------------

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // No rollback in the stand-in: whatever the transaction changed stays, so commit/notify.
            commitTransaction();
        }
    }

    public void beginTransaction() {
        if (IN_TRANSACTION.get() != null) {
            throw new IllegalStateException("The Realm is already in a write transaction on this thread.");
        }
        IN_TRANSACTION.set(fingerprint());
    }

    public void commitTransaction() {
        Integer before = IN_TRANSACTION.get();
        if (before == null) {
            throw new IllegalStateException("Changes cannot be committed: not in a write transaction.");
        }
        IN_TRANSACTION.remove();
        // Real Realm copies objects in as soon as they are assigned to managed objects; we catch
        // such assignments here by adopting everything reachable from the stored objects.
        List<Object> roots;
        synchronized (LOCK) {
            roots = new ArrayList<>(STORED);
        }
        adopt(roots);
        // As in Realm, a transaction that changed nothing notifies no one.
        if (before == fingerprint()) return;
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    public static void addGlobalChangeListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void removeGlobalChangeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    // ---- creating / copying -------------------------------------------------------------------

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // Works outside a write transaction here, unlike Realm, which throws IllegalStateException
        // when createObject, copyToRealm or a delete runs without one.
        E object = newInstance(clazz);
        adopt(Collections.<Object>singletonList(object));
        return object;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        adopt(Collections.<Object>singletonList(object));
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) result.add(copyToRealm(object));
        return result;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Ignores primary keys: an object whose key matches a stored one is added beside it,
        // whereas Realm updates the stored object in place.
        return copyToRealm(object);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copyToRealm(objects);
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyDetached(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : objects) result.add(copyDetached(object, copies));
        return result;
    }

    // ---- deleting / lifecycle -----------------------------------------------------------------

    public void delete(Class<? extends RealmModel> clazz) {
        deleteObjects(snapshot(clazz));
    }

    public void deleteAll() {
        synchronized (LOCK) {
            STORE.clear();
            STORED.clear();
        }
    }

    public void close() {
        // Only sets the flag; the handle stays usable afterwards, whereas Realm throws
        // IllegalStateException when a closed instance is used.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- package-private machinery ------------------------------------------------------------

    /** Stores (if not stored yet) and marks managed everything reachable from the roots. */
    void adopt(Collection<Object> roots) {
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Deque<Object> todo = new ArrayDeque<>(roots);
        synchronized (LOCK) {
            while (!todo.isEmpty()) {
                Object o = todo.pop();
                if (!seen.add(o)) continue;
                if (o instanceof RealmList) {
                    RealmList<?> list = (RealmList<?>) o;
                    if (list.realm == null) list.realm = this;
                    for (Object element : list) {
                        if (element instanceof RealmModel) todo.push(element);
                    }
                    continue;
                }
                if (o instanceof RealmObject) {
                    RealmObject ro = (RealmObject) o;
                    if (ro.realm != null && !STORED.contains(o)) continue; // deleted: never resurrect
                    if (ro.realm == null) ro.realm = this;
                }
                if (STORED.add(o)) {
                    List<Object> ofClass = STORE.get(o.getClass());
                    if (ofClass == null) STORE.put(o.getClass(), ofClass = new ArrayList<>());
                    ofClass.add(o);
                }
                for (Field f : fieldsOf(o.getClass())) {
                    Object value = read(f, o);
                    if (value instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) value;
                        if (list.owner == null) list.owner = o;
                        todo.push(list);
                    } else if (value instanceof RealmModel) {
                        todo.push(value);
                    }
                }
            }
        }
    }

    /** Removes objects from the store and every reference to them from stored objects. */
    static void deleteObjects(Collection<?> objects) {
        synchronized (LOCK) {
            final Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            for (Object o : objects) {
                if (o instanceof RealmModel && STORED.remove(o)) gone.add(o);
            }
            if (gone.isEmpty()) return;
            for (List<Object> ofClass : STORE.values()) ofClass.removeIf(gone::contains);
            for (Object o : STORED) {
                for (Field f : fieldsOf(o.getClass())) {
                    Object value = read(f, o);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        write(f, o, null);
                    }
                }
            }
        }
    }

    /** A hash of all stored objects and their field values, independent of their order. */
    private static int fingerprint() {
        synchronized (LOCK) {
            int hash = STORED.size();
            for (Object o : STORED) {
                int h = System.identityHashCode(o);
                for (Field f : fieldsOf(o.getClass())) h = 31 * h + valueHash(read(f, o));
                hash += h;
            }
            return hash;
        }
    }

    private static int valueHash(Object value) {
        if (value instanceof RealmList) {
            int h = 1;
            for (Object element : (RealmList<?>) value) h = 31 * h + valueHash(element);
            return h;
        }
        return value instanceof RealmModel ? System.identityHashCode(value) : value == null ? 0 : value.hashCode();
    }

    static boolean isStored(Object o) {
        synchronized (LOCK) {
            return STORED.contains(o);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> snapshot(Class<E> clazz) {
        synchronized (LOCK) {
            List<Object> ofClass = STORE.get(clazz);
            return ofClass == null ? new ArrayList<E>() : new ArrayList<>((List<E>) ofClass);
        }
    }

    /** Emits once at subscribe (changeset null), then after every committed transaction. */
    static <C> Observable<CollectionChange<C>> changesetObservable(final C collection) {
        return Observable.create(emitter -> {
            final ObservableEmitter<CollectionChange<C>> out = emitter.serialize();
            out.onNext(new CollectionChange<C>(collection, null));
            final Runnable listener = () -> {
                if (!out.isDisposed()) out.onNext(new CollectionChange<C>(collection, CHANGED));
            };
            addGlobalChangeListener(listener);
            emitter.setCancellable(() -> removeGlobalChangeListener(listener));
        });
    }

    /** Value of a field (looked up by Java name, walking superclasses) of a model object. */
    static Object fieldValue(Object o, String name) {
        for (Field f : fieldsOf(o.getClass())) {
            if (f.getName().equals(name)) return read(f, o);
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + o.getClass().getName());
    }

    /** Non-static fields of the class and its superclasses, up to (excluding) RealmObject. */
    static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyDetached(E value, Map<Object, Object> copies) {
        if (value == null) return null;
        Object known = copies.get(value);
        if (known != null) return (E) known;
        // Unmanaged objects pass this check and are copied, whereas Realm throws
        // IllegalArgumentException unless the object is both managed and valid.
        if (value instanceof RealmObject && !((RealmObject) value).isValid()) {
            throw new IllegalArgumentException("Only valid objects can be copied from Realm.");
        }
        if (value instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            copies.put(value, copy);
            for (Object element : (RealmList<?>) value) copy.add(copyDetached(element, copies));
            return (E) copy;
        }
        if (!(value instanceof RealmModel)) return value;
        E copy = (E) newInstance(value.getClass());
        copies.put(value, copy);
        for (Field f : fieldsOf(value.getClass())) write(f, copy, copyDetached(read(f, value), copies));
        return copy;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate " + clazz.getName() + " (needs a no-arg constructor)", e);
        }
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
