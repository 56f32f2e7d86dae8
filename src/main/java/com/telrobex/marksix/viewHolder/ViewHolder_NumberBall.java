/*
 * Shows one numbered ball in a RecyclerView cell: a FrameLayout stacks an image and, over it, a
 * centered bold number label, and that frame is added to the R.id.empty_linearLayout from the
 * inflated view. Each helper method creates and returns one view, and the constructor wires them
 * together, adding the image first so the label is drawn on top.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_NumberBall extends RecyclerView.ViewHolder {
    public LinearLayout rootLayout;
    public FrameLayout ball;
    public ImageViewAutoFit ballImg;
    public TextViewAutoFit ballNum;
    public Context context;

    public ViewHolder_NumberBall(@NonNull View itemView) {
        super(itemView);
        // Context has to be set first because each helper builds its view with it.
        context = itemView.getContext();
        initRootLayout();
        ball = getBallLayout();
        ballImg = getBallImg();
        ballNum = getBallNum();
        ball.addView(ballImg);
        // The label is added after the image, so FrameLayout draws it over the ball picture.
        ball.addView(ballNum);
        rootLayout.addView(ball);
    }

    private void initRootLayout() {
        rootLayout = (LinearLayout) itemView.findViewById(R.id.empty_linearLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);
    }

    private FrameLayout getBallLayout() {
        FrameLayout ball = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        ball.setLayoutParams(lp);
        // Half of veryLittle on every side, using integer division, so an odd value rounds down.
        int padding = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle) / 2;
        ball.setPadding(padding, padding, padding, padding);

        return ball;
    }

    private ImageViewAutoFit getBallImg() {
        ImageViewAutoFit ballImg = new ImageViewAutoFit(context);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        ballImg.setLayoutParams(fp);
        // With wrap-content height, adjusted view bounds let the image's height follow the
        // drawable's aspect ratio. The match-parent label then covers the same area and centers on
        // it.
        ballImg.setAdjustViewBounds(true);

        return ballImg;
    }

    private TextViewAutoFit getBallNum() {
        TextViewAutoFit ballNum = new TextViewAutoFit(context);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
        ballNum.setLayoutParams(fp);
        ballNum.setTextColor(Color.BLACK);
        ballNum.setGravity(Gravity.CENTER);
        ballNum.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"), Typeface.BOLD);
        // A 1 px blur, offset 1 px right and 1 px down, in dark gray.
        ballNum.setShadowLayer(1.0f, 1.0f ,1.0f, Color.DKGRAY);
        ballNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                itemView.getResources().getDimension(R.dimen.base));
        ballNum.setAdjustSizeOfView(true, itemView.getResources().getDimensionPixelOffset(R.dimen.small));

        return ballNum;
    }
}
