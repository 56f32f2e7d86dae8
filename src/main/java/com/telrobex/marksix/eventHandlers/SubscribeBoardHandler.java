/*
 * Shows a confirmation dialog, as soon as it is constructed, for unlocking the board for the
 * current period. The price comes from Parameter and is kept as an absolute value. While the
 * dialog is open the handler observes Parameter and rewrites the message when the price changes.
 * Confirming checks the user's money locally, then either shows the money prompt or writes a
 * server timestamp to /event/boardSubscribeEvent/<uid> behind a progress dialog.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class SubscribeBoardHandler implements Observer {
    private long subscribeBoardPrice;
    private Context context;
    private BaseDialog confirmDialog;
    private ProgressDialog progressDialog;

    public SubscribeBoardHandler(Context context) {
        this.context = context;
        start();
    }

    private void start() {
        // The price is loaded before the message that displays it, and the observer is registered
        // before the dialog exists.
        setSubscribeBoardPrice();
        Parameter.get().registerObserver(this);
        confirmDialog = new BaseDialog.Builder(context)
                .setTitle(IconUtils.transFormat(context, String.format("%s 版路解鎖", "[ic_board]")))
                .setNegativeButton("取消")
                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(@NonNull BaseDialog dialog, View view) {
                        // subscribe() uses the price held at the time of the tap; the dismiss that
                        // follows fires the listener that unregisters the observer.
                        subscribe();
                        dialog.dismiss();
                    }
                })
                .build();
        setConfirmDialogMessage();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Parameter.get().unRegisterObserver(SubscribeBoardHandler.this);
            }
        });
        confirmDialog.show();
    }

    private void subscribe() {
        // Compared against the locally cached balance; when it falls short, nothing is written and
        // the purchase prompt opens.
        if (UserProfile.get().getMoney() < subscribeBoardPrice) {
            Prompt.moneyPrompt(context);
            return;
        }
        progressDialog = new ProgressDialog.Builder(context).setCancelable(false).show();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("/event/boardSubscribeEvent/" + UserProfile.get().getUid());
        Map<String, Object> map = new HashMap<>();
        // Only a server timestamp is sent; no price or amount is part of the write.
        map.put("timestamp", ServerValue.TIMESTAMP);
        ref.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference databaseReference) {
                // The progress dialog closes on both outcomes; only a failure shows a toast.
                if (error != null) BaseToast.build(context, "請稍候再試").show();
                progressDialog.dismiss();
            }
        });
    }

    private void setConfirmDialogMessage() {
        // Skips calls made before confirmDialog is assigned, such as an update() during
        // construction.
        if (confirmDialog == null) return;
        String message = String.format(Locale.getDefault(), "需支付%s銀兩%d個\n每期只需解鎖一次", "[ic_money]", subscribeBoardPrice);
        confirmDialog.setMessage(IconUtils.transFormat(context, message));
    }

    private void setSubscribeBoardPrice() {
        // Math.abs makes a configured value of -30 or 30 both give a price of 30.
        subscribeBoardPrice = Math.abs(Parameter.get().getPrice().getSubscribeBoard());
    }

    @Override
    public void update(Object observable) {
        // Only Parameter notifications matter: the price is reloaded and the message is rewritten
        // with it.
        if (observable.getClass().equals(Parameter.class)) {
            setSubscribeBoardPrice();
            setConfirmDialogMessage();
        }
    }
}
