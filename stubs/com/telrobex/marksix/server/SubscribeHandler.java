/*
 * Part of the server-side stand-in (see Server): answers the four unlock requests. When the user
 * has not unlocked it yet and has the price (/parameter/price, as a positive number) in money or
 * points, it takes the price and writes the unlock:
 * - event/predictSubscribeEvent/{uid} {targetUid}: money subscribePredictNumber,
 *   predict/subscribe/{targetUid}/{uid}/{the target's latest period};
 * - event/godSubscribeEvent/{uid} {godKey}: points subscribeGod/{godKey},
 *   godPredict/subscribe/{godKey}/{uid}/{the god's latest period};
 * - event/boardSubscribeEvent/{uid}: money subscribeBoard, boardTool/subscribe/{uid}/{next draw};
 * - event/hotNumberSubscribeEvent/{uid}: points subscribeHotNumber, predict/subscribeHotNumber/{uid}.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

final class SubscribeHandler extends RequestHandler {
    private final String name;

    private SubscribeHandler(FirebaseDatabase database, String name) {
        super(database, "event/" + name);
        this.name = name;
    }

    static void start(FirebaseDatabase database) {
        for (String name : new String[]{"predictSubscribeEvent", "godSubscribeEvent", "boardSubscribeEvent", "hotNumberSubscribeEvent"})
            database.getReference("event/" + name).addChildEventListener(new SubscribeHandler(database, name));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        String unlock, price, currency;
        switch (name) {
            case "predictSubscribeEvent": {
                Object target = request.child("targetUid").getValue();
                String period = Update.lastKey(update.data("predict/userPredict/" + target));
                if (target == null || period == null)
                    return;
                unlock = "predict/subscribe/" + target + "/" + uid + "/" + period;
                price = "subscribePredictNumber";
                currency = "money";
                break;
            }
            case "godSubscribeEvent": {
                Object god = request.child("godKey").getValue();
                String period = Update.lastKey(update.data("godPredict/predict/" + god));
                if (god == null || period == null)
                    return;
                unlock = "godPredict/subscribe/" + god + "/" + uid + "/" + period;
                price = "subscribeGod/" + god;
                currency = "point";
                break;
            }
            case "boardSubscribeEvent":
                unlock = "boardTool/subscribe/" + uid + "/" + Server.nextDraw();
                price = "subscribeBoard";
                currency = "money";
                break;
            default:
                unlock = "predict/subscribeHotNumber/" + uid;
                price = "subscribeHotNumber";
                currency = "point";
        }
        long cost = Math.abs(update.number("parameter/price/" + price));
        String balance = "userProfile/users/" + uid + "/" + currency;
        if (update.data(unlock).exists() || update.number(balance) < cost)
            return;
        update.add(balance, -cost);
        update.set(unlock, ServerValue.TIMESTAMP);
    }
}
