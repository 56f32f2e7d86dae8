/*
 * Shows forum posts in a reversed RecyclerView, fed by one of two sources. With no uid argument it
 * adopts the shared list from ForumData and observes that singleton. With a uid it runs its own
 * Firebase query on "forum/list/" for that uid and keeps its own list in step through a
 * ChildEventListener. Each owned ForumItem, and BlockData, notify this fragment through update(),
 * which turns them into adapter refreshes. The source must be chosen in onCreate before
 * onCreateView builds the adapter over whatever list forumItems then references, and onDestroy
 * undoes every listener and registration.
 */
package com.telrobex.marksix.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.PostActivity;
import com.telrobex.marksix.adapter.ForumRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.eventHandlers.PhoneVerifyHandler;
import com.telrobex.marksix.firebaseClass.ForumItem;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.ForumData;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForumFragment extends Fragment implements Observer<Object> , MenuRvAdp.MenuBindViewHolder {
    /**
     * Argument key for the uid whose posts are listed; without it the shared forum list is shown.
     */
    public static final String TARGET_UID = "TARGET_UID";
    /**
     * Stays null in shared-list mode; it is set only when the uid argument is present.
     */
    private String targetUid = null;
    private View view;
    private LinearLayout layout;
    private RecyclerView forumRv;
    private ForumRvAdp forumRvAdp;
    /**
     * Handed to the adapter as its data, so in shared mode it must already point at ForumData's
     * list before initForumRv runs.
     */
    private List<ForumItem> forumItems = new ArrayList<>();
    /**
     * Set only in uid mode, so disconnect uses a non-null value to know the query listener was
     * attached.
     */
    private DatabaseReference forumListRef;
    /**
     * True only when this fragment built its own items; disconnect then releases each item, while
     * shared items are left to ForumData.
     */
    private boolean otherDataConnect = false;
    private ChildEventListener forumListValListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            // Each new item gets this fragment as its observer, so later notifications from it
            // reach update() and refresh its row.
            ForumItem forumItem = new ForumItem(snapshot);
            forumItem.getUserData();
            forumItem.registerObserver(ForumFragment.this);
            forumItems.add(forumItem);

            // Keeps the list ascending by post date after every add, e.g. dates 100 and 300 plus a
            // new 200 give 100, 200, 300, and the reverse layout draws the last, newest entry
            // first.
            Collections.sort(forumItems, new Comparator<ForumItem>() {
                @Override
                public int compare(ForumItem o1, ForumItem o2) {
                    return Long.valueOf(o1.getPostDate()).compareTo(Long.valueOf(o2.getPostDate()));
                }
            });
            // The index is looked up after sorting, so the insert is reported where the item
            // landed, index 1 in the example above.
            forumRvAdp.notifyItemInserted(forumItems.indexOf(forumItem));
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            // Linear search by key; only the first match is updated, and a key with no match
            // changes nothing.
            for (int i = 0; i < forumItems.size(); i++) {
                if (forumItems.get(i).getKey().equals(snapshot.getKey())) {
                    // The item is updated in place and keeps its index; the list is not re-sorted
                    // here.
                    forumItems.get(i).parseDataSnapshot(snapshot);
                    forumRvAdp.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            for (int i = 0; i < forumItems.size(); i++) {
                if (forumItems.get(i).getKey().equals(snapshot.getKey())) {
                    // The item is detached from this observer and its own listener before removal,
                    // so it stops notifying a list it no longer belongs to; index i then names the
                    // removed row.
                    forumItems.get(i).unRegisterObserver(ForumFragment.this);
                    forumItems.get(i).removeListener();
                    forumItems.remove(i);
                    forumRvAdp.notifyItemRemoved(i);
                    break;
                }
            }
        }

        // Moves are ignored because order comes from the local date sort, not from the query.
        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    public static ForumFragment newInstance() {
        ForumFragment fragment = new ForumFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null uid gives shared mode, because setForumListener checks only for null; an empty uid
     * still runs the query but also shows the menu, since onCreateView checks for empty too.
     */
    public static ForumFragment newInstance(String uid) {
        ForumFragment fragment = new ForumFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TARGET_UID, uid);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so forumItems already refers to the right list when onCreateView
        // creates the adapter.
        setForumListener();
    }

    private void setForumListener() {
        if (getArguments() == null || getArguments().getString(TARGET_UID) == null) {
            // Adopts ForumData's list object itself, so the adapter draws that list and refreshes
            // arrive through update().
            forumItems = ForumData.get().getForumItems();
            ForumData.get().registerObserver(this);
            ForumData.get().connectData();
        } else {
            targetUid = getArguments().getString(TARGET_UID);
            forumListRef = FirebaseDatabase.getInstance().getReference("forum/list/");
            // The limit comes from Parameter as a long and is narrowed to int; limitToLast keeps
            // at most that many matching children from the end of the query order.
            int queryLimitCount = Long.valueOf(Parameter.get().getForum().getQueryLimitCount()).intValue();
            forumListRef
                    .orderByChild("uid").equalTo(targetUid)
                    .limitToLast(queryLimitCount)
                    .addChildEventListener(forumListValListener);
            otherDataConnect = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        initForumRv();
        // Block changes can affect any row, so update() redraws the whole list when BlockData
        // notifies.
        BlockData.get().registerObserver(this);

        // The menu bar appears only in shared mode, not on one user's post list.
        if (targetUid == null || targetUid.equals("")) {
            setMenu();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released in onDestroy to pair with the setup done in onCreate.
        disconnect();
    }

    private void disconnect() {
        if (forumListRef != null && forumListValListener != null) {
            forumListRef.removeEventListener(forumListValListener);
        }

        // Only owned items are released; items in shared mode belong to ForumData.
        if (otherDataConnect) {
            for (ForumItem forumItem : forumItems) {
                forumItem.removeListener();
                forumItem.unRegisterObserver(this);
            }
        }

        ForumData.get().unRegisterObserver(this);
        BlockData.get().unRegisterObserver(this);
    }

    private void initForumRv() {
        forumRv = new RecyclerView(getActivity());
        forumRv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout with stack from end starts the view at the end of the list, so the newest
        // posts show first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        forumRv.setLayoutManager(layoutManager);
        forumRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // An existing adapter is reused, so a recreated view keeps the same adapter over the same
        // list.
        forumRvAdp = forumRvAdp == null ? new ForumRvAdp(forumItems) : forumRvAdp;
        forumRv.setAdapter(forumRvAdp);
        // Inserted at index 0 so the list sits above the menu that setMenu appends after it.
        layout.addView(forumRv, 0);
    }

    private void setMenu() {
        // Six slots in six columns give a single row; menuBindViewHolder fills each slot by
        // position.
        View_Menu menu = new View_Menu.Builder(getActivity(), this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        layout.addView(menu.itemView);
    }

    @Override
    public void update(Object o) {
        // A changed ForumItem refreshes only its own row; if it is not found in the list, index
        // -1, the whole list is redrawn.
        if (o.getClass().equals(ForumItem.class) && forumRvAdp != null) {
            int position = forumItems.indexOf(o);
            if (position > -1) {
                forumRvAdp.notifyItemChanged(position);
            } else {
                forumRvAdp.notifyDataSetChanged();
            }
        }

        // Any BlockData change redraws every row.
        if (o.getClass().equals(BlockData.class)) {
            if (forumRvAdp != null) {
                forumRvAdp.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        // Slots 5, 0, 2 and 3 get an icon, label and action; slots 1 and 4 fall to default and are
        // left blank.
        switch (holder.getAbsoluteAdapterPosition()) {
            case 5: {
                holder.image.setImageResource(R.drawable.ic_marksix_post);
                holder.text.setText("發表文章");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps are ignored, as are taps on a holder no longer bound
                        // to a position.
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Posting goes ahead only when the phone verification check passes.
                        if (!new PhoneVerifyHandler(getActivity()).phoneVerifyCheck()) {
                            return;
                        }

                        PostActivity.postArticle(getActivity());
                    }
                });
                break;
            }
            case 0: {
                holder.image.setImageResource(R.drawable.ic_marksix_balance_scale);
                holder.text.setText("討論規章");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        FragmentFactory.get().add(
                                R.id.mainActivity_frameLayout,
                                RuleFragment.newInstance(RuleFragment.RULE_FORUM),
                                "RuleFragment");
                    }
                });
                break;
            }
            case 2: {
                holder.image.setImageResource(R.drawable.ic_marksix_fb_group);
                holder.text.setText("臉書社團");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Opens the group through the link string first; if that throws, for
                        // example with ActivityNotFoundException when no app handles it, the url
                        // string is opened instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.facebook_group_link)));
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.facebook_group_url)));
                            startActivity(intent);
                        }
                    }
                });
                break;
            }
            case 3: {
                holder.image.setImageResource(R.drawable.ic_marksix_fb);
                holder.text.setText("粉絲專頁");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Same fallback as the group slot: the page link first, then the page url
                        // if starting the first intent throws.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.facebook_page_link)));
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.facebook_page_url)));
                            startActivity(intent);
                        }
                    }
                });
                break;
            }
            default: {
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
            }
        }
    }
}
