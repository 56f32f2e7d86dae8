/*
 * Records and removes blocked users for the signed-in user in Firebase Realtime Database, under a
 * node named by that user's uid, where each child key is another user's uid. block merges one
 * entry stamped with the server time, and unblock deletes that entry. Both report the outcome
 * later, from the completion callback, through a short toast built from the given context, with a
 * longer display value on success than on failure.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.HashMap;
import java.util.Map;

public class BlockHandler {

    public static void block(final Context context, String uid_OtherParty) {
        DatabaseReference databaseBlockList = FirebaseDatabase.getInstance().getReference("userProfile/blockList/" + UserProfile.get().getUid());

        Map<String, Object> map = new HashMap<>();
        // ServerValue.TIMESTAMP is replaced by the server's clock on write, so blocking an already
        // blocked uid only refreshes its stamp.
        map.put(uid_OtherParty, ServerValue.TIMESTAMP);

        // updateChildren merges just this one key, so other blocked uids under the node stay as
        // they are.
        databaseBlockList.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    BaseToast.build(context, "封鎖用戶成功").show(1000);
                } else {
                    BaseToast.build(context, "請稍候再試...").show(500);
                }
            }
        });
    }

    public static void unblock(final Context context, String uid_OtherParty) {
        DatabaseReference databaseBlockList = FirebaseDatabase.getInstance().getReference("userProfile/blockList/" + UserProfile.get().getUid());

        // Only the child for this uid is deleted; the rest of the block list is left untouched.
        databaseBlockList.child(uid_OtherParty).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    BaseToast.build(context, "已經解除封鎖").show(1000);
                } else {
                    BaseToast.build(context, "請稍候再試...").show(500);
                }
            }
        });
    }
}
