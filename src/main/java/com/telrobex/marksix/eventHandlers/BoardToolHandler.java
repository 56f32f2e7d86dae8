/*
 * Serves the board tool in two ways. It scores a count against thresholds derived from the total
 * held by MarkSix_Data, and it builds a string key from a list of integers. It also lets the user
 * save, re-annotate or delete such a number list under the current uid in Firebase through
 * dialogs. The public savePassword asks for an optional note, and editPassword opens a dialog
 * preloaded with the stored note; both lead to the private savePassword overload, which writes the
 * note, a server timestamp and the numbers under the key from passwordToKey, while editPassword's
 * neutral button goes to deletePassword.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.view.View;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.firebaseClass.BoardPassword;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardToolHandler {

    /**
     * Gap between neighbouring score thresholds in calculateScore.
     */
    public static final int calculateParam = 7;
    /**
     * Indexed by calculateScore's Frequency argument, so only 0 through 7 are valid; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final double[] possibility = {
            0.0,
            0.1428571429,
            0.2678571429,
            0.376899696,
            0.4717193075,
            0.5538963041,
            0.6248673467,
            0.685935453
    };


    // CalculateScore
    public static int calculateScore(int Frequency, int count) {
        int total = MarkSix_Data.get().getCount();
        int[] info = new int[5];

        for (int i = 0; i < 5; i++) {
            // Each threshold is total times the factor for Frequency, plus one percent of total,
            // shifted by (i - 2) steps of 7 and truncated toward zero by the int cast. For total
            // 100 and Frequency 1, 14.2857 + 1.0 gives 15.2857, so the thresholds are 1, 8, 15,
            // 22, 29.
            info[i] =
                    (int) (total * possibility[Frequency] + total / 100.0F + (i - 2) * calculateParam);
        }


        // Checked from the highest threshold down, so the first one met decides; with the
        // thresholds above, count 22 scores 4, count 15 scores 3 and count 7 scores 1.
        if (count >= info[4]) {
            return 5;
        } else if (count >= info[3]) {
            return 4;
        } else if (count >= info[2]) {
            return 3;
        } else if (count >= info[1]) {
            return 2;
        } else {
            return 1;
        }
    }

    // PasswordToKey
    public static String passwordToKey(List<Integer> password) {
        String key = "";

        for (Integer i : password) {
            // Each number is zero-padded to at least two digits, so [3, 12, 45] gives "031245"; an
            // empty list gives "".
            key += String.format("%02d", i);
        }

        return key;
    }

    // 修改密碼
    public static void editPassword(final Context context, final BoardPassword boardInfo) {
        // Held in final locals so the anonymous button listeners can still read them after this
        // method has returned.
        final List<Integer> password = boardInfo.getPassword();
        final String key = boardInfo.getKey();
        String hint = boardInfo.getHint();

        BaseDialog dialog = new BaseDialog.Builder(context)
                .setTitle("修改")
                .setEditText(1)
                .setNegativeButton("取消")
                .setNeutralButton("刪除", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View clickView) {
                        BoardToolHandler.deletePassword(context, key);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("修改", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View clickView) {
                        String newHint = dialog.getEditText().getText().toString().trim();

                        // A trimmed note equal to the stored hint skips the database write and
                        // reports success at once.
                        if (newHint.equals(boardInfo.getHint())) {
                            BaseToast.build(context, "修改成功").show(1000);
                        } else {
                            // The write goes to the key rebuilt from the number list by
                            // passwordToKey, not to the key held in boardInfo.
                            BoardToolHandler.savePassword(context, password, newHint);
                        }

                        dialog.dismiss();
                    }
                })
                .build();
        // Prefilled with the current note and focused so the user edits it in place.
        dialog.getEditText().setText(hint);
        dialog.getEditText().requestFocus();
        dialog.show();
    }

    // SavePassword
    public static void savePassword(final Context context, final List<Integer> Password) {
        new BaseDialog.Builder(context)
                .setTitle("選擇加入註解")
                .setEditText("獨碰專用版路", 1)
                .setNegativeButton("取消")
                .setPositiveButton("記憶", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View clickView) {
                        savePassword(context, Password, dialog.getEditText().getText().toString().trim());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // 刪除密碼
    private static void deletePassword(final Context context, String key) {
        String uid = UserProfile.get().getUid();

        // Without both a uid and a key, nothing is removed and no toast appears.
        if (uid != null && !uid.equals("") && key != null && !key.equals("")) {
            DatabaseReference savedPassword = FirebaseDatabase.getInstance().getReference("boardTool/boardPassword/" + uid);

            savedPassword.child(key).removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        BaseToast.build(context, "密碼已刪除").show();
                    } else {
                        BaseToast.build(context, "請稍候再試...").show();
                    }
                }
            });
        }
    }

    // 記憶密碼
    private static void savePassword(final Context context, final List<Integer> Password, final String hint) {
        String uid = UserProfile.get().getUid();

        // With no uid the method returns without writing or showing any toast.
        if (uid != null && !uid.equals("")) {
            String key = BoardToolHandler.passwordToKey(Password);
            // The paths put into the map below are relative to this key node.
            DatabaseReference savedPassword = FirebaseDatabase.getInstance().getReference("boardTool/boardPassword/" + uid).child(key);

            Map<String, Object> map = new HashMap<>();

            // An empty note is sent as null, so updateChildren removes any existing hint child
            // instead of storing an empty string.
            if (hint != null && hint.length() > 0) {
                map.put("/hint/", hint);
            } else {
                map.put("/hint/", null);
            }

            map.put("/timestamp/", ServerValue.TIMESTAMP);

            // Each number goes to its own child named by its list index: /password/0, /password/1
            // and so on.
            for (int i = 0; i < Password.size(); i++) {
                map.put("/password/" + i, Password.get(i));
            }

            savedPassword.updateChildren(map, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        BaseToast.build(context, "記憶成功").show();
                    } else {
                        // Every write error shows this same message, whatever its cause.
                        BaseToast.build(context, "超過可記憶上限").show();
                    }
                }
            });
        }
    }
}
