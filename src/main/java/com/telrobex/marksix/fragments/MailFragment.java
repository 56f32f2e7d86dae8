/*
 * Mirrors the mailbox node of the current user's uid from UserProfile in a Firebase Realtime
 * Database as a live RecyclerView. onCreateView builds the list and its MailBoxRvAdp over
 * mailBoxItems, then attaches the fragment itself as the ChildEventListener on that node. Child
 * added, changed and removed callbacks edit mailBoxItems and tell the adapter which position was
 * affected. Items are appended in arrival order and matched by key for changes and removals. The
 * listener is removed in onDestroy and before each new registration.
 */
package com.telrobex.marksix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.MailBoxRvAdp;
import com.telrobex.marksix.firebaseClass.MailBoxItem;
import com.telrobex.marksix.singletonClass.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class MailFragment extends Fragment implements ChildEventListener {

    public static Fragment newInstance() {
        Fragment fragment = new MailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private View view;
    private LinearLayout layout;
    private RecyclerView mailBoxRv;
    private MailBoxRvAdp mailBoxRvAdp;
    /**
     * Handed to MailBoxRvAdp at construction; each child callback edits this list before notifying
     * the adapter.
     */
    private List<MailBoxItem> mailBoxItems = new ArrayList<>();
    /**
     * Kept so disconnect can detach the listener; null until the first registration.
     */
    private DatabaseReference mailBoxRef;

    private void setMailBoxListener() {
        // The path is built from UserProfile's uid at the time the view is created. A recreated view
        // gets every child again, so the earlier registration and its items go first.
        disconnect();
        mailBoxItems.clear();
        mailBoxRef = FirebaseDatabase.getInstance().getReference("userProfile/mailBox/" + UserProfile.get().getUid());
        mailBoxRef.addChildEventListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter must exist before the listener is attached, because onChildAdded calls
        // notifyItemInserted on it.
        setMailBoxRv();
        setMailBoxListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    private void disconnect(){
        // The reference is null if the fragment is destroyed before any view was created.
        if(mailBoxRef != null){
            mailBoxRef.removeEventListener(this);
        }
    }

    private void setMailBoxRv(){
        mailBoxRv = new RecyclerView(getActivity());
        mailBoxRv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With both flags set, adapter position 0 sits at the bottom, so the most recently
        // appended item is drawn at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mailBoxRv.setLayoutManager(layoutManager);
        mailBoxRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Turning off change animations makes notifyItemChanged redraw the row in place; the cast
        // relies on the default item animator being a SimpleItemAnimator.
        SimpleItemAnimator animator = (SimpleItemAnimator) mailBoxRv.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mailBoxRvAdp = new MailBoxRvAdp(mailBoxItems);
        mailBoxRv.setAdapter(mailBoxRvAdp);
        layout.addView(mailBoxRv);
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        MailBoxItem mailBoxItem = new MailBoxItem(snapshot);
        mailBoxItems.add(mailBoxItem);
        // The new item is always appended, so its position is size minus 1; for example, the third
        // arrival goes in at index 2.
        mailBoxRvAdp.notifyItemInserted(mailBoxItems.size() - 1);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        int pos;
        if (mailBoxItems == null) return;
        // Linear scan for the first item whose key equals the snapshot key; pos ends at size when
        // nothing matches.
        for (pos = 0; pos < mailBoxItems.size(); pos += 1) {
            if (mailBoxItems.get(pos).getKey().equals(snapshot.getKey())) break;
        }
        // A change for a key not in the list is ignored.
        if (pos >= mailBoxItems.size()) return;

        // The existing item is refreshed in place, so its position and the rows around it stay
        // unchanged.
        mailBoxItems.get(pos).resolveDataSnapshot(snapshot);
        mailBoxRvAdp.notifyItemChanged(pos);
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
        int pos;
        if (mailBoxItems == null) return;
        for (pos = 0; pos < mailBoxItems.size(); pos += 1) {
            if (mailBoxItems.get(pos).getKey().equals(snapshot.getKey())) break;
        }
        if (pos >= mailBoxItems.size()) return;
        // The item is removed before notifying, so the index given to the adapter is the one the
        // row occupied.
        mailBoxItems.remove(pos);
        mailBoxRvAdp.notifyItemRemoved(pos);
    }

    /**
     * Order changes are ignored; the list stays in the order children arrived.
     */
    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

    }

    /**
     * A cancelled listener is not reported, and the list keeps whatever it last held.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }

}
