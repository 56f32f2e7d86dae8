/*
 * Singleton store for lottery draw history: a list of draw dates, a parallel list holding each
 * draw's numbers, the next-draw text and a colour drawable for each ball. parserData starts a
 * ParserMarkSixData task, and parserDataResult ends a load: on success it notifies observers, on
 * failure it retries. The statistics methods all read numList and treat index 0 as the newest
 * draw. getNumProbability builds on the count, gap and tail-digit methods and mixes their results
 * into one score per ball.
 */
package com.telrobex.marksix.singletonClass;

import com.telrobex.marksix.ParserMarkSixData;
import com.telrobex.marksix.R;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.Subject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class MarkSix_Data implements Subject {

    /**
     * Created eagerly when the class loads; the constructor is private, so get() is the only way
     * to reach it.
     */
    private static MarkSix_Data markSix_data = new MarkSix_Data();

    private List<String> dateList;
    /**
     * Each inner list holds one draw; the statistics index 49-slot lists by number - 1, so every
     * value must lie in 1..49.
     */
    private List<List<Integer>> numList; // 記錄開獎結果數
    private List<Observer> listObservers = new ArrayList<>();
    private String nextDraw;
    private List<Integer> ballColor;
    /**
     * Divisor in every getNumProbability ratio; nothing shown here changes it.
     */
    private int count = 300;
    /**
     * Retry budget spent by failed parses in parserDataResult and reset to 3 by a successful one.
     */
    private int limitParserTimes = 3;
    /**
     * While true, parserData returns at once, so only one parse runs at a time.
     */
    private boolean loadingStatus = false; //解析資料狀態

    private MarkSix_Data(){
        initBallColor();
    }

    @Override
    public void registerObserver(Observer observer) {
        if(listObservers == null){listObservers = new ArrayList<Observer>();}
        listObservers.add(observer);
    }

    @Override
    public void unRegisterObserver(Observer observer) {
        if (listObservers == null){return;}
        listObservers.remove(observer);
    }

    @Override
    public void notifyObservers(Object object) {
        if(listObservers == null){return;}
        for (int i = 0; i < listObservers.size(); i++) {
            listObservers.get(i).update(this);}
    }

    public static MarkSix_Data get() {
        return markSix_data;
    }

    /**
     * Builds 50 drawable IDs so that index n is ball n; index 0 is a gray filler, and
     * colorCodes[0] is never read because the loop starts at 1.
     */
    private void initBallColor(){
        ballColor = new ArrayList<>();
        int[] colorCodes = {0,1,1,2,2,3,3,1,1,2,2,3,1,1,2,2,3,3,1,1,2,3,3,1,1,2,2,3,3,1,1,2,3,3,1,1,
                2,2,3,3,1,2,2,3,3,1,1,2,2,3};
        ballColor.add(R.drawable.ball_gray);
        for(int i = 1; i <=49; i++){
            switch (colorCodes[i]){
                case 1: ballColor.add(R.drawable.ball_red); break;
                case 2: ballColor.add(R.drawable.ball_blue); break;
                case 3: ballColor.add(R.drawable.ball_green); break;
            }
        }
    }

    public void parserData(){
        if(loadingStatus){return;}
        loadingStatus = true;
        new ParserMarkSixData().execute();
    }

    /**
     * loadingStatus is cleared first because parserData returns early while it is true. Starting
     * at 3, failures retry as the budget goes 3→2→1→0, so there are up to three retries; a failure
     * at 0 stops without notifying anyone.
     */
    public void parserDataResult(boolean isSuccess){
        loadingStatus = false;
        if (isSuccess){
            limitParserTimes = 3;
            notifyObservers(null);
        }else {
            if (limitParserTimes>0) {
                limitParserTimes = limitParserTimes - 1;
                parserData();
            }
        }
    }

    /**
     * True only when both lists are set and have equal length, so each date pairs with exactly one
     * draw.
     */
    public boolean isDataStatus(){
        boolean status = (dateList != null && numList != null);
        if (status){return dateList.size()==numList.size();}
        else {return false;}
    }

    public int getCount() {
        return count;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public List<List<Integer>> getNumList() {
        return numList;
    }

    public String getNextDraw() {
        return nextDraw;
    }

    public List<Integer> getBallColor() {
        return ballColor;
    }

    public boolean isLoadingStatus() {
        return loadingStatus;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public void setNumList(List<List<Integer>> numList) {
        this.numList = numList;
    }

    public void setNextDraw(String nextDraw) {
        this.nextDraw = nextDraw;
    }

    //1-49號的總開出次數
    public List<Integer> getNumTotalDraw(){
        // Index k counts ball k+1; for example, two draws that both contain 3 leave index 2 at 2.
        // If numList is null, all 49 entries stay 0.
        List<Integer> drawNum = new ArrayList<>();
        for(int i = 0; i < 49; i++){drawNum.add(0);}
        int i = 0;
        while (numList != null && i < numList.size()){
            for (int j = 0; j < numList.get(i).size(); j++){
                int num = numList.get(i).get(j) - 1;
                drawNum.set(num, drawNum.get(num) + 1);
            }; i++;
        }
        return drawNum;
    }

    //1-49號最近連續未開出的期數(list)
    public List<Integer> getNumNotDrawGrandTotal(){
        List<Integer> notDrawOrderList = new ArrayList<>();
        for(int i = 0; i < 49; i++){ notDrawOrderList.add(0);}
        // For each ball, counts draws from index 0 until the first one that contains it; a ball
        // missing from draws 0 and 1 but present in draw 2 scores 2, and a ball never drawn scores
        // numList.size().
        for (int i = 0; i < notDrawOrderList.size(); i++){ //每個號碼
            for (int j = 0; numList != null && j < numList.size(); j++){ //每期
                if (numList.get(j).contains(i+1)){break;}
                notDrawOrderList.set(i, notDrawOrderList.get(i).intValue()+1);
            }
        }
        return notDrawOrderList;
    }

    //尾數0-9的總開出次數(list)
    public List<Integer> getLastNumTotal(){
        List<Integer> lastNumTotalList = new ArrayList<>();
        for(int i = 0; i < 10; i++){ lastNumTotalList.add(0);}
        int i=0;
        while (numList != null && i < numList.size()){
            for (int j = 0; j < numList.get(i).size(); j++){
                // Tail digit: 10, 20, 30 and 40 go to slot 0, and 49 goes to slot 9.
                int n = numList.get(i).get(j)%10;
                lastNumTotalList.set(n, lastNumTotalList.get(n)+1);
            };i++;
    }
        return lastNumTotalList;
    }

    //1-49號的最長連續未開出期數
    public List<Integer> getLongestNotDraw(){
        // 50 slots, so that longestNotDraw[i] belongs to ball i; slot 0 is left out of the result.
        int[] longestNotDraw = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        for(int i = 1; i <= 49; i++ ){
            int draw = 0;
            // draw counts the current run of misses and is saved on a hit. On the last draw a miss
            // is compared as draw+1, because that run has no closing hit. For miss, miss, hit,
            // miss, the hit records 2, and the final 1 does not beat it.
            for(int j = 0; j < numList.size(); j++){
                if (numList.get(j).contains(i)){
                    if(draw > longestNotDraw[i]){
                        longestNotDraw[i] = draw;
                    }
                    draw = 0;
                }else {
                    if ((j == numList.size()-1)&& draw+1 > longestNotDraw[i]){
                        longestNotDraw[i] = draw+1;
                    }else {
                        draw += 1;
                    }
                }
            }
        }
        List<Integer> longestNotDrawList = new ArrayList<>();
        for(int i =1; i < 50; i++){
            longestNotDrawList.add(longestNotDraw[i]);
        }
        return longestNotDrawList;
    }

    /**
     * Returns 49 scores, where entry i belongs to ball i+1, each rounded to two decimals.
     */
    public List<Float> getNumProbability(){
        //從未開出號率(包含 未中獎個數*10)
        List<Float> zeroDrawOrderScores = new ArrayList<>();
        List<Integer> zeroDrawOrderList = getNumNotDrawGrandTotal();
        for(int i=0; i < zeroDrawOrderList.size(); i++){
            // With count 300, a ball missing for the last 30 draws gives 30*10/300 = 1.0, so its
            // score is 2.0.
            float probability = (float) (zeroDrawOrderList.get(i)*10)/count;
            probability = probability+1;
            zeroDrawOrderScores.add(probability);
        }

        //開出總率
        List<Float> totalDrawScores = new ArrayList<>();
        List<Integer> totalDrawList = getNumTotalDraw();
        for(int i=0; i < totalDrawList.size(); i++){
            // With count 300, a ball drawn 60 times gives 0.2, so its score is 1.2.
            float probability = (float) totalDrawList.get(i)/count;
            probability = probability+1;
            totalDrawScores.add(probability);
        }

        //尾數出現率
        List<Float> lastNumScores = new ArrayList<>();
        List<Integer> lastNumList = getLastNumTotal();
        // With count 300, (int)171.43 - (int)214.29 = 171 - 214 = -43, so tail-0's count rises by
        // 43.
        lastNumList.set(0,lastNumList.get(0)-((int)(7*count*0.08163265f) - (int) (7*count*0.10204082f)));
        for(int i=0; i < lastNumList.size(); i++){
            // count is cast to float first, so 300 / 150 / 100 = 0.02 and the score is 1.02.
            float probability = (float) count / lastNumList.get(i) / 100;
            probability = probability+1;
            lastNumScores.add(probability);
        }

        //近三期號碼總和
        List<Integer> sumList = new ArrayList<>();
        // Reads draws 0..2, so at least three draws must be loaded; sumList.get(0) below needs a
        // non-null numList.
        for(int i = 0; numList != null && i < 3; i++){
            int sum = 0;
            for(int j =0; j < numList.get(i).size(); j++){sum = sum + numList.get(i).get(j);}
            sumList.add(sum);
        }

        //期望值
        boolean trendBig = false; //上期大
        boolean trendSmall = false; //上期小
        // The newest sum starts the average, with a ±15 nudge outside 165..185; the loop below adds
        // the other two.
        float avg = sumList.get(0);
        if ( avg > 185){
            avg = avg + 15;
        }else if (avg < 165){
            avg = avg - 15;
        }
        // For sums 190, 170 and 160: (205 + 170 + 160) / 3 ≈ 178.3, so neither trend is set.
        for(int i =1; i < sumList.size(); i++){avg = avg + sumList.get(i);}
        avg = avg / 3;
        if (avg > 185){
            trendBig = true;
        }else if (avg < 165){
            trendSmall = true;
        }

        List<Float> scoresList = new ArrayList<>();
        for(int i = 0; i < 49; i ++){
            float probability = 0,p1 = 0,p2 = 0,p3 = 0;
            p1 = zeroDrawOrderScores.get(i) + 14.285714f;
            p2 = p1 / totalDrawScores.get(i);
            // (i+1)%10 is the tail digit of ball i+1, which picks its slot in lastNumScores.
            p3 = lastNumScores.get((i+1)%10) * p1;
            probability = (p2 + p3)/2f;
            // A 3% boost goes to balls 1–18 on an upward trend, balls 34–49 on a downward one, and
            // balls 19–33 when there is no trend.
            if ((i <= 17 && trendBig) || (i >= 33 && trendSmall) || (!trendSmall && !trendBig && i > 17 && i < 33)){
                probability = probability * 1.03f;
            }

            try {
                //修改小數點分位
                DecimalFormat decimalFormat = new DecimalFormat("##.00");
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                // The '.' separator is forced because a locale that uses a comma would print
                // "12,34", which parseFloat rejects.
                decimalFormatSymbols.setDecimalSeparator('.');
                decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                probability = Float.parseFloat(decimalFormat.format(probability));
            } catch (Exception e){
                // If formatting fails, the fallback is a random value in [14, 15).
                probability = (float) (Math.random()*1+14);
            }
            scoresList.add(probability);
        }

        return scoresList;
    }
}
