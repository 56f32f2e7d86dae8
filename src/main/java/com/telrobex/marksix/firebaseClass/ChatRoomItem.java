/*
 * Models one chat message from a snapshot and keeps the sender's name and avatar live. The
 * constructor parses the message fields, then attaches two value listeners to the sender's
 * profile. Each change updates the matching field and notifies registered observers, passing this
 * item. disconnect detaches both listeners and needs to be called when the item is discarded, or
 * the listeners stay attached to the database. Observers register through the Subject methods,
 * which create the list lazily.
 */
package com.telrobex.marksix.firebaseClass;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomItem implements Subject {
    /**
     * Created only on first registration; the null checks in the other methods cover the time
     * before that.
     */
    private List<Observer> listObservers;

    private String key;
    private String uid;
    private String userName;
    private long userAvatar;
    private String content;
    private long timestamp;

    private DatabaseReference userNameRef;
    private ValueEventListener userNameListener;
    private DatabaseReference userAvatarRef;
    private ValueEventListener userAvatarListener;



    public ChatRoomItem(DataSnapshot dataSnapshot) {
        key = "";
        uid = "";
        content = "";
        userName = "";
        // userName is not in the message snapshot; it stays empty until the profile listener
        // delivers it, and userAvatar likewise stays 0.
        resolveDataSnapshot(dataSnapshot);
        // Must follow resolveDataSnapshot, because the listener paths are built from the parsed
        // uid.
        connectUserData();
    }



    @Override
    public void registerObserver(Observer observer) {
        if (listObservers == null) {
            listObservers = new ArrayList<>();
        }
        listObservers.add(observer);
    }

    @Override
    public void unRegisterObserver(Observer observer) {
        if (listObservers == null) {
            return;
        }
        listObservers.remove(observer);
    }

    @Override
    public void notifyObservers(Object observable) {
        if (listObservers == null) {
            return;
        }
        // The argument is ignored; every observer receives this item, so it can read whichever
        // field changed.
        for (int i=0; i<listObservers.size(); i++) {
            listObservers.get(i).update(this);
        }
    }

    // 解析 dataSnapshot
    public void resolveDataSnapshot(DataSnapshot dataSnapshot) {
        try {
            key = dataSnapshot.getKey();
            // Each missing child falls back to "" or 0; an exception partway through keeps the
            // earlier assignments and the defaults for the rest.
            uid = dataSnapshot.child("uid").getValue() == null ? "" : dataSnapshot.child("uid").getValue().toString();
            content = dataSnapshot.child("content").getValue() == null ? "" : dataSnapshot.child("content").getValue().toString();
            timestamp = dataSnapshot.child("timestamp").getValue() == null ? 0 : dataSnapshot.child("timestamp").getValue(Long.class);
        } catch (Exception e) {
            Log.d("error", "ChatRoomItem.resolveDataSnapshot : " + e.getMessage());
        }
    }

    // 監聽發言者的名稱與頭像
    private void connectUserData() {
        // Without a uid no listeners are attached, and disconnect then has nothing to remove.
        if (uid == null || uid.equals("")) {
            return;
        }

        userNameRef = FirebaseDatabase.getInstance().getReference("/userProfile/users/" + uid).child("userName");
        userNameListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing or deleted profile value leaves the previous name and sends no
                // notification.
                if (dataSnapshot.getValue() == null) {
                    return;
                }
                setUserName(dataSnapshot.getValue().toString());
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // The listener fires with the current value after attaching, and again on every change
        // until it is removed.
        userNameRef.addValueEventListener(userNameListener);

        userAvatarRef = FirebaseDatabase.getInstance().getReference("/userProfile/users/" + uid).child("userAvatar");
        userAvatarListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    return;
                }
                // The avatar value is cast to long, so it is expected to be stored as a whole
                // number.
                setUserAvatar((long) dataSnapshot.getValue());
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        userAvatarRef.addValueEventListener(userAvatarListener);
    }

    public void disconnect() {
        // The null checks let this run even when connectUserData returned early and attached
        // nothing.
        if (userNameRef != null && userNameListener != null) {
            userNameRef.removeEventListener(userNameListener);
        }
        if (userAvatarRef != null && userAvatarListener != null) {
            userAvatarRef.removeEventListener(userAvatarListener);
        }
    }

    public String getKey() {
        return key;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserAvatar() {
        return userAvatar;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(long userAvatar) {
        this.userAvatar = userAvatar;
    }
}
