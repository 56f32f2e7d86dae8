/*
 * Shows one predictor's prediction rows, each titled with its draw period and holding up to
 * holder.numCount balls. Each row has three flags: done and drawn from its Predict, and whether
 * the user subscribed to that period. A row with none of them set is locked: its balls show a lock
 * and tapping it starts the subscription flow for the predictor. Otherwise the predicted numbers
 * are shown, colored by the draw state and by per-ball win codes.
 */
package com.telrobex.marksix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.eventHandlers.SubscribeGodHandler;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.singletonClass.GodPredictData;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_GodPredict;

import java.util.List;

public class GodPredictRvAdp extends RecyclerView.Adapter<ViewHolder_GodPredict> {

    private List<GodPredictData.Predict> predictList;
    private GodPredictData.God god;

    public GodPredictRvAdp(GodPredictData.God god) {
        setGodPredictData(god);
    }

    public void setGodPredictData(GodPredictData.God data) {
        // predictList is taken from the same God, so both fields describe one predictor.
        this.god = data;
        if (data != null)
            this.predictList = god.getPredictList();
    }

    @Override
    public ViewHolder_GodPredict onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_GodPredict(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder_GodPredict holder, int position) {
        GodPredictData.Predict myPredict = predictList.get(position);
        String draw = myPredict.getPeriod();
        int numCount = myPredict.getNumCount();
        List<String> numKey = myPredict.getNumKey();
        List<Integer> numWin = myPredict.getNumWin();
        boolean done = myPredict.isDone();
        boolean drawn = myPredict.isDraw();
        boolean subscribe = god.isSubscribe(draw);
        // Only rows that are not done, not drawn and not subscribed accept taps; the else branch
        // clears any listener a reused holder may still carry.
        if (!done && !subscribe && !drawn) {
            BackgroundEffect.setClickAlpha(holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1)
                        return;
                    new SubscribeGodHandler(holder.context, god.getGodKey());
                }
            });
        } else {
            BackgroundEffect.cancelClickAlpha(holder.itemView);
            holder.itemView.setOnClickListener(null);
        }
        holder.title.setText(draw);

        // each row shows up to seven balls
        int pos = 0;
        for (; pos < holder.numCount; pos++) {
            // Slots past the row's own count are hidden; a numCount of 6 hides slot 6 and up.
            if (pos >= numCount) {
                holder.ball[pos].setVisibility(View.INVISIBLE);
                continue;
            }
            holder.ball[pos].setVisibility(View.VISIBLE);
            @DrawableRes int res;
            // Drawn but not yet done shows the numbers in one color whether or not the user
            // subscribed, before win codes apply.
            if (drawn && !done) {
                holder.num[pos].setText(numKey.get(pos));
                res = R.drawable.ball_orange_red;
            } else if (done || subscribe) {
                holder.num[pos].setText(numKey.get(pos));
                int win = numWin.get(pos);
                // Code -1 colors the ball by its own number by parsing numKey, so that key must be
                // numeric text such as "23".
                switch (win) {
                    case 0:
                        res = R.drawable.ball_gray;
                        break;
                    case 1:
                        res = R.drawable.ball_orange;
                        break;
                    case 2:
                        res = R.drawable.ball_lavender;
                        break;
                    case -1:
                        res = MarkSix_Data.get().getBallColor().get(Integer.valueOf(numKey.get(pos)));
                        break;
                    default:
                        res = R.drawable.ball_gray;
                        break;
                }
            } else {
                // Not drawn, not done and not subscribed: the number is hidden behind the lock
                // tag.
                holder.num[pos].setText(IconUtils.transFormat(holder.context, "[ic_lock]"));
                res = R.drawable.ball_turquoise;
            }
            holder.img[pos].setImageResource(res);
        }

    }

    @Override
    public int getItemCount() {
        // Constructing with a null God leaves the list null, giving no rows.
        return predictList == null ? 0 : predictList.size();
    }
}
