/*
 * Background task that downloads recent draw history: each draw's date and numbers, plus the date
 * of the next draw. doInBackground tries the primary results site first and, if that throws or
 * yields data failing verifyData, rebuilds everything from a fallback listing site. Both parsers
 * fill the same three fields, and initData clears them after a failure so verification rejects the
 * attempt. onPostExecute runs on the main thread and copies the data into the MarkSix_Data
 * singleton only if it verifies, then reports success or failure to it.
 */
package com.telrobex.marksix;

import android.os.AsyncTask;
import android.util.Log;

import com.telrobex.marksix.singletonClass.MarkSix_Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ParserMarkSixData extends AsyncTask<Object,Object,Object> {
    /**
     * Number of draws to collect, read from the singleton when the task is created.
     */
    private int getCount;
    private String nextDraw;
    /**
     * Dates as yyyy-MM-dd strings, one per draw, matched by index with numList.
     */
    private List<String> dateList;
    /**
     * Each inner list is one draw's regular numbers followed by its special number as the last
     * element.
     */
    private List<List<Integer>> numList;

    public ParserMarkSixData(){
        this.getCount = MarkSix_Data.get().getCount();
    }

    @Override
    protected Object doInBackground(Object[] objects){

        try{
            parserMarkSix();
        }catch(Exception e){
            // Clearing here makes verifyData fail, which sends the task to the fallback parser.
            initData();
            Log.d("error", "ParserMarkSixData.parserMarkSix() : "+e.getMessage());
        }

        if(!verifyData()){
            Log.d("error", "ParserMarkSixData.parserMarkSix() : parser failed , change parser.");
            try{
                parserLotto();
            }catch(Exception e){
                initData();
                Log.d("error", "ParserMarkSixData.parserLotto() : "+e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object object){
        // Publishes only verified data; on failure none of the three setters run, so whatever the
        // singleton held before stays.
        if(verifyData()){
            MarkSix_Data.get().setNextDraw(nextDraw);
            MarkSix_Data.get().setDateList(dateList);
            MarkSix_Data.get().setNumList(numList);
            MarkSix_Data.get().parserDataResult(true);
        } else
            MarkSix_Data.get().parserDataResult(false);
    }

    private void parserMarkSix() throws Exception{
        dateList = new ArrayList<>();
        numList = new ArrayList<>();
        CharSequence nextDrawCell;
        String sCurrentUrl = "https://bet.hkjc.com/marksix/index.aspx?lang=ch",sHistoryUrl, sDate, sNop;
        Document doc;

        //parser date with nextDraw
        doc = Jsoup.connect(sCurrentUrl).timeout(7000).post();
        nextDrawCell = doc.select("#oddsTable > table > tbody > tr:nth-child(2) > td > table > tbody > tr > td:nth-child(1) > table > tbody > tr:nth-child(2) > td:nth-child(2)").text();
        // The cell's first space-separated token is a day/month/year date; conDateMarkSix reorders
        // it, e.g. dd/mm/yyyy into yyyy-mm-dd.
        nextDraw = conDateMarkSix(nextDrawCell.toString().split(" ")[0]);

        // The history query takes compact yyyyMMdd bounds, so the dashes are dropped; the first
        // window ends at the next draw date and starts 90 days before it.
        String cEndDate = nextDraw.replaceAll("-","");
        String cStartDate = calculateDate(cEndDate);
        JSONArray json;

        // Walks backwards in 90-day windows from the next draw date until getCount draws are
        // collected, or a window brings no new draw.
        int found;
        do{
            found = dateList.size();
            sHistoryUrl = "https://bet.hkjc.com/marksix/getJSON.aspx?" +
                    "sd=" + cStartDate +
                    "&ed=" + cEndDate +
                    "&sb=0";

            //connect to internet
            doc = Jsoup.connect(sHistoryUrl).timeout(7000).post();

            json = new JSONArray(doc.text());
            for (int j = 0; j < json.length(); j++) {
                sDate = conDateMarkSix(json.getJSONObject(j).getString("date"));
                // Dates already collected are skipped, since each window's start date becomes the
                // next window's end date and a draw on that day comes back twice.
                if(!dateList.contains(sDate)){
                dateList.add(sDate);
                sNop = json.getJSONObject(j).getString("no");
                String sSno = json.getJSONObject(j).getString("sno");
                // no holds the regular numbers joined by plus signs and sno the special number,
                // which is appended last.
                String [] nop = sNop.split("\\+");

                List<Integer> drawNumbers = new ArrayList<>();
                    for (String n : nop)
                        drawNumbers.add(Integer.valueOf(n));
                    drawNumbers.add(Integer.valueOf(sSno));
                    numList.add(drawNumbers);
                    // This break leaves only the for loop; the while condition then ends the walk
                    // because the count has been reached.
                    if(dateList.size() == getCount)
                        break;
                }
            }

            cEndDate = cStartDate;
            cStartDate = calculateDate(cEndDate);

        }while(dateList.size()<getCount && dateList.size()>found);
    }

    private void parserLotto() throws Exception{
        dateList = new ArrayList<>();
        numList = new ArrayList<>();
        String sCurrentUrl;
        Document doc;

        for(int i=1;i<Integer.MAX_VALUE;i++){
            sCurrentUrl = String.format("https://www.lotto-8.com/listltohkbbk.asp?indexpage=%s&orderby=new",i);
            doc = Jsoup.connect(sCurrentUrl).timeout(5000).get();
            int found = numList.size();

            if(i==1){
                // The first page's header row gives the next draw date with slashes turned into
                // dashes; an empty cell clears the data and ends the method, so verification
                // fails.
                nextDraw =doc.select("body > table:nth-child(3) > tbody > tr > td:nth-child(1) > table.auto-style4 > tbody > tr:nth-child(2) > td:nth-child(4)").text().replaceAll("/","-");
                if(nextDraw.equals("")){
                    initData();
                    return;
                }
            }

            //search date day by day
            for(int j=2;j<Integer.MAX_VALUE;j++){
                // Rows start at 2, past the header row; the first empty cell ends the page.
                String str = doc.select(String.format("body > table:nth-child(3) > tbody > tr > td:nth-child(1) > table.auto-style4 > tbody > tr:nth-child(%s) > td:nth-child(1)",j)).text();
                if(str.equals("") || dateList.size() == getCount)
                    break;
                // After stripping, the text must start with eight digits for year, month and day,
                // which conDateLotto slices into yyyy-MM-dd.
                String date = conDateLotto(trimDate(str).replaceAll(" ",""));
                if(!dateList.contains(date))
                    dateList.add(date);
            }

            //search number day by day
            for(int j=2;j<Integer.MAX_VALUE;j++){
                String str= doc.select(String.format("body > table:nth-child(3) > tbody > tr > td:nth-child(1) > table.auto-style4 > tbody > tr:nth-child(%s) > td:nth-child(2)",j)).text();
                String sno= doc.select(String.format("body > table:nth-child(3) > tbody > tr > td:nth-child(1) > table.auto-style4 > tbody > tr:nth-child(%s) > td:nth-child(3)",j)).text();
                // Stops at the first row missing either number cell, or once getCount draws are
                // held.
                if(str.equals("") || sno.equals("") || numList.size() == getCount)
                    break;

                // Comma separators become single spaces so a plain space split yields one number
                // per token.
                String [] nop = trimNum(str).split(" ");
                List<Integer> drawNumbers = new ArrayList<>();

                for(String n:nop)
                    drawNumbers.add(Integer.valueOf(n));
                drawNumbers.add(Integer.valueOf(sno));
                // Identical number sets are kept once, counted apart from dates; verifyData
                // rejects the result if the two counts differ.
                if(!numList.contains(drawNumbers))
                    numList.add(drawNumbers);
            }
            // A page with no new draws ends the walk, as the source has no more.
            if(dateList.size() == getCount || numList.size() == getCount || numList.size() == found)
                break;
        }
    }

    private String trimDate(String str){
        // Strips Latin letters, punctuation and the listed CJK characters, leaving the date's
        // digits and spaces.
        String regex = "[a-zA-Z`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？一二三四五六日]";
        return replaceSymbol(str,regex);
    }

    private String trimNum(String str){
        str = str.replaceAll("\\s,\\s"," ");
        String regex = "[a-zA-Z`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        return replaceSymbol(str,regex);
    }

    private String replaceSymbol(String str, String regex){
        return Pattern.compile(regex).matcher(str).replaceAll("").trim();
    }

    private boolean verifyData(){
        if(nextDraw==null || dateList==null || numList==null){
            Log.d("error","ParserLotteryData.verifyData() : null data");
            return false;
        }

        // Draws are matched by index, so unequal lengths mean dates and numbers cannot be paired;
        // a history shorter than getCount still passes.
        if(dateList.size() != numList.size()){
            Log.d("error","ParserLotteryData.verifyData() : data ballCount failed");
            return false;
        }

        // A date whose first and last positions differ occurs more than once.
        for(int i=0; i<dateList.size();i++)
            if(dateList.indexOf(dateList.get(i)) != dateList.lastIndexOf(dateList.get(i))){
                Log.d("error","ParserLotteryData.verifyData() : verify data failed");
                return false;
            }
        return true;
    }

    private void initData(){
        nextDraw = null;
        numList = null;
        dateList = null;
    }

    private String calculateDate(String date) throws ParseException{
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(simpleDateFormat.parse(date));
        // Steps back 90 calendar days; Calendar carries the change across month and year ends.
        calendar.add(Calendar.DATE,-90);
        return simpleDateFormat.format(calendar.getTime());
    }

    private String conDateMarkSix(String str){
        String[] parts = str.split("/");
        return parts[2]+"-"+parts[1]+"-"+parts[0];
    }

    private String conDateLotto(String str){
        return String.format("%s-%s-%s",str.substring(0,4),str.substring(4,6),str.substring(6,8));
    }
}
