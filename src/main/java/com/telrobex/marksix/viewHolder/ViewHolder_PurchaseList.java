/*
 * Builds a purchase-list row as a centred vertical column inside the inflated empty_linearLayout.
 * The column stacks a type image, a white description and a yellow price. The constructor first
 * hands the normal and click colors to BackgroundEffect for itemView. It then creates the three
 * views and adds them in image, content, price order, which sets their top-to-bottom order;
 * creation order does not matter.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_PurchaseList extends RecyclerView.ViewHolder {

    public Context context;
    public TextViewAutoFit content,price;
    public ImageViewAutoFit typeImage;
    private LinearLayout rootLayout;

    /**
     * Both colors are read from resources once per holder. Field initializers can use itemView
     * because super(itemView) has already run.
     */
    public final int ITEM_BACKGROUND_COLOR=itemView.getResources().getColor(R.color.colorDarkGray);
    public final int ITEM_CLICK_COLOR=itemView.getResources().getColor(R.color.colorLightTurquoise);

    public ViewHolder_PurchaseList(View itemView) {
        super(itemView);
        context=itemView.getContext();
        BackgroundEffect.setClickColorEffect(itemView,ITEM_BACKGROUND_COLOR,ITEM_CLICK_COLOR);

        setRootLayout();
        setContent();
        setTypeImage();
        setPrice();

        // Add order decides the vertical stacking: image on top, description in the middle, price
        // at the bottom.
        rootLayout.addView(typeImage);
        rootLayout.addView(content);
        rootLayout.addView(price);
    }

    private void setRootLayout(){
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

        // Requires the item layout to contain empty_linearLayout; a missing id makes the following
        // calls throw NullPointerException.
        rootLayout=itemView.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same veryLittle value is used as the margin on all four sides and as the top and
        // bottom padding.
        linearLayoutLp.setMargins(margin,margin,margin,margin);
        rootLayout.setLayoutParams(linearLayoutLp);
        rootLayout.setPadding(0,padding,0,padding);
        rootLayout.setGravity(Gravity.CENTER);
    }

    private void setContent(){
        content=new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(lp);
        content.setGravity(Gravity.CENTER);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.small));
        content.setTypeface(TypefaceProvider.getTypeface(itemView.getContext(),"consolas.ttf"));
        content.setTextColor(Color.WHITE);
        int space = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        content.setPadding(space,0,space,0);
        content.setShadowLayer(2,2,2,Color.GRAY);
    }

    private void setTypeImage(){
        // Uses the small dimension as a horizontal inset, so the MATCH_PARENT image is narrower
        // than the row by two of these margins.
        int space = context.getResources().getDimensionPixelOffset(R.dimen.small);
        typeImage=new ImageViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(space,0,space,0);
        typeImage.setLayoutParams(lp);
    }

    private void setPrice(){
        price = new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        price.setLayoutParams(lp);
        price.setTypeface(TypefaceProvider.getTypeface(itemView.getContext(),"consolas.ttf"));
        // Price text size is the mini dimension in raw pixels; content uses small, so the two
        // lines can be sized independently.
        price.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.mini));
        price.setShadowLayer(2,2,2,Color.GRAY);
        price.setTextColor(Color.YELLOW);
        price.setGravity(Gravity.CENTER);
    }

}
