/*
 * Feeds a RecyclerView of lottery-number statistics read from the MarkSix_Data singleton. There is
 * one row per ball number 1–49 or, for tail totals, one per last digit 0–9. The public type field
 * chooses the statistic every row shows, and getItemCount uses it to return 49 or 10 rows. Each
 * bind method reads one list by adapter position, prints the value, sizes a bar against the list's
 * maximum, and colours the value when it ranks among the top few of that list.
 */
package com.telrobex.marksix.adapter;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_Analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalysisRvAdp extends RecyclerView.Adapter<ViewHolder_Analysis> {
    public static final int TYPE_RECENT_DRAW = 0;           // 近期每組號碼開出次數
    public static final int TYPE_NOT_DRAW = 1;              //總共未開期數(單一號碼)
    public static final int TYPE_LONGEST_NOT_DRAW = 2;      //近期內最多未開出
    public static final int TYPE_LAST_NUMBER_TOTAL = 3;     //尾數號碼總數
    public static final int TYPE_PROBABILITY = 5;           //號碼選開率
    /**
     * Read on every bind and every count; rows bound before setType keep the old mode until they
     * are bound again.
     */
    public int type = TYPE_RECENT_DRAW;
    /**
     * Fallback row count, used only when type matches none of the known constants.
     */
    private int itemCount = 49;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Position 0 is ball 01, so the ball-colour list is read with the 1-based number while the
     * statistic lists are read with the 0-based position; %02d prints 7 as 07.
     */
    private void recentDraw(final ViewHolder_Analysis holder) {
        final int curPosition = holder.getAbsoluteAdapterPosition() + 1;
        final int imgRes = MarkSix_Data.get().getBallColor().get(curPosition);

        holder.ballImg.setImageResource(imgRes);
        holder.ballNum.setText(String.format("%02d", curPosition));

        final List<Integer> numTotal = MarkSix_Data.get().getNumTotalDraw();
        final int count = MarkSix_Data.get().getCount();

        // Sorted ascending on a copy so the source stays in position order, then trimmed from the
        // end to the three smallest counts plus any ties with the third. Example: [1,2,3,3,5]
        // keeps [1,2,3,3], so rows drawn 1, 2 or 3 times turn green. A list of three or fewer
        // entries is left whole.
        final List<Integer> clone_numTotal = new ArrayList(numTotal);
        Collections.sort(clone_numTotal);       //小-大
        for (int i = clone_numTotal.size() - 1; i > 2; i--) {
            if (clone_numTotal.get(i).equals(clone_numTotal.get(2)))
                continue;
            clone_numTotal.remove(i);
        }

        final int val = numTotal.get(holder.getAbsoluteAdapterPosition());
        holder.setValInfoColor(clone_numTotal.contains(val) ? GREEN : BLACK);
        final String strInfo = String.format("近 %d 期開出 %d 次", count, val);
        holder.valInfo.setText(strInfo);
        // The second argument to setBar is 1.2 times the largest count, so a maximum of 10 gives
        // 12; an empty list would make Collections.max throw.
        final float finalBar = Collections.max(numTotal) * 1.2f;
        holder.setBar(val, finalBar);
        holder.setBarColor(holder.context.getResources().getColor(R.color.colorLightRed));
    }

    private void notDraw(final ViewHolder_Analysis holder) {
        final int curPosition = holder.getAbsoluteAdapterPosition() + 1;
        final int imgRes = MarkSix_Data.get().getBallColor().get(curPosition);
        holder.ballImg.setImageResource(imgRes);
        holder.ballNum.setText(String.format("%02d", curPosition));

        final List<Integer> notDraw = MarkSix_Data.get().getNumNotDrawGrandTotal();     //總共未開出期數(多少期未開出)

        // Sorted descending, so the same trim keeps the three longest current droughts plus ties
        // with the third, and those rows turn green.
        final List<Integer> clone_notDraw = new ArrayList<>(notDraw);
        Collections.sort(clone_notDraw, Collections.reverseOrder());

        for (int i = clone_notDraw.size() - 1; i > 2; i--) {
            if (clone_notDraw.get(i).equals(clone_notDraw.get(2)))
                continue;
            clone_notDraw.remove(i);
        }

        final int val = notDraw.get(holder.getAbsoluteAdapterPosition());
        holder.setValInfoColor(clone_notDraw.contains(val) ? GREEN : BLACK);
        final String strInfo = String.format("已累積 %d 期未開出", val);
        holder.valInfo.setText(strInfo);
        final float finalBar = Collections.max(notDraw) * 1.2f;
        holder.setBar(val, finalBar);
        holder.setBarColor(holder.context.getResources().getColor(R.color.colorLightBlue));
    }

    private void longestNotDraw(final ViewHolder_Analysis holder) {
        final int curPosition = holder.getAbsoluteAdapterPosition() + 1;
        final int imgRes = MarkSix_Data.get().getBallColor().get(curPosition);
        holder.ballImg.setImageResource(imgRes);
        holder.ballNum.setText(String.format("%02d", curPosition));

        final List<Integer> notDraw = MarkSix_Data.get().getLongestNotDraw();       //個別號碼最長未開出

        // Same descending top-three-with-ties rule as notDraw, applied to each number's longest
        // run without being drawn within the last count draws.
        final List<Integer> clone_notDraw = new ArrayList<>(notDraw);
        Collections.sort(clone_notDraw, Collections.reverseOrder());

        for (int i = clone_notDraw.size() - 1; i > 2; i--) {
            if (clone_notDraw.get(i).equals(clone_notDraw.get(2)))
                continue;
            clone_notDraw.remove(i);
        }

        final int count = MarkSix_Data.get().getCount();
        final int val = notDraw.get(holder.getAbsoluteAdapterPosition());
        holder.setValInfoColor(clone_notDraw.contains(val) ? GREEN : BLACK);
        final String strInfo = String.format("%d 期內 最多達 %d 期未開出", count, val);
        holder.valInfo.setText(strInfo);
        final float finalBar = Collections.max(notDraw) * 1.2f;
        holder.setBar(val, finalBar);
        holder.setBarColor(holder.context.getResources().getColor(R.color.colorOrange));
    }

    private void lastNumTotal(final ViewHolder_Analysis holder) {
        // No +1 here because rows are tail digits: position 0 is tail 0, labels read 0尾 to 9尾, and
        // every row uses the yellow ball image.
        final int curPosition = holder.getAbsoluteAdapterPosition();

        holder.ballImg.setImageResource(R.drawable.ball_yellow);
        holder.ballNum.setText(String.format("%d尾", curPosition));

        final List<Integer> numTotal = MarkSix_Data.get().getLastNumTotal();
        final int count = MarkSix_Data.get().getCount();

        final List<Integer> clone_numTotal = new ArrayList<>(numTotal);
        Collections.sort(clone_numTotal);

        // Ascending trim as in recentDraw, so the three least frequent tails plus ties turn green,
        // except tail 0, which always shows blue.
        for (int i = clone_numTotal.size() - 1; i > 2; i--) {
            if (clone_numTotal.get(i).equals(clone_numTotal.get(2)))
                continue;
            clone_numTotal.remove(i);
        }

        final int val = numTotal.get(holder.getAbsoluteAdapterPosition());
        // 0尾以藍色顯示
        if (curPosition == 0) {
            holder.setValInfoColor(BLUE);
        } else {
            holder.setValInfoColor(clone_numTotal.contains(val) ? GREEN : BLACK);
        }

        final String strInfo = String.format("近 %d 期開出 %d 次", count, val);
        holder.valInfo.setText(strInfo);
        final float finalBar = Collections.max(numTotal) * 1.2f;
        holder.setBar(val, finalBar);
        holder.setBarColor(holder.context.getResources().getColor(R.color.colorLavender));
    }

    private void probability(ViewHolder_Analysis holder) {
        final int curPosition = holder.getAbsoluteAdapterPosition() + 1;
        final int imgRes = MarkSix_Data.get().getBallColor().get(curPosition);
        holder.ballImg.setImageResource(imgRes);
        holder.ballNum.setText(String.format("%02d", curPosition));

        final List<Float> probability = MarkSix_Data.get().getNumProbability();

        final List<Float> clone_probability = new ArrayList<>(probability);
        Collections.sort(clone_probability, Collections.reverseOrder());

        // Here the loop stops at index 3 and compares against element 3, keeping the four highest
        // probabilities plus ties with the fourth, shown in red. Example: [9,8,7,6,6,5] keeps
        // [9,8,7,6,6].
        for (int i = clone_probability.size() - 1; i > 3; i--) {
            if (clone_probability.get(i).equals(clone_probability.get(3)))
                continue;
            clone_probability.remove(i);
        }

        final float val = probability.get(holder.getAbsoluteAdapterPosition());
        holder.setValInfoColor(clone_probability.contains(val) ? RED : BLACK);
        // %s prints the float in Java's default form, so 2.5 shows as 2.5% and a whole value such
        // as 3 as 3.0%.
        final String strInfo = String.format("下期開出機率參考 %s%%", val);
        holder.valInfo.setText(strInfo);
        // This mode passes 1.5 times the maximum instead of 1.2, so a top value of 4.0 gives 6.0.
        final float finalBar = Collections.max(probability) * 1.5f;
        holder.setBar(val, finalBar);
        holder.setBarColor(holder.context.getResources().getColor(R.color.colorDarkGreen));
    }

    @NonNull
    @Override
    public ViewHolder_Analysis onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every mode shares one holder class and one layout, so viewType is ignored.
        final View view = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_Analysis(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_Analysis holder, int position) {
        // Until the data is marked ready nothing is bound, so a recycled holder keeps whatever it
        // showed before.
        if (MarkSix_Data.get().isDataStatus() == false) {
            return;
        }
        // An unknown type binds nothing.
        switch (type) {
            case TYPE_RECENT_DRAW:
                recentDraw(holder);
                break;
            case TYPE_NOT_DRAW:         /**** 總共未開期數(單一號碼) ****/
                notDraw(holder);
                break;
            case TYPE_LONGEST_NOT_DRAW: /**** 近期內最多未開出(單一號碼) ****/
                longestNotDraw(holder);
                break;
            case TYPE_LAST_NUMBER_TOTAL:
                lastNumTotal(holder);
                break;
            case TYPE_PROBABILITY:
                probability(holder);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // These counts must not exceed the lengths of the MarkSix_Data lists, since every bind
        // calls get(position) on them.
        switch (type) {
            case TYPE_RECENT_DRAW:
            case TYPE_NOT_DRAW:          //總共未開期數(單一號碼)
            case TYPE_LONGEST_NOT_DRAW:  //近期內最多未開出
                return 49;
            case TYPE_LAST_NUMBER_TOTAL:
                return 10;
            case TYPE_PROBABILITY:
                return 49;
            default:
                break;
        }
        return itemCount;
    }
}
