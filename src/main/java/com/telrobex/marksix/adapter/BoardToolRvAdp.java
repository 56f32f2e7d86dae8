/*
 * Lists board prediction rows: row 0 is the upcoming draw and each later row is a past draw from
 * MarkSix_Data. setData supplies one number list per row, and subscribe decides whether row 0 is
 * revealed or locked. On past rows a ball is orange when that draw's results contain it and black
 * otherwise. Tapping a locked row 0 starts the board subscription flow.
 */
package com.telrobex.marksix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.eventHandlers.SubscribeBoardHandler;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_GodPredict;

import java.util.List;

public class BoardToolRvAdp extends RecyclerView.Adapter<ViewHolder_GodPredict> {

    public List<List<Integer>> numList;
    public boolean subscribe;

    /**
     * Clears the rows so getItemCount reports 0; like setData it doesn't notify, so the list
     * redraws only when the caller does.
     */
    public void initData() {
        this.numList = null;
        this.subscribe = false;
    }

    public void setData(List<List<Integer>> data, boolean subscribe) {
        this.numList = data;
        this.subscribe = subscribe;
    }

    public void setTitle(ViewHolder_GodPredict holder) {
        int pos = holder.getAbsoluteAdapterPosition();
        if (pos == 0) {
            String title = String.format("下期 %s", MarkSix_Data.get().getNextDraw());
            holder.title.setText(title);
        } else {
            // Row n pairs with entry n - 1 of the date list, because row 0 is the upcoming draw.
            holder.title.setText(MarkSix_Data.get().getDateList().get(pos - 1));
        }
    }

    @Override
    public ViewHolder_GodPredict onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_GodPredict(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder_GodPredict holder, int position) {
        setTitle(holder);
        // Listeners are cleared on other rows because holders are reused; otherwise a past row
        // could keep row 0's subscribe click.
        if (position != 0 || subscribe) {
            BackgroundEffect.cancelClickAlpha(holder.itemView);
            holder.itemView.setOnClickListener(null);
        } else {
            BackgroundEffect.setClickAlpha(holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SubscribeBoardHandler(holder.context);
                }
            });
        }
        List<Integer> myNumList = numList.get(position);
        int i;
        @DrawableRes int res;
        // each row shows up to seven balls
        for (i = 0; i < holder.numCount; i++) {
            if (i >= myNumList.size()) {
                holder.ball[i].setVisibility(View.INVISIBLE);
                continue;
            }
            holder.ball[i].setVisibility(View.VISIBLE);

            int num = myNumList.get(i);
            String info = String.format("%02d", num);
            // Revealed picks take their color from the shared list indexed by the ball number.
            if (position == 0 && subscribe) {
                res = MarkSix_Data.get().getBallColor().get(num);
            } else if (position == 0) {
                res = R.drawable.ball_turquoise;
                // The number is replaced by the lock tag, which goes through IconUtils.transFormat
                // below like any label.
                info = "[ic_lock]";
            } else {
                // A past row at position p checks hits against the draw numbers at p - 1, matching
                // the date in its title.
                if (MarkSix_Data.get().getNumList().get(position - 1).contains(num))
                    res = R.drawable.ball_orange;
                else
                    res = R.drawable.ball_black;
            }
            holder.img[i].setImageResource(res);
            holder.num[i].setText(IconUtils.transFormat(holder.context, info));
        }
    }

    @Override
    public int getItemCount() {
        return numList == null ? 0 : numList.size();
    }
}
