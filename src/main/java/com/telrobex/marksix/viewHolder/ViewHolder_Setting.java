/*
 * Builds a settings row: a horizontal layout, from the inflated empty_linearLayout, holding a
 * white label followed by a checkbox. The label is weighted to fill the leftover width, so the
 * checkbox sits at the end at its natural size. The checkbox starts INVISIBLE and non-clickable,
 * so binding code decides whether it appears, and taps on it are not handled by the box itself.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_Setting extends RecyclerView.ViewHolder {

    public LinearLayout layout;
    public Context context;

   public CheckBox checkBox;
    public TextViewAutoFit key;

   private final int  TEXT_COLOR = Color.WHITE;
    /**
     * Read once as a pixel value and passed with COMPLEX_UNIT_PX, so it is not scaled a second
     * time.
     */
    private final float KEY_SIZE = itemView.getResources().getDimension(R.dimen.medium);

    public ViewHolder_Setting(View itemView) {
        super(itemView);
        context = itemView.getContext();

        setLayout();
        setKey();
        setCheckBox();

        layout.addView(key);
        layout.addView(checkBox);

    }

    private void setLayout(){

        layout = itemView.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // veryLarge is used as the left and right padding and medium as the top and bottom
        // padding.
        int horizontalPadding = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLarge);
        int verticalPadding = itemView.getResources().getDimensionPixelOffset(R.dimen.medium);
        layout.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
    }

    private void setKey(){

        key= new TextViewAutoFit(itemView.getContext());
        // Width 0 with weight 2, while the checkbox is WRAP_CONTENT with no weight. Weight only
        // shares leftover space, so the label gets all the width the checkbox does not use.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,2);
        layoutParams.gravity = Gravity.START | Gravity.CENTER;
        key.setLayoutParams(layoutParams);

        key.setTextColor(TEXT_COLOR);
        key.setTextSize(TypedValue.COMPLEX_UNIT_PX,KEY_SIZE);
        key.setTypeface(TypefaceProvider.getTypeface(itemView.getContext(),"consolas.ttf"));
        key.setShadowLayer(2,2,2,Color.GRAY);


    }

    private void setCheckBox(){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        checkBox = new CheckBox(itemView.getContext());
        // This gravity positions the checkbox's own content; its place in the row comes from being
        // added after the label.
        checkBox.setGravity(Gravity.END | Gravity.CENTER);
        checkBox.setLayoutParams(layoutParams);

        checkBox.setVisibility(View.INVISIBLE);
        // Non-clickable and invisible by default, so checked state changes only through code.
        checkBox.setClickable(false);
        checkBox.setBackgroundColor(Color.DKGRAY);


    }

    }
