/*
 * Builds a list row entirely in code: on the left, a ball image with a number drawn over it; on
 * the right, a horizontal bar with a text label laid over it. The constructor first creates the
 * two bar layout params, then the views, and then nests them. bar_0 and bar_1 go into barLayout,
 * barLayout goes behind valInfo in valueLayout, and ball and valueLayout go into the root layout
 * found in the item view. Callers fill the public ball views and valInfo, and size the bar with
 * setBar(float, float), which changes the same params objects created here.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_Analysis extends RecyclerView.ViewHolder {

   public Context context;

   public FrameLayout ball;
   public ImageViewAutoFit ballImg;
   public TextViewAutoFit ballNum;
   public TextViewAutoFit valInfo;

   private LinearLayout rootLayout;
   private LinearLayout barLayout;
   private LinearLayout bar_0;
   private LinearLayout bar_1;
   private FrameLayout valueLayout;

   /**
    * Kept as fields so setBar can change their weights and apply them again.
    */
   private LinearLayout.LayoutParams bar_0_LP;
   private LinearLayout.LayoutParams bar_1_LP;

   /**
    * Field initializers run after super(itemView), so itemView is already set when this reads the
    * resource colour.
    */
   public int BAR_COLOR = itemView.getResources().getColor(R.color.colorOrange);
   public int TEXT_OUTLINE_RADIUS = 3;


    public ViewHolder_Analysis(View itemView) {
        super(itemView);
        // The split starts at 0:100, so the coloured part is empty until setBar(float, float) is
        // called; the private setBar needs these params to exist first.
        bar_0_LP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0f);
        bar_1_LP = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 100f);
        context = itemView.getContext();

        initRootLayout();
        setBall();
        setValueLayout();
        setBarLayout();
        setValInfo();
        setBar();

        // Index 0 keeps the coloured bar_0 to the left of the filler bar_1.
        barLayout.addView(bar_0, 0);
        barLayout.addView(bar_1);
        // Index 0 puts barLayout beneath valInfo, because a FrameLayout draws later children on
        // top.
        valueLayout.addView(barLayout, 0);
        valueLayout.addView(valInfo);
        rootLayout.addView(ball);
        rootLayout.addView(valueLayout);
    }

    private void initRootLayout(){
        rootLayout = (LinearLayout) itemView.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);
    }

    private void setValueLayout(){
        int margin = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // Weight 7.06 against the ball's weight 1 gives the value area 7.06/8.06 of the row width,
        // roughly 88%.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                                                                     LayoutParams.MATCH_PARENT, 7.06f);

        lp.setMargins(margin, 0, margin, 0);
        valueLayout = new FrameLayout(context);
        valueLayout.setLayoutParams(lp);
    }


    private void setBarLayout(){
        int margin = itemView.getResources().getDimensionPixelOffset(R.dimen.little);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   LayoutParams.MATCH_PARENT);

        // Top and bottom margins inset the bar vertically, so it is shorter than the value area
        // that the label fills.
        lp.setMargins(0, margin, 0, margin);
        barLayout = new LinearLayout(context);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.setLayoutParams(lp);
    }


    private void setBar(){
        bar_0 = new LinearLayout(context);
        bar_0.setLayoutParams(bar_0_LP);
        // The coloured part is partly transparent, so whatever lies behind it shows through.
        bar_0.setAlpha(0.7f);
        bar_0.setBackgroundColor(BAR_COLOR);

        bar_1 = new LinearLayout(context);
        // This part has no background and only takes up the rest of the width.
        bar_1.setLayoutParams(bar_1_LP);
    }

    /**
     * @param bar_0_Weight how much percent this part will occupy.
     *                     ex. this part occupy 70% totally then weight is 70.
     * @param totalWeight totally weight.
     */
    public void setBar(float bar_0_Weight, float totalWeight){
        // Both parts sit in one horizontal LinearLayout, so their widths follow the two weights:
        // setBar(70, 100) gives bar_0 weight 70 and bar_1 weight 30, which is 70% and 30%.
        // setLayoutParams is called again so the new weight triggers a layout, which changing the
        // field alone does not.
        bar_0_LP.weight = bar_0_Weight;
        bar_0.setLayoutParams(bar_0_LP);

        bar_1_LP.weight = totalWeight - bar_0_Weight;
        bar_1.setLayoutParams(bar_1_LP);
    }


    public void setBarColor(int color){
        // Updates the stored colour too, so BAR_COLOR matches the colour the bar currently has.
        BAR_COLOR = color;
        bar_0.setBackgroundColor(color);
    }


    private void setValInfo(){
        int padding = itemView.getResources().getDimensionPixelOffset(R.dimen.little);

        valInfo = new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        valInfo.setLayoutParams(lp);
        valInfo.setGravity(Gravity.CENTER_VERTICAL);
        valInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.small));
        valInfo.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"));
        valInfo.setTextColor(Color.WHITE);
        valInfo.setPadding(padding, 0, 0, 0);
    }

    public void setValInfoColor(int color){
        // The radius is always TEXT_OUTLINE_RADIUS; only the colour changes per call.
        valInfo.setOutline(TEXT_OUTLINE_RADIUS, color);
    }


    private void setBall(){
        ball = getBallLayout();
        ballImg = getBallImg();
        ballNum = getBallNum();

        // The image is added before the number, so the number is drawn on top of it.
        ball.addView(ballImg);
        ball.addView(ballNum);
    }


    private FrameLayout getBallLayout(){
        FrameLayout ballLayout = new FrameLayout(context);
        // Weight 1 out of the row's 8.06 total, about 12% of the width; the height follows the
        // content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.gravity = Gravity.CENTER;
        ballLayout.setLayoutParams(lp);

        // Half of the veryLittle dimension, truncated by integer division, e.g. 5 px gives 2 px of
        // padding.
        int padding = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle) / 2;
        ballLayout.setPadding(padding, padding, padding, padding);
        return ballLayout;
    }

    private ImageViewAutoFit getBallImg(){
        ImageViewAutoFit ballImg = new ImageViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        ballImg.setLayoutParams(lp);
        // Lets the image view change its bounds to keep the drawable's aspect ratio.
        ballImg.setAdjustViewBounds(true);
        return ballImg;
    }


    private TextViewAutoFit getBallNum(){
        TextViewAutoFit ballNum = new TextViewAutoFit(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                     LayoutParams.MATCH_PARENT);
        ballNum.setLayoutParams(lp);
        ballNum.setTextColor(Color.BLACK);
        // The number fills the ball and is centred over the image.
        ballNum.setGravity(Gravity.CENTER);
        ballNum.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"), Typeface.BOLD);
        ballNum.setShadowLayer(1.0f, 1.0f, 1.0f, Color.DKGRAY);
        ballNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.base));
        ballNum.setAdjustSizeOfView(true, itemView.getResources().getDimensionPixelOffset(R.dimen.small));
        return ballNum;
    }


}
