/*
 * Part of the server-side stand-in (see Server): one change the handlers make, read and written
 * like a transaction. Updates run one at a time, each on a snapshot of the whole database taken
 * after the update before it was written, so two answers never pay from the same balance; all the
 * paths an update sets (from the root) are written as one change.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

final class Update {
    private static final Deque<Consumer<Update>> waiting = new ArrayDeque<>();

    private final DataSnapshot root;
    private final Map<String, Object> changes = new LinkedHashMap<>();

    private Update(DataSnapshot root) {
        this.root = root;
    }

    static void run(FirebaseDatabase database, Consumer<Update> action) {
        waiting.add(action);
        if (waiting.size() == 1)
            runNext(database);
    }

    private static void runNext(FirebaseDatabase database) {
        database.getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                Update update = new Update(root);
                waiting.peek().accept(update);
                if (!update.changes.isEmpty())
                    database.getReference().updateChildren(update.changes);
                waiting.remove();
                if (!waiting.isEmpty())
                    runNext(database);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    // The data as it was before this update.
    DataSnapshot data(String path) {
        return root.child(path);
    }

    // A whole number at path, with this update's own changes; 0 when absent.
    long number(String path) {
        Object value = changes.containsKey(path) ? changes.get(path) : root.child(path).getValue();
        return value instanceof Long ? (Long) value : 0;
    }

    void set(String path, Object value) {
        changes.put(path, value);
    }

    void add(String path, long amount) {
        set(path, number(path) + amount);
    }

    // The key of the last child of a node, in key order (the latest of periods named yyyy-MM-dd).
    static String lastKey(DataSnapshot node) {
        String last = null;
        for (DataSnapshot child : node.getChildren())
            last = child.getKey();
        return last;
    }
}
