/*
 * Shows a fixed settings list: four notification toggles backed by SettingsData keys, a
 * privacy-policy link and a share entry. onBindViewHolder chooses each row's content from the
 * title at the holder's position. Toggle rows pass their key to SettingsData through setItemClick
 * and then rebind, so the checkbox is redrawn from the stored value.
 */
package com.telrobex.marksix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.activitys.FacebookShareActivity;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.singletonClass.Parameter;
import com.telrobex.marksix.singletonClass.SettingsData;
import com.telrobex.marksix.viewHolder.ViewHolder_Setting;

public class SettingRvAdp extends RecyclerView.Adapter<ViewHolder_Setting>{
    /**
     * Row order and labels. The switch in onBindViewHolder matches these exact strings, so a title
     * without a matching case falls through to the default branch.
     */
    private String[] title = {"開獎通知", "報號提醒", "新郵件通知", "文章回覆通知", "隱私權政策", "分享APP"};
    /**
     * Computed once from title, which gives six rows.
     */
    private int count = title.length;

    @NonNull
    @Override
    public ViewHolder_Setting onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_Setting(rootView);
    }

    /**
     * Passes the key to SettingsData.setSettingData and rebinds the row, so the checkbox is read
     * again from SettingsData rather than changed locally.
     */
    private void setItemClick(final ViewHolder_Setting holder, final String key){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                    return;
                }
                SettingsData.get().setSettingData(key);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder_Setting holder, int position) {
        final Context context = holder.itemView.getContext();
        // Every row starts pressable with its checkbox hidden, so a recycled holder does not keep
        // the state of its previous row.
        BackgroundEffect.setClickAlpha(holder.itemView);
        holder.checkBox.setVisibility(View.INVISIBLE);
        switch (title[holder.getAbsoluteAdapterPosition()]) {
            case "開獎通知":
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.key.setText(IconUtils.transFormat(context, "[ic_live] 開獎通知"));
                // The checkbox shows the stored lotteryTime value. Each toggle row uses the same
                // key here and in setItemClick.
                holder.checkBox.setChecked(SettingsData.get().getSettingData("lotteryTime"));
                setItemClick(holder, "lotteryTime");
                break;
            case "報號提醒":
                holder.key.setText(IconUtils.transFormat(context, "[ic_post_predict] 報號提醒"));
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(SettingsData.get().getSettingData("predictRemind"));
                setItemClick(holder, "predictRemind");
                break;
            case "新郵件通知":
                holder.key.setText(IconUtils.transFormat(context, "[ic_mail] 新郵件通知"));
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(SettingsData.get().getSettingData("mailBox"));
                setItemClick(holder, "mailBox");
                break;
            case "文章回覆通知":
                holder.key.setText(IconUtils.transFormat(context, "[ic_post] 文章回覆通知"));
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(SettingsData.get().getSettingData("articleResponse"));
                setItemClick(holder, "articleResponse");
                break;
            case "隱私權政策":
                holder.key.setText(IconUtils.transFormat(context, "[ic_balance_scale] 隱私權政策"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                            return;
                        }
                        // Opens the privacy policy URL from Parameter in whichever app handles
                        // ACTION_VIEW.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Parameter.get().getApp().getPrivacyPolicy())));
                    }
                });
                break;
            case "分享APP":
                holder.key.setText(IconUtils.transFormat(context, "[ic_share] 分享APP"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1){
                            return;
                        }
                        // Starts the share screen with the holder's context.
                        FacebookShareActivity.startActivity(holder.context);
                    }
                });
                break;
            default:
                // Reached only for a title that has no case, which leaves the row inert.
                BackgroundEffect.cancelClickAlpha(holder.itemView);
                holder.itemView.setOnClickListener(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
