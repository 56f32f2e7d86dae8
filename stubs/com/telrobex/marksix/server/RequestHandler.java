/*
 * Part of the server-side stand-in (see Server): the common part of the handlers of the app's
 * requests at event/{name}/{uid}. Every version of a request the handler sees (one there when it
 * starts, a new one, or one the app wrote again before it was removed) is answered once in an
 * Update, which also removes the request.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

abstract class RequestHandler implements ChildEventListener {
    final FirebaseDatabase database;
    private final String events;

    RequestHandler(FirebaseDatabase database, String events) {
        this.database = database;
        this.events = events;
    }

    // Answers the request of user uid.
    abstract void answer(String uid, DataSnapshot request, Update update);

    private void handle(DataSnapshot request) {
        Update.run(database, update -> {
            update.set(events + "/" + request.getKey(), null);
            answer(request.getKey(), request, update);
        });
    }

    @Override
    public void onChildAdded(DataSnapshot request, String previousChildName) {
        handle(request);
    }

    @Override
    public void onChildChanged(DataSnapshot request, String previousChildName) {
        handle(request);
    }

    @Override
    public void onChildRemoved(DataSnapshot request) {
    }

    @Override
    public void onChildMoved(DataSnapshot request, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
