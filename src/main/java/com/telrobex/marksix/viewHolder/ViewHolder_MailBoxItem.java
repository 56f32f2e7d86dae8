/*
 * Lays out one mailbox entry in a RecyclerView: a one-line title on top and, beneath it, a
 * horizontal row holding a message preview and a date. The constructor first hands the item's
 * background and click colors to BackgroundEffect, then styles the R.id.empty_linearLayout from
 * the inflated view, creates the inner row and the three text views in code, and nests them. Every
 * view exists before the first addView call, so the order in which title, date and message are
 * built does not affect what is shown. Only the addView order fixes their placement. The message
 * and date split the row's width through equal weights, with the date aligned to the end.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_MailBoxItem extends RecyclerView.ViewHolder {
    /**
     * These values are read from resources by field initialisers, which run after super has set
     * itemView, so itemView can be used here before the constructor body starts.
     */
    public final int TEXT_COLOR_TITLE = Color.WHITE,
            TEXT_COLOR_SENDER = Color.GRAY,
            TEXT_COLOR_DATE = itemView.getResources().getColor(R.color.colorLightBlue);
    public final int ITEM_BACKGROUND_COLOR = itemView.getResources().getColor(R.color.colorDarkGray),
            ITEM_CLICK_COLOR = itemView.getResources().getColor(R.color.colorYellow),
            ITEM_MARGINS_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle),
            ITEM_PADDING_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.little);
    public Context context;
    private LinearLayout rootLayout, infoLayout;
    public TextViewAutoFit title, message, date;

    public ViewHolder_MailBoxItem(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        // The colors are applied to itemView, the whole item, not to the inner rootLayout.
        BackgroundEffect.setClickColorEffect(itemView, ITEM_BACKGROUND_COLOR, ITEM_CLICK_COLOR);
        setRootLayout();
        setInfoLayout();
        setTitle();
        setDate();
        setMessage();
        // The message is added before the date, so the date takes the trailing half of the row.
        infoLayout.addView(message);
        infoLayout.addView(date);
        // In the vertical root, the title is placed above the message-and-date row.
        rootLayout.addView(title);
        rootLayout.addView(infoLayout);
    }

    private void setRootLayout() {
        rootLayout = (LinearLayout)itemView.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, so the spacing appears below each entry.
        lp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(lp);
        rootLayout.setPadding(ITEM_PADDING_SIZE, ITEM_PADDING_SIZE, ITEM_PADDING_SIZE, ITEM_PADDING_SIZE);
    }

    private void setInfoLayout() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.little);
        infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no bottom margin here, because the root's own padding already closes the item
        // at the bottom.
        lp.setMargins(margin, margin, margin, 0);
        infoLayout.setLayoutParams(lp);
    }

    private void setTitle() {
        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        int paddingHorizontalSize = context.getResources().getDimensionPixelOffset(R.dimen.little);
        title = new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(lp);
        title.setAdjustSize(false);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.medium));
        title.setTextColor(TEXT_COLOR_TITLE);
        title.setPadding(paddingHorizontalSize, paddingSize, paddingHorizontalSize, paddingSize);
        // This limits the title to one line. No ellipsize mode is set, unlike the message below.
        title.setMaxLines(1);
        // The shadow has a 2 px blur radius, is offset 2 px right and 2 px down, and is gray.
        title.setShadowLayer(2.0f ,2.0f, 2.0f, Color.GRAY);
    }

    private void setMessage() {
        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        message = new TextViewAutoFit(context);
        message.setAdjustSize(false);
        message.setSingleLine(true);
        // A long preview is cut to one line ending in an ellipsis, so it stays inside its half of
        // the row and does not push the date.
        message.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1, matching the date's params, gives the message and the date
        // equal halves of the row's width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                     1f);
        message.setLayoutParams(lp);
        message.setTextColor(TEXT_COLOR_SENDER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.base));
        // Only vertical padding is set, so the text starts flush with the row's left margin.
        message.setPadding(0, paddingSize, 0, paddingSize);
    }

    private void setDate() {
        date = new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                     1f);
        date.setLayoutParams(lp);
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.mini));
        date.setTextColor(TEXT_COLOR_DATE);
        // Gravity END right-aligns the date inside its half in left-to-right layouts and
        // left-aligns it in right-to-left layouts.
        date.setGravity(Gravity.END);
    }
}
