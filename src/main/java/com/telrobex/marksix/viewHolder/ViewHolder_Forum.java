/*
 * Prepares a forum thread row from an inflated layout. It finds the views by id, styles them, and
 * keeps the root layout's params so the row can be collapsed or restored. It also gives the whole
 * item a background colour and a click colour through BackgroundEffect. setView has to run before
 * the other setters, since they all use the views it assigns. hideItem zeroes the bottom margin
 * and the item size and sets GONE; showItem puts back the margin, wrap-content height, full width
 * and VISIBLE.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_Forum extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;
    public LinearLayout.LayoutParams rootLayoutLp;
    public ImageViewAutoFit userAvatar;
    public TextViewAutoFit userName;
    public TextViewAutoFit title;
    public TextViewAutoFit date;
    public TextViewAutoFit responseCount;
    public TextViewAutoFit reportButton;

    /**
     * These are read from resources during field initialization, after super(itemView) has set
     * itemView, so the constructor body can already use them.
     */
    public final int ITEM_BACKGROUND_COLOR = itemView.getResources().getColor(R.color.colorDarkGray);
    public final int ITEM_CLICK_COLOR = itemView.getResources().getColor(R.color.colorNormalGreen);
    public final int ITEM_MARGINS_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

    public Context context;

    public ViewHolder_Forum(View itemView) {
        super(itemView);

        context = itemView.getContext();
        // Dark gray is the normal colour and green the click colour, applied to the whole item
        // view.
        BackgroundEffect.setClickColorEffect(itemView, ITEM_BACKGROUND_COLOR, ITEM_CLICK_COLOR);
        setView();
        setRootLayout();
        setUserName();
        setUserAvatar();
        setTitle();
        setDate();
        setResponseCount();
        setReportButton();
    }



    /**
     * itemView must already have layout params, or the lines below fail on null.
     */
    public void hideItem(){
        rootLayoutLp.setMargins(0, 0, 0, 0);
        rootLayout.setLayoutParams(rootLayoutLp);
        itemView.getLayoutParams().height = 0;
        itemView.getLayoutParams().width = 0;
        itemView.setVisibility(View.GONE);
        // setLayoutParams triggers a new layout after the fields were changed in place.
        itemView.setLayoutParams(itemView.getLayoutParams());
    }


    public void showItem(){
        // The same bottom gap that setRootLayout applies at construction.
        rootLayoutLp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(rootLayoutLp);
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.setVisibility(View.VISIBLE);
        itemView.setLayoutParams(itemView.getLayoutParams());
    }


    private void setView(){
        rootLayout = (LinearLayout) itemView.findViewById(R.id.item_forum_rootLayout);
        userAvatar = (ImageViewAutoFit) itemView.findViewById(R.id.item_forum_avatar);
        userName = (TextViewAutoFit) itemView.findViewById(R.id.item_forum_name);
        title = (TextViewAutoFit) itemView.findViewById(R.id.item_forum_title);
        date = (TextViewAutoFit) itemView.findViewById(R.id.item_forum_date);
        responseCount = (TextViewAutoFit) itemView.findViewById(R.id.item_forum_responseCount);
        reportButton = (TextViewAutoFit) itemView.findViewById(R.id.item_report);
    }


    private void setReportButton(){
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // Half the veryLittle dimension is the corner radius, e.g. 6 px gives 3f.
        float radius = margin * 0.5f;
        GradientDrawable bg = BackgroundEffect.getStrokeBackground(context, radius, 2, Color.WHITE,
                context.getResources()
                        .getColor(R.color.colorDarkRed));

        reportButton.setBackground(bg);
        BackgroundEffect.setClickAlpha(reportButton);
    }


    private void setRootLayout(){
        rootLayoutLp = new LinearLayout.LayoutParams(
                                                     LinearLayout.LayoutParams.MATCH_PARENT,
                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutLp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(rootLayoutLp);
    }


    private void setTitle(){
        title.setAdjustSize(false);
        // Titles are kept to one line.
        title.setSingleLine();
        title.setShadowLayer(1f, 1f, 1f, Color.DKGRAY);
    }


    private void setResponseCount(){
        responseCount.setAdjustSize(false);
    }


    private void setDate(){
        date.setAdjustSize(false);
    }


    private void setUserName(){
        userName.setShadowLayer(2f, 2f, 2f, Color.DKGRAY);
    }


    private void setUserAvatar(){
        int frameWeight = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // The frame thickness in pixels comes from the veryLittle dimension, the same value as the
        // row's bottom margin.
        userAvatar.setFrame(context.getResources().getColor(R.color.colorDarkYellow), frameWeight);
    }
}
