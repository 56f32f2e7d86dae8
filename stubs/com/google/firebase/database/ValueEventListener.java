// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database is not served):
// gets the whole value at a reference or query, at once when added and after every change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
