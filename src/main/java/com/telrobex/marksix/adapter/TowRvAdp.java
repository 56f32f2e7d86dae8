/*
 * Builds a grid of past draws, with an empty placeholder row in front for the next draw, and
 * searches it for repeating patterns. A pattern is a random set of two to four (group, number)
 * picks whose row spacing appears again from several starting rows. autoTow and reverseTow repeat
 * pick, sort, setTow and towResult on freshly reloaded data until the shared numbers count one to
 * five. They then recolour the grid, write those numbers into row 0 and report success or failure
 * through a ResultListener. numList, dateList and towBallColor stay index-aligned, so row i of
 * each describes the same adapter item.
 */
package com.telrobex.marksix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.interfaces.ResultListener;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.ViewHolder_NumList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TowRvAdp extends RecyclerView.Adapter<ViewHolder_NumList> {

    /**
     * Picks per search range from min to max (2 to 4), and space caps the group of a pick, which
     * is the row it is drawn from, at 1 to 4.
     */
    public static final int min = 2;
    public static final int max = min + 2;
    public static final int space = max;

    private int initBallColor = R.drawable.ball_gray;
    /**
     * towResult gives no result when fewer matching chains than this are found.
     */
    private int minGroupLimit = min;
    /**
     * When true, index 6 of each row, the last number, is left out of both picking and matching.
     */
    private boolean noSpecial = false;

    /**
     * Each row holds seven numbers with index 6 last, and row 0 is the placeholder added by
     * initTowNumData.
     */
    public List<List<Integer>> numList;
    public List<String> dateList;

    private List<Integer> towResultNum;
    /**
     * One list per matching chain, each entry being [row, position, number]; chains are stored by
     * starting row from the highest index down.
     */
    private List<List<List<Integer>>> allNumPosition;
    /**
     * Pairs of [group, number] chosen by autoSelectNum.
     */
    private List<List<Integer>> selectedNum;
    /**
     * Drawable ids with the same shape as numList, one per ball.
     */
    private List<List<Integer>> towBallColor;

    public TowRvAdp(){
        initNumData();
    }

    public void initNumData(){
        // When data is not ready nothing is reset; otherwise towResultNum is nulled so a pass that
        // finds too few chains leaves it null, which the retry loops read as failure.
        if (!MarkSix_Data.get().isDataStatus()) return;
        allNumPosition = null;
        towResultNum = null;
        initTowNumData();
        initTowBallColor(initBallColor);
    }

    public void setNoSpecial(boolean noSpecial){
        this.noSpecial = noSpecial;
    }

    public boolean isNoSpecial(){
        return noSpecial;
    }

    private void initTowNumData(){
        dateList = new ArrayList<>(MarkSix_Data.get().getDateList());
        // Inserted at index 0 so dates line up with the placeholder row added to numList.
        dateList.add(0, MarkSix_Data.get().getNextDraw());

        numList = new ArrayList<>(MarkSix_Data.get().getNumList());

        List<Integer> temp = new ArrayList<>();
        for(int i = 0; i < 7; i++)temp.add(0);
        // Seven zeros give row 0 the same shape as a draw row; setNum shows zeros as blanks.
        numList.add(0, temp);
    }

    private void initTowBallColor(int color){
        towBallColor = new ArrayList<>();
        for (int i = 0; i < numList.size(); i++){
            List<Integer> temp = new ArrayList<>();
            for (int j = 0; j < numList.get(i).size(); j++)temp.add(color);
            towBallColor.add(temp);
        }
    }

    /**
     * Works like autoTow, but the result must also contain num.
     */
    public void reverseTow(int num, ResultListener<Boolean> resultListener){
        long startTime = System.currentTimeMillis();
        do {
            initNumData();
            // The timeout check comes right after initNumData, so a timed-out search ends with
            // towResultNum just nulled and the listener gets false.
            if((System.currentTimeMillis() - startTime) >= 3000)break;
            autoSelectNum(min, max, space);
            sortSelectedNum();
            setTow();
            towResult();
        }while (!(towResultNum != null
                && towResultNum.size() >= 1
                && towResultNum.size() < 6
                && towResultNum.contains(num)));

        // The loop condition is repeated to tell a successful exit from a timeout break.
        if (!(towResultNum != null
                && towResultNum.size() >= 1
                && towResultNum.size() < 6
                && towResultNum.contains(num))){
            resultListener.getResult(false);
        }else{
            // Group colouring must run first: it resets every ball to black and marks chain cells
            // orange, which setTowResultData then reads to choose light red.
            setTowGroupColor();
            setTowResultData();
            resultListener.getResult(true);
        }
    }

    public void autoTow(ResultListener<Boolean> resultListener){
        // 結果不是1至5個號碼則重複，最多3秒
        long startTime = System.currentTimeMillis();
        do {
            initNumData();
            if((System.currentTimeMillis() - startTime) >= 3000)break;
            autoSelectNum(min, max, space);
            sortSelectedNum();
            setTow();
            towResult();
        }while (!(towResultNum != null
                && towResultNum.size() >= 1
                && towResultNum.size() < 6));

        if (!(towResultNum != null
                && towResultNum.size() >= 1
                && towResultNum.size() < 6)){
            resultListener.getResult(false);
        }else{
            setTowGroupColor();
            setTowResultData();
            resultListener.getResult(true);
        }
    }

    private void autoSelectNum(int min, int max, int space){
        //隨機決定選取組數，範圍 min ~ max
        int pickCount = (int)(Math.random()*(max-min+1)) + min;

        selectedNum = new ArrayList<>();
        while(selectedNum.size() < pickCount){
            List<Integer> num = randomSelectNum(space);
            // List.equals compares element by element, so a repeat of the same group and number is
            // skipped and drawing continues.
            if(!selectedNum.contains(num))selectedNum.add(num);
        }
    }

    private List<Integer> randomSelectNum(int space){
        List<Integer> numsPosition = new ArrayList<>();
        //隨機選取第 1 ~ space 列
        int group = (int)(Math.random()*space + 1);
        int num;

        //取不特別號則 0-5
        if(noSpecial){
            //有效號碼不包含特別號 fore 0,1,2,3,4,5
            int fore = (int)(Math.random()*6);
            num = numList.get(group).get(fore);
        }else{
            //fore 0,1,2,3,4,5,6  最後一個為特別號
            int fore = (int)(Math.random()*7);
            num = numList.get(group).get(fore);
        }

        numsPosition.add(group);
        numsPosition.add(num);
        return numsPosition;
    }

    private void sortSelectedNum(){
        //組別由大到小排序
        Collections.sort(selectedNum, new Comparator<List<Integer>>() {
            @Override
            public int compare(List<Integer> o1, List<Integer> o2) {
                // Example: [(2,30),(4,12),(4,5)] sorts to [(4,5),(4,12),(2,30)], so later picks
                // never have a larger group.
                if(o1.get(0).equals(o2.get(0))){
                    //組別相同則依號碼大小排序
                    return o1.get(1).compareTo(o2.get(1));
                }
                //組別不同則依組別排序
                return o2.get(0).compareTo(o1.get(0));
            }
        });
    }

    private void setTowGroupColor(){
        if(towResultNum ==  null
                || towResultNum.size() == 0)
            return;

        // Every ball turns black, then each cell used by any chain is lit orange.
        initTowBallColor(R.drawable.ball_black);

        for(int i = 0; i < allNumPosition.size(); i++){
            for (int j = 0; j  < allNumPosition.get(i).size(); j++){
                //獲取綁號碼的位置
                int groupCount = allNumPosition.get(i).get(j).get(0);
                int pos = allNumPosition.get(i).get(j).get(1);
                //改成顏色亮燈
                towBallColor.get(groupCount).set(pos, R.drawable.ball_orange);
            }
        }
    }

    private void setTowResultData(){
        if(towResultNum ==  null
                || towResultNum.size() == 0)
            return;

        //最後一組最後一項所在的列
        int lastRowItemNum =
                allNumPosition.get(allNumPosition.size() - 1)
                        .size() - 1;
        int lastRowStartNum =
                allNumPosition.get(allNumPosition.size() - 1)
                        .get(lastRowItemNum).get(0);

        // In the offset row of the last chain, which is 0, the results fill placeholder slots 0
        // onward in gold green. In other offset rows, a result cell turns light red if it is
        // already orange from a chain and gold green otherwise. indexOf finds each result there
        // because towResult removed any number missing from a nonzero offset row.
        for(int i = 0; i < allNumPosition.size(); i++){
            //每組最後一項的列，減去基準列得出要標示的列
            int itemCount = allNumPosition.get(i).size() - 1;
            int row = allNumPosition.get(i).get(itemCount).get(0) - lastRowStartNum;
            for(int j = 0; j < towResultNum.size(); j++){
                int pos = numList.get(row).indexOf(towResultNum.get(j));
                if (row == 0){
                    numList.get(0).set(j, towResultNum.get(j));
                    towBallColor.get(0).set(j, R.drawable.ball_gold_green);
                }else if(towBallColor.get(row).get(pos) == R.drawable.ball_orange){
                    towBallColor.get(row).set(pos, R.drawable.ball_light_red);
                }else if(towBallColor.get(row).get(pos) != R.drawable.ball_orange){
                    towBallColor.get(row).set(pos, R.drawable.ball_gold_green);
                }
            }
        }
    }

    private void setTow(){
        allNumPosition = new ArrayList<>();
        // Scans rows from the bottom up and starts a chain wherever the first pick's number
        // appears. Each later pick moves the row by the group difference, which is zero or
        // negative after sorting, so the chain climbs toward row 0. Example: picks [(4,12),(2,30)]
        // with 12 at position 3 of row 9 need 30 in row 7; if it is found, [[9,3,12],[7,p,30]] is
        // stored.
        for (int r = numList.size() - 1; r >= 0; r--){
            //查明第一個選取號碼出現在哪一列的哪個位置
            int num = selectedNum.get(0).get(1);
            int pos = numList.get(r).indexOf(num);
            if (pos != -1 && !(noSpecial && pos == 6)){
                List<Integer> tempRowIndex = new ArrayList<>();
                List<List<Integer>> tempRowNumPosition = new ArrayList<>();
                tempRowIndex.add(r);
                tempRowIndex.add(pos);
                tempRowIndex.add(num);
                tempRowNumPosition.add(tempRowIndex);
                int row = r;
                //開始驗證是否連續號碼組
                for (int j = 1; j < selectedNum.size(); j++) {
                    //依組別間距移動列
                    row += (selectedNum.get(j).get(0) - selectedNum.get(j - 1).get(0));
                    //獲取下個號碼
                    int nextNum = selectedNum.get(j).get(1);
                    // A negative row means the chain would run above row 0.
                    if(row < 0)break;
                    //如果有符合的號碼就繼續
                    int nextPos = numList.get(row).indexOf(nextNum);
                    if((noSpecial && nextPos == 6) || nextPos == -1)break;
                    List<Integer> temp = new ArrayList<>();
                    temp.add(row);
                    temp.add(nextPos);
                    temp.add(nextNum);
                    tempRowNumPosition.add(temp);

                    // A chain is stored only when every pick matched; any break leaves it out.
                    if(j == selectedNum.size() - 1){
                        allNumPosition.add(tempRowNumPosition);
                    }
                }
            }
        }
    }

    private void towResult(){
        // Too few chains leaves towResultNum null as set by initNumData.
        if(allNumPosition.size() < minGroupLimit) return;

        //獲取最後一組最後一項的列, index 0為列
        int lastRowItemNum = allNumPosition.get(allNumPosition.size() - 1).size() - 1;
        int lastRowStartNum = allNumPosition.get(allNumPosition.size() - 1).get(lastRowItemNum).get(0);

        int firstRowItemNum = allNumPosition.get(0).size() - 1;
        int firstRowStartNum = allNumPosition.get(0).get(firstRowItemNum).get(0);

        //以第一組對應的列號碼作為候選
        towResultNum = new ArrayList<>(numList.get(firstRowStartNum - lastRowStartNum));

        for (int j = 0; j < allNumPosition.size(); j++){
            //從後往前移除，避免索引錯位
            for(int i = towResultNum.size() - 1 ; i >= 0 ; i--){
                int itemCount = allNumPosition.get(j).size() - 1;
                int row = allNumPosition.get(j).get(itemCount).get(0) - lastRowStartNum;

                // With noSpecial set, a candidate that sits at index 6 of the offset row is
                // dropped even though it appears there.
                boolean specialCondition = noSpecial
                        && numList.get(row).indexOf(towResultNum.get(i)) == 6;

                if(specialCondition){
                    towResultNum.remove(i);
                    continue;
                }

                boolean sameRowCondition = row != 0
                        && !numList.get(row).contains(towResultNum.get(i));

                if(sameRowCondition){
                    towResultNum.remove(i);
                }
            }
        }
        //根據大小排序
        if(towResultNum.size() > 1){
            Collections.sort(towResultNum);
        }
    }

    /**
     * Number of chains found by the last search, or 0 before any search.
     */
    public int getGroupCount(){
        if(allNumPosition == null)return 0;
        return allNumPosition.size();
    }

    public int getTowNumCount(){
        if(towResultNum == null)return 0;
        return towResultNum.size();
    }

    /**
     * Gives the starting row, the row of the first entry, of each chain.
     */
    public List<Integer> getTowResult(){
        List<Integer> nums = new ArrayList<>();
        for(int i = 0; allNumPosition != null && i < allNumPosition.size(); i++){
                nums.add(allNumPosition.get(i).get(0).get(0));
        }
        return nums;
    }

    public void setTitle(ViewHolder_NumList vh){
        int position = vh.getAbsoluteAdapterPosition();
        if(position != 0){
            vh.title.setText(dateList.get(position));
        }else{
            // Row 0 carries the next-draw date, so its title is prefixed.
            String title = String.format("下期 %s", dateList.get(position));
            vh.title.setText(title);
        }
    }

    public void setNum(ViewHolder_NumList vh){
        int position = vh.getAbsoluteAdapterPosition();
        List<Integer> nums = numList.get(position);

        for (int i = 0; i < nums.size(); i++){
            if(position != 0){
                vh.num[i].setText(String.format(Locale.getDefault(), "%02d", nums.get(i)));
            }else{
                // Zeros in the placeholder row show as empty text, so slots not filled by a result
                // stay blank.
                String num = nums.get(i) == 0 ? "" : String.format(Locale.getDefault(), "%02d", nums.get(i));
                vh.num[i].setText(num);
            }

            // If no colour entry exists for this ball, the exception is ignored and the image
            // keeps its current resource.
            try {
                vh.img[i].setImageResource(towBallColor.get(position).get(i));
            }catch (Exception ignored){}
        }
    }

    @NonNull
    @Override
    public ViewHolder_NumList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        ViewHolder_NumList holder = new ViewHolder_NumList(cardView);
        holder.setAddSign(holder.numCount - 1);
        holder.setBackgroundResource(R.drawable.line);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_NumList vh, int position) {
        setTitle(vh);
        setNum(vh);
    }


    @Override
    public int getItemCount() {
        // No rows until initNumData has run with ready data.
        if(numList == null)return 0;
        return numList.size();
    }
}
