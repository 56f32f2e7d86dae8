/*
 * Runs a short-lived screen made only of dialogs, where the user claims free money by watching a
 * rewarded video ad. The handle type from the launching intent picks the reward. startGetReward
 * compares the time since the user's last claim, read from UserProfile, with the limit from
 * Parameter, then shows either the claim dialog or a wait notice. Confirming the claim dialog
 * shows the ad, and getResult takes its Boolean outcome, writing a server timestamp on success.
 * While the claim dialog is open the activity observes Parameter to refresh its message, and
 * dismissing either dialog finishes the activity.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.ads.RewardedVideo_Ads;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.interfaces.ResultListener;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

public class GetRewardActivity extends Activity implements Observer , DialogInterface.OnDismissListener , ResultListener<Boolean> {
    /**
     * Intent extra key for the handle type. The value 0 is never a valid type, because onCreate
     * treats the missing-extra default of 0 as "nothing to do".
     */
    public final static String HANDLE_TYPE = "HANDLE_TYPE";
    public final static int HANDLE_TYPE_FREE_MONEY = 1;

    private BaseDialog getRewardDialog;
    private BaseDialog timeLimitDialog;
    /**
     * Titles for the wait notice, keyed by handle type. The constructor fills them, and only the
     * free-money type has an entry.
     */
    private SparseArray<String> rewardTimeLimitTitle = new SparseArray<>();

    private int handleType;

    public static void freeMoney(Context context){
        Intent intent = new Intent(context , GetRewardActivity.class);
        intent.putExtra(HANDLE_TYPE , HANDLE_TYPE_FREE_MONEY);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public GetRewardActivity() {
        rewardTimeLimitTitle.put(HANDLE_TYPE_FREE_MONEY , "領取時間限制");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance closes at once, so that a recreated activity never shows a second
        // claim flow.
        if(savedInstanceState != null){
            finish();
            return;
        }

        handleType = getIntent().getIntExtra(HANDLE_TYPE , 0);
        if(handleType == 0){
            finish();
            return;
        }
        startGetReward();
    }

    private void showTimeLimitDialog(){
        if(timeLimitDialog == null){
            timeLimitDialog = new BaseDialog.Builder(this)
                    .setTouchDismiss(true)
                    .setMessage("請稍候再試")
                    .build();
            timeLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GetRewardActivity.this.finish();
                }
            });
            timeLimitDialog.setTitle(rewardTimeLimitTitle.get(handleType));
        }
        timeLimitDialog.show();
    }

    private void startGetReward(){
        long currMill = System.currentTimeMillis();
        long lastGetTime = 0;
        long timeLimit = 0;

        // Unknown types keep both values at 0, so the check below passes (now minus 0 is at least
        // 0) and the claim dialog opens with an empty title.
        switch (handleType){
            case HANDLE_TYPE_FREE_MONEY:
                lastGetTime = UserProfile.get().getFreeMoney();
                timeLimit = Parameter.get().getPrice().getFreeMoneyTimeLimit();
                break;
        }

        // Example: last claim at 1,000,000 ms, limit 3,600,000 ms, now 4,000,000 ms gives a gap of
        // 3,000,000, which is under the limit, so the wait notice is shown.
        if(currMill - lastGetTime >= timeLimit){
            showGetRewardDialog();
        }
        else{
            showTimeLimitDialog();
        }
    }

    private void showGetRewardDialog(){

        // A new dialog is built on every call, unlike the wait notice, which is built once and
        // reused.
        getRewardDialog = new BaseDialog.Builder(this)
                .setTouchDismiss(true)
                .setNegativeButton("取消")
                .build();

        SpannableStringBuilder okBtnStr;
        switch (handleType){
            case HANDLE_TYPE_FREE_MONEY:
                getRewardDialog.setTitle(IconUtils.transFormat(this , "[ic_gift] 獲得免費銀兩"));
                okBtnStr = IconUtils.transFormat(this , "[ic_gift]獲得");
                break;
            default:
                getRewardDialog.setTitle("");
                okBtnStr = new SpannableStringBuilder("");
        }

        getRewardDialog.setPositiveButton(okBtnStr, new BaseDialog.OnClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View view) {
                start();
            }
        });

        // Every way of closing this dialog (cancel, touching outside, or dismissGetRewardDialog)
        // goes to onDismiss, which stops observing and finishes.
        getRewardDialog.setOnDismissListener(this);
        setGetRewardDialogMsg();
        getRewardDialog.show();
        // Registering only after show means Parameter updates can refresh the message only while
        // the dialog exists. onDismiss removes the registration.
        Parameter.get().registerObserver(this);
    }

    private void setGetRewardDialogMsg(){
        if(getRewardDialog == null) return;

        SpannableStringBuilder msg;
        switch (handleType){
            case HANDLE_TYPE_FREE_MONEY:
                // The reward count is read from Parameter each time this runs, so a Parameter
                // update called through update() puts the new amount in the shown message.
                msg = IconUtils.transFormat(this , String.format("觀賞一段廣告\n即可獲得%s銀兩 %d 個" , "[ic_money]" , Parameter.get().getReward().getFreeMoney()));
                break;
            default:
                msg = new SpannableStringBuilder("");
        }

        getRewardDialog.setMessage(msg);
    }

    private void start(){
        switch (handleType){
            case HANDLE_TYPE_FREE_MONEY:
                // The activity itself is passed in; its getResult handles the Boolean outcome.
                RewardedVideo_Ads.get().show(this);
                break;
        }
    }

    private void dismissGetRewardDialog(){
        getRewardDialog.dismiss();
    }

    @Override
    public void update(Object object) {
        // The exact class must match, so instances of Parameter subclasses do not trigger a
        // refresh.
        if(object.getClass().equals(Parameter.class)){
            setGetRewardDialogMsg();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Parameter.get().unRegisterObserver(this);
        finish();
    }

    @Override
    public void getResult(Boolean result) {
        // True means the claim goes ahead. With no uid, nothing is written and the dialog closes,
        // which also ends the activity.
        if(result){
            String uid = UserProfile.get().getUid();
            if(uid == null || uid.equals("")){
                dismissGetRewardDialog();
                return;
            }

            FirebaseDatabase.getInstance().getReference("event/getFreeMoneyEvent/"+uid)
                    .setValue(ServerValue.TIMESTAMP, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if(error != null) BaseToast.build(GetRewardActivity.this , "領取失敗").show();
                }
            });
        }
        else{
            BaseToast.build(this , "廣告尚未準備好").show();
        }
        // This runs without waiting for the database write, so the activity finishes while the
        // write may still be pending.
        dismissGetRewardDialog();
    }
}
