// Stands in for io.realm.RealmConfiguration (Realm's native library cannot load on a desktop JVM):
// names the store's file in the directory Realm.init was given.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {

        private final File directory = Realm.filesDir;

        /** The store keeps a single schema, so there is nothing to migrate between versions. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, "default.realm.json"));
        }
    }
}
