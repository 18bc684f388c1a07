package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the Firebase Realtime Database reference: a path in the in-memory tree of
 * {@link FirebaseDatabase}. Paths are split on "/", so "a/b", "/a/b/" and child("a").child("b")
 * name the same node. Values are stored in tree form: whole numbers as Long, other numbers as
 * Double, enums by name, collections as maps keyed "0", "1", ..., other objects as maps of their
 * getters; null values and empty maps remove the node. Writes answer with completed Tasks.
 */
public class DatabaseReference {

    private static final AtomicLong PUSH_COUNTER = new AtomicLong();

    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, join(path, pathString));
    }

    /** A child with a new key that is unique in this process and sorts after earlier ones. */
    public DatabaseReference push() {
        return child(String.format(Locale.ROOT, "-%013d%06d", System.currentTimeMillis(),
                PUSH_COUNTER.incrementAndGet() % 1000000));
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonList(path), Collections.singletonList(toTree(value)));
        return Tasks.forResult(null);
    }

    /** Each key is a path relative to this node; its value replaces what is there. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(join(path, e.getKey()));
            values.add(toTree(e.getValue()));
        }
        db.write(paths, values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(path, listener);
    }

    private static List<String> join(List<String> base, String more) {
        List<String> result = new ArrayList<>(base);
        for (String segment : more.split("/"))
            if (!segment.isEmpty())
                result.add(segment);
        return result;
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                putTree(map, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) value)
                putTree(map, String.valueOf(i++), o);
        } else {
            for (Method m : value.getClass().getMethods()) {
                String n = m.getName();
                int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                if (p == 0 || n.length() == p || m.getParameterTypes().length != 0
                        || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class)
                    continue;
                try {
                    putTree(map, Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), m.invoke(value));
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Cannot read " + n + " of " + value.getClass(), ex);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putTree(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null)
            map.put(key, tree);
    }
}
