/*
 * Shows a row of numbered balls and lets the user pick some, keeping the picks in selectedNumList
 * as ascending numbers. Each row's number is its adapter position plus startNum, and ballColor
 * holds one drawable per position: the gray default, or the picked ball's color from the shared
 * MarkSix_Data list. A click toggles the number within limitCount, rebuilds ballColor from the
 * picks and refreshes the touched rows. setNumCount and setStartNum reset every color to gray but
 * leave the picks in place.
 */
package com.telrobex.marksix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_NumberBall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BallListRvAdp extends RecyclerView.Adapter<ViewHolder_NumberBall> {

    public int normalColor = R.drawable.ball_gray;
    public List<Integer> ballColor;
    /**
     * onClick reads index 1 + number - startNum here, which equals the number itself when startNum
     * is 1.
     */
    public List<Integer> selectedColor = MarkSix_Data.get().getBallColor();
    public int numCount = 49;
    public int startNum = 1;
    /**
     * A limit of 1 switches onClick to single-pick mode, where a new pick replaces the old one.
     */
    public int limitCount = 49;
    public List<Integer> selectedNumList = new ArrayList<>();

    public BallListRvAdp() {
        initBallColor();
    }

    public BallListRvAdp(int num) {
        this.numCount = num;
        initBallColor();
    }

    public void setSelectLimit(int limit) {
        this.limitCount = limit;
    }

    public void setNumCount(int num) {
        this.numCount = num;
        initBallColor();
    }

    public void setStartNum(int num) {
        this.startNum = num;
        initBallColor();
    }

    public void initBallColor() {
        ballColor = new ArrayList<>();
        for (int i = 0; i < numCount; i++) {
            ballColor.add(normalColor);
        }
    }

    public List<Integer> getSelectedNumList() {
        return selectedNumList;
    }

    @Override
    public ViewHolder_NumberBall onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_NumberBall(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder_NumberBall holder, int position) {
        setNum(holder);
        setNumClick(holder);
    }

    @Override
    public int getItemCount() {
        return numCount;
    }

    public void setNum(ViewHolder_NumberBall holder) {
        // Zero-padded to two digits, so position 0 with startNum 1 shows "01".
        String num = String.format(Locale.getDefault(), "%02d", holder.getAbsoluteAdapterPosition() + startNum);
        holder.ballNum.setText(num);
        holder.ballImg.setImageResource(ballColor.get(holder.getAbsoluteAdapterPosition()));
        if (ballColor.get(holder.getAbsoluteAdapterPosition()) == normalColor)
            holder.ball.setAlpha(0.8F);
        else
            holder.ball.setAlpha(1.0F);
    }

    public void setNumClick(ViewHolder_NumberBall holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means the holder is no longer tied to an adapter row, so the tap is dropped.
                if (holder.getAbsoluteAdapterPosition() == -1)
                    return;
                BallListRvAdp.this.onClick(holder);
            }
        });
    }

    public void onClick(ViewHolder_NumberBall holder) {
        int number = holder.getAbsoluteAdapterPosition() + startNum;
        int index = selectedNumList.indexOf(number);
        // In single-pick mode, tapping the current pick again does not clear it.
        if (index >= 0 && limitCount == 1)
            return;
        if (index >= 0)
            selectedNumList.remove(index);
        else {
            // Example with limit 1 and picks [7]: tapping 9 gives 1 + 1 > 1, so row 7 - startNum
            // is refreshed and 7 removed, then 9 is added.
            if (selectedNumList.size() + 1 > limitCount && limitCount == 1) {
                // single selection: replace the previous choice
                while (selectedNumList.size() > 0) {
                    notifyItemChanged(selectedNumList.get(0) - startNum);
                    selectedNumList.remove(0);
                }
                selectedNumList.add(number);
            } else {
                // With a larger limit a full list ignores new picks; limit 6 with six picks drops
                // a seventh.
                if (selectedNumList.size() + 1 > limitCount)
                    return;
                selectedNumList.add(number);
                Collections.sort(selectedNumList);
            }

        }
        // Colors are rebuilt from the sorted picks, so a removed number falls back to gray.
        initBallColor();
        int i;
        for (i = 0; i < selectedNumList.size(); i++) {
            index = selectedNumList.get(i);
            ballColor.set(index - startNum, selectedColor.get(1 + index - startNum));
        }
        notifyItemChanged(holder.getAbsoluteAdapterPosition());
    }

}
