/*
 * Part of the server-side stand-in (see Server): answers event/getMailEvent/{uid}/{mailKey} (a
 * time, from MailBoxHandler when a mail is opened) by adding each gift of the mail
 * userProfile/mailBox/{uid}/{mailKey} (gift/{i} {giftType money or point, giftCount}) to the
 * user's money or points, removing the mail and setting userProfile/users/{uid}/mailCount to the
 * mails left. A new account gets welcomeMail() from AccountHandler: 100 money and 30 points, enough
 * for each unlock at the seed's prices.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class MailHandler extends RequestHandler {
    private static final String EVENTS = "event/getMailEvent";

    private MailHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new MailHandler(database));
    }

    static Map<String, Object> welcomeMail() {
        Map<String, Object> mail = new HashMap<>();
        mail.put("title", "歡迎加入");
        mail.put("message", "多謝支持！送上新用戶禮物，請查收。");
        mail.put("date", ServerValue.TIMESTAMP);
        mail.put("gift", Arrays.asList(gift("money", 100), gift("point", 30)));
        return mail;
    }

    private static Map<String, Object> gift(String type, long count) {
        Map<String, Object> gift = new HashMap<>();
        gift.put("giftType", type);
        gift.put("giftCount", count);
        return gift;
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        String mailBox = "userProfile/mailBox/" + uid;
        long left = 0;
        for (DataSnapshot mail : update.data(mailBox).getChildren()) {
            if (!request.child(mail.getKey()).exists()) {
                left++;
                continue;
            }
            for (DataSnapshot gift : mail.child("gift").getChildren()) {
                Object type = gift.child("giftType").getValue();
                Object count = gift.child("giftCount").getValue();
                if (("money".equals(type) || "point".equals(type)) && count instanceof Long)
                    update.add("userProfile/users/" + uid + "/" + type, (Long) count);
            }
            update.set(mailBox + "/" + mail.getKey(), null);
        }
        update.set("userProfile/users/" + uid + "/mailCount", left);
    }
}
