/*
 * Lets the signed-in user report another user, uid, in one of four categories. The constructor
 * builds the report dialog with one button per category but does not show it; callers call show().
 * A category tap opens a confirmation, and confirming writes the category and a server timestamp
 * under /event/reportEvent/<reporter uid>/<uid>. The write then ends with a success dialog or a
 * failure toast, and the report dialog closes either way. Every dialog here uses the same window
 * size ratios.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;

import java.util.HashMap;
import java.util.Map;

public class ReportHandler {
    private Context context;
    private LinearLayout layout;
    private BaseDialog reportDialog;
    private ProgressDialog progressDialog;
    /**
     * One button per entry, laid out left to right in this order; the chosen entry is also the
     * exact text stored as the report type.
     */
    private final String[] reportType = new String[]{"色情訊息", "不實謠言", "騷擾行為", "人身攻擊"};
    private String uid;
    private float windowWidthRatio = -1f, windowHeightRatio = -2f;

    public ReportHandler(Context context, String uid) {
        // Uses the same size ratios as the field defaults.
        start(context, uid, -1f, -2f);
    }

    public ReportHandler(Context context, String uid, float windowWidthRatio, float windowHeightRatio) {
        start(context, uid, windowWidthRatio, windowHeightRatio);
    }

    /**
     * Fields are assigned first because initDialog reads the context and ratios, and setButton
     * needs the layout that initDialog creates.
     */
    private void start(Context context, String uid, float windowWidthRatio, float windowHeightRatio) {
        this.context = context;
        this.uid = uid;
        this.windowWidthRatio = windowWidthRatio;
        this.windowHeightRatio = windowHeightRatio;
        initDialog();
        setButton();
    }

    private void initDialog() {
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.large);
        int verticalPadding = context.getResources().getDimensionPixelOffset(R.dimen.mini);
        int bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.small);
        reportDialog = new BaseDialog.Builder(context)
                .setTouchDismiss(true)
                .setWindowSize(windowWidthRatio, windowHeightRatio)
                .setTitle(IconUtils.transFormat(context, String.format("%s 檢舉", "[ic_report]")))
                .setMessage("您想檢舉的類別")
                .build();
        // Horizontal row that holds the category buttons; it sits under the dialog's message.
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        reportDialog.addView(layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, verticalPadding, padding, bottomPadding);
        layout.setLayoutParams(params);
    }

    private void setButton() {
        for (int i = 0; i < reportType.length; i++) {
            TextViewAutoFit button = getButton();
            // Each iteration has its own type, which the click listener and the confirm callback
            // capture.
            String type = reportType[i];
            button.setText(type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps in quick succession are ignored when
                    // NoFastClickUtils.isFastClick returns true.
                    if (NoFastClickUtils.isFastClick()) return;
                    String message = "要檢舉該用戶" + type + "嗎？";
                    SpannableStringBuilder builder = new SpannableStringBuilder(message);
                    // Colors the category word yellow; the span covers from the first occurrence
                    // of type to its end, e.g. a 4-character type spans 4 characters.
                    builder.setSpan(new ForegroundColorSpan(Color.YELLOW), message.indexOf(type), message.indexOf(type) + type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    new BaseDialog.Builder(context)
                            .setWindowSize(windowWidthRatio, windowHeightRatio)
                            .setTitle("確認").setMessage(builder)
                            .setNegativeButton("取消")
                            .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                                @Override
                                public void onClick(@NonNull BaseDialog dialog, View view) {
                                    dialog.dismiss();
                                    handleReport(type);
                                }
                            }).show();
                }
            });
            layout.addView(button);
        }
    }

    private TextViewAutoFit getButton() {
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        int horizonPadding = context.getResources().getDimensionPixelOffset(R.dimen.little);

        TextViewAutoFit button = new TextViewAutoFit(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.base));
        // Width 0 with weight 1 gives each of the four buttons an equal share of the row's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(padding, 0, padding, 0);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        int verticalPadding = 1 * context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        button.setPadding(horizonPadding / 2, verticalPadding, horizonPadding / 2, verticalPadding);
        button.setTextColor(Color.WHITE);
        button.setClickable(true);
        button.setShadowLayer(2, 2, 2, Color.GRAY);
        BackgroundEffect.setClickAlpha(button);

        // Corner radius is half the veryLittle dimension; the background has a 2-unit light gray
        // stroke over the app's dark red color.
        float radius = 0.5f * context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        button.setBackground(BackgroundEffect.getStrokeBackground(context, radius,
                2, Color.LTGRAY, context.getResources().getColor(R.color.colorDarkRed)));

        return button;
    }

    public void show() {
        // Showing is a no-op if the report dialog was never built.
        if (reportDialog != null) {
            reportDialog.show();
        }
    }

    private void handleReport(@NonNull String type) {
        // A new progress dialog is created for each report; it cannot be cancelled, so the user
        // waits for the write to finish.
        progressDialog = new ProgressDialog.Builder(context).setCancelable(false).show();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("/event/reportEvent/" + UserProfile.get().getUid());
        Map<String, Object> childUpdates = new HashMap<>();
        // Paths are relative to ref, so only this reported user's timestamp and type are set and
        // other entries stay as they are; reporting the same user again overwrites both.
        childUpdates.put(uid + "/timestamp", ServerValue.TIMESTAMP);
        childUpdates.put(uid + "/type", type);
        ref.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference databaseReference) {
                // Only a stored report is confirmed; a failed write gets a message instead.
                if (error != null) {
                    BaseToast.build(context, "檢舉失敗,請稍後再試").show();
                } else {
                    new BaseDialog.Builder(context)
                            .setWindowSize(windowWidthRatio, windowHeightRatio)
                            .setTitle(IconUtils.transFormat(context, String.format("%s 檢舉", "[ic_report]")))
                            .setMessage("檢舉成功\n謝謝您的回報\n我們會儘速處理")
                            .setPositiveButton("確定").show();
                }
                // Runs on both outcomes, closing the progress dialog and the category dialog
                // behind the result.
                progressDialog.dismiss();
                reportDialog.dismiss();
            }
        });
    }
}
