/*
 * Part of the server-side stand-in (see Server): answers event/userPredictEvent/{uid}
 * {number {_NN: -1}, timestamp} (from PredictNumberHandler). Unless the user has a prediction for
 * the next draw already, it writes predict/userPredict/{uid}/{next draw}/number, counts each
 * number in predict/hotNumber/numbers/{_NN} {count, users/{uid}}, adds the uid to predict/rank
 * when it is not there, and pays /parameter/reward/predictNumber/{how many numbers} in money.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

final class PredictHandler extends RequestHandler {
    private static final String EVENTS = "event/userPredictEvent";

    private PredictHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new PredictHandler(database));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        String period = "predict/userPredict/" + uid + "/" + Server.nextDraw();
        if (update.data(period).exists())
            return;
        Map<String, Object> numbers = new HashMap<>();
        for (DataSnapshot number : request.child("number").getChildren()) {
            numbers.put(number.getKey(), -1);
            update.add("predict/hotNumber/numbers/" + number.getKey() + "/count", 1);
            update.set("predict/hotNumber/numbers/" + number.getKey() + "/users/" + uid, true);
        }
        if (numbers.isEmpty())
            return;
        update.set(period + "/number", numbers);
        boolean ranked = false;
        for (DataSnapshot rank : update.data("predict/rank").getChildren())
            ranked |= uid.equals(rank.getValue());
        if (!ranked)
            update.set("predict/rank/" + database.getReference("predict/rank").push().getKey(), uid);
        update.add("userProfile/users/" + uid + "/money", update.number("parameter/reward/predictNumber/" + numbers.size()));
    }
}
