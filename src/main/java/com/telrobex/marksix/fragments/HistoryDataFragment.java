/*
 * Shows past draw results in a scrolling RecyclerView with a six-cell menu strip that changes the
 * list's order, ball colouring and which numbers are shown, and that can request a reload.
 * onCreateView builds both views inside the inflated LinearLayout and registers the fragment as an
 * observer of the MarkSix_Data singleton; onDestroyView removes it. A notification from
 * MarkSix_Data reloads the adapter's data once the singleton reports its data status as set. Each
 * menu cell is filled by menuBindViewHolder according to its adapter position, and the two toggle
 * cells call notifyMenu so they rebind with the opposite label, icon and action.
 */
package com.telrobex.marksix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.HistoryDataRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

public class HistoryDataFragment extends Fragment implements Observer<Object>, MenuRvAdp.MenuBindViewHolder {

    /**
     * Creates the fragment with an empty argument Bundle; nothing in this class reads its
     * arguments.
     */
    public static HistoryDataFragment newInstance() {
        HistoryDataFragment fragment = new HistoryDataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root container of the inflated view; the list is inserted at index 0 and the menu strip is
     * appended after it.
     */
    private LinearLayout layout;
    private View view;
    private RecyclerView historyDataRv;
    private HistoryDataRvAdp historyDataRvAdp;
    /**
     * Taken from the built View_Menu so notifyMenu can make every cell rebind after a toggle.
     */
    private MenuRvAdp menuAdp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        // Replaces the inflated layout params so the container fills its parent.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initHistoryDataRv();
        setMenu();
        // Registered only after the list and adapter exist, so a notification arriving at once can
        // reload them.
        MarkSix_Data.get().registerObserver(this);
        return view;
    }

    private void initHistoryDataRv() {
        historyDataRv = new RecyclerView(getActivity());
        // A weight of 1 lets the list share the parent LinearLayout's space by weight with the
        // menu strip added after it.
        historyDataRv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        historyDataRv.setLayoutManager(layoutManager);
        historyDataRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        historyDataRvAdp = new HistoryDataRvAdp();
        historyDataRv.setAdapter(historyDataRvAdp);
        historyDataRv.scrollToPosition(0);
        layout.addView(historyDataRv, 0);
    }

