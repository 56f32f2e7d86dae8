// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served): a
// location in the in-memory tree, with writes that complete on the main looper.
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(Tree tree, List<String> path) {
        super(tree, path);
    }

    public String getKey() {
        return Tree.key(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(tree, Tree.path(path, pathString));
    }

    // A child with a new key that sorts after the keys pushed before it.
    public DatabaseReference push() {
        return child(tree.pushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        tree.write(Collections.singletonMap(path, value), this, listener);
    }

    public void updateChildren(Map<String, Object> children) {
        updateChildren(children, null);
    }

    // Keys are paths below this location; all values are written as one change, null deletes.
    public void updateChildren(Map<String, Object> children, CompletionListener listener) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet())
            changes.put(Tree.path(path, e.getKey()), e.getValue());
        tree.write(changes, this, listener);
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
