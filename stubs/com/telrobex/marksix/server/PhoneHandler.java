/*
 * Part of the server-side stand-in (see Server): answers event/registerPhoneEvent/{uid}
 * {phoneNumber, timestamp} (from PhoneVerifyHandler once the phone credential is linked) by
 * setting userProfile/users/{uid}/phone and marking the number taken at
 * userProfile/phoneVerify/{phoneNumber}.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

final class PhoneHandler extends RequestHandler {
    private static final String EVENTS = "event/registerPhoneEvent";

    private PhoneHandler(FirebaseDatabase database) {
        super(database, EVENTS);
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new PhoneHandler(database));
    }

    @Override
    void answer(String uid, DataSnapshot request, Update update) {
        Object phone = request.child("phoneNumber").getValue();
        if (phone == null)
            return;
        update.set("userProfile/users/" + uid + "/phone", phone.toString());
        update.set("userProfile/phoneVerify/" + phone, ServerValue.TIMESTAMP);
    }
}
