/*
 * Checks user text against symbol characters and word lists held in the Context's resources, and
 * masks listed words. Every method reads its list from resources on each call and keeps nothing
 * between calls, so one instance can be reused for any number of strings.
 */
package com.telrobex.marksix;

import android.content.Context;

import java.util.regex.Pattern;

public class ContentFilter {

    private Context context;

    public ContentFilter(Context context) {
        this.context = context;
    }

    /**
     * 檢查是否含有符號（英數字以外、字元碼 32~382 的字元）
     */
    public boolean filterSymbol(String editable){
        // Each character of the symbol resource becomes one alternative inside a regex character
        // class, so one occurrence of any of them is enough to return true.
        Pattern oPattern = Pattern.compile("["+context.getResources().getString(R.string.symbol)+"]");
        boolean result = oPattern.matcher(editable).find();
        if(!result) {
            oPattern = Pattern.compile("[a-zA-Z0-9]");
            // Fallback scan: any character with code 32 to 382 that is not an ASCII letter or
            // digit counts as a symbol. Code 32 is the space, so "ab 12" returns true when i = 32.
            for (int i = 32; i <= 382; i++) {
                String ch = String.valueOf((char) i);
                if (oPattern.matcher(ch).find() == false) {
                    if (editable.contains(ch)) return true;
                }
            }
            return false;
        }
        return true;
    }

    public boolean filterReserved(String str) {
        boolean flag = false;
        String[] reservedWords = context.getResources().getStringArray(R.array.reservedWords);
        for(String word : reservedWords) {
            if(str.contains(word)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean filterBad(String str) {
        boolean flag = false;
        String[] badWords = context.getResources().getStringArray(R.array.badLanguages);
        for(String word : badWords) {
            if(str.contains(word)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public String replaceBad(String str) {
        String[] badWords = context.getResources().getStringArray(R.array.badLanguages);
        for (String word : badWords) {
            // replaceAll treats each word as a regex and replaces every match with a single
            // asterisk, whatever its length, so a three-letter match becomes "*".
            str = str.replaceAll(word, "*");
        }
        return str;
    }
}
