/*
 * Part of the server-side stand-in (see Server): answers event/postArticleEvent/{uid}
 * {key, title, content} (from PostActivity) by creating the forum article forum/list/{key}
 * {uid, title, postDate, responseCount 0, responseImage false} and forum/content/{key}, which the
 * app waits for before it uploads the article's images (their names are added by StorageHandler).
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

final class ArticleHandler extends RequestHandler {
    private static final String EVENTS = "event/postArticleEvent";

    private ArticleHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new ArticleHandler(database));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        Object key = request.child("key").getValue();
        if (key == null || update.data("forum/list/" + key).exists())
            return;
        Map<String, Object> article = new HashMap<>();
        article.put("uid", uid);
        article.put("title", request.child("title").getValue());
        article.put("postDate", ServerValue.TIMESTAMP);
        article.put("responseCount", 0);
        article.put("responseImage", false);
        update.set("forum/list/" + key, article);
        update.set("forum/content/" + key, request.child("content").getValue());
    }
}
