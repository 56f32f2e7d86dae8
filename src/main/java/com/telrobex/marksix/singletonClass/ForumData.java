/*
 * Maintains a live list of the most recent forum posts from forum/list/, ordered by post date, and
 * relays changes to registered observers. The singleton is both a Subject for screens and an
 * Observer of every ForumItem it creates, so updates those items report are forwarded. connectData
 * takes its query limit from Parameter and attaches one child listener until clear() runs. Each
 * added, changed or removed child updates forumItems, and the affected ForumItem is passed to
 * observers. clear detaches the list listener and each item's own listener.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.firebaseClass.ForumItem;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForumData implements Subject,Observer {
    /**
     * Instance returned by get(); initialize swaps it for a new one.
     */
    private static ForumData forumData=new ForumData();

    private DatabaseReference forumListRef;

    private List<Observer> listObservers=new ArrayList<>();
    private List<ForumItem> forumItems=new ArrayList<>();

    /**
     * Prevents a second connectData from attaching a second listener; disconnectData resets it.
     */
    private boolean connected=false;

    public static final String forumListRefPath="forum/list/";

    /**
     * Forwards only when the runtime class is exactly ForumItem, so other types and subclasses are
     * dropped; subject must be non-null.
     */
    @Override
    public void update(Object subject) {
        if(subject.getClass().equals(ForumItem.class)){
            notifyObservers(subject);
        }
    }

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

    private ForumData(){}

    public static ForumData get(){return forumData;}




    public void initialize() {
        try {
            Class clss=ForumData.class;
            Constructor<ForumData> constructor=clss.getDeclaredConstructor();
            constructor.setAccessible(true);
            forumData=constructor.newInstance();
        }catch (Exception ex){
            Log.d("error","ForumData.deleteClass() : "+ex.getMessage());
        }
    }

    public void clear(){
        disconnectData();
    }

    /**
     * Each item is unhooked from ForumData and has its own listener removed; the items themselves
     * stay in forumItems.
     */
    private void disconnectData(){
        if(forumListRef!=null)
            if(forumListValListener!=null)
                forumListRef.removeEventListener(forumListValListener);
        for(int i=0;i<forumItems.size();i++){
            forumItems.get(i).unRegisterObserver(this);
            forumItems.get(i).removeListener();
        }
        connected=false;
    }

    public void connectData(){
        if(!connected){
            // The limit arrives as a long and is narrowed to int because limitToLast takes an int.
            int queryLimitCount=Long.valueOf(Parameter.get().getForum().getQueryLimitCount()).intValue();
            forumListRef=FirebaseDatabase.getInstance().getReference(forumListRefPath);
            // Without an explicit ordering, children come in key order, so only the last
            // queryLimitCount keys arrive; e.g. with a limit of 50 and 60 posts, the 10 lowest
            // keys are never delivered.
            forumListRef.limitToLast(queryLimitCount).addChildEventListener(forumListValListener);
            connected=true;
        }
    }

    private ChildEventListener forumListValListener=new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            // ForumData registers before getUserData is started, so anything the item reports from
            // that fetch reaches update().
            ForumItem forumItem=new ForumItem(snapshot);
            forumItem.registerObserver(ForumData.this);
            forumItem.getUserData();
            forumItems.add(forumItem);
            // Re-sorting after every add keeps the list ascending by post date whatever order the
            // children arrive in; e.g. dates 300, 100, 200 end as 100, 200, 300.
            Collections.sort(forumItems, new Comparator<ForumItem>() {
                @Override
                public int compare(ForumItem f1, ForumItem f2) {
                    return Long.valueOf(f1.getPostDate()).compareTo(Long.valueOf(f2.getPostDate()));
                }
            });
            notifyObservers(forumItem);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            // Matches by key and updates the existing object in place, so references observers
            // already hold see the new fields.
            for(int i=0;i<forumItems.size();i++){
                if(forumItems.get(i).getKey().equals(snapshot.getKey())){
                    forumItems.get(i).parseDataSnapshot(snapshot);
                    notifyObservers(forumItems.get(i));
                    break;
                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            // The item is detached from ForumData and from its own listener before removal, and
            // observers then receive the removed item.
            for(int i=0;i<forumItems.size();i++){
                if(forumItems.get(i).getKey().equals(snapshot.getKey())){
                    ForumItem forumItem=forumItems.get(i);
                    forumItem.unRegisterObserver(ForumData.this);
                    forumItem.removeListener();
                    forumItems.remove(forumItem);
                    notifyObservers(forumItem);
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

    /**
     * Returns the live list itself, which changes on every child event.
     */
    public List<ForumItem> getForumItems(){return forumItems;}
}
