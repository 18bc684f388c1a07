/*
 * Wraps one node of the in-memory tree. Getters hand out fresh map copies, so callers cannot
 * change the stored tree. getValue(Class) builds a fresh object from the node's fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Firebase Realtime Database snapshot: the value of one node of the in-memory
 * tree at the time it was taken. Children come in key order (whole-number keys first, by value).
 * getValue(Class) fills a new object through its no-argument constructor and its setters,
 * converting the stored Long and Double values to the setter's number type.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** A String, Long, Double, Boolean or a new Map of these; null when the node is empty. */
    public Object getValue() {
        return copy(value);
    }

    public <T> T getValue(Class<T> type) {
        try {
            @SuppressWarnings("unchecked")
            T result = (T) convert(copy(value), type);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot convert to " + type.getName(), e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (String k : sortedKeys(map))
                list.add(new DataSnapshot(ref.child(k), map.get(k)));
        }
        return list;
    }

    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet())
            keys.add((String) k);
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                boolean na = a.matches("\\d{1,9}"), nb = b.matches("\\d{1,9}");
                if (na && nb)
                    return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
                return na != nb ? (na ? -1 : 1) : a.compareTo(b);
            }
        });
        return keys;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
            result.put((String) e.getKey(), copy(e.getValue()));
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Class<?> type) throws Exception {
        if (v == null || type.isInstance(v))
            return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class)
                return n.intValue();
            if (type == long.class || type == Long.class)
                return n.longValue();
            if (type == double.class || type == Double.class)
                return n.doubleValue();
            if (type == float.class || type == Float.class)
                return n.floatValue();
        }
        if (type == boolean.class && v instanceof Boolean)
            return v;
        if (type.isEnum() && v instanceof String)
            return Enum.valueOf((Class) type, (String) v);
        if (v instanceof Map && !type.isPrimitive() && !type.isInterface()) {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object o = c.newInstance();
            // This stub fills an object only through its public setters, unlike the real client,
            // which also sets public fields.
            for (Method m : type.getMethods()) {
                String n = m.getName();
                if (!n.startsWith("set") || n.length() == 3 || m.getParameterTypes().length != 1
                        || Modifier.isStatic(m.getModifiers()))
                    continue;
                Object field = ((Map<?, ?>) v).get(Character.toLowerCase(n.charAt(3)) + n.substring(4));
                if (field != null)
                    m.invoke(o, convert(field, m.getParameterTypes()[0]));
            }
            return o;
        }
        // This stub throws IllegalArgumentException when it cannot convert a value, where the real
        // client throws DatabaseException.
        throw new IllegalArgumentException("Cannot convert " + v.getClass().getName() + " to " + type.getName());
    }
}
