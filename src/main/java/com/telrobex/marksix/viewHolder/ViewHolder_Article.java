/*
 * Prepares an article row from an inflated layout. It finds the views by id, styles them, and
 * keeps the root layout's params so the row can be collapsed and restored. The constructor calls
 * setView first because every later setter uses the views it assigns. hideItem removes the bottom
 * margin, shrinks the item view to zero size and sets it GONE; showItem restores the margin,
 * wrap-content height, full width and VISIBLE.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_Article extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;
    /**
     * Kept so hideItem and showItem can change the bottom margin on the same object.
     */
    public LinearLayout.LayoutParams rootLayoutLp;
    public ImageViewAutoFit userAvatar;
    public TextViewAutoFit userName;
    public TextViewAutoFit content;
    public TextViewAutoFit reportButton;
    public LinearLayout imageLayout;
    public TextViewAutoFit date;

    /**
     * Pixel offsets, truncated to whole pixels, that are later passed as raw pixel text sizes.
     */
    public final int TEXT_SIZE_USER_NAME = itemView.getResources().getDimensionPixelOffset(R.dimen.large);
    public final int TEXT_SIZE_CONTENT = itemView.getResources().getDimensionPixelOffset(R.dimen.large);
    public int ITEM_BACKGROUND_COLOR = itemView.getResources().getColor(R.color.colorDarkGray);
    public int ITEM_MARGINS_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

    public Context context;

    public ViewHolder_Article(View itemView) {
        super(itemView);

        context = itemView.getContext();
        // ITEM_BACKGROUND_COLOR is already set here, because field initializers run before the
        // constructor body.
        itemView.setBackgroundColor(ITEM_BACKGROUND_COLOR);
        setView();
        setRootLayout();
        setUserName();
        setUserAvatar();
        setContent();
        setImage();
        setDate();
        setReportButton();
    }


    public void hideItem(){
        // itemView must already have layout params, either from inflation with a parent or from
        // being attached; otherwise getLayoutParams() returns null. The size is zeroed as well as
        // set to GONE, so the row measures as empty.
        rootLayoutLp.setMargins(0, 0, 0, 0);
        rootLayout.setLayoutParams(rootLayoutLp);
        itemView.getLayoutParams().height = 0;
        itemView.getLayoutParams().width = 0;
        itemView.setVisibility(View.GONE);
        // Passing the changed params back calls requestLayout, which changing their fields in
        // place does not do.
        itemView.setLayoutParams(itemView.getLayoutParams());
    }


    public void showItem(){
        // Restores the bottom margin that setRootLayout applied at construction, together with a
        // wrap-content height and full width.
        rootLayoutLp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(rootLayoutLp);
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.setVisibility(View.VISIBLE);
        itemView.setLayoutParams(itemView.getLayoutParams());
    }


    private void setView(){
        rootLayout = (LinearLayout) itemView.findViewById(R.id.item_article_rootLayout);
        userAvatar = (ImageViewAutoFit) itemView.findViewById(R.id.item_article_avatar);
        userName = (TextViewAutoFit) itemView.findViewById(R.id.item_article_name);
        content = (TextViewAutoFit) itemView.findViewById(R.id.item_article_content);
        imageLayout = (LinearLayout) itemView.findViewById(R.id.item_article_imageLayout);
        date = (TextViewAutoFit) itemView.findViewById(R.id.item_article_date);
        reportButton = (TextViewAutoFit) itemView.findViewById(R.id.item_report);
    }


    private void setRootLayout(){
        rootLayoutLp = new LinearLayout.LayoutParams(
                                                     LinearLayout.LayoutParams.MATCH_PARENT,
                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutLp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(rootLayoutLp);
    }


    private void setReportButton(){
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // The corner radius is half the veryLittle dimension, e.g. 8 px gives 4f.
        float radius = margin * 0.5f;
        GradientDrawable bg = BackgroundEffect.getStrokeBackground(context, radius, 2, Color.WHITE,
                context.getResources()
                .getColor(R.color.colorDarkRed));

        reportButton.setBackground(bg);
        BackgroundEffect.setClickAlpha(reportButton);
    }

    private void setContent(){
        content.setAdjustSize(false);
        content.setShadowLayer(1f, 1f, 1f, Color.DKGRAY);
        // TEXT_SIZE_CONTENT is already in pixels, so COMPLEX_UNIT_PX applies it without scaling.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_CONTENT);
    }


    /**
     * The image layout (R.id.item_article_imageLayout) is kept hidden.
     */
    private void setImage(){
        imageLayout.setVisibility(View.GONE);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
    }


    private void setDate(){
        date.setAdjustSize(false);
    }


    private void setUserName(){
        userName.setShadowLayer(2f, 2f, 2f, Color.DKGRAY);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_USER_NAME);
    }


    private void setUserAvatar(){
        // The frame thickness in pixels comes from the same veryLittle dimension as the row's
        // bottom margin.
        int frameWeight = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        userAvatar.setFrame(context.getResources().getColor(R.color.colorDarkYellow), frameWeight);
    }

}
