/*
 * Builds a single-line text row: a white label inside the inflated empty_linearLayout, padded with
 * the large dimension horizontally and the little dimension vertically. Unlike the other holders
 * in this package, it calls setAdjustSize(false) on its TextViewAutoFit.
 */
package com.telrobex.marksix.viewHolder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_Text extends RecyclerView.ViewHolder {

    private LinearLayout layout;
    public TextViewAutoFit text;

    /**
     * The base dimension in pixels, read once after super(itemView) and applied with
     * COMPLEX_UNIT_PX so it is not scaled again.
     */
    private final float TEXT_SIZE = itemView.getResources().getDimension(R.dimen.base);

    public ViewHolder_Text(View itemView) {
        super(itemView);

        setLayout();
        setText();

        layout.addView(text);

    }

    private void setLayout(){

        // The item layout must contain empty_linearLayout, or setLayoutParams below throws
        // NullPointerException.
        layout = itemView.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int horizontalPadding = itemView.getResources().getDimensionPixelOffset(R.dimen.large);
        int verticalPadding = itemView.getResources().getDimensionPixelOffset(R.dimen.little);
        layout.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
    }

    private void setText(){

        text = new TextViewAutoFit(itemView.getContext());
        // Width 0 with weight 1 as the only child, so the text takes the full width left after
        // padding.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
        layoutParams.gravity = Gravity.CENTER;
        text.setLayoutParams(layoutParams);

        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,TEXT_SIZE);
        text.setShadowLayer(1,1,1,Color.GRAY);
        text.setAdjustSize(false);

    }

}
