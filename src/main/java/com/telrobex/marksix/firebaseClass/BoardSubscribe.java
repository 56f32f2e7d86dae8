/*
 * Wraps the key of one subscription snapshot and answers whether it matches a given key.
 */
package com.telrobex.marksix.firebaseClass;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

public class BoardSubscribe {
    private String key;


    public BoardSubscribe(DataSnapshot dataSnapshot) {
        key = "";
        resolveDataSnapshot(dataSnapshot);
    }



    public void resolveDataSnapshot(DataSnapshot dataSnapshot) {
        try {
            key = dataSnapshot.getKey();
        } catch (Exception e) {
            Log.d("error", "BoardSubscribe.resolveDataSnapshot : " + e.getMessage());
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * A null or empty stored key never matches; otherwise a null mKey also returns false because
     * equals(null) is false.
     */
    public boolean isSubscribe(String mKey) {
        if (key == null || key.length() <= 0) {
            return false;
        }
        return key.equals(mKey);
    }
}
