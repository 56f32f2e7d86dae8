/*
 * Content checks for user-entered text. The bad-word and reserved-word checks do case-sensitive
 * substring tests against string-array resources, while replaceBadWord masks each match.
 * filterSymbol combines a regex character class with a scan of a fixed character range.
 * filterEmoji flags any char outside a set of allowed UTF-16 ranges.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;

import com.telrobex.marksix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterTextUtil {

    public static boolean filterBadWord(Context context, String text){

        String[] badWords = context.getResources().getStringArray(R.array.badWords);

        for (int i = 0; i < badWords.length; i++){

            // This is a plain substring test, so a listed word is found inside a longer word, and
            // case must match exactly.
            if (text.contains(badWords[i])){
                return true;
            }
        }

        return false;
    }

    public static String replaceBadWord(Context context, String text){

        String[] badWords = context.getResources().getStringArray(R.array.badWords);

        for (int i = 0; i < badWords.length; i++){
            // replaceAll reads each entry as a regular expression, and every match becomes exactly
            // "**" whatever its length.
            text = text.replaceAll(badWords[i],"**");
        }

        return text;
    }




    /**
     * True if text holds a character from the listed ranges or the symbol string, or any character
     * from 32 to 382 that is not an ASCII letter or digit; a single space returns true.
     */
    public static boolean filterSymbol(Context context, String text){

        boolean flag = false;

        String symbols = context.getString(R.string.symbol);

        // symbols is placed inside the character class, so a ] or backslash in it changes the
        // pattern.
        Pattern symbolPattern = Pattern.compile("[\\u3105-\\u3129\\u02CA\\u02C7\\u02CB\\u02D9" + symbols + "]");
        Matcher symbolMatcher = symbolPattern.matcher(text);
        if(symbolMatcher.find()){
            return true;
        }

        String character;
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]");//含 a~z A~Z 0~9
        // Each char in the range that is not an ASCII letter or digit is tested as a substring.
        // For example, "ab-1" returns true at '-' (45), while "ab1" returns false.
        for (int i = 32; i <= 382 ; i++) {
            character = String.valueOf((char)i);
            Matcher m = pattern.matcher(character);
            if (!m.find() && text.contains(character)){
                flag = true;
                break;
            }
        }

        return flag;
    }

    public static boolean filterReserved(Context context, String text){
        String[] reservedWords = context.getResources().getStringArray(R.array.reservedWords);
        for (int i = 0; i < reservedWords.length; i++){
            if (text.contains(reservedWords[i])){
                return true;
            }
        }

        return false;
    }

    public static boolean filterEmoji(CharSequence source){
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            // A single flagged char is enough for true, so the scan stops at the first one.
            if (isEmojiCharacter(codePoint))
                return true;
        }

        return false; /* No emoji found! */
    }

    private static boolean isEmojiCharacter(char codePoint) {

        // Tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD pass, and anything else counts.
        // Surrogates fall outside these ranges, so "😀", stored as 0xD83D 0xDE00, is flagged at its
        // first char, as are other control chars such as 0x1B.
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));
    }





}
