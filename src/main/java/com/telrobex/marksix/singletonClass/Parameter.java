/*
 * Singleton that mirrors four Firebase Realtime Database nodes under /parameter (app, forum,
 * reward and price) into nested value classes and notifies observers after any of them changes.
 * connectAppData attaches the app listener, and connectData attaches the other three;
 * disconnectListener detaches those whose references are set. Each listener creates its value
 * object from the first snapshot and updates it in place after that. Until data arrives, the
 * getters return fresh default objects. initialize swaps the static instance for a new, empty one.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parameter implements Subject {
    /**
     * Eager singleton; initialize may replace it.
     */
    private static Parameter parameter = new Parameter();
    private List<Observer> listObservers = new ArrayList<>();
    /**
     * Each reference stays null until its connect method runs, and disconnectListener checks this.
     */
    private DatabaseReference appRef;
    private DatabaseReference rewardRef;
    private DatabaseReference priceRef;
    private DatabaseReference forumRef;
    private App app;
    private Forum forum;
    private Reward reward;
    private Price price;

    private Parameter(){}

    @Override
    public void registerObserver(Observer observer) {
        if(listObservers == null){listObservers = new ArrayList<Observer>();}
        listObservers.add(observer);
    }

    @Override
    public void unRegisterObserver(Observer observer) {
        if (listObservers == null){return;}
        listObservers.remove(observer);
    }

    @Override
    public void notifyObservers(Object object) {
        if(listObservers == null){return;}
        for (int i = 0; i < listObservers.size(); i++) {
            // Every observer gets this instance whichever node changed; the argument is not passed
            // on.
            listObservers.get(i).update(this);}
    }

    public static Parameter get() {
        return parameter;
    }

    /**
     * Reflection gets past the private constructor. Afterwards get() returns an instance with no
     * data, observers or listeners, and the old instance keeps any listeners it attached unless
     * clear() was called on it first. If construction throws, the error is logged and the old
     * instance stays.
     */
    public void initialize(){
        try {
            Constructor<Parameter> constructor = Parameter.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            parameter = constructor.newInstance();
        } catch (Exception e){
            Log.d("error", "Parameter.deleteClass() : " + e.getMessage());
        }
    }

    /**
     * The listener fields are set when the object is built, so normally only the references can be
     * null here, when a connect method never ran.
     */
    public void disconnectListener(){
        if (appRef != null && appListener != null){
            appRef.removeEventListener(appListener);
        }
        if (rewardRef != null && rewardListener != null){
            rewardRef.removeEventListener(rewardListener);
        }
        if (priceRef != null && priceListener != null){
            priceRef.removeEventListener(priceListener);
        }
        if (forumRef != null && forumListener != null){
            forumRef.removeEventListener(forumListener);
        }
    }

    /**
     * Only detaches listeners; the cached values and registered observers stay.
     */
    public void clear(){
        disconnectListener();
    }

    /**
     * The app node is not included and is attached on its own through connectAppData.
     */
    public void connectData(){
        connectPriceData();
        connectRewardData();
        connectForumData();
    }

    public void connectAppData(){
        appRef = FirebaseDatabase.getInstance().getReference("/parameter/app");
        appRef.addValueEventListener(appListener);
    }

    private void connectForumData(){
        forumRef = FirebaseDatabase.getInstance().getReference("/parameter/forum");
        forumRef.addValueEventListener(forumListener);
    }

    private void connectRewardData(){
        rewardRef = FirebaseDatabase.getInstance().getReference("/parameter/reward");
        rewardRef.addValueEventListener(rewardListener);
    }

    private void connectPriceData(){
        priceRef = FirebaseDatabase.getInstance().getReference("/parameter/price");
        priceRef.addValueEventListener(priceListener);
    }

    /**
     * The default App is not stored, so each call before data arrives returns a new object with
     * the built-in defaults.
     */
    public App getApp() {
        return app == null? new App():app;
    }

    public Forum getForum(){
        return forum == null? new Forum():forum;
    }

    public Reward getReward() {
        return reward == null? new Reward():reward;
    }

    public Price getPrice() {
        return price == null? new Price():price;
    }


    private ValueEventListener appListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // A missing node is ignored, so cached values survive the node being deleted.
            if (! snapshot.exists()){return;}
            // The later snapshot updates the object in place, so callers holding the App from
            // getApp() see the new values; the outer class may call this private method because
            // App is nested in it.
            if (app==null){app = new App(snapshot);
            }else {app.parseDataSnapshot(snapshot);}
            notifyObservers(null);
        }
        // Cancellation is ignored; the cached values and observers stay as they are.
        @Override
        public void onCancelled(@NonNull DatabaseError error) {}
    };
    private ValueEventListener forumListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (! snapshot.exists()){return;}
            if (forum==null){forum = new Forum(snapshot);
            }else {forum.resolveDataSnapshot(snapshot);}
            notifyObservers(null);
        }
        @Override
        public void onCancelled(@NonNull DatabaseError error) {}
    };
    private ValueEventListener rewardListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (! snapshot.exists()){return;}
            if (reward==null){reward = new Reward(snapshot);
            }else {reward.resolveDataSnapshot(snapshot);}
            notifyObservers(null);
        }
        @Override
        public void onCancelled(@NonNull DatabaseError error) {}
    };
    private ValueEventListener priceListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (! snapshot.exists()){return;}
            if (price==null){price = new Price(snapshot);
            }else {price.resolveDataSnapshot(snapshot);}
            notifyObservers(null);
        }
        @Override
        public void onCancelled(@NonNull DatabaseError error) {}
    };

    public static class App {
        /**
         * currentVersion defaults to -2 until a snapshot supplies it.
         */
        private long currentVersion = -2, limitVersion = 0;
        private boolean serverStatus = false;
        private String versionInfo = "", serverInfo = "";
        private String privacyPolicy = "https://policy.example/Privacy-Policy.html";
        private String updateUrl = "", shareLink = "";
        public App(){}
        public App(DataSnapshot snapshot){parseDataSnapshot(snapshot);}
        /**
         * The database returns whole numbers as Long and booleans as Boolean, so the casts depend
         * on those types. A value of another type throws, and the catch keeps the fields already
         * assigned while skipping the rest. Missing fields do different things: the versions, info
         * and policy fields keep their previous values, serverStatus resets to false, and
         * updateUrl and shareLink reset to "".
         */
        private void parseDataSnapshot(DataSnapshot snapshot){
            try {
                Object obj;
                obj = snapshot.child("currentVersion").getValue();
                currentVersion = obj != null? (long) obj : currentVersion;
                obj = snapshot.child("limitVersion").getValue();
                limitVersion = obj != null? (long) obj : limitVersion;
                obj = snapshot.child("serverStatus").getValue();
                serverStatus = obj != null? (boolean) obj : false;
                obj = snapshot.child("versionInfo").getValue();
                versionInfo = obj != null? obj.toString() : versionInfo;
                obj = snapshot.child("serverInfo").getValue();
                serverInfo = obj != null? obj.toString() : serverInfo;
                obj = snapshot.child("privacyPolicy").getValue();
                privacyPolicy = obj != null? obj.toString() : privacyPolicy;
                obj = snapshot.child("updateUrl").getValue();
                updateUrl = obj != null? obj.toString():"";
                obj = snapshot.child("shareLink").getValue();
                shareLink = obj != null? obj.toString():"";
            } catch (Exception e){
                Log.d("error","Parameter.App.resolveDataSnapshot : " + e.getMessage());
            }
        }
        public long getCurrentVersion() {
            return currentVersion;
        }
        public long getLimitVersion() {
            return limitVersion;
        }
        public boolean isServerStatus() {
            return serverStatus;
        }
        public String getVersionInfo() {
            return versionInfo;
        }
        public String getServerInfo() {
            return serverInfo;
        }
        public String getPrivacyPolicy() {
            return privacyPolicy;
        }
        public String getUpdateUrl() {
            return updateUrl;
        }
        public String getShareLink() {
            return shareLink;
        }
    }

    public static class Forum{
        private long queryLimitCount = 50, chatRoomRetentionCount = 50;
        private boolean phoneVerify = true;
        public Forum(){}
        public Forum(DataSnapshot snapshot){
            resolveDataSnapshot(snapshot);
        }
        private void resolveDataSnapshot(DataSnapshot snapshot){
            try {
                Object obj;
                obj = snapshot.child("queryLimitCount").getValue();
                // A missing queryLimitCount becomes 0, not the default 50, while a missing
                // chatRoomRetentionCount keeps its previous value and a missing phoneVerify resets
                // to true.
                queryLimitCount = obj != null? (long) obj : 0;
                obj = snapshot.child("chatRoomRetentionCount").getValue();
                chatRoomRetentionCount = obj != null? (long) obj : chatRoomRetentionCount;
                obj = snapshot.child("phoneVerify").getValue();
                phoneVerify = obj != null? (boolean) obj : true;
            } catch (Exception e){
                Log.d("error","Parameter.Forum.resolveDataSnapshot : " + e.getMessage());
            }
        }
        public long getQueryLimitCount(){
            return queryLimitCount;
        }
        public long getChatRoomRetentionCount(){
            return chatRoomRetentionCount;
        }
        public boolean needPhoneVerify(){
            return phoneVerify;
        }
    }

    public static class Reward {
        /**
         * These stay 0 until a snapshot supplies them; a missing field keeps its previous value.
         */
        private long firstTimeUploadAvatar, freeMoney, shareMoney;
        private List<Long> predictNumber;

        public Reward(){}

        public Reward(DataSnapshot snapshot){
            resolveDataSnapshot(snapshot);
        }

        private void resolveDataSnapshot(DataSnapshot snapshot){
            try {
                Object obj;
                obj = snapshot.child("firstTimeUploadAvatar").getValue();
                firstTimeUploadAvatar = obj != null? (long) obj : firstTimeUploadAvatar;
                obj = snapshot.child("freeMoney").getValue();
                freeMoney = obj != null? (long) obj : freeMoney;
                obj = snapshot.child("shareMoney").getValue();
                shareMoney = obj != null? (long) obj : shareMoney;
                // Rebuilt on each snapshot, so an absent predictNumber node leaves it empty rather
                // than keeping the old entries.
                predictNumber = new ArrayList<>();
                Iterable<DataSnapshot> children = snapshot.child("predictNumber").getChildren();
                for (DataSnapshot dataSnapshot : children) {
                    predictNumber.add((Long) dataSnapshot.getValue());
                }
            } catch (Exception e){
                Log.d("error","Parameter.Reward.resolveDataSnapshot : " + e.getMessage());
            }
        }

        public long getFirstTimeUploadAvatar() {
            return firstTimeUploadAvatar;
        }

        public long getFreeMoney() {
            return freeMoney;
        }

        public long getShareMoney() {
            return shareMoney;
        }

        /**
         * With no data yet, it stores and returns six zeros. Only the first element is replaced
         * when null; other null entries are returned as they are.
         */
        public List<Long> getPredictNumber() {
            if (predictNumber == null){
                predictNumber = new ArrayList<>();
                for (int i = 0; i < 6; i ++){predictNumber.add( (long) 0);}
            }
            if (predictNumber.size() >=1 && predictNumber.get(0) == null){predictNumber.set(0,  (long) 0);}
            return predictNumber;
        }
    }

    public static class Price {
        private long subscribePredictNumber, subscribeBoard, subscribeHotNumber, boardPasswordCount,
                freeMoneyTimeLimit, shareMoneyTimeLimit;
        private Map<String, Object> subscribeGod;

        public Price(){}

        public Price(DataSnapshot snapshot){
            resolveDataSnapshot(snapshot);
        }

        /**
         * Every scalar field that is missing from the snapshot resets to 0.
         */
        private void resolveDataSnapshot(DataSnapshot snapshot){
            try {
                Object obj;
                obj = snapshot.child("subscribePredictNumber").getValue();
                subscribePredictNumber = obj != null? (long) obj : 0;
                obj = snapshot.child("subscribeBoard").getValue();
                subscribeBoard = obj != null? (long) obj : 0;
                obj = snapshot.child("subscribeHotNumber").getValue();
                subscribeHotNumber = obj != null? (long) obj : 0;
                obj = snapshot.child("boardPasswordCount").getValue();
                boardPasswordCount =  obj != null? (long) obj : 0;
                obj = snapshot.child("freeMoneyTimeLimit").getValue();
                freeMoneyTimeLimit =  obj != null? (long) obj : 0;
                obj = snapshot.child("shareMoneyTimeLimit").getValue();
                shareMoneyTimeLimit =  obj != null? (long) obj : 0;

                // Rebuilt on each snapshot; children without a key are skipped, and
                // getValue(Long.class) converts each value to a Long.
                subscribeGod = new HashMap<>();
                Iterable<DataSnapshot> gods = snapshot.child("subscribeGod").getChildren();
                for(DataSnapshot god : gods){
                    if (god.getKey() == null){continue;}
                    subscribeGod.put(god.getKey(), god.getValue(Long.class));
                }
            } catch (Exception e){
                Log.d("error","Parameter.Price.resolveDataSnapshot : " + e.getMessage());
            }
        }

        /**
         * null until a snapshot has been parsed, so the default Price returned by getPrice()
         * before any data arrives gives null here.
         */
        public Map<String, Object> getSubscribeGod() {
            return subscribeGod;
        }

        public long getSubscribePredictNumber() {
            return subscribePredictNumber;
        }

        public long getSubscribeBoard() {
            return subscribeBoard;
        }

        public long getSubscribeHotNumber() {
            return subscribeHotNumber;
        }

        public long getBoardPasswordCount() {
            return boardPasswordCount;
        }

        public long getFreeMoneyTimeLimit() {
            return freeMoneyTimeLimit;
        }

        public long getShareMoneyTimeLimit() {
            return shareMoneyTimeLimit;
        }
    }

}
