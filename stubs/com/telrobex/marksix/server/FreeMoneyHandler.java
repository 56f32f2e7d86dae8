/*
 * Part of the server-side stand-in (see Server): answers event/getFreeMoneyEvent/{uid} (a time,
 * from GetRewardActivity after a rewarded ad). When /parameter/price/freeMoneyTimeLimit has passed
 * since userProfile/users/{uid}/freeMoney, it adds /parameter/reward/freeMoney to the user's money
 * and sets freeMoney to now.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

final class FreeMoneyHandler extends RequestHandler {
    private static final String EVENTS = "event/getFreeMoneyEvent";

    private FreeMoneyHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new FreeMoneyHandler(database));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        String user = "userProfile/users/" + uid;
        long now = System.currentTimeMillis();
        if (now - update.number(user + "/freeMoney") < update.number("parameter/price/freeMoneyTimeLimit"))
            return;
        update.add(user + "/money", update.number("parameter/reward/freeMoney"));
        update.set(user + "/freeMoney", now);
    }
}
