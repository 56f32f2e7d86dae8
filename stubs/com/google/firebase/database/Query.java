// Stand-in for Firebase Realtime Database's Query (firebase-database is not served): a location
// with an optional order (orderByChild: null, false, true, numbers, strings, then the rest, ties by
// key; else key order), filter (equalTo) and limit (limitToLast), and its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final Tree tree;
    final List<String> path;
    private final List<String> orderBy;
    private final boolean filtered;
    private final Object equalTo;
    private final int limitToLast;

    Query(Tree tree, List<String> path) {
        this(tree, path, null, false, null, 0);
    }

    private Query(Tree tree, List<String> path, List<String> orderBy, boolean filtered, Object equalTo, int limitToLast) {
        this.tree = tree;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String childPath) {
        return new Query(tree, path, Tree.path(Collections.emptyList(), childPath), filtered, equalTo, limitToLast);
    }

    public Query equalTo(String value) {
        return new Query(tree, path, orderBy, true, value, limitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(tree, path, orderBy, filtered, equalTo, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        tree.listen(this, listener, false);
        return listener;
    }

    // Removes the listener from this location, also where it was added through a query on it.
    public void removeEventListener(ValueEventListener listener) {
        tree.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        tree.remove(path, listener);
    }

    boolean isPlain() {
        return orderBy == null && !filtered && limitToLast == 0;
    }

    // What a listener of this query sees of the node at its location.
    Object view(Object node) {
        if (isPlain())
            return node;
        Map<String, Object> children = Tree.children(node);
        TreeMap<String, Object> view = new TreeMap<>(Tree.KEYS);
        for (String key : order(children))
            view.put(key, children.get(key));
        return view.isEmpty() ? null : view;
    }

    // The keys of the children this query keeps, in its order.
    List<String> order(Map<String, Object> children) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children.entrySet());
        if (filtered)
            entries.removeIf(e -> !Objects.equals(index(e.getValue()), equalTo));
        // The children come in key order and the sort is stable, so ties stay in key order.
        if (orderBy != null)
            entries.sort((a, b) -> compare(index(a.getValue()), index(b.getValue())));
        if (limitToLast > 0 && entries.size() > limitToLast)
            entries = entries.subList(entries.size() - limitToLast, entries.size());
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries)
            keys.add(e.getKey());
        return keys;
    }

    private Object index(Object child) {
        return orderBy == null ? child : Tree.get(child, orderBy);
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0)
            return c;
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String)
            return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null)
            return 0;
        if (value instanceof Boolean)
            return (Boolean) value ? 2 : 1;
        if (value instanceof Number)
            return 3;
        return value instanceof String ? 4 : 5;
    }
}
