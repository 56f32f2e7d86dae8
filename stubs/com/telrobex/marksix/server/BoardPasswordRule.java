/*
 * Part of the server-side stand-in (see Server): the database rule for the board tool's saved
 * passwords. A write that leaves a user more keys under boardTool/boardPassword/{uid} than
 * /parameter/price/boardPasswordCount, adding one, is refused (BoardToolHandler shows its limit
 * message on the write error); changing or removing a saved password is always allowed.
 */
package com.telrobex.marksix.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

final class BoardPasswordRule implements FirebaseDatabase.Rule {
    private static final String PASSWORDS = "boardTool/boardPassword";

    @Override
    public String check(DataSnapshot data, DataSnapshot newData) {
        Object limit = newData.child("parameter/price/boardPasswordCount").getValue();
        for (DataSnapshot user : newData.child(PASSWORDS).getChildren()) {
            int count = count(user);
            if (limit instanceof Long && count > (Long) limit && count > count(data.child(PASSWORDS + "/" + user.getKey())))
                return "Permission denied";
        }
        return null;
    }

    private static int count(DataSnapshot node) {
        int count = 0;
        for (DataSnapshot ignored : node.getChildren())
            count++;
        return count;
    }
}