    private void setMenu() {
        // Six cells over six spans match cases 0 to 5 in menuBindViewHolder; this fragment is
        // passed as the MenuBindViewHolder that fills each cell.
        View_Menu menu = new View_Menu
                .Builder(getActivity(), this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        menuAdp = menu.menuAdp;
        layout.addView(menu.itemView);
    }

    /**
     * Rebinds all menu cells so a toggle cell re-reads the layout or colour state it shows; does
     * nothing before setMenu has run.
     */
    private void notifyMenu() {
        if(menuAdp!=null){
            menuAdp.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until the views exist and MarkSix_Data reports its data status as set. The
     * toast only appears when the adapter already held rows, so the first load is silent;
     * initNumData then reloads the rows.
     */
    private void notifyDataSetChanged() {
        if (historyDataRv != null && historyDataRvAdp != null) {
            if (!MarkSix_Data.get().isDataStatus()) return;
            if(this.historyDataRvAdp.getItemCount()>0) {
                BaseToast.build(this.getActivity(),"資料已更新").show();
            }
            this.historyDataRvAdp.initNumData();
        }
    }

    @Override
    public void update(Object object) {
        // Compares the exact runtime class, so only MarkSix_Data itself triggers a reload, not any
        // subclass.
        if(object.getClass().equals(MarkSix_Data.class)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so each created view is registered once.
        MarkSix_Data.get().unRegisterObserver(this);
    }

    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        // The cell's adapter position alone decides its role; cases 0 and 1 are toggles whose
        // label names the state a click will switch to.
        switch (holder.getAbsoluteAdapterPosition()){
            case 0:
                if(historyDataRv==null) return;
                // The manager is captured here, so the listeners below change the same instance
                // the list uses.
                LinearLayoutManager lm = (LinearLayoutManager) historyDataRv.getLayoutManager();
                if(lm==null) return;
                // Only when both flags are set is the list treated as bottom-up; any other
                // combination shows the bottom-up option, and clicking it sets both.
                if(lm.getReverseLayout()&&lm.getStackFromEnd()){
                    holder.image.setImageResource(R.drawable.ic_marksix_triangle_down);
                    holder.text.setText("由上至下");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores taps that NoFastClickUtils treats as too quick.
                            if (NoFastClickUtils.isFastClick()) return;
                            // Skips clicks on a holder that no longer has an adapter position,
                            // such as one being removed during a rebind.
                            if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                            if(historyDataRvAdp == null) return;
                            lm.setReverseLayout(false);
                            lm.setStackFromEnd(false);
                            // Position 0 is the first adapter item, which after the flip sits at
                            // the top again, or at the bottom in bottom-up order.
                            historyDataRv.scrollToPosition(0);
                            // Rebinds the menu so this cell now offers the opposite order.
                            notifyMenu();
                        }
                    });
                }else{
                    holder.image.setImageResource(R.drawable.ic_marksix_triangle_up);
                    holder.text.setText("由下至上");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(NoFastClickUtils.isFastClick()) return;
                            if(holder.getAbsoluteAdapterPosition()==RecyclerView.NO_POSITION) return;
                            if(historyDataRvAdp == null) return;
                            lm.setReverseLayout(true);
                            lm.setStackFromEnd(true);
                            historyDataRv.scrollToPosition(0);
                            notifyMenu();
                        }
                    });
                }
                break;
            case 1:
                // Without an adapter the colour cell is left as it was and gets no listener.
                if(historyDataRvAdp==null) return;
                // When colorType is true the cell offers the unified colour, and clicking sets it
                // false; otherwise the opposite.
                if(historyDataRvAdp.colorType){
                    holder.image.setImageResource(R.drawable.ic_marksix_unified_ball);
                    holder.text.setText("統一顏色");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NoFastClickUtils.isFastClick()) return;
                            if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                            if(historyDataRvAdp == null) return;
                            historyDataRvAdp.setColorType(false);
                            notifyMenu();
                        }
                    });
                }else{
                    holder.image.setImageResource(R.drawable.ic_marksix_rainbow);
                    holder.text.setText("球號顏色");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NoFastClickUtils.isFastClick()) return;
                            if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                            if(historyDataRvAdp == null) return;
                            historyDataRvAdp.setColorType(true);
                            notifyMenu();
                        }
                    });
                }
                break;
            // Cases 2 to 4 switch the adapter's number display mode; their labels are fixed, so
            // the menu is not rebound.
            case 2:
                holder.image.setImageResource(R.drawable.ic_marksix_hk_num);
                holder.text.setText("顯示港號");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        if(historyDataRvAdp == null) return;
                        historyDataRvAdp.setOnlyShowHkNum();
                    }
                });
                break;
            case 3:
                holder.image.setImageResource(R.drawable.ic_marksix_twn_num);
                holder.text.setText("顯示台號");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        if(historyDataRvAdp == null) return;
                        historyDataRvAdp.setOnlyShowTwnNum();
                    }
                });
                break;
            case 4:
                holder.image.setImageResource(R.drawable.ic_marksix_hk_twn_num);
                holder.text.setText("綜合顯示");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        if(historyDataRvAdp == null) return;
                        historyDataRvAdp.setShowAllNum();
                    }
                });
                break;
            case 5:
                holder.image.setImageResource(R.drawable.ic_marksix_refresh);
                holder.text.setText("刷新資料");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoFastClickUtils.isFastClick()) return;
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        // No new parse starts while one is loading; the list is reloaded only in
                        // update, when MarkSix_Data notifies its observers.
                        if(MarkSix_Data.get().isLoadingStatus()) return;
                        BaseToast.build(getActivity(),"正在讀取資料").show(1500);
                        MarkSix_Data.get().parserData();
                    }
                });
                break;
            default:
                // Positions outside 0 to 5 are cleared, so a recycled holder keeps no stale
                // listener, icon or text.
                holder.itemView.setOnClickListener(null);
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                break;
        }

    }
}
