/*
 * Shows a fixed list of five user profile rows: points, money, popularity, free money status and
 * phone verification. Each row has an icon label built by IconUtils and a value read from
 * UserProfile at bind time. Some rows attach click handlers that skip fast repeat clicks through
 * NoFastClickUtils and do nothing once the holder has no adapter position. These handlers show a
 * hint toast, request the free money reward or start phone verification. Because values are read
 * only when a row is bound, profile changes appear only after the rows are rebound.
 */
package com.telrobex.marksix.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.GetRewardActivity;
import com.telrobex.marksix.eventHandlers.PhoneVerifyHandler;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fitClass.TimeUtils;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.toast.BaseToast;
import com.telrobex.marksix.viewHolder.ViewHolder_UserData;

import java.util.Date;

public class UserDataRvAdp extends RecyclerView.Adapter<ViewHolder_UserData> {

    /**
     * Fixed row count, matching switch cases 0 to 4.
     */
    private final int count = 5;

    @NonNull
    @Override
    public ViewHolder_UserData onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_user_data, null);
        return new ViewHolder_UserData(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder_UserData holder, int position) {
        SpannableStringBuilder spannableStringBuilder = null;

        // Holders are recycled, so a listener, color and typeface from another row are reset
        // before a row sets its own.
        holder.itemView.setOnClickListener(null);
        holder.value.setTextColor(holder.context.getResources().getColor(R.color.colorYellow));
        holder.value.setTypeface(Typeface.DEFAULT);

        switch (position){
            case 0:
                spannableStringBuilder = IconUtils.transFormat(holder.context, String.format("%s 指路券", "[ic_point]"));
                holder.value.setText(String.valueOf(UserProfile.get().getPoint()));
                break;
            case 1:
                spannableStringBuilder = IconUtils.transFormat(holder.context, String.format("%s 銀兩", "[ic_money]"));
                holder.value.setText(String.valueOf(UserProfile.get().getMoney()));
                break;
            case 2:
                spannableStringBuilder = IconUtils.transFormat(holder.context, String.format("%s 聲望", "[ic_popularity]"));
                holder.value.setText(String.valueOf(UserProfile.get().getPopularity()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()) {
                            if (holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                                BaseToast.build(holder.itemView.getContext(),"號碼被解鎖時，聲望會增加").show();
                            }
                        }
                    }
                });
                break;
            case 3:
                spannableStringBuilder = IconUtils.transFormat(holder.context, String.format("%s 免費銀兩", "[ic_gift]"));
                // When money can be collected, the row shows bold yellow text. Otherwise it shows
                // the wait until the last collection time plus the time limit.
                if(UserProfile.get().isCanFreeMoney()){
                    holder.value.setText("可領取");
                    // ARGB constant for opaque yellow; 0xffffffff below is opaque white.
                    holder.value.setTextColor(0xffffff00);
                    holder.value.setTypeface(Typeface.DEFAULT_BOLD);
                }else{
                    long start = UserProfile.get().getFreeMoney();
                    // Example: start 1,000 ms and a limit of 3,600,000 ms give Date(3,601,000),
                    // which is passed to TimeUtils.getTimeAfterText; its text is then followed by
                    // the suffix.
                    long duration = Parameter.get().getPrice().getFreeMoneyTimeLimit();
                    String remain = TimeUtils.getTimeAfterText(new Date(start + duration)) + "後可領取";
                    holder.value.setText(remain);
                    holder.value.setTextColor(0xffffffff);
                    holder.value.setTypeface(Typeface.DEFAULT);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoFastClickUtils.isFastClick()) {
                            if (holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                                GetRewardActivity.freeMoney(holder.context);
                            }
                        }
                    }
                });
                break;
            case 4:
                spannableStringBuilder = IconUtils.transFormat(holder.context, String.format("%s 電話驗證", "[ic_phone]"));
                String phone = String.valueOf(UserProfile.get().getPhone());
                // An empty phone string marks the account as unverified, which makes the row
                // clickable.
                if(phone.equals("")){
                    holder.value.setText("未認證");
                    holder.value.setTextColor(0xffff00ff);
                    holder.value.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!NoFastClickUtils.isFastClick()) {
                                if (holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                                    try {
                                        //按扭鏈結
                                        PhoneVerifyHandler phoneVerifyHandler = new PhoneVerifyHandler((Activity) holder.context);
                                        phoneVerifyHandler.linkStateCheck();
                                    }catch (Exception ignored){}
                                }
                            }
                        }
                    });
                }else{
                    try {
                        // Example: "12345678901" becomes "1234567***901". A phone shorter than 7
                        // characters throws inside the try and is shown unmasked.
                        String head = phone.substring(0, 7);
                        String tail = phone.substring(phone.length() - 3);
                        phone = head + "***" + tail;
                    }catch (Exception ignored){}
                    holder.value.setText(phone);
                    holder.value.setTextColor(0xffffffff);
                    holder.value.setTypeface(Typeface.DEFAULT);
                    holder.itemView.setOnClickListener(null);
                }
                break;
        }
        // The label is set only when a case built one; it is null only for positions outside 0 to
        // 4.
        if(spannableStringBuilder != null)holder.key.setText(spannableStringBuilder);
    }

    @Override
    public int getItemCount() {
        return this.count;
    }
}
