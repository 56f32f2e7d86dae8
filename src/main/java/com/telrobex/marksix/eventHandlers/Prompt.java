/*
 * Builds "not enough" dialogs for two currencies, one for money and one for points, that share a
 * single layout. Each dialog has a plain confirm button and a neutral button that opens
 * PurchaseFragment. The get methods return a built dialog for the caller to show, while
 * moneyPrompt and pointPrompt show it right away.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.annotation.NonNull;

import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fragments.PurchaseFragment;
import com.telrobex.marksix.singletonClass.FragmentFactory;

public class Prompt {
    /**
     * Touching outside dismisses the dialog; the neutral button adds PurchaseFragment to the main
     * frame under the tag "PurchaseFragment" and then closes the dialog.
     */
    private static BaseDialog getPrompt(Context context, CharSequence title, CharSequence message, CharSequence buy) {
        return new BaseDialog.Builder(context)
                .setTouchDismiss(true)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("確定")
                .setNeutralButton(buy, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(@NonNull BaseDialog dialog, View view) {
                        FragmentFactory.get().add(R.id.mainActivity_frameLayout, PurchaseFragment.newInstance(), "PurchaseFragment");
                        dialog.dismiss();
                    }
                })
                .build();
    }

    public static void moneyPrompt(Context context) {
        getMoneyPrompt(context).show();
    }

    public static void pointPrompt(Context context) {
        getPointPrompt(context).show();
    }

    public static BaseDialog getMoneyPrompt(Context context) {
        SpannableStringBuilder message = IconUtils.transFormat(context, "您的銀兩不夠");
        // The title and buy label carry an [ic_money] token and, like the message, are passed
        // through IconUtils.transFormat before reaching the shared builder.
        SpannableStringBuilder title = IconUtils.transFormat(context, String.format("%s 銀兩", "[ic_money]"));
        SpannableStringBuilder buy = IconUtils.transFormat(context, String.format("%s購買銀兩", "[ic_money]"));
        return getPrompt(context, title, message, buy);
    }

    public static BaseDialog getPointPrompt(Context context) {
        SpannableStringBuilder message = IconUtils.transFormat(context, "您的指路券不夠");
        SpannableStringBuilder title = IconUtils.transFormat(context, String.format("%s 指路券", "[ic_point]"));
        SpannableStringBuilder buy = IconUtils.transFormat(context, String.format("%s購買指路券", "[ic_point]"));
        return getPrompt(context, title, message, buy);
    }
}
