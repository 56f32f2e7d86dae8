/*
 * Mirrors the children of purchase/productList as a list of ProductItem objects kept sorted by
 * purchase id, and notifies registered observers on each change. connectData attaches a child
 * listener once. Its callbacks add an item, update one in place or remove one, matching items by
 * database key, and pass the affected item to notifyObservers. Observers get the same kind of
 * payload for adds, changes and removals, so they tell these apart by checking getProductItems.
 * clear detaches the listener but leaves the collected items in place.
 */
package com.telrobex.marksix.singletonClass;

import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.firebaseClass.ProductItem;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PurchaseData implements Subject {

    private List<Observer> listObservers;

    private static PurchaseData purchaseData = new PurchaseData();

    private List<ProductItem> productItems;
    private DatabaseReference productListRef;

    private boolean connected;

    private PurchaseData(){
        listObservers = new ArrayList<Observer>();
        productItems = new ArrayList<ProductItem>();
        connected = false;
    }
    public static PurchaseData get() { return purchaseData; }
    /**
     * Swaps in a fresh instance through the private constructor, so later get calls see no
     * observers, an empty list and connected false. If reflection throws, the error is logged and
     * the current instance stays in place.
     */
    public void initialize(){
        try {
            Constructor<PurchaseData> c = PurchaseData.class.getDeclaredConstructor();
            c.setAccessible(true);
            purchaseData = c.newInstance();
        } catch (Exception e) {
            Log.d("error","PurchaseData.deleteClass() : "+e.getMessage());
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
    public void notifyObservers(Object date) {
        if(listObservers == null){
            return ;
        }
        for(int i=0;i<listObservers.size();i++){
            listObservers.get(i).update(date);
        }
    }

    public void clear(){
        disconnectData();
    }
    private void disconnectData(){
        if(productListRef != null && productListValListener != null){
            productListRef.removeEventListener(productListValListener);
        }
        connected = false;
    }

    public void connectData(){
        // The flag keeps the listener from being added twice; a Firebase child listener first
        // reports each existing child through onChildAdded, then reports further changes.
        if(connected){
            return ;
        }
        connected = true;
        productListRef = FirebaseDatabase.getInstance().getReference("purchase/productList");
        productListRef.addChildEventListener(productListValListener);
    }

    public List<ProductItem> getProductItems(){
        return productItems;
    }

    /**
     * Created by a field initializer, so it exists before the constructor body runs and before
     * connectData or disconnectData can use it.
     */
    private ChildEventListener productListValListener = new ChildEventListener(){

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            ProductItem productItem = new ProductItem(dataSnapshot);
            productItems.add(productItem);
            // The whole list is re-sorted ascending by purchase id after each append, so an item
            // that arrives out of order ends up in its sorted slot rather than at the end.
            Collections.sort(productItems, new Comparator<ProductItem>() {
                @Override
                public int compare(ProductItem o, ProductItem t1) {
                    return o.getPurchaseId().compareTo(t1.getPurchaseId());
                }
            });
            notifyObservers(productItem);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            for(int i=0;i<productItems.size();i++){
                // Matches by database key, and a change for a key not in the list is ignored. The
                // existing object is refreshed in place, so references that observers hold stay
                // valid.
                if(productItems.get(i).getKey().equals(dataSnapshot.getKey())){
                    productItems.get(i).resolveDataSnapshot(dataSnapshot);
                    notifyObservers(productItems.get(i));
                    break;
                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            for(int i=0;i<productItems.size();i++){
                if(productItems.get(i).getKey().equals(dataSnapshot.getKey())){
                    ProductItem removedItem = productItems.remove(i);
                    notifyObservers(removedItem);
                    break;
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
}
