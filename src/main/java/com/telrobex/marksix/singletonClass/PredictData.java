/*
 * Keeps one shared, live list of prediction items built from the rank entries under predict/rank/
 * and relays their changes to registered observers. connectData attaches a value listener. Every
 * rank snapshot tears down the previous items, builds a PredictItem for each non-null child value,
 * starts each one and then notifies observers with this object itself. Each item reports back
 * through update, which forwards only items still in the current list. Observers therefore receive
 * either PredictData, meaning the list was rebuilt, or a single changed PredictItem.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.firebaseClass.PredictItem;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class PredictData implements Subject, Observer {

    private List<Observer> listObservers;

    private static PredictData predictData = new PredictData();

    private DatabaseReference rankRef;
    private ValueEventListener rankValueListener;
    private List<PredictItem> predictItems;

    private boolean connected;

    private PredictData(){
        listObservers = new ArrayList<Observer>();
        predictItems = new ArrayList<>();
        connected = false;
    }
    public static PredictData get() { return predictData; }
    /**
     * Disconnects the current instance, then swaps in a fresh one through the private constructor,
     * so later get calls return an instance with no observers, no items and connected false. If
     * reflection throws, the error is logged and get keeps returning the disconnected instance.
     */
    public void initialize(){
        disconnectData();
        try {
            Constructor<PredictData> constructor = PredictData.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            predictData = constructor.newInstance();
        } catch (Exception e) {
            Log.d("error","PredictData.deleteClass() : "+e.getMessage());
        }
    }

    @Override
    public void registerObserver(Observer o) {
        if(listObservers == null){
            listObservers = new ArrayList<Observer>();
        }
        listObservers.add(o);
    }

    @Override
    public void unRegisterObserver(Observer o) {
        if(listObservers == null){
            return ;
        }
        listObservers.remove(o);
    }

    @Override
    public void notifyObservers(Object data) {
        if(listObservers == null){
            return ;
        }
        for(int i=0;i<listObservers.size();i++){
            listObservers.get(i).update(data);
        }
    }

    @Override
    public void update(Object data) {
        // Only objects of exactly the PredictItem class are considered, and only when one equals
        // an item in the current list, so reports from items of an earlier snapshot are dropped.
        // data must not be null, since getClass is called on it.
        if(data.getClass().equals(PredictItem.class)){
            if(predictItems.indexOf(data) > -1){
                notifyObservers(data);
            }
        }
    }

    public void connectData(){
        // The flag makes repeated calls attach only one rank listener; disconnectData resets it so
        // that a later call reattaches.
        if(connected == false) {
            connected = true;
            getRankList();
        }
    }
    public void clear(){
        disconnectData();
    }
    private void disconnectData(){
        if(rankRef != null && rankValueListener != null){
            rankRef.removeEventListener(rankValueListener);
        }
        removePredictListener();

        connected = false;
    }

    private void getRankList(){
        rankRef = FirebaseDatabase.getInstance().getReference("predict/rank/");
        rankValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Old items are unregistered and disconnected before the list is rebuilt, so they
                // stop feeding updates into this object.
                removePredictListener();
                List<String> uidList = new ArrayList<String>();
                if(dataSnapshot.getValue() != null) {
                    for (DataSnapshot dataItemSnapshot : dataSnapshot.getChildren()) {
                        if (dataItemSnapshot.getValue() == null) {
                            continue;
                        }
                        uidList.add(dataItemSnapshot.getValue().toString());
                    }
                }
                initUidList(uidList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        rankRef.addValueEventListener(rankValueListener);
    }

    private void removePredictListener(){
        // Items stay in the list here; initUidList clears it when the next snapshot arrives.
        for(int i=0;predictItems != null && i<predictItems.size();i++){
            predictItems.get(i).unRegisterObserver(this);
            predictItems.get(i).disconnect();
        }
    }

    private void initUidList(List<String> uidList){
        predictItems.clear();
        for(int i=0;i<uidList.size();i++){
            String uid = uidList.get(i);
            PredictItem predictItem = new PredictItem(uid);
            predictItem.registerObserver(this);
            predictItem.startGetData();
            predictItems.add(predictItem);
        }
        // Passing this object tells observers that the whole list was replaced; an empty rank node
        // yields an empty list and still triggers this notification.
        notifyObservers(this);
    }

    public List<PredictItem> getPredictItems(){
        return predictItems;
    }
}
