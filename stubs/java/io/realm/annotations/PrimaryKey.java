// Stands in for io.realm.annotations.PrimaryKey (Realm's native library cannot load on a desktop
// JVM): marks the field Realm.createObject fills with the primary key value and keeps unique.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
