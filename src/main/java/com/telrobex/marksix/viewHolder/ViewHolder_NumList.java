/*
 * Base holder for a row of numbered balls. The constructors size three parallel arrays for ball
 * frames, images and number labels, then init styles the R.id.empty_linearLayout, builds a
 * View_BallGroup with a title and the chosen ball count, copies the group's views into the arrays
 * and inserts the group's view at index 0 of the root. Subclasses add further children after it.
 * The background, add-sign and margin setters reach rootLayout and the ball group after
 * construction.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_NumList extends RecyclerView.ViewHolder {

    private View_BallGroup ballGroup;
    /**
     * Defaults to seven. The two-argument constructor replaces it before init, so the builder and
     * the copy loop use the count the arrays were sized with.
     */
    public int numCount = 7;
    public FrameLayout[] ball;
    public ImageViewAutoFit[] img;
    public TextViewAutoFit[] num;
    public LinearLayout rootLayout;
    public View numLayout;
    public TextView title, addSign;
    public Context context;
    /**
     * Side margins are 1.2 times veryLarge, truncated. For example, 20 px gives 24 px. These
     * initialisers run before either constructor body, so setNumLayout and subclass field
     * initialisers can read them.
     */
    public int numLayoutLeft = (int)(itemView.getResources().getDimensionPixelOffset(R.dimen.veryLarge) * 1.2f);
    public int numLayoutTop = 0;
    public int numLayoutRight = (int)(itemView.getResources().getDimensionPixelOffset(R.dimen.veryLarge) * 1.2f);
    public int numLayoutBottom = 0;

    public ViewHolder_NumList(@NonNull View itemView) {
        super(itemView);
        // The arrays have to exist before init, because setNumLayout fills them.
        ball = new FrameLayout[numCount];
        img = new ImageViewAutoFit[numCount];
        num = new TextViewAutoFit[numCount];
        init();
    }

    public ViewHolder_NumList(@NonNull View itemView, int numCount) {
        super(itemView);
        ball = new FrameLayout[numCount];
        img = new ImageViewAutoFit[numCount];
        num = new TextViewAutoFit[numCount];
        // Set before init so that setBallCount and the copy loop agree with the array length.
        this.numCount = numCount;
        init();
    }

    private void init(){
        // Context comes first because both setup methods read resources through it.
        context = itemView.getContext();
        setRootLayout();
        setNumLayout();
        // Index 0 puts the ball group ahead of any child the root already holds.
        rootLayout.addView(numLayout, 0);
    }

    private void setRootLayout() {
        rootLayout = (LinearLayout)itemView.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        // Only bottom padding is set, leaving a small gap under the group inside the root's
        // background.
        rootLayout.setPadding(0, 0, 0, padding);
    }

    private void setNumLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ballGroup = new View_BallGroup.Builder(context).setTitle(true)
                .setBallNumAdjustSizeOfViewSpace(context.getResources().getDimensionPixelOffset(R.dimen.base))
                .setLayoutParams(lp)
                .setBallCount(numCount)
                .build();
        // The margins are written into the group's stored params, so this call has to follow
        // build().
        setNumLayoutMargins(numLayoutLeft, numLayoutTop, numLayoutRight, numLayoutBottom);
        title = ballGroup.title;
        addSign = ballGroup.addSign;
        for(int i=0 ; i<numCount ; i++) {
            ball[i] = ballGroup.ball[i];
            img[i] = ballGroup.ballImg[i];
            num[i] = ballGroup.ballNum[i];
        }
        numLayout = ballGroup.itemView;
    }

    public void setBackgroundResource(int resource) {
        // The three background setters all style rootLayout, not itemView.
        rootLayout.setBackgroundResource(resource);
    }

    public void setBackgroundDrawable(Drawable background) {
        rootLayout.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setAddSign(int sign) {
        ballGroup.setAddSign(sign);
    }

    /**
     * Reads the group's stored params, changes the margins and passes them back through the
     * group's setter. The cast assumes LinearLayout params, the same type handed to the builder.
     */
    public void setNumLayoutMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ballGroup.ballGroupLayoutParams;
        lp.setMargins(left, top, right, bottom);
        ballGroup.setBallGroupLayoutParams(lp);
    }
}
