/*
 * Holds a board's key, hint and list of integer digits read from one Realtime Database snapshot,
 * keeping empty defaults for anything that fails to parse.
 */
package com.telrobex.marksix.firebaseClass;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class BoardPassword {
    private String key;
    private String hint;
    private List<Integer> password;


    public BoardPassword(DataSnapshot dataSnapshot) {
        key = "";
        hint = "";
        password = new ArrayList<>();
        resolveDataSnapshot(dataSnapshot);
    }



    /**
     * Can be called again to refresh the fields. Password digits are collected into a local list
     * and assigned only after every child parses, so children 3, 1, 4 give [3, 1, 4]. A null or
     * non-numeric child throws, which is logged, and the previous list stays in place; key and
     * hint may already have been updated by then.
     */
    public void resolveDataSnapshot(DataSnapshot dataSnapshot) {
        try {
            key = dataSnapshot.getKey();

            Object mObj = dataSnapshot.child("hint").getValue();
            hint = mObj == null ? "" : mObj.toString();

            List<Integer> password = new ArrayList<>();
            for (DataSnapshot child : dataSnapshot.child("password").getChildren()) {
                password.add(child.getValue(Long.class).intValue());
            }
            this.password = password;
        } catch (Exception e) {
            Log.d("error", "BoardPassword.resolveDataSnapshot : " + e.getMessage());
        }
    }

    public String getKey() {
        return key;
    }

    public String getHint() {
        return hint;
    }

    public List<Integer> getPassword() {
        return password;
    }
}
