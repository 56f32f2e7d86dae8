/*
 * Turns a draw's numbers, minus the last, into five overlapping two-digit values from their last
 * digits, plus one three-digit value.
 */
package com.telrobex.marksix;

import java.util.ArrayList;
import java.util.List;

public class TaiwanNumber{

    public static List<Integer> conNum(List<Integer> num){
        String lastDigits="";
        List<Integer> list= new ArrayList<>();
        for(int i=0; i<num.size()-1; i++)
            lastDigits+=(num.get(i)%10);
        for(int i=0; i<lastDigits.length()-1; i++)
            list.add(Integer.parseInt(lastDigits.substring(i,i+2)));
        // E.g. last digits "253187" give 25, 53, 31, 18, 87, then 318.
        list.add(Integer.parseInt(lastDigits.substring(2,5)));
        return list;
    }
}
