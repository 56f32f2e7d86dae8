/*
 * Shows a vertical list of prediction entries and, when the fragment's tag is exactly its simple
 * class name, a six-cell menu strip beneath it. With no uid list in the arguments, the entries
 * come from the shared PredictData source. With a uid list, the fragment builds and starts one
 * PredictItem per uid and owns those items. Changes arrive through update: a PredictItem refreshes
 * its own row, PredictData rebinds the whole list, and UserProfile rebinds the menu. onDestroy
 * unregisters the observers and disconnects the items and dialog this fragment created.
 */
package com.telrobex.marksix.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.adapter.PredictRvAdp;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.eventHandlers.HotNumber;
import com.telrobex.marksix.eventHandlers.PredictNumberHandler;
import com.telrobex.marksix.firebaseClass.PredictItem;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.PredictData;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PredictFragment extends Fragment implements Observer<Object>, MenuRvAdp.MenuBindViewHolder {
    private static final String UID_LIST = "UID_LIST";
    /**
     * Rows shown by predictRvAdp. In shared mode this is the list PredictData returns; in uid mode
     * it holds only items this fragment created.
     */
    private List<PredictItem> predictItems = new ArrayList<>();
    /**
     * Created on the first tap of menu entry 0 and reused after that; dismissed and disconnected
     * in disconnect.
     */
    private HotNumber hotNumber;
    private LinearLayout layout;
    private View view;

    private RecyclerView predictListRv;
    private MenuRvAdp menuAdp;
    private PredictRvAdp predictRvAdp;

    /**
     * True only in uid mode, where it tells disconnect that the items in predictItems belong to
     * this fragment and must be disconnected.
     */
    private boolean otherDataConnect = false;

    /**
     * Wraps a single uid in a one-element list, as used to show one user's own predictions.
     */
    public static PredictFragment newInstance(String uid) {
        List<String> uidList = new ArrayList<>();
        uidList.add(uid);
        return newInstance(uidList);
    }

    /**
     * The list is stored as a Serializable, so it must actually be one (ArrayList is); any other
     * List implementation makes the cast throw ClassCastException.
     */
    public static PredictFragment newInstance(List<String> uidList) {
        PredictFragment fragment = new PredictFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(UID_LIST, (Serializable) uidList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bundle has no UID_LIST entry, so onCreate takes the shared PredictData path.
     */
    public static PredictFragment newInstance() {
        PredictFragment fragment = new PredictFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared mode applies when there are no arguments or no UID_LIST entry.
        if (getArguments() == null || getArguments().getSerializable(UID_LIST) == null) {
            predictItems = PredictData.get().getPredictItems();

            // Registering before connectData means any notification caused by the connection
            // reaches this fragment.
            PredictData.get().registerObserver(this);
            PredictData.get().connectData();
        } else {
            List<String> uidList = (List<String>) getArguments().getSerializable(UID_LIST);
            // Set even when the list turns out to be null; in that case predictItems stays empty,
            // so disconnect has nothing to walk.
            otherDataConnect = true;
            if (uidList != null) {
                // Runs before onCreateView, so the adapter is created here and setPredictListRv
                // then reuses it instead of making a second one.
                initUidList(uidList);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Profile changes reach notifyMenu through update; this registration is removed only in
        // onDestroy.
        UserProfile.get().registerObserver(this);

        // Only a fragment added with its simple class name as tag gets the menu. The follow-list
        // and own-prediction screens use tags such as "Follow_PredictFragment", so they show just
        // the list.
        if (getTag() != null && getTag().equals(getClass().getSimpleName()))
            setMenu();
        // The list is inserted at index 0, so it sits above the menu even though the menu was
        // added first.
        setPredictListRv();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    private void disconnect() {
        UserProfile.get().unRegisterObserver(this);
        PredictData.get().unRegisterObserver(this);
        if (otherDataConnect) {
            // In shared mode the items belong to PredictData and are left connected; only the
            // observer link was removed above.
            for (PredictItem item : predictItems) {
                item.unRegisterObserver(this);
                item.disconnect();
            }
        }
        if (hotNumber != null) {
            hotNumber.dismiss();
            hotNumber.disconnect();
        }
    }


    private void initUidList(List<String> uidList) {
        // Clearing first keeps repeated calls from appending duplicate items.
        predictItems.clear();
        for (int i = 0; i < uidList.size(); i++) {
            String uid = uidList.get(i);
            PredictItem predictItem = new PredictItem(uid);
            predictItems.add(predictItem);
            predictItem.registerObserver(this);
            // Each item fetches its own data and reports through update, which refreshes just that
            // item's row.
            predictItem.startGetData();
        }
        setPredictAdpData();
    }

    private void setPredictAdpData() {
        // Reuses the existing adapter when present, so the attached RecyclerView keeps it; the
        // full refresh covers a replaced list.
        if (predictRvAdp == null) {
            predictRvAdp = new PredictRvAdp(predictItems);
        } else {
            predictRvAdp.setPredictData(predictItems);
        }
        predictRvAdp.notifyDataSetChanged();
    }

    private void notifyMenu() {
        if (menuAdp != null) {
            menuAdp.notifyDataSetChanged();
        }
    }

    private void setPredictListRv() {
        predictListRv = new RecyclerView(getActivity());
        // Weight 1 lets the list take all the height left over after the menu strip in the
        // vertical LinearLayout.
        predictListRv.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        predictListRv.setLayoutManager(layoutManager);
        predictListRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (predictRvAdp == null) {
            predictRvAdp = new PredictRvAdp(predictItems);
        }
        predictListRv.setAdapter(predictRvAdp);

        layout.addView(predictListRv, 0);
    }

    private void setMenu() {
        // Six cells in one row of six columns. menuBindViewHolder fills positions 0, 4 and 5 and
        // clears the other three.
        View_Menu viewMenu = new View_Menu.Builder(getActivity(), this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        menuAdp = viewMenu.menuAdp;
        layout.addView(viewMenu.itemView);
    }

    private void getFollowList() {
        String uid = UserProfile.get().getUid();
        // With no signed-in uid there is nothing to look up, so no dialog is shown.
        if (uid == null || uid.equals("")) return;
        // The dialog is non-cancelable and is dismissed in both callbacks, so the user waits until
        // the one-shot read finishes or fails.
        ProgressDialog dialog = new ProgressDialog.Builder(getActivity())
                .setCancelable(false)
                .show();
        // A single read; each child key under userProfile/follow/<uid> is taken as a followed uid.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("userProfile/follow/" + uid);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    List<String> uidList = new ArrayList<>();
                    for (DataSnapshot snapUid : snapshot.getChildren()) {
                        if (!snapUid.exists()) break;
                        uidList.add(snapUid.getKey());
                    }

                    // A non-empty list opens a new PredictFragment in uid mode. An empty or
                    // missing node shows a toast instead.
                    if (uidList.size() > 0) {
                        String titleTag = String.format(Locale.getDefault(), "%s_%s", "Follow", PredictFragment.class.getSimpleName());
                        FragmentFactory.get().add(R.id.mainActivity_frameLayout,
                                PredictFragment.newInstance(uidList),
                                titleTag);
                    } else {
                        BaseToast.build(getActivity(), "沒有追蹤的對象").show();
                    }

                } else {
                    BaseToast.build(getActivity(), "沒有追蹤的對象").show();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                BaseToast.build(getActivity(), "請稍候再試").show();
                dialog.dismiss();
            }
        });
    }


    @Override
    public void update(Object object) {
        // Exact class checks, so an instance of a subclass matches none of these branches.
        if (object.getClass().equals(PredictItem.class)) {
            // indexOf returns -1 for an item that is no longer in the list, and then no row is
            // notified.
            int position = predictItems.indexOf(object);
            if (predictRvAdp != null) {
                if (position > -1) {
                    predictRvAdp.notifyItemChanged(position);
                }
            }
        }
        if (object.getClass().equals(PredictData.class)) {
            setPredictAdpData();
        }
        if (object.getClass().equals(UserProfile.class)) {
            notifyMenu();
        }
    }

    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        // The position read at bind time decides which entry this holder shows.
        int position = holder.getAbsoluteAdapterPosition();
        // Reset on every bind so a reused holder does not keep the badge. Only entry 5, in the
        // not-yet-predicted state, shows it again.
        holder.badge.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0: {
                holder.image.setImageResource(R.drawable.ic_marksix_water_god);
                holder.text.setText("水鏡仙人");
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        // NO_POSITION means the holder has left the adapter since it was bound.
                        // Such clicks are ignored.
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;

                        // Lazy creation means the same dialog instance is reused across taps.
                        if (hotNumber == null) {
                            hotNumber = new HotNumber(getActivity());
                        }
                        hotNumber.show();
                    }
                });
                break;
            }
            case 4: {
                holder.image.setImageResource(R.drawable.ic_marksix_follow_list);
                holder.text.setText("追蹤清單");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // Starts the asynchronous follow-list read described in getFollowList.
                        getFollowList();
                    }
                });
                break;
            }
            case 5: {
                holder.image.setImageResource(R.drawable.ic_marksix_post_predict);
                // Decided at bind time. A UserProfile update calls notifyMenu, which rebinds this
                // cell so its label and action switch.
                if (UserProfile.get().isNextPredict()) {
                    holder.text.setText("我的報號");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NoFastClickUtils.isFastClick()) return;
                            if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // The tag is "<uid>_PredictFragment", which differs from the simple
                            // class name, so the opened screen has no menu.
                            String titleTag = String.format("%s_%s", UserProfile.get().getUid(), PredictFragment.class.getSimpleName());
                            FragmentFactory.get().add(R.id.mainActivity_frameLayout,
                                    PredictFragment.newInstance(UserProfile.get().getUid()),
                                    titleTag);
                        }
                    });
                } else {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.text.setText("下期報號");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NoFastClickUtils.isFastClick()) return;
                            if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // The handler is only constructed here, and no reference to it is
                            // kept.
                            new PredictNumberHandler(getActivity());
                        }
                    });

                }
                break;
            }
            // Clears image, text and listener so a reused holder does not show or run another
            // entry's content.
            default: {
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                holder.itemView.setOnClickListener(null);
            }
        }
    }
}
