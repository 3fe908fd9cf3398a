// Stands in for io.realm.OrderedRealmCollection (Realm's native library cannot load on a desktop
// JVM): the list type RealmRecyclerViewAdapter takes; RealmResults is the one implementation.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmObject> extends List<E> {
}
