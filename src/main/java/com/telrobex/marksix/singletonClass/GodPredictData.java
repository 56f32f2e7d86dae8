/*
 * Mirrors the predictors listed under godPredict/gods/ and, for each predictor, its predictions
 * and subscriber list, notifying registered observers whenever any of them changes. The outer
 * singleton owns a child listener that creates, refreshes or removes God objects. Each God, once
 * its own connectData is called, attaches two value listeners: one under godPredict/predict/<key>
 * and one under godPredict/subscribe/<key>/<uid>. List events pass the GodPredictData itself to
 * observers, while per-God events pass that God, so observers can tell which part changed.
 * disconnectData detaches every listener and empties godList.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class GodPredictData implements Subject{
    private static GodPredictData godPredictData=new GodPredictData();

    private final String godRefPath="godPredict/gods/";
    private final String godPredictRefPath="godPredict/predict/";
    private final String godSubscribeRefPath="godPredict/subscribe/";

    private List<Observer> listObservers=new ArrayList<>();

    private DatabaseReference godRef;

    /**
     * Set by connectData and cleared by disconnectData, so repeated connects attach only one
     * listener.
     */
    private boolean connected=false;
    private List<God> godList=new ArrayList<>();


    @Override
    public void registerObserver(Observer o) {
        if(listObservers==null)
            listObservers=new ArrayList<>();
        listObservers.add(o);
    }

    @Override
    public void unRegisterObserver(Observer o) {
        if(listObservers==null)
            return;
        listObservers.remove(o);
    }

    @Override
    public void notifyObservers(Object data) {
        if(listObservers==null)
            return;
        for(int i=0;i<listObservers.size();i++)
            listObservers.get(i).update(data);
    }

    private GodPredictData(){}

    public static GodPredictData get(){return godPredictData;}




    /**
     * Disconnects this instance first, then makes get() return a fresh, unconnected one.
     */
    public void initialize() {
        disconnectData();
        try {
            Class clss=GodPredictData.class;
            Constructor<GodPredictData> constructor=clss.getDeclaredConstructor();
            constructor.setAccessible(true);
            godPredictData=constructor.newInstance();
        }catch (Exception ex){
            Log.d("error","GodPredictData.deleteClass() : "+ex.getMessage());
        }
    }

    public void clear(){
        disconnectData();
    }

    private void disconnectData(){
        if(godRef!=null)
            if(godValListener!=null)
                godRef.removeEventListener(godValListener);
        for(int i=0;i<godList.size();i++){
            godList.get(i).disconnect();
        }
        // The next connectData() adds every god again.
        godList.clear();
        connected=false;
    }

    public void connectData(){
        if(!connected){
            godRef= FirebaseDatabase.getInstance().getReference(godRefPath);
            godRef.addChildEventListener(godValListener);
            connected=true;
        }
    }

    private ChildEventListener godValListener=new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            // Empty children are skipped; a new God does not load predictions until its
            // connectData is called.
            if(snapshot.getValue()==null)
                return;
            God god=new God(snapshot);
            godList.add(god);
            notifyObservers(GodPredictData.this);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            if(snapshot.getValue()==null)
                return;
            // Searches from the end and stops at the first key match, updating that God in place.
            for(int i=godList.size()-1;i>=0;i--){
                if(godList.get(i).getGodKey().equals(snapshot.getKey())){
                    godList.get(i).parseDataSnapshot(snapshot);
                    notifyObservers(GodPredictData.this);
                    break;
                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            for(int i=godList.size()-1;i>=0;i--){
                if(godList.get(i).getGodKey().equals(snapshot.getKey())){
                    // The God's own listeners are removed before it leaves the list; otherwise
                    // they would keep notifying observers.
                    godList.get(i).disconnect();
                    godList.remove(i);
                    notifyObservers(GodPredictData.this);
                    break;
                }
            }
        }


        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public List<God> getGodList(){return godList;}
    /**
     * Linear search by key; returns null when no God has that key, including before the first
     * child arrives or after clear.
     */
    public God getGod(String key){
        for(God god:godList)
            if(god.getGodKey().equals(key))
                return god;
        return null;
    }

    /**
     * Inner (non-static) class, so its listeners call the enclosing singleton's notifyObservers.
     */
    public class God{

        private DatabaseReference godPredictRef;
        private DatabaseReference godSubscribeRef;

        /**
         * Every text field starts as "", so the getters do not return null.
         */
        private String godKey="";
        private String name="";
        private String info_0="";
        private String info_1="";
        private String imagePath="";
        /**
         * Set on the first connectData and not reset by disconnect; after disconnectData, new God
         * objects are built instead.
         */
        private boolean connected=false;

        private List<Predict> predictList=new ArrayList<>();

        private List<String> subscribe=new ArrayList<>();


        public God(DataSnapshot snapshot){
            parseDataSnapshot(snapshot);
        }

        /**
         * Missing fields become empty strings, and values of any type are stored as their toString
         * text.
         */
        public void parseDataSnapshot(DataSnapshot snapshot){
            godKey=(snapshot.getKey()!=null?snapshot.getKey():"");
            Object objVal;
            objVal=snapshot.child("name").getValue();
            name=(objVal!=null?objVal.toString():"");
            objVal=snapshot.child("info_0").getValue();
            info_0=(objVal!=null?objVal.toString():"");
            objVal=snapshot.child("info_1").getValue();
            info_1=(objVal!=null?objVal.toString():"");
            objVal=snapshot.child("imagePath").getValue();
            imagePath=(objVal!=null?objVal.toString():"");
        }

        public void disconnect(){
            if(godPredictRef!=null)
                if(godPredictValListener!=null)
                    godPredictRef.removeEventListener(godPredictValListener);
            if(godSubscribeRef!=null)
                if(godSubscribeValListener!=null)
                    godSubscribeRef.removeEventListener(godSubscribeValListener);
        }


        public void connectData(){
            // Gods without a key are skipped; subscriptions are attached first, then predictions,
            // each with its own listener.
            if(godKey!=null&&!godKey.equals("")&&!connected){
                connected=true;
                connectSubscribeData();
                connectPredictData();
            }
        }

        private void connectSubscribeData(){
            String uid=UserProfile.get().getUid();
            // With no uid, no subscribe listener is attached and isSubscribe stays false.
            if (uid==null||uid.equals(""))
                return;
            godSubscribeRef=FirebaseDatabase.getInstance().getReference(godSubscribeRefPath+godKey).child(uid);
            godSubscribeRef.addValueEventListener(godSubscribeValListener);
        }

        private ValueEventListener godSubscribeValListener=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The list is cleared and refilled from the child keys on every snapshot, so a
                // missing node leaves it empty while observers are still told.
                subscribe.clear();
                if(snapshot.exists()){
                    for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                        subscribe.add(dataSnapshot.getKey());
                    }
                }
                // Passes the God rather than GodPredictData, so observers can refresh only this
                // predictor.
                notifyObservers(God.this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        private void connectPredictData(){
            godPredictRef=FirebaseDatabase.getInstance().getReference(godPredictRefPath+godKey);
            godPredictRef.addValueEventListener(godPredictValListener);
        }

        private ValueEventListener godPredictValListener=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                predictList.clear();
                if(snapshot.getValue()!=null)
                    for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                        // Inserting at index 0 reverses the key order in which children arrive, so
                        // the newest period comes first; e.g. keys 001, 002, 003 become 003, 002,
                        // 001.
                        predictList.add(0,new Predict(dataSnapshot));
                    }
                notifyObservers(God.this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };

        public String getGodKey(){return godKey;}
        public String getName(){return name;}
        public String getInfo_0(){return info_0;}
        public String getInfo_1(){return info_1;}
        public String getImagePath(){return imagePath;}
        public List<Predict> getPredictList(){return predictList;}
        public boolean isSubscribe(String uid){return subscribe!=null&&subscribe.contains(uid);}
        /**
         * True when the newest prediction is neither drawn nor done, meaning it is still waiting
         * for its result; false on an empty list.
         */
        public boolean isNextPredict(){
            return (predictList!=null&&predictList.size()>0)&&!predictList.get(0).isDraw()&&!predictList.get(0).isDone();
        }
        /**
         * Compares key with the period of the newest prediction only.
         */
        public boolean isLastPredict(String key){
            return (predictList!=null&&predictList.size()>0)&&predictList.get(0).getPeriod().equals(key);
        }
        public String getLastKey(){
            if(predictList!=null&&predictList.size()>0)
                return predictList.get(0).getPeriod();
            else
                return "";
        }
    }

    /**
     * One prediction period: the snapshot key is the period, and the number children become two
     * lists of equal length.
     */
    public class Predict{
        private String period="";
        private List<String> numKey;
        private List<Integer> numWin;
        private boolean done=false;
        private boolean draw=false;

        public Predict(DataSnapshot snapshot){
            parseDataSnapshot(snapshot);
        }

        public void parseDataSnapshot(DataSnapshot snapshot){
            if(snapshot.getKey()!=null){
                period=snapshot.getKey();
            }
            numKey=new ArrayList<>();
            numWin=new ArrayList<>();
            Object objVal;
            Long longVal;
            for(DataSnapshot dataSnapshot:snapshot.child("number").getChildren()){
                // Underscores are removed from each key, e.g. _07 is stored as 07; both lists grow
                // together, so index i pairs a number with its value.
                String key=dataSnapshot.getKey().replaceAll("_","");
                objVal=dataSnapshot.getValue();
                // A missing value counts as 0, and a present value is cast to Long, the type the
                // database returns for whole numbers.
                longVal=(objVal!=null?(Long) objVal:0);
                numKey.add(key);
                numWin.add(longVal.intValue());
            }
            objVal=snapshot.child("done").getValue();
            // done and draw stay false when their child is absent.
            done=(objVal!=null?snapshot.child("done").getValue(Boolean.class):false);
            objVal=snapshot.child("draw").getValue();
            draw=(objVal!=null?snapshot.child("draw").getValue(Boolean.class):false);
        }

        public String getPeriod(){return period;}
        public int getNumCount(){return numKey==null?0:numKey.size();}
        public List<String> getNumKey(){return numKey;}
        public List<Integer> getNumWin(){return numWin;}
        public boolean isDone(){return done;}
        public boolean isDraw(){return draw;}
    }
}
