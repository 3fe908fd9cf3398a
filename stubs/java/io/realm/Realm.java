// Stands in for io.realm.Realm (Realm's native library cannot load on a desktop JVM): one in-memory
// object store shared by every instance and thread, written as JSON to the configuration's file in
// the app's files directory on each committed transaction and read back when the default
// configuration is set. Fields are reached by name through reflection on the model class.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

public class Realm {

    static final Object lock = new Object();
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * One store is shared by every configuration and file, unlike Realm, where each file is a
     * database of its own.
     */
    private static final Map<Class<?>, List<RealmObject>> store = new LinkedHashMap<>();
    private static final Set<Realm> open = new HashSet<>();
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final File file;
    private final List<RealmResults<?>> results = new ArrayList<>();

    private Realm(File file) {
        this.file = file;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        synchronized (lock) {
            defaultConfiguration = configuration;
            load(configuration.file);
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (lock) {
            // Each call makes a new instance, unlike Realm, which hands out one cached instance
            // per thread and counts references to it.
            Realm realm = new Realm(defaultConfiguration.file);
            open.add(realm);
            return realm;
        }
    }

    public void close() {
        synchronized (lock) {
            open.remove(this);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * This runs outside a write transaction without complaint and returns the stored object
     * itself. Realm throws IllegalStateException there and throws its own
     * RealmPrimaryKeyConstraintException, not IllegalArgumentException, for a duplicate key.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        synchronized (lock) {
            Field key = primaryKey(clazz);
            List<RealmObject> objects = objects(clazz);
            for (RealmObject object : objects) {
                if (Objects.equals(get(key, object), primaryKeyValue)) {
                    throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
                }
            }
            try {
                E object = clazz.getDeclaredConstructor().newInstance();
                key.set(object, primaryKeyValue);
                objects.add(object);
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the transaction under the store's lock; a throw cancels it back to the last commit. */
    public void executeTransaction(Transaction transaction) {
        synchronized (lock) {
            try {
                transaction.execute(this);
            } catch (Throwable t) {
                load(file);
                changed();
                throw t;
            }
            save(file);
            changed();
        }
    }

    void track(RealmResults<?> result) {
        synchronized (lock) {
            results.add(result);
        }
    }

    static List<RealmObject> objects(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static void changed() {
        for (Realm realm : open) {
            for (RealmResults<?> result : realm.results) {
                result.changed();
            }
        }
    }

    private static void load(File file) {
        store.clear();
        if (!file.exists()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                List<RealmObject> objects = objects(clazz);
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    objects.add((RealmObject) gson.fromJson(element, clazz));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(File file) {
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : store.entrySet()) {
            JsonArray objects = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                objects.add(gson.toJsonTree(object));
            }
            json.add(entry.getKey().getName(), objects);
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(json, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
