/*
 * Maps drawable resources to bracketed text codes and turns those codes into inline images.
 * initialize must run first: it scans R.drawable by reflection, sorts names by prefix into four
 * public code lists and per-group maps, then merges them into one lookup map. transFormat and
 * trans read that map; the first swaps each code for a one-character placeholder carrying an
 * ImageSpanFit, the second lays the span over the code text. Before initialize the lists are null
 * and the map is empty, so both methods return the text without spans.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.telrobex.marksix.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconUtils {

    /**
     * These constants share the "[ic_name]" form that initIcons builds for a drawable named
     * "ic_marksix_name", so each one becomes an image only if such a drawable exists.
     */
    public static final String
            ic_point = "[ic_point]",
            ic_fb = "[ic_fb]",
            ic_share = "[ic_share]",
            ic_error = "[ic_error]",
            ic_like = "[ic_like]",
            ic_post = "[ic_post]",
            ic_return = "[ic_return]",
            ic_backspace = "[ic_backspace]",
            ic_exit = "[ic_exit]",
            ic_rainbow = "[ic_rainbow]",
            ic_mail = "[ic_mail]",
            ic_board = "[ic_board]",
            ic_avatar = "[ic_avatar]",
            ic_popularity = "[ic_popularity]",
            ic_board_calculate = "[ic_board_calculate]",
            ic_board_password = "[ic_board_password]",
            ic_board_info = "[ic_board_info]",
            ic_water_god = "[ic_water_god]",
            ic_post_predict = "[ic_post_predict]",
            ic_star = "[ic_star]",
            ic_fb_group = "[ic_fb_group]",
            ic_lock = "[ic_lock]",
            ic_block_cancel = "[ic_block_cancel]",
            ic_triangle_up = "[ic_triangle_up]",
            ic_triangle_down = "[ic_triangle_down]",
            ic_live = "[ic_live]",
            ic_balance_scale = "[ic_balance_scale]",
            ic_gift = "[ic_gift]",
            ic_no_special = "[ic_no_special]",
            ic_special = "[ic_special]",
            ic_predict = "[ic_predict]",
            ic_report = "[ic_report]",
            ic_block = "[ic_block]",
            ic_search_result = "[ic_search_result]",
            ic_question_mark = "[ic_question_mark]",
            ic_money = "[ic_money]",
            ic_link = "[ic_link]",
            ic_google_play = "[ic_google_play]",
            ic_phone = "[ic_phone]";

    public static List<String> ic_num;
    public static List<String> ic_grayNum;
    public static List<String> ic_face;
    public static List<String> ic_other;

    /**
     * transFormat puts this single character where each code was, so every icon occupies exactly
     * one char in the result.
     */
    private static final String replaceKey = "＿";
    private static final String numTag = "ic_marksix_num_";
    private static final String grayNumTag = "ic_marksix_gray_num_";
    private static final String faceTag = "ic_marksix_face_";
    private static final String otherTag = "ic_marksix_";

    private static final Map<String, Integer> numIcons = new HashMap<>();
    private static final Map<String, Integer> grayNumIcons = new HashMap<>();
    private static final Map<String, Integer> faceIcons = new HashMap<>();
    private static final Map<String, Integer> otherIcons = new HashMap<>();
    private static final Map<String, Integer> icons = new HashMap<>();

    public static void initialize() {
        initIcons();
        icons.putAll(numIcons);
        icons.putAll(grayNumIcons);
        icons.putAll(faceIcons);
        icons.putAll(otherIcons);
    }

    private static void initIcons() {
        ic_num = new ArrayList<>();
        ic_grayNum = new ArrayList<>();
        ic_face = new ArrayList<>();
        ic_other = new ArrayList<>();

        // Fields are read by reflection, so any drawable whose name matches a prefix joins a list,
        // in the order getFields returns it.
        final Field[] fields = R.drawable.class.getFields();

        for (Field field : fields) {
            try {
                final String name = field.getName();
                // The more specific prefixes are checked before otherTag, because "ic_marksix_" is
                // contained in all of them and would otherwise catch every icon.
                if (name.contains(numTag)) {
                    // "%%" yields a literal percent, so "ic_marksix_num_7" becomes "[%n7]", and
                    // likewise "ic_marksix_face_1" becomes "[%f1]".
                    final String code = String.format("[%%n%s]", name.replace(numTag, ""));
                    ic_num.add(code);
                    numIcons.put(code, field.getInt(null));
                } else if (name.contains(grayNumTag)) {
                    final String code = String.format("[%%gn%s]", name.replace(grayNumTag, ""));
                    ic_grayNum.add(code);
                    grayNumIcons.put(code, field.getInt(null));
                } else if (name.contains(faceTag)) {
                    final String code = String.format("[%%f%s]", name.replace(faceTag, ""));
                    ic_face.add(code);
                    faceIcons.put(code, field.getInt(null));
                } else if (name.contains(otherTag)) {
                    final String code = String.format("[ic_%s]", name.replace(otherTag, ""));
                    ic_other.add(code);
                    otherIcons.put(code, field.getInt(null));
                }
            } catch (Exception e) {
                // A field that cannot be read is logged and skipped, and the scan continues.
                Log.d("error","IconUtils.initIcons() : " + e.getMessage());
            }
        }
    }

    public static SpannableStringBuilder transFormat(Context context, String transText) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(transText);

        // HashMap order is unspecified, so codes are resolved in no fixed sequence. The contains
        // check on the original text skips codes that are absent.
        for (Map.Entry<String, Integer> icon : icons.entrySet()) {
            if (transText.contains(icon.getKey())) {
                for (int i = 0; i < builder.length(); i++) {
                    // i resumes searching just past the last placeholder. For "a[%f1][%f1]": the
                    // first match at 1 becomes "a＿[%f1]", the next search from 2 finds it at 2 and
                    // gives "a＿＿", and then 3 is not less than 3, so the loop ends.
                    i = builder.toString().indexOf(icon.getKey(), i);

                    if (i == -1) break;
                    builder.replace(i, i + icon.getKey().length(), replaceKey);
                    ImageSpanFit imageSpanFit = new ImageSpanFit(context.getResources().getDrawable(icon.getValue()));
                    // The span covers only the one placeholder char, with exclusive bounds so text
                    // typed next to it does not join the span.
                    builder.setSpan(imageSpanFit, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }

    public static SpannableStringBuilder trans(Context context, String transText) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(transText);

        for (Map.Entry<String, Integer> icon : icons.entrySet()) {
            if (transText.contains(icon.getKey())) {
                for (int i = 0; i < builder.length(); i++) {
                    i = builder.toString().indexOf(icon.getKey(), i);

                    if (i == -1) break;

                    ImageSpanFit imageSpanFit = new ImageSpanFit(context.getResources().getDrawable(icon.getValue()));
                    // The text keeps its length and codes, and the image span covers the whole
                    // code, so copying the text later still yields the original code.
                    builder.setSpan(imageSpanFit, i, i + icon.getKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }
}
