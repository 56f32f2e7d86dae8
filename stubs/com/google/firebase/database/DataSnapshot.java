// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served): a
// fixed copy of the value at a location, children in key order or in its query's order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;
    private final Query query;

    DataSnapshot(String key, Object node, Query query) {
        this.key = key;
        this.node = node;
        this.query = query;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    // Long, Double, Boolean, String or a Map of these; null when absent.
    public Object getValue() {
        return copy(node);
    }

    public <T> T getValue(Class<T> type) {
        Object value = getValue();
        if (value == null)
            return null;
        if (type == Long.class && value instanceof Number)
            return type.cast(((Number) value).longValue());
        if (type == Double.class && value instanceof Number)
            return type.cast(((Number) value).doubleValue());
        if (type.isInstance(value))
            return type.cast(value);
        // Unlike Firebase, which can map a stored map onto the fields of a custom class, this stub
        // only converts numbers and casts, so asking for any other class throws here.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getSimpleName());
    }

    public DataSnapshot child(String path) {
        List<String> segments = Tree.path(Collections.emptyList(), path);
        return new DataSnapshot(segments.isEmpty() ? key : Tree.key(segments), Tree.get(node, segments), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        Map<String, Object> children = Tree.children(node);
        List<DataSnapshot> list = new ArrayList<>();
        for (String childKey : query == null ? children.keySet() : query.order(children))
            list.add(new DataSnapshot(childKey, children.get(childKey), null));
        return list;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : Tree.children(node).entrySet())
            map.put(e.getKey(), copy(e.getValue()));
        return map;
    }
}
