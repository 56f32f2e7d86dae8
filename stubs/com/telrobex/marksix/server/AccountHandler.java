/*
 * Part of the server-side stand-in (see Server): answers event/createAccountEvent/{push} {uid, name}
 * with resultCode in the same entry. The trimmed name longer than 7 characters gives -1, a blank one
 * -3, one another user has -2; otherwise it writes userProfile/createDate/{uid} = now, a welcome
 * mail with gifts (MailHandler), then userProfile/users/{uid} (mailCount 1), then resultCode 1
 * (the app re-reads createDate when it sees 1).
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

final class AccountHandler implements ChildEventListener {
    private static final String EVENTS = "event/createAccountEvent";

    private final FirebaseDatabase database;

    private AccountHandler(FirebaseDatabase database) {
        this.database = database;
    }

    static void start(FirebaseDatabase database) {
        database.getReference(EVENTS).addChildEventListener(new AccountHandler(database));
    }

    @Override
    public void onChildAdded(DataSnapshot request, String previousChildName) {
        if (request.child("resultCode").exists())
            return;
        DatabaseReference resultCode = database.getReference(EVENTS).child(request.getKey()).child("resultCode");
        String uid = Objects.toString(request.child("uid").getValue(), "");
        String name = Objects.toString(request.child("name").getValue(), "").trim();
        if (name.length() > 7) {
            resultCode.setValue(-1);
            return;
        }
        if (name.isEmpty()) {
            resultCode.setValue(-3);
            return;
        }
        database.getReference("userProfile/users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot users) {
                for (DataSnapshot user : users.getChildren()) {
                    if (!user.getKey().equals(uid) && name.equals(user.child("userName").getValue())) {
                        resultCode.setValue(-2);
                        return;
                    }
                }
                database.getReference("userProfile/createDate").child(uid).setValue(ServerValue.TIMESTAMP);
                database.getReference("userProfile/mailBox").child(uid).push().setValue(MailHandler.welcomeMail());
                Map<String, Object> profile = new HashMap<>();
                profile.put("userName", name);
                profile.put("userAvatar", 0);
                profile.put("point", 0);
                profile.put("money", 0);
                profile.put("popularity", 0);
                profile.put("mailCount", 1);
                profile.put("freeMoney", 0);
                profile.put("shareMoney", 0);
                database.getReference("userProfile/users").child(uid).setValue(profile);
                resultCode.setValue(1);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onChildChanged(DataSnapshot request, String previousChildName) {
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
