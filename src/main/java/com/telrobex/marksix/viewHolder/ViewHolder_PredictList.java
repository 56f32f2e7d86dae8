/*
 * Builds a prediction-list row entirely in code. A horizontal root, found in the inflated item
 * layout, holds two columns. The left column has an avatar, a name and three info lines. The right
 * column has ten number rows and, below them, a strip of four buttons. The constructor calls the
 * setX helpers, which fill a field, and the getX helpers, which return a fresh view for the
 * constructor to store in an array and attach. Number rows start GONE and buttons start INVISIBLE,
 * so binding code must fill them and make them visible. The ball views come from View_BallGroup
 * and are exposed as ball, ballImg and ballNum, indexed [group][position].
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class ViewHolder_PredictList extends RecyclerView.ViewHolder {

    public Context context;

    //basic layout parameter
    public int ITEM_BACKGROUND_COLOR = itemView.getResources().getColor(R.color.colorDarkGray);
    /**
     * Field initializers run after super(itemView) has returned, so itemView is already set here.
     * This value is used only as the root's bottom margin, which puts one gap between consecutive
     * rows.
     */
    public int ITEM_MARGINS_SIZE = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

    //root layout
    private LinearLayout rootLayout;//holds all the layout
    public LinearLayout leftLayout;//holds user information
    public LinearLayout rightLayout;//holds user predict ball
    public LinearLayout buttonLayout;//holds the button

    //left layout
    public ImageViewAutoFit avatarImage;
    public TextViewAutoFit userName;
    /**
     * Sizes the info array and bounds both loops that create and attach the info lines, so
     * changing it changes how many lines the left column shows.
     */
    public final int infoCount=3;
    public TextViewAutoFit[] info = new TextViewAutoFit[infoCount];


    //right layout
    public final int numGroup = 10, numCount = 6;//number of ViewGroup, number of ball in view group
    /**
     * One horizontal row per group: a period label followed by that group's six balls. Each row
     * starts GONE, see getNumListLayout.
     */
    public LinearLayout[] numListLayout = new LinearLayout[numGroup];
    public TextViewAutoFit[] period = new TextViewAutoFit[numGroup];
    public ImageViewAutoFit[] winMark = new ImageViewAutoFit[numGroup];//image representing "win" in the number list
    /**
     * These 2D arrays hold references to the same views that View_BallGroup created, so setting
     * ball[g][c] changes what is drawn in group g at position c.
     */
    public FrameLayout[][] ball = new FrameLayout[numGroup][numCount];//empty_ball
    public ImageViewAutoFit[][] ballImg = new ImageViewAutoFit[numGroup][numCount];//empty ball image
    public TextViewAutoFit[][] ballNum = new TextViewAutoFit[numGroup][numCount];//empty ball textView

    //bottom button
    public final int buttonCount=4;
    /**
     * Filled by getButton and added left to right into buttonLayout. Each starts invisible but
     * clickable.
     */
    public TextViewAutoFit[] button = new TextViewAutoFit[buttonCount];

    public ViewHolder_PredictList(final View itemView) {

        super(itemView);

        context=itemView.getContext();

        // Returning false means the listener never consumes the event, so normal touch and click
        // handling on the row still runs.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        itemView.setBackgroundColor(ITEM_BACKGROUND_COLOR);

        //layout
        setRootLayout();
        {
            // All child views are created before any of them are attached. The left column's
            // children are only added further down, after the right column is complete.
            setLeftLayout();
            {
                setAvatarImage();
                setUserName();
                for (int i = 0 ; i<infoCount;i++){
                    info[i]=getInfo();
                }

            }

            setRightLayout();

            {

                // For each group, the period label is added first so it sits leftmost. It has
                // weight 1 against the ball group's weight 5, so it gets 1/6 of the row's width
                // and the balls get 5/6.
                for (int groupNum = 0; groupNum < numGroup; groupNum++) {
                    period[groupNum] = getPeriod();
                    numListLayout[groupNum] = getNumListLayout();
                    numListLayout[groupNum].addView(period[groupNum]);//add period identifier to the layout of number list;

                    //add ball group view
                    View_BallGroup predictBallGroup = new View_BallGroup.Builder(context)
                            .setBallCount(numCount)
                            .setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5))
                            .setBallNumAdjustSizeOfViewSpace( context.getResources().getDimensionPixelOffset(R.dimen.mini))
                            .setBallNumShadowLayer(1,1,1,Color.DKGRAY)
                            .setBallPadding(1, 0, 1, 0)
                            .build();

                    // Copies the ball group's view references into the holder's arrays so binding
                    // code can reach every ball by [group][position] without keeping the
                    // View_BallGroup object.
                    for (int count = 0; count < numCount; count++) {
                        ball[groupNum][count] = predictBallGroup.ball[count];
                        ballImg[groupNum][count] = predictBallGroup.ballImg[count];
                        ballNum[groupNum][count] = predictBallGroup.ballNum[count];
                    }
                    // The ball group's own itemView is what gets attached; the arrays above only
                    // point into it.
                    numListLayout[groupNum].addView(predictBallGroup.itemView);

                    rightLayout.addView(numListLayout[groupNum]);
                }

            }

            setButtonLayout();
            {
                // Each button has width 0 and weight 1, so the four buttons split buttonLayout's
                // width equally.
                for (int i = 0; i<buttonCount; i++){
                    button[i] = getButton();
                    buttonLayout.addView(button[i]);
                }
            }
            // Added after all ten number rows, so the buttons always sit at the bottom of the
            // right column.
            rightLayout.addView(buttonLayout);
        }

        //layout addView
        {
            {
                leftLayout.addView(avatarImage);
                leftLayout.addView(userName);
                // Same range as 0 to infoCount-1 exclusive of infoCount; each info line goes below
                // the avatar and the name in creation order.
                for(int i = 0 ; i<= infoCount-1 ; i++){//from 0 to  infoCount-1
                    leftLayout.addView(info[i]);
                }
            }
        }

        //add left and right layout to rootLayout
        rootLayout.addView(leftLayout);
        // Weights are 1 for the left column and 2.5 for the right, so the left gets 1/3.5 (about
        // 29%) of the width and the right about 71%.
        rootLayout.addView(rightLayout);

    }//ViewHolder()

    private void setRootLayout() {

        // The item layout must contain empty_linearLayout; if it does not, findViewById returns
        // null and the next call throws NullPointerException.
        rootLayout = (LinearLayout) itemView.findViewById(R.id.empty_linearLayout);// a empty linearLayout is supplied in layout already
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin is set, so rows touch at the sides and top and are separated by
        // ITEM_MARGINS_SIZE below.
        linearLayoutLp.setMargins(0, 0, 0, ITEM_MARGINS_SIZE);
        rootLayout.setLayoutParams(linearLayoutLp);
        rootLayout.setPadding(0,0,0,1);

    }

    private void setLeftLayout() {
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        leftLayout.setLayoutParams(linearLayoutLp);
    }

    private void setRightLayout() {
        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.5f);
        rightLayout.setLayoutParams(linearLayoutLp);
        int rightSpace = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // Integer division halves the horizontal padding; for example, a veryLittle of 5 px gives
        // 2 px on each side.
        rightLayout.setPadding(rightSpace/2,1,rightSpace/2,1);
    }

    private void setButtonLayout(){

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonLayout.setLayoutParams(linearLayoutLp);


    }

    /**
     * Returns a text button that shares the strip equally with the others. It is created
     * INVISIBLE, so the binder must make it visible before it can be seen or tapped.
     */
    private TextViewAutoFit getButton(){
        int space = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        TextViewAutoFit textView = new TextViewAutoFit(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemView.getResources().getDimension(R.dimen.small));
        LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        textViewLp.setMargins(space/2,space,space/2,space);
        textViewLp.gravity = Gravity.CENTER;
        textView.setLayoutParams(textViewLp);
        textView.setGravity(Gravity.CENTER);
        // Vertical padding is 90% of verySmall, truncated to whole pixels; for example, 10 px
        // becomes 9 px.
        int hPadding =(int) (itemView.getResources().getDimensionPixelOffset(R.dimen.verySmall) * 0.9)  ;
        textView.setPadding(space/2, hPadding, space/2, hPadding);
        textView.setTextColor(Color.BLACK);
        textView.setClickable(true);
        textView.setVisibility(View.INVISIBLE);
        textView.setShadowLayer(2, 2,2,Color.GRAY);

        return textView;
    }

    private void setAvatarImage() {

        avatarImage = new ImageViewAutoFit(context);
        avatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarImage.setAdjustViewBounds(true);
        int avatarFrameSize = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        // Passes the dark yellow color and a veryLittle thickness to ImageViewAutoFit.setFrame.
        avatarImage.setFrame(context.getResources().getColor(R.color.colorDarkYellow), avatarFrameSize);
        LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int avatarVSpace = itemView.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        // The image width is MATCH_PARENT minus a medium margin on each side. With
        // adjustViewBounds and FIT_CENTER, its height follows the image's aspect ratio.
        int avatarHSpace = itemView.getResources().getDimensionPixelOffset(R.dimen.medium);
        imageViewLp.setMargins(avatarHSpace, avatarVSpace, avatarHSpace, 0);
        avatarImage.setLayoutParams(imageViewLp);

    }

    private void setUserName() {

        userName = new TextViewAutoFit(context);
        LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLp.gravity = Gravity.CENTER;
        // Half of verySmall, truncated, used above and below the name; horizontal margins stay at
        // 1 px.
        int space = (itemView.getResources().getDimensionPixelOffset(R.dimen.verySmall))/2;
        textViewLp.setMargins(1, space, 1, space);
        userName.setLayoutParams(textViewLp);
        userName.setGravity(Gravity.CENTER);
        userName.setTextColor(context.getResources().getColor(R.color.colorOrange));
        userName.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"), Typeface.BOLD);
        // Name text is 90% of the base dimension, given in raw pixels so it is not scaled again.
        userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.base)*0.9f);
        userName.setShadowLayer(2, 2, 2, Color.GRAY);

    }

    private TextViewAutoFit getInfo() {

        int space = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

        TextViewAutoFit textView = new TextViewAutoFit(context);
        LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLp.gravity = Gravity.CENTER;
        textViewLp.setMargins(space/2,1,space/2,1);
        textView.setLayoutParams(textViewLp);
        textView.setPadding(space/2, space/2, space/2, space/2);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.small));
        textView.setShadowLayer(1, 1, 1, Color.GRAY);

        return textView;

    }

    /**
     * Returns an empty horizontal row, centred and padded, that starts GONE; a number row takes no
     * space until binding code sets it VISIBLE.
     */
    private LinearLayout getNumListLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        int space = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        linearLayout.setPadding(space/2,space,space/2,space);

        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutLp);
        linearLayout.setVisibility(View.GONE);

        return linearLayout;
    }

    private TextViewAutoFit getPeriod() {

        TextViewAutoFit periodView = new TextViewAutoFit(context);
        periodView.setGravity(Gravity.CENTER);

        // Width 0 with weight 1 pairs with the ball group's weight 5 to give the label one sixth
        // of the row.
        LinearLayout.LayoutParams periodViewLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        int space = itemView.getResources().getDimensionPixelOffset(R.dimen.veryLittle);

        periodViewLp.setMargins(0,0,space,0);

        periodViewLp.gravity = Gravity.CENTER;
        periodView.setLayoutParams(periodViewLp);
        periodView.setPadding(space,0,space,0);
        periodView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getResources().getDimension(R.dimen.base));
        periodView.setTextColor(Color.BLACK);
        periodView.setBackgroundColor(Color.GRAY);
        periodView.setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"), Typeface.BOLD);

        return periodView;
    }

    /**
     * Builds an image with width 0 and weight 0.5, centred, for placing in a weighted horizontal
     * row.
     */
    private ImageViewAutoFit getWinMark() {
        ImageViewAutoFit winMark = new ImageViewAutoFit(context);

        winMark.setAdjustViewBounds(true);

        LinearLayout.LayoutParams winMarkLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        winMarkLp.gravity = Gravity.CENTER;
        winMarkLp.setMargins(1, 0, 1, 0);
        winMark.setLayoutParams(winMarkLp);

        return winMark;
    }

}
