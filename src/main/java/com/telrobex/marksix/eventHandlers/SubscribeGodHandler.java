/*
 * Shows a confirmation dialog as soon as it is constructed, and on confirmation writes a request
 * keyed by godKey to the Realtime Database. The price comes from the shared Parameter singleton.
 * While the dialog is open the handler is registered as its observer, so a price change re-reads
 * the price and rewrites the dialog message; dismissal unregisters it. Confirming checks the
 * user's points before any write, and a non-cancelable progress dialog covers the write until its
 * completion callback.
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

// 請仙人指路
public class SubscribeGodHandler implements Observer {
    private Context context;
    private ProgressDialog progressDialog;
    private BaseDialog confirmDialog;

    private String godKey;
    private long subscribeGodPrice;

    public SubscribeGodHandler(Context context, String godKey) {
        this.context = context;
        this.godKey = godKey;
        // start runs from the constructor, so creating the handler is enough to show the dialog;
        // context must be able to host a dialog at that moment.
        start();
    }

    private void start() {
        setSubscribeGodPrice();
        // Registration happens before confirmDialog is built, which is why setConfirmDialogMessage
        // tolerates a null dialog if an update arrives in between.
        Parameter.get().registerObserver(this);

        confirmDialog = new BaseDialog.Builder(context)
                .setTitle(IconUtils.transFormat(context, "[ic_link] 請仙人指路"))
                .setNegativeButton("取消")
                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View v) {
                        // Calls the private purchase method before dismissing; the dismissal then
                        // triggers the listener below that stops price updates.
                        subscribe();
                        dialog.dismiss();
                    }
                })
                .build();
        setConfirmDialogMessage();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Parameter.get().unRegisterObserver(SubscribeGodHandler.this);
            }
        });
        confirmDialog.show();
    }

    // 請仙人指路
    private void subscribe() {
        // The price is compared against the locally read balance; when the balance falls short the
        // prompt is shown and nothing is written.
        if (UserProfile.get().getPoint() < subscribeGodPrice) {
            Prompt.pointPrompt(context);
            return;
        }

        progressDialog = new ProgressDialog
                .Builder(context)
                .setCancelable(false)
                .show();

        DatabaseReference mRef = FirebaseDatabase
                .getInstance()
                .getReference("/event/godSubscribeEvent/" + UserProfile.get().getUid());

        Map<String, Object> mValue = new HashMap<>();
        mValue.put("godKey", godKey);
        // ServerValue.TIMESTAMP is replaced with the server's time when the write lands;
        // updateChildren only replaces these two children under the user's node.
        mValue.put("timestamp", ServerValue.TIMESTAMP);
        mRef.updateChildren(mValue, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference mRef) {
                if(databaseError != null) {
                    BaseToast.build(context, "仙人指路失敗").show();
                }
                // Runs on success and on failure alike, so the progress dialog does not stay open
                // after the write finishes.
                progressDialog.dismiss();
            }
        });
    }

    // 二次確認彈跳視窗的訊息
    private void setConfirmDialogMessage() {
        if (confirmDialog == null) {
            return;
        }

        // With a price of 3 this yields "需支付[ic_point]指路券3張", whose icon token is then handed to
        // IconUtils.
        String message = String.format(Locale.getDefault(), "需支付%s指路券%d張", "[ic_point]", subscribeGodPrice);
        confirmDialog.setMessage(IconUtils.transFormat(context, message));
    }

    // 取得請仙人指路的費用
    private void setSubscribeGodPrice() {
        Object mObj = Parameter.get().getPrice().getSubscribeGod().get(godKey);
        // A godKey missing from the price map gives a price of 0, and Math.abs turns a stored -5
        // into 5, so the price is never negative.
        subscribeGodPrice = Math.abs(mObj == null ? 0 : (long) mObj);
    }

    @Override
    public void update(Object observable) {
        // Only a notifier whose runtime class is exactly Parameter triggers a refresh.
        if (observable.getClass().equals(Parameter.class)) {
            setSubscribeGodPrice();
            setConfirmDialogMessage();
        }
    }
}
