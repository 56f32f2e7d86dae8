/*
 * Asks the user once to accept the privacy policy and terms, and stores the answer in the
 * PRIVACY_POLICY shared preferences under AGREE. A stored true calls the listener with true at
 * once and shows nothing. Otherwise a non-cancelable dialog shows the policy text, with the policy
 * phrase linked to the URL from Parameter. Agree stores and reports true, refuse stores and
 * reports false, and the neutral button opens the URL while the dialog stays up, so the user must
 * still choose.
 */
package com.telrobex.marksix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.interfaces.ResultListener;
import com.telrobex.marksix.singletonClass.Parameter;

public class ContractPrivacyPolicy {

    public static final String PRIVACY_POLICY_TAG = "PRIVACY_POLICY";
    public static final String AGREE_TAG = "AGREE";

    public static final String ppStr = "隱私權政策/使用條款";

    public static void agreeDialog(Context mContext, ResultListener<Boolean> listener) {
        SharedPreferences preferences = mContext.getSharedPreferences(PRIVACY_POLICY_TAG, Context.MODE_PRIVATE);
        // Only a stored true skips the dialog. A stored refusal and a missing key both read as
        // false, so a user who refused is asked again on the next call.
        if (preferences.getBoolean(AGREE_TAG, false)) {
            listener.getResult(true);
            return;
        }

        SharedPreferences.Editor ppSpfEditor = preferences.edit();
        String ppUrl = Parameter.get().getApp().getPrivacyPolicy();
        String messageText = mContext.getString(R.string.privacyPolicy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
        int index = messageText.indexOf(ppStr);
        URLSpan span = new URLSpan(ppUrl);
        // The link covers exactly the ppStr phrase. The privacyPolicy string must contain ppStr.
        ssb.setSpan(span, index, index + ppStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The blue colour covers the same character range as the link, so the phrase looks
        // clickable.
        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), index, index + ppStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder agreeText = IconUtils.transFormat(mContext, String.format("%s同意", "[ic_block_cancel]"));
        SpannableStringBuilder refuseText = IconUtils.transFormat(mContext, String.format("%s拒絕", "[ic_block]"));

        BaseDialog dialog = new BaseDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("隱私權政策/使用條款")
                .setMessage(ssb)
                .setPositiveButton(agreeText, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(final BaseDialog dialog, View clickedView) {
                        // commit() writes synchronously, so the agreement is saved before the
                        // listener runs.
                        ppSpfEditor.putBoolean(AGREE_TAG, true).commit();
                        dialog.dismiss();
                        listener.getResult(true);
                    }
                }).setNegativeButton(refuseText, new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(final BaseDialog dialog, View clickedView) {
                        // The refusal is saved as well, but because it is false it never lets a
                        // later call skip the dialog.
                        ppSpfEditor.putBoolean(AGREE_TAG, false).commit();
                        dialog.dismiss();
                        listener.getResult(false);
                    }
                }).setNeutralButton("隱私政策", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View clickedView) {
                        // The dialog is not dismissed here, so after the browser the same agree or
                        // refuse choice is still on screen.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ppUrl));
                        mContext.startActivity(intent);
                    }
                }).build();

        // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX and not sp.
        dialog.getMessageText().setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small));
        dialog.getTitleText().setGravity(Gravity.CENTER);
        // Without LinkMovementMethod the URLSpan is drawn, but tapping it does nothing.
        dialog.getMessageText().setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }
}
