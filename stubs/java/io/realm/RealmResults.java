// Stands in for io.realm.RealmResults (Realm's native library cannot load on a desktop JVM): a live
// list of a query's objects. After each committed transaction it runs its query again, on the looper
// of the thread that made it (at once on a thread without one), and tells its listeners.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final Handler handler;
    final List<Runnable> listeners = new ArrayList<>();
    private volatile List<E> rows;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        Looper looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
        rows = query.find();
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        synchronized (Realm.lock) {
            boolean deleted = Realm.objects(query.clazz).removeAll(rows);
            rows = new ArrayList<>();
            return deleted;
        }
    }

    void changed() {
        if (handler == null) {
            refresh();
        } else {
            handler.post(this::refresh);
        }
    }

    private void refresh() {
        rows = query.find();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
