/*
 * Lists MailBoxItem entries, each row showing a title, the message and the date formatted as
 * "yyyy/MM/dd". Titles go through IconUtils.transFormat with the holder's context, and gift items
 * first get the "[ic_gift]" token appended. A click, unless it comes too fast or the holder has no
 * position, hands the item to a new MailBoxHandler.
 */
package com.telrobex.marksix.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.eventHandlers.MailBoxHandler;
import com.telrobex.marksix.firebaseClass.MailBoxItem;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.viewHolder.ViewHolder_MailBoxItem;

import java.util.List;

public class MailBoxRvAdp extends RecyclerView.Adapter<ViewHolder_MailBoxItem> {
    /**
     * Held by reference; getItemCount treats null as empty.
     */
    private List<MailBoxItem> mailBoxItems;

    public MailBoxRvAdp(List<MailBoxItem> mailBoxItems) {
        this.mailBoxItems = mailBoxItems;
    }

    @NonNull
    @Override
    public ViewHolder_MailBoxItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View mView = View.inflate(parent.getContext(), R.layout.empty_linearlayout, null);
        return new ViewHolder_MailBoxItem(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder_MailBoxItem holder, int position) {
        final MailBoxItem mailBoxItem = mailBoxItems.get(position);
        String title = mailBoxItem.getTitle();
        String message = mailBoxItem.getMessage();
        String date = mailBoxItem.getFormatDate("yyyy/MM/dd");

        if (mailBoxItem.isGift()) {
            // For example, a gift titled "Welcome" becomes "Welcome [ic_gift]" before transFormat.
            String formatTitle = String.format("%s %s", title, "[ic_gift]");
            holder.title.setText(IconUtils.transFormat(holder.context, formatTitle));
        } else {
            holder.title.setText(IconUtils.transFormat(holder.context, title));
        }

        holder.message.setText(message);
        holder.date.setText(date);
        // The listener captures the item from this bind, and each rebind replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is RecyclerView's NO_POSITION, the value a holder reports once it is no
                // longer tied to a row.
                if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == -1)
                    return;
                // 點擊後交由 MailBoxHandler 處理此信件
                new MailBoxHandler(holder.context, mailBoxItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mailBoxItems == null ? 0 : mailBoxItems.size();
    }
}
