/*
 * Part of the server-side stand-in (see Server): answers event/responseArticleEvent/{uid}
 * {articleKey, key, content} (from PostActivity) by creating the reply
 * forum/response/{articleKey}/{key} {uid, content, postDate}, which the app waits for, and
 * counting it in forum/list/{articleKey}/responseCount.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

final class ResponseHandler extends RequestHandler {
    private static final String EVENTS = "event/responseArticleEvent";

    private ResponseHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new ResponseHandler(database));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        Object articleKey = request.child("articleKey").getValue();
        Object key = request.child("key").getValue();
        if (articleKey == null || key == null || !update.data("forum/list/" + articleKey).exists())
            return;
        String path = "forum/response/" + articleKey + "/" + key;
        if (update.data(path).exists())
            return;
        Map<String, Object> response = new HashMap<>();
        response.put("uid", uid);
        response.put("content", request.child("content").getValue());
        response.put("postDate", ServerValue.TIMESTAMP);
        update.set(path, response);
        update.add("forum/list/" + articleKey + "/responseCount", 1);
    }
}
