/*
 * Builds a row in code: an image on the left and three stacked text lines on the right, a name and
 * two info lines, each with its own size and colour. The constructor creates each view first and
 * nests them afterwards. The name and info lines go into a vertical infoLayout, then the image and
 * infoLayout go into the root layout found in the item view, so the order of the calls decides
 * what comes first. The item view gets a dark gray background and a turquoise click colour through
 * BackgroundEffect. Callers fill the public views after construction.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_GodList extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;
    public LinearLayout infoLayout;
    public ImageViewAutoFit godImage;
    public TextViewAutoFit godName;
    public TextViewAutoFit info_0;
    public TextViewAutoFit info_1;

    /**
     * The sizes are whole-pixel offsets and are later passed with COMPLEX_UNIT_PX, so they are
     * used without further scaling.
     */
    public final int TEXT_SIZE_GOD_NAME = itemView.getResources().getDimensionPixelOffset(R.dimen.medium);
    public final int TEXT_SIZE_INFO_0 = itemView.getResources().getDimensionPixelOffset(R.dimen.base);
    public final int TEXT_SIZE_INFO_1 = itemView.getResources().getDimensionPixelOffset(R.dimen.small);

    public final int TEXT_COLOR_INFO_0 = Color.WHITE;
    public final int TEXT_COLOR_INFO_1 = itemView.getResources().getColor(R.color.colorLightRed);
    public final int TEXT_COLOR_GOD_NAME = itemView.getResources().getColor(R.color.colorNormalGreen);

    /**
     * These resource lookups work because field initializers run after super(itemView) has set
     * itemView.
     */
    public final int ITEM_BACKGROUND_COLOR = itemView.getResources().getColor(R.color.colorDarkGray);
    public final int ITEM_CLICK_COLOR = itemView.getResources().getColor(R.color.colorLightTurquoise);
    public final int ITEM_MARGINS_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
    public final int ITEM_PADDING_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

    public Context context;

    public ViewHolder_GodList(View itemView) {
        super(itemView);
        context = itemView.getContext();
        BackgroundEffect.setClickColorEffect(itemView, ITEM_BACKGROUND_COLOR, ITEM_CLICK_COLOR);

        setRootLayout();
        setInfoLayout();
        setGodImage();
        setGodName();
        setInfo_0();
        setInfo_1();

        // The order of these calls sets the vertical order: the name, then info_0, then info_1.
        infoLayout.addView(godName);
        infoLayout.addView(info_0);
        infoLayout.addView(info_1);
        // The image is added first, so it sits on the left of the horizontal root.
        rootLayout.addView(godImage);
        rootLayout.addView(infoLayout);
    }

    private void setRootLayout(){
        rootLayout = (LinearLayout) itemView.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin separates rows; the padding insets the content on all four sides by
        // the same amount.
        lp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(lp);
        rootLayout.setPadding(ITEM_PADDING_SIZE, ITEM_PADDING_SIZE, ITEM_PADDING_SIZE, ITEM_PADDING_SIZE);
    }


    private void setInfoLayout(){
        int margins = itemView.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 3.2 against the image's 1 gives the text column 3.2/4.2 of the width left after
        // padding, about 76%.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.2f);
        lp.setMargins(margins, 0, 0, 0);
        infoLayout.setLayoutParams(lp);
    }


    private void setGodImage(){
        godImage = new ImageViewAutoFit(context);
        // Weight 1 of 4.2 in total is about 24% of the width, and the image is as tall as the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        lp.gravity = Gravity.CENTER;
        godImage.setLayoutParams(lp);
    }


    private void setGodName(){
        godName = new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        godName.setLayoutParams(lp);
        godName.setShadowLayer(2f, 2f, 2f, Color.DKGRAY);
        godName.setTextColor(TEXT_COLOR_GOD_NAME);
        godName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_GOD_NAME);
    }


    private void setInfo_0(){
        int margins = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        info_0 = new TextViewAutoFit(context);
        info_0.setAdjustSize(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Margins above and below put space between info_0 and both the name and info_1.
        lp.setMargins(0, margins, 0, margins);
        info_0.setLayoutParams(lp);
        info_0.setShadowLayer(2f, 2f, 2f, Color.DKGRAY);
        info_0.setTextColor(TEXT_COLOR_INFO_0);
        info_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_INFO_0);
    }


    private void setInfo_1(){
        info_1 = new TextViewAutoFit(context);
        info_1.setAdjustSize(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        info_1.setLayoutParams(lp);
        info_1.setShadowLayer(2f, 2f, 2f, Color.DKGRAY);
        // Light red sets the second info line apart from the white info_0 and the green name.
        info_1.setTextColor(TEXT_COLOR_INFO_1);
        info_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_INFO_1);
    }
}
