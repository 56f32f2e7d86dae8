/*
 * Shows past draw results in a RecyclerView, one row per draw, with a date title, seven coloured
 * number balls and an optional row of six numbers converted by TaiwanNumber.conNum. initNumData
 * pulls the lists from the MarkSix_Data singleton and builds two per-row flag arrays that decide
 * whether each row's number block and converted block are visible. The three show methods set
 * showType and rewrite every flag, and a row click flips one row's flag according to showType.
 * onBindViewHolder reads the flags and calls the set* helpers, which take the position from the
 * holder rather than from the bind argument.
 */
package com.telrobex.marksix.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.TaiwanNumber;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_HistoryNumList;

import java.util.List;
import java.util.Locale;

public class HistoryDataRvAdp extends RecyclerView.Adapter<ViewHolder_HistoryNumList> {
    /**
     * One entry per row, sized to count by initNumData; true makes onBindViewHolder show and fill
     * numLayout.
     */
    private boolean[] hkNumShow; // 是否顯示香港獎號
    private boolean[] twnNumShow; // 是否顯示台彩獎號
    public List<List<Integer>> numList; // 開獎號碼
    public List<String> dateList; // 開獎日期
    /**
     * Returned by getItemCount; it must not exceed the flag arrays or the lists, or binding
     * indexes past them.
     */
    public int count;

    private final int unifiedColor = R.drawable.ball_turquoise; // 預設固定顏色
    public boolean colorType = true; // T:正常顏色 F:固定顏色 (預設:T)
    private final int TYPE_ALL = 0; // 全部顯示
    private final int TYPE_HK = 1; // 只顯示香港獎號
    private final int TYPE_TWN = 2; // 只顯示台彩獎號

    /**
     * Also decides which flag a row click flips.
     */
    private int showType = TYPE_HK; // 判斷 history list顯示哪種資料 (預設:只顯示香港獎號)

    public HistoryDataRvAdp() {
        initNumData();
    }

    public void initNumData() {
        // List.equals compares element by element, so reloading an unchanged draw list returns
        // early and keeps the per-row toggles made by clicks.
        if (numList != null && numList.equals(MarkSix_Data.get().getNumList()))
            return;

        List<List<Integer>> numList = MarkSix_Data.get().getNumList();
        List<String> dateList = MarkSix_Data.get().getDateList();
        // On null data, the lists, count and the flag arrays keep their previous values, or stay
        // null/0 on first use.
        if (numList == null || dateList == null)
            return;
        this.numList = numList;
        this.dateList = dateList;

        // The flags are rebuilt from showType, so any earlier per-row toggles are dropped.
        count = numList.size();
        hkNumShow = new boolean[count]; // 是否顯示香港獎號
        twnNumShow = new boolean[count]; // 是否顯示台彩獎號
        // RecyclerView 要 hkNumShow[] / twnNumShow[] = true 才會顯示
        for (int i=0; i<hkNumShow.length; i++) {
            //如果 TYPE_ALL: hkNumShow & twnNumShow 都 True
            //如果 TYPE_HK : 只有 hkNumShow = True
            //如果 TYPE_TWN: 只有 twnNumShow = True
            hkNumShow[i] = showType != TYPE_TWN;
            twnNumShow[i] = showType != TYPE_HK;
        }
        notifyDataSetChanged();
    }

