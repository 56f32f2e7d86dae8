/*
 * Holds a single text view used as an icon cell in a RecyclerView: the constructor styles the
 * R.id.empty_linearLayout from the inflated item view with wrap-content size and even padding,
 * then creates the text view in code and adds it to that layout.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_Icon extends RecyclerView.ViewHolder {
    private LinearLayout rootLayout;
    public TextViewAutoFit textImage;
    /**
     * This initialiser runs right after the super constructor has set itemView, so context is
     * ready before setTextImage uses it.
     */
    public Context context = itemView.getContext();

    public ViewHolder_Icon(@NonNull View itemView) {
        super(itemView);
        setRootLayout();
        setTextImage();
        rootLayout.addView(textImage);
    }

    private void setRootLayout() {
        rootLayout = (LinearLayout)itemView.findViewById(R.id.empty_linearLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Half of veryLittle, using integer division, so an odd value rounds down. For example, 5
        // px gives 2 px on every side.
        int padding = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle) / 2;
        rootLayout.setPadding(padding, padding, padding, padding);
    }

    private void setTextImage(){
        textImage = new TextViewAutoFit(context);
        textImage.setAdjustSize(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textImage.setLayoutParams(lp);
        // The size is given in raw pixels from the veryLarge dimension, so it follows that
        // resource rather than the user's font scale.
        textImage.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                itemView.getResources().getDimension(R.dimen.veryLarge));
    }
}
