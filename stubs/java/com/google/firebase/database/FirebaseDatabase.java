package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the Firebase Realtime Database entry point: one in-memory tree per process.
 * The tree is made of maps (one per node) and String, Long, Double and Boolean leaves. A write
 * never changes a map in place; it copies the maps along the written path, so every snapshot keeps
 * the data it was made from.
 * Threading: writes change the tree at once on the caller's thread; child events are posted to the
 * main looper, as the real client delivers them. The app attaches listeners and writes from
 * background threads, and its listeners touch shared state; delivering on the main thread keeps
 * them off those threads, and under Robolectric a test runs them by idling the main looper. A
 * listener removed before its event is delivered does not receive it.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final Map<List<String>, List<ChildEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** Clears all data and listeners; for tests only. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.listeners.clear();
        }
    }

    synchronized Object read(List<String> path) {
        return get(root, path);
    }

    /** Writes each value (already in tree form, null removes) at its path, then posts the events. */
    synchronized void write(List<List<String>> paths, List<Object> values) {
        Object old = root;
        for (int i = 0; i < paths.size(); i++)
            root = put(root, paths.get(i), 0, values.get(i));
        for (Map.Entry<List<String>, List<ChildEventListener>> e : listeners.entrySet()) {
            Object before = get(old, e.getKey());
            Object after = get(root, e.getKey());
            if (before == after)
                continue;
            Map<String, Object> b = children(before), a = children(after);
            List<String> keys = new ArrayList<>(b.keySet());
            for (String k : a.keySet())
                if (!b.containsKey(k))
                    keys.add(k);
            for (String k : keys) {
                Object o = b.get(k), n = a.get(k);
                if (o != null && o.equals(n))
                    continue;
                int kind = o == null ? 0 : n == null ? 2 : 1;
                for (ChildEventListener l : e.getValue())
                    post(e.getKey(), l, kind, k, kind == 2 ? o : n);
            }
        }
    }

    synchronized void addListener(List<String> path, ChildEventListener listener) {
        List<ChildEventListener> list = listeners.get(path);
        if (list == null)
            listeners.put(path, list = new CopyOnWriteArrayList<>());
        list.add(listener);
        Map<String, Object> children = children(get(root, path));
        for (String k : DataSnapshot.sortedKeys(children))
            post(path, listener, 0, k, children.get(k));
    }

    synchronized void removeListener(List<String> path, ChildEventListener listener) {
        List<ChildEventListener> list = listeners.get(path);
        if (list != null)
            list.remove(listener);
    }

    /** kind: 0 added, 1 changed, 2 removed. */
    private void post(final List<String> path, final ChildEventListener l, final int kind,
                      String key, Object value) {
        final DataSnapshot s = new DataSnapshot(new DatabaseReference(this, path).child(key), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ChildEventListener> list;
                synchronized (FirebaseDatabase.this) {
                    list = listeners.get(path);
                }
                if (list == null || !list.contains(l))
                    return;
                if (kind == 0)
                    l.onChildAdded(s, null);
                else if (kind == 1)
                    l.onChildChanged(s, null);
                else
                    l.onChildRemoved(s);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
    }

    private static Object get(Object node, List<String> path) {
        for (String k : path)
            node = children(node).get(k);
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size())
            return value;
        Map<String, Object> copy = new HashMap<>(children(node));
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null)
            copy.remove(path.get(i));
        else
            copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }
}
