/*
 * Holds one purchasable product parsed from a database snapshot: a purchase id, content text,
 * price and image path, with empty strings or 0 for missing children. The constructor runs
 * resolveDataSnapshot, which can be called again to refresh the same instance.
 */
package com.telrobex.marksix.firebaseClass;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

public class ProductItem {
    private String key = "";
    private String purchaseId = "";
    private String content = "";
    private long price;
    private String imagePath = "";

    public ProductItem(DataSnapshot dataSnapshot){
        resolveDataSnapshot(dataSnapshot);
    }

    public void resolveDataSnapshot(DataSnapshot dataSnapshot){
        try {
            key = dataSnapshot.getKey();
            purchaseId = dataSnapshot.child("purchaseId").exists() ? dataSnapshot.child("purchaseId").getValue().toString() : "";
            content = dataSnapshot.child("content").exists() ? dataSnapshot.child("content").getValue().toString() : "";
            // getValue(Long.class) converts the stored number, and the cast unboxes it into the
            // primitive field.
            price = dataSnapshot.child("price").exists() ? (long)dataSnapshot.child("price").getValue(Long.class) : 0;
            Object object = dataSnapshot.child("imagePath").getValue();
            imagePath = object != null ? object.toString() : "";
        }catch (Exception e){
            Log.d("error","ProductItem.resolveDataSnapshot : "+e.getMessage());
        }
    }

    public String getKey() {
        return key;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getPrice() {
        return price;
    }

    public String getContent() {
        return content;
    }
}
