/*
 * Builds a menu tile: a vertical column with an image above a bold white label, plus an overlay
 * row carrying a badge image, both stacked in the R.id.empty_frameLayout of the inflated view. The
 * constructor gives the item a click alpha effect, creates the label, image and badge, and then
 * adds the column before the badge row, so the FrameLayout draws the badge over the column. The
 * badge starts INVISIBLE for callers to show, and callers can scale the image margins through
 * setImageMarginsRatio or outline the label through setTextOutline.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_Menu extends RecyclerView.ViewHolder {
    /**
     * The label size is 0.9 times the small dimension, in pixels.
     */
    public float TEXT_SIZE = itemView.getResources().getDimension(R.dimen.small) * 0.9f;
    /**
     * Not final, because setImageMarginsRatio overwrites IMAGE_MARGINS_SIZE with its scaled value.
     */
    public int IMAGE_MARGINS_SIZE = itemView.getResources().getDimensionPixelSize(R.dimen.small),
            TEXT_OUTLINE_RADIUS = 8;
    public Context context;
    public FrameLayout rootLayout;
    public FrameLayout.LayoutParams rootLayoutFp;
    public LinearLayout layout;
    private LinearLayout badgeFormatLayout;
    public ImageViewAutoFit image, badge;
    public TextViewAutoFit text;

    public ViewHolder_Menu(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        BackgroundEffect.setClickAlpha(itemView);
        initRootLayout();
        initLayout();
        setText();
        setImage();
        setBadge();
        // The image is added before the text, so the vertical column shows the image on top.
        layout.addView(image);
        layout.addView(text);
        rootLayout.addView(layout);
        // FrameLayout draws later children on top, so adding the badge row last keeps the badge
        // above the image and label.
        rootLayout.addView(badgeFormatLayout);
    }

    private void initRootLayout() {
        rootLayout = (FrameLayout)itemView.findViewById(R.id.empty_frameLayout);
        rootLayoutFp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutFp);
    }

    private void initLayout() {
        layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int layoutHorizontalPaddingSize = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // Half of veryLittle on each side, using integer division. For example, 5 px gives 2 px
        // left and right.
        layout.setPadding(layoutHorizontalPaddingSize / 2, 0, layoutHorizontalPaddingSize / 2, 0);
    }

    private void setBadge() {
        badgeFormatLayout = new LinearLayout(context);
        badgeFormatLayout.setOrientation(LinearLayout.HORIZONTAL);
        badgeFormatLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        Space leadingSpace = new Space(context);
        leadingSpace.setVisibility(View.INVISIBLE);
        // The leading space, badge and trailing space split the row by weights 3, 1 and 0.6, out
        // of 4.6 in total: about 65%, 22% and 13%. This places the badge near the right edge.
        leadingSpace.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 3f));

        Space trailingSpace = new Space(context);
        trailingSpace.setVisibility(View.INVISIBLE);
        trailingSpace.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.6f));

        badge = new ImageViewAutoFit(context);
        // INVISIBLE keeps the badge's share of the row, so showing it later does not shift the
        // other weights.
        badge.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        badge.setLayoutParams(badgeLp);
        badge.setImageResource(R.drawable.ic_marksix_badge);

        badgeFormatLayout.addView(leadingSpace);
        badgeFormatLayout.addView(badge);
        badgeFormatLayout.addView(trailingSpace);
    }

    private void setImage() {
        image = new ImageViewAutoFit(context);
        // With adjusted view bounds and wrap-content height, the image's height follows the
        // drawable's aspect ratio across the width left after the side margins.
        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(IMAGE_MARGINS_SIZE, 0, IMAGE_MARGINS_SIZE, 0);
        image.setLayoutParams(lp);
    }

    /**
     * Scales the stored margin, truncates it to int and writes it into the image's current params.
     * Calls compound: 16 px at ratio 0.5 gives 8 px, and a second 0.5 call gives 4 px.
     */
    public void setImageMarginsRatio(float ratio) {
        if(image == null) return;
        IMAGE_MARGINS_SIZE = (int)(IMAGE_MARGINS_SIZE * ratio);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
        lp.setMargins(IMAGE_MARGINS_SIZE, 0, IMAGE_MARGINS_SIZE, 0);
    }

    private void setText() {
        text = new TextViewAutoFit(context);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        // Loads consolas.ttf through TypefaceProvider and requests its bold style.
        text.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"), Typeface.BOLD);
        text.setTextColor(Color.WHITE);
    }

    /**
     * The radius is always TEXT_OUTLINE_RADIUS, 8. Only the color changes from call to call.
     */
    public void setTextOutline(int color ) {
        if(text == null) return;
        text.setOutline(TEXT_OUTLINE_RADIUS, color);
    }
}
