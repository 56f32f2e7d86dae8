/*
 * Extends the numbered-ball row with a second, six-ball group, built the same way through
 * View_BallGroup.Builder and appended under the first group in the shared root layout. The
 * superclass constructor runs first, so rootLayout, context and numLayoutLeft already exist when
 * these field initialisers and the second group are built. The second group's view starts GONE and
 * takes no space until binding code shows it.
 */
package com.telrobex.marksix.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ViewHolder_HistoryNumList extends ViewHolder_NumList {

    private View_BallGroup twnBallGroup;
    /**
     * The arrays are allocated from this value in the constructor. Changing it later does not
     * resize them.
     */
    public int twnCount = 6;
    public FrameLayout[] twnBall;
    public ImageViewAutoFit[] twnImg;
    public TextViewAutoFit[] twnNum;
    public TextView twnTitle, twnAddSign;
    /**
     * These side margins are 1.9 times the superclass's numLayoutLeft, which is itself 1.2 times
     * veryLarge. With veryLarge at 20 px that gives 24 px, then 45 px, so this group sits narrower
     * than the first.
     */
    public int twnNumLayoutLeft = (int)(numLayoutLeft * 1.9f);
    public int twnNumLayoutTop = 0;
    public int twnNumLayoutRight = (int)(numLayoutLeft * 1.9f);
    public int twnNumLayoutBottom = 0;
    public View twnNumLayout;

    public ViewHolder_HistoryNumList(@NonNull View itemView) {
        super(itemView);
        twnBall = new FrameLayout[twnCount];
        twnImg = new ImageViewAutoFit[twnCount];
        twnNum = new TextViewAutoFit[twnCount];
        setTwnNumLayout();
        // The superclass inserted its group at index 0, so this group is appended after it and
        // appears below it in the vertical root.
        rootLayout.addView(twnNumLayout);
    }

    private void setTwnNumLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
        twnBallGroup = new View_BallGroup.Builder(context).setTitle(true)
                                  .setBallNumAdjustSizeOfViewSpace(context.getResources().getDimensionPixelOffset(R.dimen.base))
                                  .setLayoutParams(lp)
                                  .setBallCount(twnCount).build();
        // The margins go onto the params held by the built group, so this call has to come after
        // build().
        setTwnNumLayoutMargins(twnNumLayoutLeft, twnNumLayoutTop, twnNumLayoutRight, twnNumLayoutBottom);
        twnTitle = twnBallGroup.title;
        twnAddSign = twnBallGroup.addSign;
        for(int i=0 ; i<twnCount ; i++) {
            twnBall[i] = twnBallGroup.ball[i];
            twnImg[i] = twnBallGroup.ballImg[i];
            twnNum[i] = twnBallGroup.ballNum[i];
        }
        twnNumLayout = twnBallGroup.itemView;
        twnNumLayout.setVisibility(View.GONE);
    }

    /**
     * Applies only to the six-ball group. The first group's sign is set through the inherited
     * setAddSign.
     */
    public void setTwnAddSign(int sign) {
        twnBallGroup.setAddSign(sign);
    }

    /**
     * Reads the group's stored params, changes their margins and hands them back through the
     * group's setter, so callers can move the second group after construction. The cast assumes
     * LinearLayout params, the same type passed to the builder.
     */
    public void setTwnNumLayoutMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)twnBallGroup.ballGroupLayoutParams;
        lp.setMargins(left, top, right, bottom);
        twnBallGroup.setBallGroupLayoutParams(lp);
    }
}
