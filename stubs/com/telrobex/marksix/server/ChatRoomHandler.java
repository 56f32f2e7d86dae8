/*
 * Part of the server-side stand-in (see Server): answers event/postChatRoomEvent/{uid} {content}
 * (from the live screen) by appending chatRoom/chatList/{push} {uid, content, timestamp} and
 * removing the oldest lines past /parameter/forum/chatRoomRetentionCount.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatRoomHandler extends RequestHandler {
    private static final String EVENTS = "event/postChatRoomEvent";
    private static final String CHAT_LIST = "chatRoom/chatList";

    private ChatRoomHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new ChatRoomHandler(database));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        Object content = request.child("content").getValue();
        if (content == null)
            return;
        Map<String, Object> line = new HashMap<>();
        line.put("uid", uid);
        line.put("content", content);
        line.put("timestamp", ServerValue.TIMESTAMP);
        update.set(CHAT_LIST + "/" + database.getReference(CHAT_LIST).push().getKey(), line);
        // The new line is the newest, so of the old ones retention count - 1 stay.
        List<String> keys = new ArrayList<>();
        for (DataSnapshot old : update.data(CHAT_LIST).getChildren())
            keys.add(old.getKey());
        long retention = update.number("parameter/forum/chatRoomRetentionCount");
        for (int i = 0; i < keys.size() - (retention - 1); i++)
            update.set(CHAT_LIST + "/" + keys.get(i), null);
    }
}
