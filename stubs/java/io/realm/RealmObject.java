// Stands in for io.realm.RealmObject (Realm's native library cannot load on a desktop JVM): the base
// class of stored models. Stored objects are the model instances themselves, kept by Realm.java.
package io.realm;

public abstract class RealmObject {
}
