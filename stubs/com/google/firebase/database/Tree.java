// Part of the Firebase Realtime Database stand-in: the one in-memory tree of the process, its
// writes and its listeners. A node is absent (null), a Long, Double, Boolean, String, or a map of
// child nodes in Firebase key order (keys that are 32-bit integers first, numerically, then the
// rest); a stored map is never changed, a write replaces the maps on its path. After each write
// every listener whose location changed gets its events, posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

final class Tree {
    static final Comparator<String> KEYS = (a, b) -> {
        Long x = integer(a), y = integer(b);
        if (x != null && y != null)
            return Long.compare(x, y);
        if (x != null || y != null)
            return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    // Push keys: 8 characters of time in ms, then 12 random ones, from an alphabet in ASCII order.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    private Object root;
    // The server's database rules: a write they refuse changes nothing and fails.
    FirebaseDatabase.Rule rule;

    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            // Same ms: the random part counts up, so the keys still sort in push order.
            int i = lastRandom.length - 1;
            for (; i >= 0 && lastRandom[i] == 63; i--)
                lastRandom[i] = 0;
            if (i >= 0)
                lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++)
                lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--)
            key.append(PUSH_CHARS.charAt((int) (now >>> (6 * i)) & 63));
        for (int r : lastRandom)
            key.append(PUSH_CHARS.charAt(r));
        return key.toString();
    }

    synchronized void write(Map<List<String>, Object> changes, DatabaseReference ref, DatabaseReference.CompletionListener listener) {
        long now = System.currentTimeMillis();
        Object newRoot = root;
        for (Map.Entry<List<String>, Object> change : changes.entrySet())
            newRoot = put(newRoot, change.getKey(), 0, convert(change.getValue(), now));
        String refusal = rule == null ? null : rule.check(new DataSnapshot(null, root, null), new DataSnapshot(null, newRoot, null));
        if (refusal != null) {
            if (listener != null)
                post(() -> listener.onComplete(new DatabaseError(refusal), ref));
            return;
        }
        root = newRoot;
        for (Registration r : new ArrayList<>(registrations))
            update(r);
        if (listener != null)
            post(() -> listener.onComplete(null, ref));
    }

    synchronized void listen(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        r.node = get(root, query.path);
        r.view = query.view(r.node);
        registrations.add(r);
        if (listener instanceof ValueEventListener) {
            DataSnapshot snapshot = snapshot(r);
            post(r, () -> ((ValueEventListener) listener).onDataChange(snapshot));
            return;
        }
        Map<String, Object> children = children(r.view);
        String previous = null;
        for (String key : query.order(children)) {
            DataSnapshot child = new DataSnapshot(key, children.get(key), null);
            String before = previous;
            post(r, () -> ((ChildEventListener) listener).onChildAdded(child, before));
            previous = key;
        }
    }

    synchronized void remove(List<String> path, Object listener) {
        for (Registration r : new ArrayList<>(registrations))
            if (r.listener == listener && r.query.path.equals(path))
                drop(r);
    }

    private synchronized void drop(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    private void update(Registration r) {
        Object node = get(root, r.query.path);
        if (node == r.node)
            return;
        r.node = node;
        Object oldView = r.view;
        r.view = r.query.view(node);
        if (r.listener instanceof ValueEventListener) {
            if (!Objects.equals(oldView, r.view)) {
                DataSnapshot snapshot = snapshot(r);
                post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
            }
            return;
        }
        ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> oldChildren = children(oldView), newChildren = children(r.view);
        List<String> oldOrder = r.query.order(oldChildren), newOrder = r.query.order(newChildren);
        for (String key : oldOrder) {
            if (!newChildren.containsKey(key)) {
                DataSnapshot child = new DataSnapshot(key, oldChildren.get(key), null);
                post(r, () -> listener.onChildRemoved(child));
            }
        }
        List<String> oldKept = new ArrayList<>(oldOrder), newKept = new ArrayList<>(newOrder);
        oldKept.retainAll(newChildren.keySet());
        newKept.retainAll(oldChildren.keySet());
        for (int i = 0; i < newOrder.size(); i++) {
            String key = newOrder.get(i);
            String previous = i == 0 ? null : newOrder.get(i - 1);
            DataSnapshot child = new DataSnapshot(key, newChildren.get(key), null);
            if (!oldChildren.containsKey(key)) {
                post(r, () -> listener.onChildAdded(child, previous));
            } else if (!Objects.equals(oldChildren.get(key), newChildren.get(key))) {
                post(r, () -> listener.onChildChanged(child, previous));
                // Moved: the child before it among the children kept is another one now.
                int o = oldKept.indexOf(key), n = newKept.indexOf(key);
                if (!Objects.equals(o == 0 ? null : oldKept.get(o - 1), n == 0 ? null : newKept.get(n - 1)))
                    post(r, () -> listener.onChildMoved(child, previous));
            }
        }
    }

    private static DataSnapshot snapshot(Registration r) {
        return new DataSnapshot(key(r.query.path), r.view, r.query.isPlain() ? null : r.query);
    }

    // A registration's events run only while it is still added; a single-value one is removed first.
    private void post(Registration r, Runnable event) {
        post(() -> {
            if (!r.active)
                return;
            if (r.once)
                drop(r);
            event.run();
        });
    }

    // Answers reach the client after a round trip to the server, as the real client's do.
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 100);
    }

    // The node as stored: whole numbers become Long, other numbers Double, lists maps with index
    // keys, ServerValue.TIMESTAMP the time; null and empty maps are absent.
    private static Object convert(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (ServerValue.TIMESTAMP.equals(value))
            return now;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(e.getValue(), now);
                if (child != null)
                    map.put(e.getKey().toString(), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = convert(list.get(i), now);
                if (child != null)
                    map.put(String.valueOf(i), child);
            }
        } else {
            throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size())
            return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEYS);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null)
            map.remove(path.get(i));
        else
            map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path)
            node = children(node).get(segment);
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    // base followed by the segments of a path; leading, trailing and double '/' are ignored.
    static List<String> path(List<String> base, String path) {
        List<String> segments = new ArrayList<>(base);
        for (String segment : path.split("/"))
            if (!segment.isEmpty())
                segments.add(segment);
        return Collections.unmodifiableList(segments);
    }

    static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private static Long integer(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}"))
            return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        boolean active = true;
        Object node;
        Object view;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
