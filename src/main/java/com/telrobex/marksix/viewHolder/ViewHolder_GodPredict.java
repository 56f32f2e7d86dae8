/*
 * Builds the row for a RecyclerView item that shows a titled group of seven balls. The constructor
 * styles the R.id.empty_linearLayout found in the inflated item view, then builds a View_BallGroup
 * through its Builder and appends that group's view to it. The group's ball frames, images and
 * number labels are copied into parallel public arrays, so binding code can reach them by index.
 * Every ball frame starts INVISIBLE, so binding code has to make each one visible when it fills
 * it.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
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

public class ViewHolder_GodPredict extends RecyclerView.ViewHolder{
    /**
     * Sets the length of all three arrays and the ball count passed to the builder. The arrays are
     * sized from it when the fields are initialised, so it has to match the count used in
     * setNumLayout's copy loop.
     */
    public final int numCount = 7;
    public LinearLayout rootLayout;
    public View numLayout;
    public FrameLayout[] ball = new FrameLayout[numCount];
    public ImageViewAutoFit[] img = new ImageViewAutoFit[numCount];
    public TextViewAutoFit[] num = new TextViewAutoFit[numCount];
    public TextView title;
    public Context context;

    public ViewHolder_GodPredict(@NonNull View itemView) {
        super(itemView);
        // Context is set before the two setup calls because both read resources through it.
        context = itemView.getContext();
        setRootLayout();
        setNumLayout();
        rootLayout.addView(numLayout);
    }

    private void setRootLayout() {
        rootLayout = (LinearLayout)itemView.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);
        rootLayout.setBackgroundResource(R.drawable.line);
        // Only bottom padding is set, which leaves a small gap under the row above the line
        // drawable's edge.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        rootLayout.setPadding(0, 0, 0, padding);
    }

    private void setNumLayout() {
        // Side margins are 1.5 times the veryLarge dimension, truncated to int. For example, 20 px
        // gives 30 px on each side.
        int numLayoutHorizontalMargins = (int)(context.getResources().getDimensionPixelOffset(R.dimen.veryLarge) * 1.5f);
        LinearLayout.LayoutParams ballGroupLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                              ViewGroup.LayoutParams.WRAP_CONTENT);
        ballGroupLP.setMargins(numLayoutHorizontalMargins, 0, numLayoutHorizontalMargins, 0);
        View_BallGroup ballGroup = new View_BallGroup.Builder(context).setTitle(true)
                                         .setBallNumAdjustSizeOfViewSpace(
                                                 context.getResources().getDimensionPixelOffset(R.dimen.base))
                                         .setLayoutParams(ballGroupLP)
                                         .setBallCount(numCount)
                                         .build();
        title = ballGroup.title;
        for(int i=0 ; i<numCount ; i++) {
            ball[i] = ballGroup.ball[i];
            // INVISIBLE, unlike GONE, keeps each ball's space, so the row keeps its width and
            // spacing before any numbers are bound.
            ball[i].setVisibility(View.INVISIBLE);
            img[i] = ballGroup.ballImg[i];
            num[i] = ballGroup.ballNum[i];
        }
        numLayout = ballGroup.itemView;
    }
}
