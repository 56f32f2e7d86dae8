/*
 * Keeps a process-wide singleton copy of the user ids that the signed-in user has blocked,
 * mirrored live from userProfile/blockList/<uid>. connectData reads the uid from UserProfile and
 * attaches a value listener. That listener rebuilds the whole list on every change and then tells
 * each registered observer, passing this object. isBlock answers lookups from the list, and clear
 * detaches the listener.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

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

public class BlockData implements Subject
{
    /**
     * Eagerly built instance returned by get(); initialize() replaces it.
     */
    private static BlockData blockData=new BlockData();
    private String refPath="userProfile/blockList/";

    private DatabaseReference blockDataRef;
    private List<String> blockList;

    /**
     * Created on first registration, so unregistering or notifying before any observer exists does
     * nothing.
     */
    private List<Observer> listObservers;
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
        // Observers receive this BlockData rather than the data argument, so they query it again
        // through isBlock.
        for(int i=0;i<listObservers.size();i++)
            listObservers.get(i).update(this);
    }

    public static BlockData get(){return blockData;}

    private BlockData(){}

    /**
     * Builds a fresh instance through the private constructor and makes get() return it; callers
     * still holding the old reference keep its listener and observers.
     */
    public void initialize() {
        try {
            Class clss=BlockData.class;
            Constructor<BlockData> constructor=clss.getDeclaredConstructor();
            constructor.setAccessible(true);
            blockData=constructor.newInstance();
        }catch (Exception ex){
            Log.d("error","BlockData.deleteClass() : "+ex.getMessage());
        }
    }

    public void connectData(){
        blockDataRef= FirebaseDatabase.getInstance().getReference(refPath).child(UserProfile.get().getUid());
        blockDataRef.addValueEventListener(blockDataListener);
    }

    public void clear(){
        if(blockDataRef!=null&&blockDataListener!=null){
            blockDataRef.removeEventListener(blockDataListener);
        }
    }

    private ValueEventListener blockDataListener=new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A new list replaces the old one on each snapshot, so removed entries vanish; an
            // empty node leaves the list empty and observers are still told.
            blockList=new ArrayList<>();
            if(snapshot.getValue()==null){
                notifyObservers(null);
                return;
            }

            // Only the child keys are kept; whatever value sits under each blocked uid is ignored.
            for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                String uid=dataSnapshot.getKey();
                blockList.add(uid);
            }
            notifyObservers(null);
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };

    /**
     * blockList is first assigned in the snapshot callback, so call this after connectData has
     * delivered its first notification.
     */
    public boolean isBlock(String uid){
        return blockList.contains(uid);
    }
}
