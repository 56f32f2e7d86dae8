// Stand-in for Firebase Realtime Database (firebase-database is not served): one in-memory tree per
// process. The first getInstance() also starts the server side (com.telrobex.marksix.server.Server)
// on it, which loads the seed data, sets the rules writes are checked against and answers the
// app's requests.
package com.google.firebase.database;

import com.telrobex.marksix.server.Server;

import java.util.Collections;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Tree tree = new Tree();

    private FirebaseDatabase() {}

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            Server.start(instance);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, Tree.path(Collections.emptyList(), path));
    }

    // For the server side only: the database rules every write is checked against.
    public void setRule(Rule rule) {
        tree.rule = rule;
    }

    public interface Rule {
        // Why the change of the whole database from data to newData is refused, or null.
        String check(DataSnapshot data, DataSnapshot newData);
    }
}
