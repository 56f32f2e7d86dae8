/*
 * Runs a number-picking dialog where the user chooses up to six numbers and submits them under
 * event/userPredictEvent/<uid> in Firebase. The constructor first checks whether the user has
 * already predicted this period; if so, it opens PredictFragment and never builds the dialog.
 * Otherwise predict() builds two grids, a row of chosen balls above the full number grid. Taps on
 * the grid toggle entries in selectedNumList, which is kept sorted, and refresh the row and a
 * reward message read from predictNumber. The handler observes Parameter only while the dialog is
 * open, so reward changes update the message. A second dialog previews the selection before the
 * write.
 */
package com.telrobex.marksix.eventHandlers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.BallListRvAdp;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.dialogs.ProgressDialog;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fragments.PredictFragment;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_NumberBall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PredictNumberHandler implements Observer {
    /**
     * Serves as both the maximum number of selections and the column count of the selected-number
     * grid, so six picks fill exactly one row.
     */
    private final int countLimit = 6;
    /**
     * Holds 1-based ball numbers in ascending order with no duplicates; the dialog row and the
     * confirm preview both bind from this list.
     */
    private List<Integer> selectedNumList = new ArrayList<>();
    /**
     * Indexed by how many numbers are selected: with 3 picks the message reads
     * predictNumber.get(3), so counts 0 through 6 are read.
     */
    private List<Long> predictNumber;
    private Context context;
    private RecyclerView numListRv, selectedNumListRv;
    private BallListRvAdp ballListRvAdp, selectedNumRvAdp;
    private BaseDialog selectDialog;
    private ProgressDialog progressDialog;

    public PredictNumberHandler(Context context) {
        this.context = context;
        // Already predicted this period: show a toast and open the user's PredictFragment instead,
        // leaving every dialog field unset.
        if (UserProfile.get().isNextPredict()) {
            BaseToast.build(context, "本期已經報過號囉！").show();
            // Example: uid "abc" gives the fragment tag "abc_PredictFragment".
            String tag = String.format("%s_%s", UserProfile.get().getUid(), "PredictFragment");
            FragmentFactory.get().add(R.id.mainActivity_frameLayout, PredictFragment.newInstance(UserProfile.get().getUid()), tag);
            return;
        }
        predict();
    }

    /**
     * Returns a new padded grid each call, so the selection dialog and the confirm preview each
     * hold their own RecyclerView.
     */
    private RecyclerView getSelectedNumRv() {
        int horizonPadding = context.getResources().getDimensionPixelOffset(R.dimen.veryLarge);
        int verticalPadding = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        RecyclerView rv = new RecyclerView(context);
        rv.setPadding(horizonPadding, verticalPadding, horizonPadding, verticalPadding);
        rv.setLayoutManager(new GridLayoutManager(context, countLimit));
        rv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return rv;
    }

    private BallListRvAdp getSelectedNumRvAdp() {
        // Binds from selectedNumList rather than the base adapter's data: with 2 picks, slots 0
        // and 1 show balls and every later slot is blank.
        return new BallListRvAdp(countLimit) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder_NumberBall holder, int position) {
                if (holder.getAbsoluteAdapterPosition() >= selectedNumList.size()) {
                    // INVISIBLE rather than GONE keeps each empty slot's space, so the row's
                    // layout does not shift as picks change.
                    holder.ball.setVisibility(View.INVISIBLE);
                    holder.ballImg.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    holder.ball.setVisibility(View.VISIBLE);
                    int num = selectedNumList.get(holder.getAbsoluteAdapterPosition());
                    holder.ballImg.setImageResource(selectedColor.get(num));
                    // Zero-pads to two digits, e.g. 7 becomes "07".
                    holder.ballNum.setText(String.format(Locale.getDefault(), "%02d", num));
                }
            }
        };
    }

    private void initSelectedNumRv() {
        selectedNumListRv = getSelectedNumRv();
        selectedNumRvAdp = getSelectedNumRvAdp();
        selectedNumListRv.setAdapter(selectedNumRvAdp);
    }

    /**
     * Seven-column grid of every selectable ball; the weight of 1f lets it take the leftover
     * height beneath the selected row.
     */
    private void initNumberListRv() {
        int numberPadding = context.getResources().getDimensionPixelOffset(R.dimen.little);
        int sidePadding = context.getResources().getDimensionPixelOffset(R.dimen.large);

        numListRv = new RecyclerView(context);
        numListRv.setPadding(sidePadding, numberPadding, sidePadding, numberPadding * 2);
        numListRv.setLayoutManager(new GridLayoutManager(context, 7));
        numListRv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        numListRv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ballListRvAdp = new BallListRvAdp() {
            @Override
            public void onClick(@NonNull ViewHolder_NumberBall holder) {
                // The base adapter's click handling runs first, then the same tap is mirrored into
                // selectedNumList.
                super.onClick(holder);
                notifySelectedNumList(holder.getAbsoluteAdapterPosition());
            }
        };
        // The base adapter is given the same six-pick limit that notifySelectedNumList enforces.
        ballListRvAdp.setSelectLimit(countLimit);
        numListRv.setAdapter(ballListRvAdp);
    }

    /**
     * Converts the 0-based adapter position to a ball number, e.g. position 6 is ball 7, and
     * toggles it. Example: [3, 12] plus ball 7 becomes [3, 7, 12]. A new number when six are
     * already chosen only triggers the limit toast.
     */
    private void notifySelectedNumList(int position) {
        int num = position + 1;
        if (selectedNumList.contains(num)) {
            // Removes by index found with indexOf, because remove(num) with an int would treat the
            // number itself as an index.
            int index = selectedNumList.indexOf(num);
            selectedNumList.remove(index);
            setSelectDialogMessage();
        } else {
            if (selectedNumList.size() + 1 > countLimit) {
                setSelectedSizeLimitMessage();
            } else {
                selectedNumList.add(num);
                Collections.sort(selectedNumList);
                setSelectDialogMessage();
            }
        }
        // The row is refreshed on every tap, including taps rejected by the limit.
        selectedNumRvAdp.notifyDataSetChanged();
    }

    /**
     * The order matters: both grids must exist before the dialog adds them, and predictNumber must
     * be loaded before setSelectDialogMessage reads it.
     */
    private void predict() {
        initNumberListRv();
        initSelectedNumRv();
        predictNumber = Parameter.get().getReward().getPredictNumber();
        // Registered before the dialog is built; the dismiss listener below removes the
        // registration whichever way the dialog closes.
        Parameter.get().registerObserver(this);
        selectDialog = new BaseDialog.Builder(context)
                .setTitle("選擇報號")
                .setNegativeButton("取消")
                .setPositiveButton("確認", new BaseDialog.OnClickListener() {
                    @Override
                    public void onClick(@NonNull BaseDialog dialog, View view) {
                        confirmDialog();
                    }
                }).build();
        selectDialog.getMessageText().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.base));
        // Views are added in this order, so the selected row sits above the number grid.
        selectDialog.addView(selectedNumListRv);
        selectDialog.addView(numListRv);
        setSelectDialogMessage();
        selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Parameter.get().unRegisterObserver(PredictNumberHandler.this);
            }
        });
        selectDialog.show();
    }

    private void setSelectedSizeLimitMessage() {
        BaseToast.build(context, "不能選超過 6 個號碼").show();
    }

    private void setSelectDialogMessage() {
        // Skips calls made before selectDialog is assigned, such as an update() arriving between
        // registration and the builder returning.
        if (selectDialog == null) return;
        // Example: with 2 picks the reward count comes from predictNumber.get(2); the text,
        // including the [ic_money] token, is then passed to IconUtils.transFormat.
        String message = String.format("%s 銀兩回饋 %d 個", "[ic_money]", predictNumber.get(selectedNumList.size()));
        SpannableStringBuilder spanned = IconUtils.transFormat(context, message);
        selectDialog.setMessage(spanned);
    }

    private void confirmDialog() {
        // Confirmation needs between one and six picks; an empty selection only shows a toast.
        if (selectedNumList != null && selectedNumList.size() > 0 && selectedNumList.size() <= countLimit) {
            BaseDialog dialog = new BaseDialog.Builder(context)
                    .setTitle("確認報號")
                    .setMessage("送出後當期無法再更改")
                    .setNegativeButton("取消")
                    .setPositiveButton("確定", new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(@NonNull BaseDialog dialog, View view) {
                            // Dismissing selectDialog fires its listener, so the Parameter
                            // observer is removed before the write starts.
                            dialog.dismiss();
                            selectDialog.dismiss();
                            pushPredictEvent();
                        }
                    }).build();
            TextView textView = dialog.getMessageText();
            // Removes the message's bottom padding so the preview row sits right under it.
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), 0);
            RecyclerView rv = getSelectedNumRv();
            // A fresh adapter bound to the same selectedNumList, so the preview shows exactly what
            // will be sent.
            rv.setAdapter(getSelectedNumRvAdp());
            dialog.addView(rv);
            dialog.show();
        } else {
            BaseToast.build(context, "尚未選擇號碼").show();
        }
    }

    private void pushPredictEvent() {
        // Repeats the selection check, and returns without any progress dialog or message when uid
        // is null or empty.
        if (selectedNumList != null && selectedNumList.size() > 0 && selectedNumList.size() <= countLimit) {
            if (UserProfile.get().getUid() == null || UserProfile.get().getUid().equals("")) {
                return;
            }
            showProgressDialog();
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("event/userPredictEvent/" + UserProfile.get().getUid());
            Map<String, Object> number = new HashMap<>();
            for (int i = 0; i < this.selectedNumList.size(); i++) {
                // Locale.ROOT keeps the digits ASCII in every locale; e.g. ball 7 becomes key
                // "_07" with value -1.
                number.put("_" + String.format(Locale.ROOT, "%02d", selectedNumList.get(i)), -1);
            }
            Map<String, Object> body = new HashMap<>();
            body.put("number", number);
            // ServerValue.TIMESTAMP is resolved by the Firebase server when the write is applied,
            // not from the device clock.
            body.put("timestamp", ServerValue.TIMESTAMP);
            // updateChildren sets the "number" child as a whole, so it is replaced by this
            // selection while other children of the node are kept.
            ref.updateChildren(body, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference databaseReference) {
                    // The progress dialog is dismissed on both outcomes; only a failure shows a
                    // toast.
                    if (error != null) {
                        BaseToast.build(context, "報號失敗,請稍後再試").show();
                    }
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * One ProgressDialog is created lazily and reused by later submissions.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.Builder(context).setCancelable(false).show();
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void update(Object observable) {
        // Reacts only to Parameter notifications: it reloads the reward table and rewrites the
        // message for the current pick count.
        if (observable.getClass().equals(Parameter.class)) {
            predictNumber = Parameter.get().getReward().getPredictNumber();
            setSelectDialogMessage();
        }
    }
}
