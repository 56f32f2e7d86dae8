/*
 * Asks the user to confirm unlocking a target player's analyses, then writes that request to the
 * Realtime Database. Construction does nothing by itself. The public subscribe(targetUid) reads
 * the price from Parameter, registers as its observer and shows the dialog, and dismissing the
 * dialog unregisters it. Confirming calls the private no-argument subscribe, which checks the
 * user's money and writes targetUid with a server timestamp under the user's own event node while
 * a progress dialog blocks input.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 購買某玩家所有分析的開放 **/
public class SubscribePredictHandler implements Observer<Object> {
    private Context context;
    private ProgressDialog progressDialog;
    private BaseDialog confirmDialog;

    private String targetUid;
    private long subscribePredictNumber;

    public SubscribePredictHandler(Context context) {
        this.context = context;
    }

    /**
     * Each call builds and shows a fresh dialog and replaces targetUid, so the value written is
     * the target supplied by the latest call.
     */
    public void subscribe(String targetUid) {
        setSubscribePredictNumber();
        this.targetUid = targetUid;
        // The handler is registered before the dialog exists; the null check in
        // setConfirmDialogMessage covers an update arriving in that gap.
        Parameter.get().registerObserver(this);

        confirmDialog = new BaseDialog.Builder(context)
                .setTitle(IconUtils.transFormat(context, "[ic_lock] 解鎖號碼"))
                .setNegativeButton("取消")
                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        // Resolves to the private no-argument overload, which does the balance
                        // check and the write, not to this public method.
                        subscribe();
                        dialog.dismiss();
                    }
                })
                .build();
        setConfirmDialogMessage();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Parameter.get().unRegisterObserver(SubscribePredictHandler.this);
            }
        });
        confirmDialog.show();
    }

    // 二次確認彈跳視窗的訊息
    private void setConfirmDialogMessage() {
        if (confirmDialog == null) {
            return;
        }

        // A price of 20 produces "需支付[ic_money]銀兩20個".
        String message = String.format(Locale.getDefault(), "需支付%s銀兩%d個", "[ic_money]", subscribePredictNumber);
        confirmDialog.setMessage(IconUtils.transFormat(context, message));
    }

    // 取得分析次數解鎖的費用
    private void setSubscribePredictNumber() {
        // Math.abs keeps the price non-negative even if the configured value is stored as a
        // negative number.
        subscribePredictNumber = Math.abs(Parameter.get().getPrice().getSubscribePredictNumber());
    }

    // 購買某玩家所有分析的開放
    private void subscribe() {
        // An insufficient balance shows the money prompt and returns before any progress dialog or
        // write.
        if (UserProfile.get().getMoney() < subscribePredictNumber) {
            Prompt.moneyPrompt(context);
            return;
        }

        progressDialog = new ProgressDialog
                .Builder(context)
                .setCancelable(false)
                .show();

        DatabaseReference mRef = FirebaseDatabase
                .getInstance()
                .getReference("/event/predictSubscribeEvent/" + UserProfile.get().getUid());

        Map<String, Object> mValue = new HashMap<>();
        mValue.put("targetUid", targetUid);
        // The server fills in its own time for this field; only targetUid and timestamp are
        // replaced under the node.
        mValue.put("timestamp", ServerValue.TIMESTAMP);
        mRef.updateChildren(mValue, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference mRef) {
                if(databaseError != null) {
                    BaseToast.build(context, "解鎖失敗").show();
                }
                // Dismissed whether or not the write failed; a failure also shows a toast.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void update(Object observable) {
        // Refreshes only when the notifier's class is exactly Parameter.
        if (observable.getClass().equals(Parameter.class)) {
            setSubscribePredictNumber();
            setConfirmDialogMessage();
        }
    }
}