    // 設定要顯示多少筆資料
    public void setCount(int count) {
        // Only stores the value: no notify, and the flag arrays keep their length.
        this.count = count;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    /**
     * These two setters only swap the references; nothing is rebound and count and the flag arrays
     * are not recomputed.
     */
    public void setNumList(List<List<Integer>> numList) {
        this.numList = numList;
    }

    // 號碼的底色
    public void setColorType(boolean type) {
        // colorType is read only in setBallColor, so every row is rebound to apply it.
        colorType = type;
        notifyDataSetChanged();
    }

    public void setOnlyShowHkNum() {
        // Returns unchanged while the singleton's data status is false; the loops below need the
        // arrays built by initNumData.
        if (!MarkSix_Data.get().isDataStatus())
            return;
        //如果 TYPE_ALL: hkNumShow & twnNumShow 都 True
        //如果 TYPE_HK : 只有 hkNumShow = True
        //如果 TYPE_TWN: 只有 twnNumShow = True
        showType = TYPE_HK;
        // Every row is reset, discarding toggles made by clicks.
        for (int i=0; i<hkNumShow.length; i++)
            hkNumShow[i] = true;
        for (int i=0; i<twnNumShow.length; i++)
            twnNumShow[i] = false;
        notifyDataSetChanged();
    }

    public void setOnlyShowTwnNum() {
        if (!MarkSix_Data.get().isDataStatus())
            return;
        //如果 TYPE_ALL: hkNumShow & twnNumShow 都 True
        //如果 TYPE_HK : 只有 hkNumShow = True
        //如果 TYPE_TWN: 只有 twnNumShow = True
        showType = TYPE_TWN;
        for (int i=0; i<hkNumShow.length; i++)
            hkNumShow[i] = false;
        for (int i=0; i<twnNumShow.length; i++)
            twnNumShow[i] = true;
        notifyDataSetChanged();
    }

    public void setShowAllNum() {
        if (!MarkSix_Data.get().isDataStatus())
            return;
        //如果 TYPE_ALL: hkNumShow & twnNumShow 都 True
        //如果 TYPE_HK : 只有 hkNumShow = True
        //如果 TYPE_TWN: 只有 twnNumShow = True
        showType = TYPE_ALL;
        for (int i=0; i<hkNumShow.length; i++)
            hkNumShow[i] = true;
        for (int i=0; i<twnNumShow.length; i++)
            twnNumShow[i] = true;
        notifyDataSetChanged();
    }

    public void setTitle(final ViewHolder_HistoryNumList holder) {
        // These helpers read the holder's own adapter position, so they rely on the holder being
        // bound to a valid row.
        int position = holder.getAbsoluteAdapterPosition();
        holder.title.setText(dateList.get(position));
    }

    // 將獎號顯示出來
    public void setNum(final ViewHolder_HistoryNumList holder) {
        int position = holder.getAbsoluteAdapterPosition();
        // Indices 0 to 6, so each draw list needs at least seven numbers; %02d pads, e.g. 7 shows
        // as "07".
        for (int i=0; i<=6; i++)
            holder.num[i].setText(String.format(Locale.getDefault(), "%02d", numList.get(position).get(i)));
    }

    // 為了顯示顏色
    public void setBallColor(final ViewHolder_HistoryNumList holder) {
        int position = holder.getAbsoluteAdapterPosition();
        for (int i=0; i<=6; i++) {
            int number = numList.get(position).get(i);
            if (colorType) {
                // The drawn number is the key into the singleton's colour table, and the value is
                // a drawable resource id.
                int img = MarkSix_Data.get().getBallColor().get(number);
                holder.img[i].setImageResource(img);
            }
            else
                holder.img[i].setImageResource(unifiedColor);
        }
    }

    public void setTwnTitle(final ViewHolder_HistoryNumList holder) {
        int position = holder.getAbsoluteAdapterPosition();
        // The converted block gets its own date title only when the number block, which already
        // shows the date, is hidden.
        if (hkNumShow[position]) {
            holder.twnTitle.setVisibility(View.GONE);
        }
        else {
            holder.twnTitle.setVisibility(View.VISIBLE);
            holder.twnTitle.setText(dateList.get(position));
        }
    }

    public void setTwnNum(final ViewHolder_HistoryNumList holder) {
        int position = holder.getAbsoluteAdapterPosition();
        // Only indices 0 to 5 of the converted list are used, so conNum must return at least six
        // values.
        List<Integer> twnNumList = TaiwanNumber.conNum(numList.get(position));
        for (int i=0; i<=5; i++) {
            holder.twnNum[i].setText(String.format(Locale.getDefault(), "%02d", twnNumList.get(i)));
            // The sixth value is rewritten with three digits over the two-digit text set just
            // before, e.g. 7 shows as "007".
            if (i == 5)
                holder.twnNum[i].setText(String.format(Locale.getDefault(),"%03d", twnNumList.get(i)));
        }
    }

    public void setItemClick(final ViewHolder_HistoryNumList holder) {
        // The position is captured at bind time; the listener uses it both for the -1 check and to
        // index the flags.
        int position = holder.getAbsoluteAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is RecyclerView's NO_POSITION; NoFastClickUtils drops rapid repeat taps.
                if (position == -1 || NoFastClickUtils.isFastClick())
                    return;
                //如果 showType = TYPE_ALL / TYPE_HK : 點擊切換台彩獎號的顯示
                //如果 showType = TYPE_TWN : 點擊切換香港獎號的顯示
                switch (showType) {
                    case TYPE_ALL:
                        twnNumShow[position] = !twnNumShow[position];
                        break;
                    case TYPE_HK:
                        twnNumShow[position] = !twnNumShow[position];
                        break;
                    case TYPE_TWN:
                        hkNumShow[position] = !hkNumShow[position];
                        break;
                }
                // Only this row is rebound, and onBindViewHolder reapplies the visibility from the
                // flipped flag.
                notifyItemChanged(position);
            }
        });
    }

    // 台彩號碼底色
    public void setTwnBallColor(final ViewHolder_HistoryNumList holder) {
        // All six balls use the same drawable, whatever colorType is.
        for (int i=0; i<=5; i++)
            holder.twnImg[i].setImageResource(R.drawable.ball_brown);
    }

    @NonNull
    @Override
    public ViewHolder_HistoryNumList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View mView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        ViewHolder_HistoryNumList holder = new ViewHolder_HistoryNumList(mView);
        // Done once per holder, not per bind, since it depends only on the holder's own counts.
        holder.setTwnAddSign(holder.twnCount - 1);
        holder.setAddSign(holder.numCount - 1);
        holder.setBackgroundResource(R.drawable.line);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_HistoryNumList holder, int position) {
        // RecyclerView 要 hkNumShow[] / twnNumShow[] = true 才會顯示
        if (hkNumShow[position]) {
            holder.numLayout.setVisibility(View.VISIBLE);
            setTitle(holder);
            setNum(holder);
            setBallColor(holder);
        }
        else {
            holder.numLayout.setVisibility(View.GONE);
        }

        if (twnNumShow[position]) {
            holder.twnNumLayout.setVisibility(View.VISIBLE);
            setTwnTitle(holder);
            setTwnNum(holder);
            setTwnBallColor(holder);
        } else {
            holder.twnNumLayout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so its captured position matches the row now
        // shown.
        setItemClick(holder);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
