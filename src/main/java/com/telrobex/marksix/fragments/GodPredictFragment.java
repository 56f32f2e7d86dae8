/*
 * Shows the predictions of one god, looked up by the key passed in the arguments, with a menu bar
 * under the list. onCreate finds the god in GodPredictData, calls its connectData and registers
 * for notifications. update() reacts only when the notified object is a GodPredictData.God, and
 * then redraws both the prediction list and the menu. Redrawing the menu recomputes the
 * subscription badge and the period its click handler uses.
 */
package com.telrobex.marksix.fragments;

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

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.GodPredictRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.eventHandlers.SubscribeGodHandler;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.GodPredictData;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

public class GodPredictFragment extends Fragment implements Observer, MenuRvAdp.MenuBindViewHolder {
    /**
     * Argument key holding the god's key for GodPredictData.getGod.
     */
    public static final String GOD_KEY_TAG = "GOD_KEY_TAG";
    private View view;
    private LinearLayout layout;
    private RecyclerView godPredictRv;
    private GodPredictRvAdp godPredictRvAdp;
    private MenuRvAdp menuAdp;
    /**
     * Set in onCreate and read by the adapter and the menu; it stays null when the lookup fails.
     */
    private GodPredictData.God god;

    public static GodPredictFragment newInstance(String key) {
        GodPredictFragment fragment = new GodPredictFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GOD_KEY_TAG, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update(Object o) {
        if (o.getClass().equals(GodPredictData.God.class)) {
            setGodPredictRvAdpData();
            notifyMenu();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing bundle, or a key with no god that makes connectData fail, is caught here
            // and leaves god null, though the observer is already registered and onDestroy still
            // unregisters it.
            String godKey = getArguments().getString(GOD_KEY_TAG);
            GodPredictData.get().registerObserver(this);
            god = GodPredictData.get().getGod(godKey);
            god.connectData();
        } catch (Exception e) {

        }
        // Without a god, from a key that matches none or from an exception above, the page has
        // nothing to show, so it goes back once it has been added.
        if (god == null)
            getParentFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        initGodPredictRv();
        setMenu();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GodPredictData.get().unRegisterObserver(GodPredictFragment.this);
    }

    private void notifyMenu() {
        if (menuAdp != null) {
            menuAdp.notifyDataSetChanged();
        }
    }

    private void setMenu() {
        View_Menu menu = new View_Menu.Builder(getActivity(), this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();

        // Kept so notifyMenu can rebind the slots when the god changes.
        menuAdp = menu.menuAdp;
        layout.addView(menu.itemView);
    }

    private void setGodPredictRvAdpData() {
        if (godPredictRvAdp != null) {
            godPredictRvAdp.notifyDataSetChanged();
        }
    }

    private void initGodPredictRv() {
        godPredictRv = new RecyclerView(getActivity());
        godPredictRv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        godPredictRv.setLayoutManager(layoutManager);
        godPredictRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter reads this god object directly, so a plain notifyDataSetChanged is enough to
        // show new data.
        godPredictRvAdp = new GodPredictRvAdp(god);
        godPredictRv.setAdapter(godPredictRvAdp);
        godPredictRv.scrollToPosition(0);
        layout.addView(godPredictRv, 0);
    }

    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        // Captured at bind time, so the click handler uses the last period from the latest bind;
        // notifyMenu rebinds to refresh it.
        String lastPeriod;

        // Slot 0 goes back and slot 5 requests a subscription; every other slot is cleared and
        // gets no click handler.
        switch (holder.getAbsoluteAdapterPosition()) {
            case 0: {
                holder.badge.setVisibility(View.INVISIBLE);
                holder.image.setImageResource(R.drawable.ic_marksix_return);
                holder.text.setText("返回");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick() || (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)) {
                            return;
                        }
                        FragmentFactory.get().popBackStackImmediate();
                    }
                });
                break;
            }
            case 5: {
                holder.badge.setVisibility(View.INVISIBLE);
                lastPeriod = god.getLastKey();
                // The badge shows only when a next prediction exists, the last period has a
                // prediction and it is not yet subscribed, the same conditions under which a tap
                // starts a subscription.
                if (god.isNextPredict() && god.isLastPredict(lastPeriod) && !god.isSubscribe(lastPeriod)) {
                    holder.badge.setVisibility(View.VISIBLE);
                }
                holder.image.setImageResource(R.drawable.ic_marksix_link);
                holder.text.setText("求指路");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick() || (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)) {
                            return;
                        }
                        // A tap does nothing unless both prediction conditions hold for the
                        // captured period.
                        if (!god.isNextPredict() || !god.isLastPredict(lastPeriod)) {
                            return;
                        }
                        // An already subscribed period only shows a toast; otherwise the handler
                        // is built with the activity and god key, and no further call is made on
                        // it here.
                        if (god.isSubscribe(lastPeriod)) {
                            BaseToast.build(getActivity(), "本期已指路過")
                                    .show();
                        } else {
                            new SubscribeGodHandler(getActivity(), god.getGodKey());
                        }
                    }
                });
                break;
            }
            default: {
                holder.badge.setVisibility(View.INVISIBLE);
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                holder.itemView.setOnClickListener(null);
            }
        }
    }
}
