/*
 * Keeps one shared profile of the signed-in user in memory, mirrored from Firebase Realtime
 * Database, and tells registered observers after each change. connectUserProfile(uid, listener)
 * first reads the account's createDate; only a non-negative value stores the uid and attaches the
 * live listeners for profile fields and predictions, and it also writes the login timestamps.
 * Child events go through setUserData or removeUserData into the fields, and each one ends in
 * notifyObservers. createAccount posts a request under a fresh push key and waits for the
 * resultCode written at that key. connectResponseMessage shows pending system messages as dialogs,
 * and disconnectUserProfileListener detaches every listener this class holds.
 */
package com.telrobex.marksix.singletonClass;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.firebaseClass.PredictItem;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.ResultListener;
import com.telrobex.marksix.interfaces.Subject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfile implements Subject {
    /**
     * Created eagerly at class load; get() returns whatever this field holds, and initialize()
     * replaces it with a new empty instance.
     */
    private static UserProfile userProfile = new UserProfile();

    /**
     * Holds the observers that receive update(this). Registering the same observer twice means it
     * is called twice per notification.
     */
    private List<Observer> listObservers = new ArrayList<>();

    private DatabaseReference userProfileRef;
    private ChildEventListener userProfileDataListener;

    private ChildEventListener responseMessageListener;
    private DatabaseReference responseMessageRef;

    private ValueEventListener userPredictListener;
    private DatabaseReference userPredictRef;
    private Predict predict;

    private String userName = "";
    private String uid = "";
    private String phone = "";
    /**
     * These all start at 0 until the first matching child event arrives, and removeUserData sets
     * them back to 0.
     */
    private long money, userAvatar, popularity, point, freeMoney, shareMoney, mailCount;

    private UserProfile(){}

    @Override
    public void registerObserver(Observer observer) {
        // Recreates the list on demand so registration still works if the field ever becomes null.
        if(listObservers == null)
            listObservers = new ArrayList<>();

        listObservers.add(observer);
    }

    @Override
    public void unRegisterObserver(Observer observer) {
        if(listObservers == null)
            return ;

        // Removes only one occurrence of the observer, so one registered twice stays registered
        // once.
        listObservers.remove(observer);
    }

    @Override
    public void notifyObservers(Object newState) {
        if(listObservers == null)
            return ;

        // Every observer gets this whole profile rather than a change, and the newState argument
        // is ignored, so observers read whichever getters they need.
        for(int i = 0; i < listObservers.size(); i++)
            listObservers.get(i).update(this);
    }


    //----------------------------------------------------------------------------------------------
    public static UserProfile get(){
        // The instance is never null because it is built at class load.
        return userProfile;
    }

    //----------------------------------------------------------------------------------------------
    //  public function
    //----------------------------------------------------------------------------------------------
    public void initialize(){
        try{
            // The constructor is private, so reflection is used to build a fresh instance with
            // empty fields and no listeners. This method detaches nothing; listeners of the old
            // instance are removed only by its clear().
            Constructor<UserProfile> constructor = UserProfile.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            userProfile = constructor.newInstance();
        } catch (Exception e){
            // On failure the error is only logged and the previous instance stays in place.
            Log.d("error", "UserProfile.deleteClass() : " + e.getMessage());
        }
    }

    public void clear(){
        // Only detaches the listeners; the cached name, uid, money and other fields keep their
        // values.
        disconnectUserProfileListener();
    }

    //  取得使用者資料
    public void connectUserProfile(final String uid, final ResultListener<Long> listener){
        // The createDate node decides the result. A missing value gives -1. A negative value is
        // passed through unchanged, so a stored -2 reaches the listener as -2. Any other value
        // gives 0 after the live listeners start.
        final DatabaseReference accountRef = FirebaseDatabase.getInstance().getReference("/userProfile/createDate/").child(uid);
        accountRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() == null){
                    //  沒有帳號
                    listener.getResult(-1L);
                } else if((long)dataSnapshot.getValue() < 0){
                    //  停權
                    listener.getResult((long)dataSnapshot.getValue());
                } else {
                    // The uid must be stored first, because connectUserProfile() and the methods
                    // it calls build their paths from this field.
                    setUid(uid);
                    connectUserProfile();
                    listener.getResult(0L);
                }

                // A single-value listener fires once anyway, so this removal has no further
                // effect. A cancelled read reports nothing to the listener.
                accountRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    //  創建使用者帳號
    public void createAccount(final String uid, final String userName, final ResultListener<Long> listener){
        //  名字過長
        if(userName.trim().length() > 7) {
            // Result codes: -1 if the trimmed name is longer than 7 chars, -3 if it is empty, -4
            // if uid is missing, 0 if no push key was made, the write failed or the result could
            // not be read. Any other value is the stored resultCode. The name is stored untrimmed.
            listener.getResult(-1L);
            return;
        } else if(userName.trim().isEmpty()) {
            listener.getResult(-3L);
            return;
        } else if(uid == null || uid.equals("")) {
            listener.getResult(-4L);
            return;
        }

        // push() creates a unique, time-ordered key on the client. The request and its resultCode
        // both live under that one child.
        final DatabaseReference createRef = FirebaseDatabase.getInstance().getReference("event/createAccountEvent/");
        final String key = createRef.push().getKey();

        if(key == null){
            listener.getResult(0L);
            return;
        }

        // Snapshots that are still null are skipped and the listener stays attached. This way it
        // waits through the time before the server has written a resultCode.
        final ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() == null)
                    return;

                // The listener is detached before reporting, so a later change to resultCode does
                // not call the listener a second time.
                createRef.child(key).child("resultCode").removeEventListener(this);

                long resultCode = (long)dataSnapshot.getValue();
                listener.getResult(resultCode);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                createRef.child(key).child("resultCode").removeEventListener(this);
                listener.getResult(0L);
            }
        };

        // Attached before the request is written, so the wait is already in place when a
        // resultCode appears.
        createRef.child(key).child("resultCode").addValueEventListener(valueEventListener);

        // The slash paths make updateChildren write both fields under the new child in one update.
        // For key "-Nx1" they become -Nx1/uid and -Nx1/name, and the other children of
        // createAccountEvent are left untouched.
        Map<String, Object> taskMap = new HashMap<>();
        taskMap.put(key + "/uid", uid);
        taskMap.put(key + "/name", userName);

        createRef.updateChildren(taskMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // A failed write reports 0 and stops waiting. A successful write reports nothing
                // here; the result comes only from resultCode.
                if(databaseError != null) {
                    createRef.child(key).child("resultCode").removeEventListener(valueEventListener);
                    listener.getResult(0L);
                }
            }
        });
    }


    public void disconnectUserProfileListener(){
        // Each pair is checked separately because a connect method may never have run, which
        // leaves its reference and listener null.
        if(userProfileRef != null && userProfileDataListener != null)
            userProfileRef.removeEventListener(userProfileDataListener);

        if(responseMessageRef != null && responseMessageListener != null)
            responseMessageRef.removeEventListener(responseMessageListener);

        if(userPredictRef != null && userPredictListener != null)
            userPredictRef.removeEventListener(userPredictListener);
    }

    //----------------------------------------------------------------------------------------------
    //  private function
    //----------------------------------------------------------------------------------------------
    private void connectUserPredict(){
        // Built from the uid field, so it only points at the right user after setUid has run.
        userPredictRef = FirebaseDatabase.getInstance().getReference("predict/userPredict/" + uid);
        userPredictListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change rebuilds Predict from the whole snapshot rather than patching the
                // previous one.
                predict = new Predict(dataSnapshot);
                notifyObservers(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userPredictRef.addValueEventListener(userPredictListener);
    }


    //  系統對話
    public void connectResponseMessage(final Context context){
        // With no uid there is no user path to listen on, so nothing is attached and the previous
        // listener stays.
        if(uid == null || uid.equals(""))
            return ;

        // A new screen takes over: the listener that holds the previous screen's context goes.
        if(responseMessageRef != null && responseMessageListener != null)
            responseMessageRef.removeEventListener(responseMessageListener);

        responseMessageRef = FirebaseDatabase.getInstance().getReference("userProfile/responseMessage/" + uid);

        responseMessageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A child with a null value produces no dialog and is not deleted.
                if(dataSnapshot.getValue() == null)
                    return;

                String key = dataSnapshot.getKey();
                // The dialog is not cancelable, so the user has to press its button to dismiss
                // each message.
                BaseDialog dialog = new BaseDialog.Builder(context)
                        .setCancelable(false)
                        .setPositiveButton("確認")
                        .build();

                // Title and message are each optional. A missing one leaves that part of the
                // dialog unset, and the text goes through IconUtils.transFormat before display.
                if(dataSnapshot.child("title").getValue() != null){
                    String title = dataSnapshot.child("title").getValue().toString();
                    dialog.setTitle(IconUtils.transFormat(context, title));
                }

                if(dataSnapshot.child("message").getValue() != null){
                    String message = dataSnapshot.child("message").getValue().toString();
                    dialog.setMessage(IconUtils.transFormat(context, message));
                }

                dialog.show();

                // Deleting the node after showing it means each message is shown once. The
                // onChildRemoved this triggers does nothing.
                if(key != null)
                    responseMessageRef.child(key).removeValue();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        responseMessageRef.addChildEventListener(responseMessageListener);
    }

    //  取得使用者資料
    private void connectUserProfile(){
        userProfileRef = FirebaseDatabase.getInstance().getReference("userProfile/users/" ).child(uid);
        userProfileDataListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // On attach, Firebase delivers one onChildAdded for each existing field under the
                // user node, so the first sync fills the fields one by one, with a notification
                // after each.
                setUserData(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                setUserData(dataSnapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // A field deleted on the server is reset to its empty value rather than kept
                // stale.
                removeUserData(dataSnapshot);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userProfileRef.addChildEventListener(userProfileDataListener);

        // Both of these calls read the uid field that connectUserProfile(uid, listener) has just
        // set.
        writeLoginRecord();
        connectUserPredict();
    }

    //----------------------------------------------------------------------------------------------
    //  設定使用者資料
    private void setUserData(DataSnapshot dataSnapshot){
        if(dataSnapshot.getKey() == null)
            return ;
        else if(dataSnapshot.getValue() == null)
            return;

        try{
            // A key that matches no case changes nothing but still reaches notifyObservers.
            switch (dataSnapshot.getKey()){
                case "userName" :
                    setUserName(dataSnapshot.getValue().toString()); break;
                case "userAvatar" :
                    // Numeric fields are cast to long. A value of another type throws, and the
                    // catch below resets that field. For example, a money value stored as text
                    // "100" leaves money at 0.
                    setUserAvatar((long)dataSnapshot.getValue()); break;
                case "point" :
                    setPoint((long)dataSnapshot.getValue()); break;
                case "money" :
                    setMoney((long)dataSnapshot.getValue()); break;
                case "popularity" :
                    setPopularity((long)dataSnapshot.getValue()); break;
                case "mailCount" :
                    setMailCount((long)dataSnapshot.getValue()); break;
                case "freeMoney" :
                    setFreeMoney((long)dataSnapshot.getValue()); break;
                case "shareMoney" :
                    setShareMoney((long)dataSnapshot.getValue()); break;
                case "phone" :
                    setPhone(dataSnapshot.getValue().toString()); break;
            }

            notifyObservers(null);
        } catch (Exception e) {
            // A malformed value clears the field instead of leaving the previous value in place.
            removeUserData(dataSnapshot);
            Log.d("error", "UserProfile.setUserData() : " + e.getMessage());
        }
    }

    //----------------------------------------------------------------------------------------------
    //  刪除使用者資料
    private void removeUserData(DataSnapshot dataSnapshot){
        // A null value is not checked here because only the key is needed to pick which field to
        // reset.
        if(dataSnapshot.getKey() == null)
            return;

        try {
            switch (dataSnapshot.getKey()){
                case "userName" :
                    setUserName(""); break;
                case "userAvatar" :
                    setUserAvatar(0); break;
                case "point" :
                    setPoint(0); break;
                case "money" :
                    setMoney(0); break;
                case "popularity" :
                    setPopularity(0); break;
                case "mailCount" :
                    setMailCount(0); break;
                case "freeMoney" :
                    setFreeMoney(0); break;
                case "shareMoney" :
                    setShareMoney(0); break;
                case "phone" :
                    setPhone(""); break;
            }

            notifyObservers(null);
        } catch (Exception e) {
            Log.d("error", "UserProfile.removeUserData() : " + e.getMessage());
        }

    }

    //----------------------------------------------------------------------------------------------
    //  紀錄登入資訊
    public void writeLoginRecord(){
        if(uid == null || uid.equals(""))
            return ;


        // ServerValue.TIMESTAMP is replaced by the server's epoch milliseconds. lastLogin and
        // dailyLogin are set by two separate writes to the same login node.
        FirebaseDatabase.getInstance().getReference().child("userProfile/" + "login/" + uid).child("lastLogin").setValue(ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference().child("userProfile/" + "login/" + uid).child("dailyLogin").setValue(ServerValue.TIMESTAMP);
    }

    //  使用者名字
    public String getUserName(){ return userName; }

    //  使用者id
    public String getUid(){ return uid; }

    //  使用者金錢
    public long getMoney() { return this.money; }

    //  使用者頭像
    public long getUserAvatar() { return  this.userAvatar; }

    //  使用者人氣度
    public long getPopularity() { return  this.popularity; }

    //  使用者積分
    public long getPoint() { return  this.point; }

    //  取得免費金幣時間
    public long getFreeMoney() { return  freeMoney; }

    //  取得分享金幣時間
    public long getShareMoney() { return  shareMoney; }

    //  設定免費金幣時間
    public void setFreeMoney(long freeMoney) { this.freeMoney = freeMoney; }

    //  設定分享金幣時間
    public void setShareMoney(long shareMoney) { this.shareMoney = shareMoney; }

    //  設定郵件數量
    public void setMailCount(long mailCount) { this.mailCount = mailCount; }

    //  設定積分
    public void setPoint(long point) { this.point = point; }

    //  設定名字
    public void setUserName(String userName){
        this.userName = userName;
    }

    //  設定使用者id
    public void setUid(String uid) {
        this.uid = uid;
    }

    //  設定金錢
    public void setMoney(long money) { this.money = money; }

    //  設定頭像
    public void setUserAvatar(long userAvatar) { this.userAvatar = userAvatar; }

    //  設定人氣度
    public void setPopularity(long popularity) { this.popularity = popularity; }

    //  設定電話號碼
    public void setPhone(String phone) { this.phone = phone; }

    //  取得電話號碼
    public String getPhone(){ return this.phone; }

    //  取得預測資料
    private Predict getPredict(){
        // An empty Predict has no entries, so isNextPredict() on it is false.
        if(predict == null)
            return new Predict();

        return predict;
    }

    //----------------------------------------------------------------------------------------------
    //  取得是否有郵件
    public boolean isMail(){
        // A missing or removed mailCount is 0, which reads as no mail.
        return this.mailCount > 0;
    }

    //  取得是否有頭像
    public boolean isAvatar(){
        // An avatar value of 0, which is also the default before data arrives, counts as having no
        // avatar.
        return this.userAvatar != 0L;
    }

    //  取得是否有電話認證
    public boolean isPhoneVerify(){
        // Any non-empty phone string counts as verified; removeUserData sets it back to "".
        return phone != null && !phone.equals("");
    }

    //  取得是否能夠免費金幣
    public boolean isCanFreeMoney(){
        long freeMoneyTime = getFreeMoney();
        long timeLimit = Parameter.get().getPrice().getFreeMoneyTimeLimit();

        // Compares the elapsed time since the stored time against the configured limit. With
        // freeMoney 1,000,000, a limit of 60,000 and a current time of 1,070,000, the elapsed
        // 70,000 is at least 60,000, so the result is true. When freeMoney is 0, the elapsed time
        // is the whole epoch time, so any smaller limit passes.
        return (System.currentTimeMillis() - freeMoneyTime) >= timeLimit;
    }

    //  取得是否能夠分享金幣
    public boolean isCanShareMoney(){
        // Reads the shared instance through get() rather than this one; the two differ only after
        // initialize() has swapped it.
        long shareMoneyTime = UserProfile.get().getShareMoney();
        long timeLimit = Parameter.get().getPrice().getShareMoneyTimeLimit();

        return (System.currentTimeMillis() - shareMoneyTime) >= timeLimit;
    }

    public boolean isNextPredict(){
        // Before the first prediction snapshot arrives, this checks an empty Predict and returns
        // false.
        return getPredict().isNextPredict();
    }

    //----------------------------------------------------------------------------------------------
    public class Predict {
        private List<PredictItem.Numbers> numbersList = new ArrayList<>();

        public Predict(){}
        public Predict(DataSnapshot predictSnapshot){
            parseDataSnapshot(predictSnapshot);
        }

        private void parseDataSnapshot(DataSnapshot predictSnapshot){
            for(DataSnapshot item : predictSnapshot.getChildren()){
                // Inserting at index 0 reverses the snapshot order, which puts the last child
                // first. Children k1, k2, k3 become [k3, k2, k1].
                numbersList.add(0, new PredictItem.Numbers(item));
            }
        }

        public boolean isNextPredict(){
            // Only the first entry decides. A new prediction is allowed only when that entry
            // exists and is neither drawn nor done.
            if(numbersList == null || numbersList.size() <= 0 ||
               numbersList.get(0).isDraw() || numbersList.get(0).isDone())
                return false;

            return true;
        }
    }
    //----------------------------------------------------------------------------------------------
}
