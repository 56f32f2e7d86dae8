/*
 * Runs a phone-number verification flow that links an SMS-verified number to the signed-in
 * Firebase user and records the link in the Realtime Database. phoneVerifyCheck gates an action
 * and, when verification is still needed, opens a chain of dialogs: ask, enter the number with a
 * country picker, confirm, then enter the SMS code. The flow then passes through a database lookup
 * that rejects numbers already recorded, a Firebase phone verification whose callbacks are this
 * class, and a credential link whose success writes a register event. The dialogs, the progress
 * spinner, the verification id, the credential and the countdown are shared fields, so later steps
 * rely on earlier ones having set them.
 */
package com.telrobex.marksix.eventHandlers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Acts as its own verification callback, so each verification it starts reports back to the
 * overridden methods at the end of this class, which update the same fields.
 */
public class PhoneVerifyHandler extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
    private final Activity activity;

    /**
     * Set when verification completes automatically, so a code-sent callback arriving afterwards
     * is ignored and no code dialog appears.
     */
    private boolean getResult = false;
    /**
     * Seconds left to type the code. It is also passed as the verification timeout, so both share
     * one 90 second budget per attempt.
     */
    private long timer = 90;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object, normally the UI thread of the Activity.
     */
    private Handler inputSmsTimer = new Handler();

    /**
     * Id from onCodeSent. It is combined with the typed code to build a credential when none
     * arrived automatically.
     */
    private String verificationId;
    private String userRegisterPhoneNumber;
    /**
     * Non-null only after auto-verification in this attempt or after a credential is built from a
     * typed code. It is cleared for each new attempt.
     */
    private PhoneAuthCredential credential;
    private FirebaseAuth mAuth;
    private String smsCode;

    private BaseDialog askPhoneDialog;
    private BaseDialog verifyDialog;
    private BaseDialog selectCountryDialog;
    private BaseDialog inputSmsCodeDialog;

    private ProgressDialog progress;
    private NumberPicker countryPicker;
    private String[] countryArray;
    private String selectedCountry;
    private String selectedCountryCode;
    /**
     * Chosen number with spaces removed, for example "+886912345678". It is used both as the
     * database key and as the number sent for verification.
     */
    private String userNumber;

    public PhoneVerifyHandler(Activity activity) {
        this.activity = activity;
    }

    private void postInputSmsTimerHandler() {
        inputSmsTimer.postDelayed(inputSmsTimerRunnable, 1000);
    }

    private void stopInputSmsTimerHandler() {
        inputSmsTimer.removeCallbacks(inputSmsTimerRunnable);
    }

    /**
     * Each tick runs once a second: it refreshes the message while the dialog is visible, counts
     * down, and reschedules until zero, when it closes the dialog. Starting from 90, the messages
     * run from 90 down to 01, and the 90th tick dismisses.
     */
    private final Runnable inputSmsTimerRunnable = new Runnable() {
        @Override
        public void run() {

            if (inputSmsCodeDialog != null && inputSmsCodeDialog.isShowing()) {
                setInputSmsTimerMsg();
            }
            timer--;
            if (timer > 0) {
                postInputSmsTimerHandler();
            } else {
                dismissInputSmsCodeDialog();
            }
        }
    };

    /**
     * Same check, but it also opens the prompt when verification is still required.
     */
    public boolean phoneVerifyCheck() {
        return phoneVerifyCheck(true);
    }

    /**
     * Returns true when the forum settings don't require phone verification or the profile is
     * already verified. Otherwise it returns false and shows the prompt only if doit is true, so
     * callers can test without any UI.
     */
    public boolean phoneVerifyCheck(boolean doit) {
        if (!Parameter.get().getForum().needPhoneVerify()){
            return true;
        }

        if (UserProfile.get().isPhoneVerify()) {
            return true;
        }

        if (doit) {
            showAskDialog();
        }

        return false;
    }

    /**
     * The prompt can't be cancelled by touch. Only the positive button moves on, to the link-state
     * check; the negative button just closes it.
     */
    public void initAskPhoneDialog() {
        SpannableStringBuilder message = IconUtils.transFormat(activity, String.format("%s 電話驗證", "[ic_phone]"));
        askPhoneDialog = new BaseDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(message)
                .setMessage("需要通過電話驗證才能發佈")
                .setPositiveButton("開始驗證", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // Called before dismissing, so the spinner from linkStateCheck is already
                        // up as this dialog goes away.
                        linkStateCheck();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消")
                .build();
    }

    public void initVerifyDialog() {
        // Each entry is expected to contain "+" followed by its dialing code, because
        // getCountryCode cuts from there. The first entry is the default until the user picks
        // another.
        countryArray = activity.getResources().getStringArray(R.array.countryCode);
        selectedCountry = countryArray[0];

        SpannableStringBuilder message = IconUtils.transFormat(activity, String.format("%s 電話驗證", "[ic_phone]"));
        verifyDialog = new BaseDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(message)
                .setMessage(selectedCountry)
                .setEditText("請輸入電話號碼", InputType.TYPE_CLASS_TEXT)
                .setNeutralButton("選擇國家", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // The picker dialog is built on first use and then reused, so it keeps the
                        // last picked position.
                        if (selectCountryDialog == null) {
                            initSelectCountryDialog();
                        }
                        selectCountryDialog.show();
                    }
                })
                .setPositiveButton("確認", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        String number = dialog.getEditText().getText().toString().trim();
                        // Needs at least six characters after trimming. Shorter input shows a
                        // toast and refocuses the field instead of going on.
                        if (!number.equals("") && number.length() >= 6) {
                            String finalNumber = handlePhoneNumber(number);
                            String mess = "您的手機號碼\n"
                                    + finalNumber
                                    + "\n確定發送驗證簡訊嗎？";
                            BaseDialog.Builder confirmDialog = new BaseDialog.Builder(activity)
                                    .setTouchDismiss(true)
                                    .setTitle("確認號碼")
                                    .setMessage(mess)
                                    .setPositiveButton("發送簡訊", new BaseDialog.OnClickListener() {
                                        @Override
                                        public void onClick(BaseDialog dialog, View view) {
                                            showProgress();
                                            // Drops the spaces from the formatted number, e.g.
                                            // "+886 912345678" becomes "+886912345678".
                                            userNumber = finalNumber.replaceAll(" ", "");
                                            // Both dialogs close before the database check, so
                                            // only the spinner stays visible until a result or a
                                            // toast arrives.
                                            verifyDialog.dismiss();
                                            dialog.dismiss();
                                            // The SMS is sent only after this lookup finds the
                                            // number unused.
                                            verifyDatabase();
                                        }
                                    })
                                    .setNegativeButton("取消");
                            confirmDialog.show();
                        } else {
                            BaseToast.build(activity, "請輸入正確的手機號碼").show();
                            verifyDialog.getEditText().requestFocus();
                        }
                    }
                })
                .setNegativeButton("取消", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // Cancelling asks once more. Only confirming closes the number dialog, and
                        // the flow then has no further step.
                        BaseDialog.Builder confirmDialog = new BaseDialog.Builder(activity)
                                .setTitle("離開驗證")
                                .setMessage("確定要取消嗎？")
                                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog, View view) {
                                        verifyDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("返回");
                        confirmDialog.show();
                    }
                })
                .build();

        // The builder took a text type together with the hint, so the field is switched to numeric
        // input here to open a digit keyboard.
        verifyDialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams editTextLayout = (LinearLayout.LayoutParams)
                verifyDialog.getEditText().getLayoutParams();
        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.medium);
        // Only the bottom margin changes, which adds space between the field and the buttons.
        editTextLayout.setMargins(editTextLayout.leftMargin, editTextLayout.topMargin, editTextLayout.rightMargin, margin);
    }

    private void initSelectCountryDialog() {
        setCountryPicker();

        selectCountryDialog = new BaseDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("選擇國家")
                .setPositiveButton("確認", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // Picker values run from 0 to length-1, so the value indexes countryArray
                        // directly.
                        selectedCountry = countryArray[countryPicker.getValue()];
                        setSelectedCountryMsg();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消")
                .build();
        // Index 0 places the picker ahead of the dialog's other content.
        selectCountryDialog.addView(countryPicker, 0);
    }

    private void initInputSmsCodeDialog() {
        inputSmsCodeDialog = new BaseDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("請輸入驗證碼")
                .setEditText(InputType.TYPE_CLASS_TEXT)
                .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        // Kept in a field because startPhoneAuthVerify reads it when building the
                        // credential.
                        smsCode = inputSmsCodeDialog.getEditText().getText().toString().trim();
                        if (smsCode.equals("")) {
                            BaseToast.build(activity, "請輸入正確的驗證碼格式").show();
                            inputSmsCodeDialog.getEditText().requestFocus();
                        } else {
                            // Verification starts before the dialog closes. Closing also stops the
                            // countdown, so a later tick can't fire for this dialog.
                            startPhoneAuthVerify();
                            dismissInputSmsCodeDialog();
                        }
                    }
                })
                .setNeutralButton("取消", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog, View view) {
                        BaseDialog.Builder confirmDialog = new BaseDialog.Builder(activity)
                                .setTitle("取消")
                                .setMessage("確定要取消嗎？")
                                .setCancelable(false)
                                .setPositiveButton("確定取消", new BaseDialog.OnClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog, View view) {
                                        dialog.dismiss();
                                        dismissInputSmsCodeDialog();
                                    }
                                })
                                .setNegativeButton("返回");
                        confirmDialog.show();
                    }
                })
                .build();
        // Fills the message with the current countdown so it isn't blank on first show.
        setInputSmsTimerMsg();
        inputSmsCodeDialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void showInputSmsCodeDialog() {
        if (inputSmsCodeDialog == null) {
            initInputSmsCodeDialog();
        }
        inputSmsCodeDialog.show();
        inputSmsCodeDialog.getEditText().requestFocus();
        // The countdown starts on each show. The timer value itself is reset in
        // startConnectVerify, not here.
        postInputSmsTimerHandler();
    }

    private void dismissInputSmsCodeDialog() {
        if (inputSmsCodeDialog == null) {
            return;
        }
        inputSmsCodeDialog.dismiss();
        // Removing pending callbacks halts the countdown but leaves the timer value where it
        // stopped.
        stopInputSmsTimerHandler();
    }

    private void showAskDialog() {
        if (askPhoneDialog == null) {
            initAskPhoneDialog();
        }
        askPhoneDialog.show();
    }

    /**
     * Reloads the signed-in user so the phone number reflects the server. It then either starts
     * number entry or records the number already linked.
     */
    public void linkStateCheck() {
        showProgress();
        mAuth = FirebaseAuth.getInstance();

        // Linking needs a signed-in user, so without one the flow goes no further.
        if (mAuth.getCurrentUser() == null) {
            return;
        }

        mAuth.getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String thisUserPhone = mAuth.getCurrentUser().getPhoneNumber();

                // A missing number may come back as null, as empty, or as the text "null"; all
                // three mean no phone is linked yet.
                if (thisUserPhone == null
                        || thisUserPhone.equals("")
                        || thisUserPhone.equals("null")) {
                    startPhoneVerify();
                } else {
                    userHasConnected();
                }
                // Runs after either branch, so the spinner closes once the next dialog or toast is
                // already showing.
                dismissProgress();
            }
        });
    }

    private void startPhoneVerify() {
        if (verifyDialog == null) {
            initVerifyDialog();
        }

        verifyDialog.show();
        verifyDialog.getEditText().requestFocus();
    }

    /**
     * Removes all whitespace, then ASCII letters and a set of ASCII and full-width punctuation.
     * ASCII '+' isn't in the set, so a leading plus survives; e.g. " 0912 345 678" becomes
     * "0912345678".
     */
    private String replaceSymbol(String src) {
        return Pattern.compile("[a-zA-Z`~!@#$%^&*()=|{}':;',//[//].<>/?~！@#￥%……&*（）——|{}【】‘；：”“’。，、？＋]")
                .matcher(src.replaceAll("\\s", "").replaceAll(" ", ""))
                .replaceAll("").trim();
    }

    /**
     * Builds a picker whose positions map one-to-one to countryArray indices and shows the
     * entries' text instead of numbers.
     */
    private void setCountryPicker() {
        int confirmMargin = activity.getResources().getDimensionPixelOffset(R.dimen.medium);
        countryPicker = new NumberPicker(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(confirmMargin, confirmMargin, confirmMargin, confirmMargin);
        countryPicker.setLayoutParams(layoutParams);
        countryPicker.setMinValue(0);
        countryPicker.setMaxValue(countryArray.length - 1);
        countryPicker.setDisplayedValues(countryArray);
        countryPicker.setWrapSelectorWheel(false);
        // Blocks focus on the picker's inner text field, so no keyboard opens and the user chooses
        // by scrolling.
        countryPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // setTextSize on NumberPicker exists only from API 29 (Q), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            float baseFontSize = activity.getResources().getDimension(R.dimen.base);
            countryPicker.setTextSize(baseFontSize);
        }
    }

    private void setSelectedCountryMsg() {
        if (verifyDialog == null) {
            return;
        }
        verifyDialog.setMessage(selectedCountry);
    }

    /**
     * Takes the selected entry from its first "+" to the end, so an entry ending in "+886" yields
     * "+886". The result is also cached in selectedCountryCode.
     */
    private String getCountryCode() {
        int codeIndex = selectedCountry.indexOf("+");
        selectedCountryCode = selectedCountry.substring(codeIndex);
        return selectedCountryCode;
    }

    /**
     * A number starting with "+" counts as already international and is returned as is. A leading
     * 0 is dropped before the country code is added: "0912345678" with "+886" gives "+886
     * 912345678". At least one character must remain after stripping.
     */
    private String handlePhoneNumber(String number) {
        String replaceNumber = replaceSymbol(number);
        char startWith = replaceNumber.charAt(0);

        if (startWith == '+') {
            return replaceNumber;
        } else if (startWith == '0') {
            replaceNumber = replaceNumber.substring(1);
        }

        return getCountryCode() + " " + replaceNumber;
    }

    /**
     * Built once and reused, so repeated calls show the same spinner.
     */
    private void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog.Builder(activity)
                    .build();
        }
        progress.show();
    }

    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Reads userProfile/phoneVerify/<number> once. Any stored value means the number is already
     * recorded, and the flow stops with a toast; only an empty node starts verification.
     */
    private void verifyDatabase() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference userPhoneRecordRef = firebaseDatabase.getReference("userProfile/phoneVerify/" + userNumber);
        userPhoneRecordRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Object userTimestamp = snapshot.getValue();
                if (userTimestamp == null) {
                    startConnectVerify();
                } else {
                    BaseToast.build(activity, "此號碼已被註冊過").show();
                    dismissProgress();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read ends the flow with the generic error toast.
                showErrorMsg();
                dismissProgress();
            }
        });
    }

    /**
     * Asks Firebase to verify userNumber, with results returned through the overridden callbacks
     * below. The spinner shown earlier stays up until one of them dismisses it.
     */
    private void startConnectVerify() {
        mAuth = FirebaseAuth.getInstance();
        // Each attempt starts afresh: a full countdown, no credential or result of an earlier one.
        timer = 90;
        credential = null;
        getResult = false;
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber(userNumber)       // Phone number to verify
                        .setTimeout(timer, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(activity)             // Activity (for callback binding)
                        // OnVerificationStateChangedCallbacks
                        .setCallbacks(PhoneVerifyHandler.this)
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Needs either an auto-verified credential or a verification id to build one from the typed
     * code. Without either, or without a signed-in user, only the error toast shows.
     */
    private void startPhoneAuthVerify() {
        if (credential == null && (verificationId == null || verificationId.equals(""))) {
            showErrorMsg();
            return;
        }

        if (mAuth.getCurrentUser() == null) {
            showErrorMsg();
            return;
        }

        if (credential == null) {
            // Built here only on the manual path; the automatic path has already set credential.
            credential = PhoneAuthProvider.getCredential(verificationId, smsCode);
        }

        // Linking attaches the phone to the current account. Success records the event, while any
        // failure, whatever its cause, shows the wrong-code toast.
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        BaseToast.build(activity, "連結成功").show();
                        // Stored in a field because updateUserProfile reads it instead of taking a
                        // parameter.
                        userRegisterPhoneNumber = userNumber;
                        updateUserProfile();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        BaseToast.build(activity, "驗證碼錯誤").show();
                    }
                });
    }

    /**
     * Used when the account already has a phone linked. The event is written again with that
     * number, so the database record follows the account.
     */
    private void userHasConnected() {
        BaseToast.build(activity, "已完成電話認證").show();

        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }

        if (mAuth.getCurrentUser() == null) {
            return;
        }

        // Taken from the account in whatever form Firebase stores it, not from the picker and the
        // field.
        userRegisterPhoneNumber = mAuth.getCurrentUser().getPhoneNumber();
        updateUserProfile();
    }

    private void setInputSmsTimerMsg() {
        if (inputSmsCodeDialog == null) {
            return;
        }
        // %02d pads to two digits, so 9 seconds reads as "09".
        String mess = String.format(Locale.getDefault(), "請在 %02d 秒內輸入驗證碼", timer);
        inputSmsCodeDialog.setMessage(mess);
    }

    private void showErrorMsg() {
        BaseToast.build(activity, "發生錯誤,請聯繫開發人員").show();
    }

    /**
     * Writes the timestamp and number under /event/registerPhoneEvent/<uid>. updateChildren
     * changes only these two keys and keeps any other children of that node.
     */
    private void updateUserProfile() {
        DatabaseReference mRegisterPhoneEventRef = FirebaseDatabase.getInstance()
                .getReference("/event/registerPhoneEvent/" + UserProfile.get().getUid());
        Map<String, Object> eventMap = new HashMap<>();
        //date
        eventMap.put("/timestamp", ServerValue.TIMESTAMP);
        //phone
        eventMap.put("/phoneNumber", userRegisterPhoneNumber);
        // ServerValue.TIMESTAMP is replaced by the server clock on write, not the device time. The
        // completion listener does nothing with the outcome, so no toast follows this write.
        mRegisterPhoneEventRef.updateChildren(eventMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
            }
        });
    }

    /**
     * Fires when Firebase verifies without a typed code, as with instant verification or SMS
     * auto-retrieval. The code dialog closes and linking proceeds at once with this credential.
     */
    @Override
    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
        // Set first so that an onCodeSent arriving later is ignored.
        getResult = true;
        credential = phoneAuthCredential;
        dismissInputSmsCodeDialog();
        startPhoneAuthVerify();
        dismissProgress();
    }

    @Override
    public void onVerificationFailed(@NonNull FirebaseException e) {
        showErrorMsg();
        dismissProgress();
    }

    @Override
    public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        // Auto-verification already finished in this attempt, so asking for a code would be
        // redundant.
        if (getResult) {
            return;
        }

        // The parameter shadows the field. The id is stored for building the credential once the
        // user types the code.
        this.verificationId = verificationId;
        showInputSmsCodeDialog();
        dismissProgress();
    }
}
