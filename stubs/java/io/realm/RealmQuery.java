// Stands in for io.realm.RealmQuery (Realm's native library cannot load on a desktop JVM): equality
// conditions on named fields, run over the in-memory store in Realm.java.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(this);
        realm.track(results);
        return results;
    }

    /** The store is in memory, so the results are loaded at once. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    List<E> find() {
        synchronized (Realm.lock) {
            List<E> found = new ArrayList<>();
            for (RealmObject object : Realm.objects(clazz)) {
                if (matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
            return found;
        }
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(Realm.get(fields.get(i), object), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
