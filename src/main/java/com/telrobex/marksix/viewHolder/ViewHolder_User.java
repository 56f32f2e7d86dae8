/*
 * Builds a user row: a horizontal layout holding an image with weight 1 and text with weight 3.2,
 * so the image gets about 24% of the width and the text about 76%. hideItem and showItem collapse
 * or restore the whole row by editing itemView's layout params and visibility, reusing the stored
 * lp for the inner layout. setText must run before text-color changes take effect, because
 * setTextColor skips the call while text is null.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_User extends RecyclerView.ViewHolder{

    public Context context;

    public LinearLayout layout;
    /**
     * Kept as a field so hideItem and showItem can reapply it to the layout after zeroing its
     * margins.
     */
    public LinearLayout.LayoutParams lp;
    /**
     * Public and read when setImage and setText build their params, so changing them only affects
     * views created afterwards.
     */
    public float imageWeight = 1f, textWeight=3.2f;

    public ImageViewAutoFit image;
    public TextViewAutoFit text;

    public ViewHolder_User(View itemView) {

        super(itemView);

        context = itemView.getContext();

        setLayout();
        setImage();
        setText();

        layout.addView(image);
        layout.addView(text);

    }

    public void hideItem(){

        // Both hide and show zero the inner layout's margins, so toggling does not leave stale
        // spacing.
        lp.setMargins(0,0,0,0);
        layout.setLayoutParams(lp);

        // Sets a 0 by 0 size as well as GONE, so the RecyclerView slot takes no space. This
        // assumes itemView already has layout params, otherwise getLayoutParams returns null and
        // this line throws.
        itemView.getLayoutParams().height = 0;
        itemView.getLayoutParams().width = 0;
        itemView.setVisibility(View.GONE);
        // Reassigning the same params object asks for a new layout pass, so the size change is
        // applied.
        itemView.setLayoutParams(itemView.getLayoutParams());

    }

    public void showItem(){

        lp.setMargins(0,0,0,0);
        layout.setLayoutParams(lp);

        // Restores full width and content height, the inverse of hideItem.
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.setVisibility(View.VISIBLE);
        itemView.setLayoutParams(itemView.getLayoutParams());

    }

    public void setLayout(){

        layout = itemView.findViewById(R.id.empty_linearLayout);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);

    }


    public void setText(){

        text = new TextViewAutoFit(itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,textWeight);
        layoutParams.gravity = Gravity.START | Gravity.CENTER;
        text.setLayoutParams(layoutParams);
        text.setTypeface(TypefaceProvider.getTypeface(itemView.getContext(),"consolas.ttf"));
        text.setShadowLayer(1,1,1,Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemView.getResources().getDimension(R.dimen.small));
        // Goes through setTextColor instead of setting it directly; black is the default until a
        // caller passes another color.
        setTextColor(Color.BLACK);

    }

    public void setTextColor(int color){

        // Null guard, so a caller can set a color before setText has created the view without
        // crashing; that color is then lost.
        if(text != null)
        text.setTextColor(color);

    }


    public void setImage(){

        image = new ImageViewAutoFit(itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,imageWeight);
        image.setLayoutParams(layoutParams);

        int space = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // Equal padding of veryLittle on all sides, inside the weighted width.
        image.setPadding(space,space,space,space);
        //placeholder until an image is set
        image.setImageDrawable(new ColorDrawable(1));

    }

}
