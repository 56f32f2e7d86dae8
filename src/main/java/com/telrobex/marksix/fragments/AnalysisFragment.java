/*
 * Shows a full-screen list of draw-result analyses, with a row of menu cells underneath that picks
 * which analysis the list displays. onCreateView builds both views in code inside an empty
 * LinearLayout, then registers with the MarkSix_Data singleton so that data changes redraw the
 * list. Menu clicks and data updates both end in the same adapter refresh; a click first changes
 * the adapter's type. The registration lasts until onDestroyView.
 */
package com.telrobex.marksix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.AnalysisRvAdp;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.ads.Interstitial_Ads;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

public class AnalysisFragment extends Fragment implements MenuRvAdp.MenuBindViewHolder, Observer {
    private View view;
    private LinearLayout layout;

    private MenuRvAdp menuAdp;
    private AnalysisRvAdp analysisRvAdp;
    private RecyclerView analysisRv;

    public AnalysisFragment() {}

    /**
     * The arguments are an empty Bundle, and nothing in this fragment reads them.
     */
    public static AnalysisFragment newInstance(){
        AnalysisFragment analysisFragment = new AnalysisFragment();
        Bundle args = new Bundle();
        analysisFragment.setArguments(args);
        return analysisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is filled entirely from code. The list goes in at index 0 and the menu
        // is appended after it, so the menu always sits at the bottom.
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setAnalysisRv();
        setMenu();

        // Registration happens after both views and analysisRvAdp exist. It is paired with the
        // unregister in onDestroyView, so it lasts only as long as the views built here.
        MarkSix_Data.get().registerObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the registration made in onCreateView once the views built there are torn down.
        MarkSix_Data.get().unRegisterObserver(this);
    }

    private void setAnalysisRv() {
        analysisRv = new RecyclerView(getActivity());
        // A MATCH_PARENT height with weight 1 lets the list take whatever vertical space the menu
        // leaves in the parent LinearLayout.
        LinearLayout.LayoutParams rvParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        analysisRv.setLayoutParams(rvParam);
        LinearLayoutManager analysisLM = new LinearLayoutManager(getActivity());
        analysisRv.setLayoutManager(analysisLM);
        analysisRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A fresh adapter is made each time the view is built; the menu clicks change its type
        // later.
        analysisRvAdp = new AnalysisRvAdp();
        analysisRv.setAdapter(analysisRvAdp);
        analysisRv.scrollToPosition(0);
        layout.addView(analysisRv,0);
    }

    /**
     * The fragment passes itself as the bind callback, so menuBindViewHolder below decides the
     * content and click action of each cell.
     */
    private void setMenu() {
        View_Menu menu = new View_Menu.Builder(getActivity(),this)
                .setMenuCount(6)
                .setSpanCount(6)
                .setBackgroundResource(R.drawable.line_top)
                .build();
        menuAdp = menu.menuAdp;
        layout.addView(menu.itemView);
    }

    /**
     * The null check covers any call made before setAnalysisRv has created the adapter.
     */
    private void notifyDataSetChanged(){
        if (analysisRvAdp != null)
            analysisRvAdp.notifyDataSetChanged();
    }

    /**
     * Fills one menu cell according to its adapter position, which is read once at bind time.
     * Positions 0 to 3 and 5 each select an analysis type. Any other position, such as 4, gets an
     * empty cell with no click handler. The badge is hidden on every cell.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "NotifyDataSetChanged"})
    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        int position = holder.getAbsoluteAdapterPosition();
        holder.badge.setVisibility(View.INVISIBLE);
        switch (position){
            case 0:
                holder.image.setImageResource(R.drawable.ic_marksix_draw_time);
                holder.text.setText("開出次數");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time. NO_POSITION means the holder is
                        // no longer bound, so the tap is ignored. Rapid repeat taps are also dropped.
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            // The type change affects every row, so the whole list is redrawn
                            // rather than single items.
                            analysisRvAdp.setType(AnalysisRvAdp.TYPE_RECENT_DRAW);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 1:
                holder.image.setImageResource(R.drawable.ic_marksix_not_draw);
                holder.text.setText("未開累計");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            analysisRvAdp.setType(AnalysisRvAdp.TYPE_NOT_DRAW);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 2:
                holder.image.setImageResource(R.drawable.ic_marksix_longest_not_draw);
                holder.text.setText("最多未開");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            analysisRvAdp.setType(AnalysisRvAdp.TYPE_LONGEST_NOT_DRAW);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 3:
                holder.image.setImageResource(R.drawable.ic_marksix_last_number);
                holder.text.setText("尾數統計");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            analysisRvAdp.setType(AnalysisRvAdp.TYPE_LAST_NUMBER_TOTAL);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            case 5:
                holder.image.setImageResource(R.drawable.ic_marksix_probability);
                holder.text.setText("機率分析");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this type shows an interstitial ad before the list switches to
                        // TYPE_PROBABILITY.
                        if (!NoFastClickUtils.isFastClick()&&holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                            Interstitial_Ads.get().showDelay(getActivity());
                            analysisRvAdp.setType(AnalysisRvAdp.TYPE_PROBABILITY);
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
            default:
                // Clearing the listener, image and text matters because RecyclerView recycles
                // holders, and a recycled holder may still carry a previous position's content and
                // click action.
                holder.itemView.setOnClickListener(null);
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                break;
        }

    }

    @Override
    public void update(Object object) {
        // The object must be non-null. Only an instance whose runtime class is exactly
        // MarkSix_Data triggers a redraw, so subclasses and other senders are ignored.
        if (object.getClass().equals(MarkSix_Data.class)){
            notifyDataSetChanged();
        }
    }

}
