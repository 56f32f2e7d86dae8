/*
 * Keeps one user's prediction record in memory, kept live from the Firebase Realtime Database, and
 * tells registered observers each time any part of it changes. Call startGetData to attach one
 * listener to each remote path (the prediction list, the score, the name, avatar and popularity,
 * and the viewer's subscription entry); every listener writes its own field and then calls
 * notifyObservers. The nested Numbers class parses one prediction period, and numbersList holds
 * those newest-first. Each attached reference and listener pair is kept so that disconnect can
 * detach them when the item is no longer shown.
 */
package com.telrobex.marksix.firebaseClass;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;
import com.telrobex.marksix.singletonClass.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PredictItem implements Subject {
    private String uid;
    private String userName = "";
    private long userAvatar = 0;
    private long popularity = 0;
    private List<String>subscribe = new ArrayList<>();
    private double evaluationScore = 0;
    private List<Numbers> numbersList = new ArrayList<>();

    private DatabaseReference predictListRef;
    private ChildEventListener predictListListener;
    private DatabaseReference userScoreRef;
    private ValueEventListener userScoreListener;
    private DatabaseReference userNameRef;
    private ValueEventListener userNameListener;
    private DatabaseReference userAvatarRef;
    private ValueEventListener userAvatarListener;
    private DatabaseReference userPopularityRef;
    private ValueEventListener userPopularityListener;
    private DatabaseReference subscribeRef;
    private ValueEventListener subscribeListener;

    /**
     * Created lazily on the first registration, so the unregister and notify methods return early
     * while it is still null.
     */
    private List<Observer> listObservers;
    @Override
    public void registerObserver(Observer observer) {
        if(listObservers==null) listObservers = new ArrayList<>();
        listObservers.add(observer);
    }

    @Override
    public void unRegisterObserver(Observer observer) {
        if(listObservers==null) return;
        listObservers.remove(observer);
    }

    /**
     * The data argument is ignored; each observer gets this item and reads whatever fields it
     * needs through the getters.
     */
    @Override
    public void notifyObservers(Object data) {
        if(listObservers==null) return;
        for(int i = 0;i<listObservers.size();i++){
            listObservers.get(i).update(this);
        }
    }

    public PredictItem(String uid){
        this.uid = uid;
    }

    /**
     * With a null or empty uid nothing is attached at all. The subscription listener is only
     * attached when viewing someone else's record, because it is keyed by the current user's uid
     * under the viewed user's path.
     */
    public void startGetData(){
        if(uid == null || uid.equals("")) return;
        connectPredictData();
        connectUserScore();
        connectUserData();
        if(!uid.equals(UserProfile.get().getUid())){
            connectSubscribe();
        }
    }

    /**
     * Each removal is guarded by its own null checks, so calling this before startGetData, or when
     * connectSubscribe was skipped, just skips those listeners.
     */
    public void disconnect(){
        if(predictListRef !=null && predictListListener!=null) predictListRef.removeEventListener(predictListListener);
        if(userScoreRef !=null && userScoreListener!=null) userScoreRef.removeEventListener(userScoreListener);
        if(userNameRef !=null && userNameListener!=null) userNameRef.removeEventListener(userNameListener);
        if(userAvatarRef !=null && userAvatarListener!=null) userAvatarRef.removeEventListener(userAvatarListener);
        if(userPopularityRef !=null && userPopularityListener!=null) userPopularityRef.removeEventListener(userPopularityListener);
        if(subscribeRef !=null && subscribeListener!=null) subscribeRef.removeEventListener(subscribeListener);
    }

    public void connectPredictData(){
        predictListRef = FirebaseDatabase.getInstance().getReference("/predict/userPredict").child(uid);
        predictListListener = new ChildEventListener() {
            // Firebase delivers existing children in key order, so inserting each new period at
            // index 0 leaves the highest key first; isNextPredict, isLastPredict and getLastKey
            // all rely on index 0 being the newest.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if(dataSnapshot.getValue()==null) return;
                Numbers numbers = new Numbers(dataSnapshot);
                numbersList.add(0,numbers);
                notifyObservers(null);
            }

            // Finds the cached period whose key matches the changed child and re-parses it in
            // place, keeping its position; a key not in the list is ignored.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    for(int i = 0;i<numbersList.size();i++){
                        if(numbersList.get(i).getPeriod().equals(dataSnapshot.getKey())){
                            numbersList.get(i).parsingDataSnapshot(dataSnapshot);
                            notifyObservers(null);
                            return;
                        }
                    }
            }

            // Drops the first period with a matching key; notifying only happens when something
            // was actually removed.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                    for(int i = 0;i<numbersList.size();i++){
                        if(numbersList.get(i).getPeriod().equals(dataSnapshot.getKey())){
                            numbersList.remove(i);
                            notifyObservers(null);
                            return;
                        }
                    }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        predictListRef.addChildEventListener(predictListListener);
    }

    private void connectUserScore (){
        userScoreRef = FirebaseDatabase.getInstance().getReference("/predict/userScore/").child(uid);
        userScoreListener = new ValueEventListener() {
            // A missing score node resets the score to 0. If evaluationScore is absent, the null
            // Double fails to unbox, the catch logs it, and the previous score stays without a
            // notification.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()){
                    evaluationScore = 0;
                    notifyObservers(null);
                } else {
                    try {
                        evaluationScore = dataSnapshot.child("evaluationScore").getValue(Double.class);
                        notifyObservers(null);
                    }catch (Exception e) {
                        Log.d("error", "PredictItem.getUserScore() : " + e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        userScoreRef.addValueEventListener(userScoreListener);
    }

    /**
     * Name, avatar and popularity are three separate listeners on sibling children, so observers
     * may be notified up to three times while a profile loads.
     */
    private void connectUserData(){
        String path = "/userProfile/users/"+uid;

        userNameRef = FirebaseDatabase.getInstance().getReference(path).child("userName");
        userNameListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue()==null){
                    setUserName("");
                } else {
                    setUserName(dataSnapshot.getValue().toString());
                }
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userNameRef.addValueEventListener(userNameListener);

        userAvatarRef = FirebaseDatabase.getInstance().getReference(path).child("userAvatar");
        userAvatarListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing avatar falls back to 0, and the cast assumes the database returns
                // whole numbers as Long.
                if (dataSnapshot.getValue()==null){
                    setUserAvatar(0);
                } else {
                    setUserAvatar((long)dataSnapshot.getValue());
                }
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userAvatarRef.addValueEventListener(userAvatarListener);

        userPopularityRef = FirebaseDatabase.getInstance().getReference(path).child("popularity");
        userPopularityListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Unlike name and avatar, a missing popularity keeps the previous value and does
                // not notify.
                if (dataSnapshot.getValue()==null) return;
                    setPopularity((long)dataSnapshot.getValue());
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userPopularityRef.addValueEventListener(userPopularityListener);
    }

    /**
     * Repeats the self-check so that a direct call for the current user attaches nothing.
     */
    private void connectSubscribe (){
        String currentUid = UserProfile.get().getUid();
        if(uid.equals(currentUid)) return;

        subscribeRef = FirebaseDatabase.getInstance().getReference("/predict/subscribe/"+uid).child(currentUid);
        subscribeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is rebuilt from scratch on every snapshot, so keys deleted remotely
                // disappear; a missing node leaves it empty.
                subscribe.clear();
                if(dataSnapshot.exists()){
                    for(DataSnapshot data:dataSnapshot.getChildren()){
                        subscribe.add(data.getKey());
                    }
                }
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        subscribeRef.addValueEventListener(subscribeListener);
    }

    /**
     * True when the newest period has neither a draw flag nor both result fields, meaning it has
     * not yet been settled.
     */
    public boolean isNextPredict() {
        if(numbersList == null || numbersList.size()<= 0) return false;
        if(!numbersList.get(0).isDraw() && !numbersList.get(0).isDone()) return true;
        return false;
    }

    public boolean isLastPredict(String period) {
        if(numbersList == null || numbersList.size()<= 0) return false;
        if(numbersList.get(0).getPeriod().equals(period)) return true;
        return false;
    }

    /**
     * The empty check only covers an empty list; callers must keep i below getNumListSize.
     */
    public Numbers getNumbersList(int i) {
        if(numbersList == null || numbersList.size() <=0) return null;
        return numbersList.get(i);
    }

    public String getLastKey() {
        if(numbersList == null || numbersList.size() <=0) return "";
        return numbersList.get(0).getPeriod();
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserAvatar() {
        return userAvatar;
    }

    public long getPopularity() {
        return popularity;
    }

    public double getEvaluationScore() {
        return evaluationScore;
    }

    public int getNumListSize(){
        if(numbersList==null) return 0;
        return numbersList.size();
    }

    /**
     * Matches against the child keys collected under the viewer's subscription node; it stays
     * false for the viewer's own record, where that listener is never attached.
     */
    public boolean isSubscribe(String uid) {
        return subscribe.contains(uid);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserAvatar(long userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setPopularity(long popularity) {
        this.popularity = popularity;
    }

    /**
     * One prediction period, keyed by its period string, with parallel lists of picked number keys
     * and their win values.
     */
    public static class Numbers {
        private String period = "";
        private boolean done;
        private boolean draw = false;
        private List<String> numKey = new ArrayList<>();
        private List<Integer> numWin = new ArrayList<>();

        public Numbers(DataSnapshot dataSnapshot) {
            parsingDataSnapshot(dataSnapshot);
        }

        /**
         * Can be called again on an existing instance: period, done and draw are overwritten and
         * both lists are cleared before refilling, so a changed snapshot fully replaces the old
         * contents.
         */
        public void parsingDataSnapshot(DataSnapshot dataSnapshot){
            if (dataSnapshot.getKey() != null) period = dataSnapshot.getKey();
            // Done needs both winScore and winCount; either one alone counts as not done.
            if (dataSnapshot.child("winScore").exists() && dataSnapshot.child("winCount").exists())
                done = true;
            else done = false;

            if (dataSnapshot.child("draw").exists())
                draw = dataSnapshot.child("draw").getValue(Boolean.class);
            else draw = false;

            numKey.clear();
            numWin.clear();
            for (DataSnapshot data : dataSnapshot.child("number").getChildren()) {
                // Underscores are stripped from each key, so a child "_07" is stored as "07".
                String key = data.getKey().replaceAll("_", "");

                    long value;
                    // Null values count as 0, and each long is narrowed to int.
                    if (data.getValue() == null) value = 0;
                    else value = (long) data.getValue();

                    numKey.add(key);
                    numWin.add((int) value);
            }
        }

        /**
         * Expects a period with at least three dash-separated parts and returns the second and
         * third joined by a slash, so "a-b-c" gives "b/c".
         */
        public String getFormatPeriod() {
            String [] periodParts = period.split("-");
            return String.format(Locale.getDefault(), "%s/%s",periodParts[1],periodParts[2]);
        }

        public String getPeriod() {
            return period;
        }

        public boolean isDone() {
            return done;
        }

        public boolean isDraw() {
            return draw;
        }

        public List<String> getNumKey() {
            return numKey;
        }

        public List<Integer> getNumWin() {
            return numWin;
        }

        /**
         * Both lists are always filled in pairs, so this is their common size; a mismatch would
         * give 0 rather than an out-of-range index.
         */
        public int getNumSize(){
            if(numKey.size() == numWin.size()) return numKey.size();
            else return 0;
        }
    }
}
