/*
 * Builds, in code, a vertical block that holds an optional bold title above a horizontal row of
 * ball cells. Each cell is a FrameLayout that stacks a number text over an image. Settings are
 * gathered in the nested Builder and copied once by the constructor. The constructor then creates
 * the sign, title, balls, numbers and images, and only afterwards assembles them, because assembly
 * reads every one of those fields. The finished root is exposed as itemView, and the public arrays
 * let callers fill in numbers and images for each ball.
 */
package com.telrobex.marksix.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.ImageViewAutoFit;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fitClass.TypefaceProvider;

public class View_BallGroup {
    public View itemView;
    public Context context;

    private LinearLayout ballGroupLayout;
    private LinearLayout ballLayout;
    /**
     * All three arrays have length ballCount and share indexes: ball[i] holds ballImg[i] with
     * ballNum[i] on top.
     */
    public FrameLayout ball[];
    public ImageViewAutoFit ballImg[];
    public TextViewAutoFit ballNum[];
    public TextViewAutoFit title;
    public TextView addSign;
    private boolean titleVisible;

    public int ballCount;
    /**
     * Index of the ball that the "+" sign follows; -1 means no sign is created.
     */
    private int addSignVisible = -1;

    public ViewGroup.LayoutParams ballGroupLayoutParams;

    private int gravity = Gravity.CENTER;

    private int leftPadding;
    private int topPadding;
    private int rightPadding;
    private int bottomPadding;
    private int ballLeftPadding;
    private int ballTopPadding;
    private int ballRightPadding;
    private int ballBottomPadding;

    private int ballNumAdjustSizeOfViewSpace;
    private boolean ballNumShadowLayer;
    private float ballNumShadowLayerRadius;
    private float ballNumShadowLayerDX;
    private float ballNumShadowLayerDY;
    private int ballNumShadowLayerColor;

    private float titleSize;

    /**
     * The create steps must run before setBallGroupLayout, which adds the views they make; if the
     * order changed, assembly would meet null arrays or a null sign.
     */
    private View_BallGroup(Builder builder) {
        initValue(builder);

        setAddSign();
        setTitle();
        setBall();
        setBallNum();
        setBallImg();
        setBallGroupLayout();
        itemView = ballGroupLayout;
    }

    private void initValue(Builder builder) {
        this.context = builder.context;
        this.titleVisible = builder.titleVisible;
        this.titleSize = builder.titleSize;
        this.ballCount = builder.ballCount;
        this.addSignVisible = builder.addSignVisible;
        this.ballGroupLayoutParams = builder.ballGroupLayoutParams;
        this.gravity = builder.gravity;
        this.leftPadding = builder.leftPadding;
        this.topPadding = builder.topPadding;
        this.rightPadding = builder.rightPadding;
        this.bottomPadding = builder.bottomPadding;
        this.ballLeftPadding = builder.ballLeftPadding;
        this.ballTopPadding = builder.ballTopPadding;
        this.ballRightPadding = builder.ballRightPadding;
        this.ballBottomPadding = builder.ballBottomPadding;
        this.ballNumAdjustSizeOfViewSpace = builder.ballNumAdjustSizeOfViewSpace;
        this.ballNumShadowLayer = builder.ballNumShadowLayer;
        this.ballNumShadowLayerRadius = builder.ballNumShadowLayerRadius;
        this.ballNumShadowLayerDX = builder.ballNumShadowLayerDX;
        this.ballNumShadowLayerDY = builder.ballNumShadowLayerDY;
        this.ballNumShadowLayerColor = builder.ballNumShadowLayerColor;
    }

    private void setBallGroupLayout() {
        ballLayout = new LinearLayout(context);
        ballLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < ballCount; i++) {
            // FrameLayout draws later children on top, so the number is added after the image to
            // show over it. The number has no layout params, so it gets FrameLayout's default of
            // filling the cell and centres its text by gravity.
            ball[i].addView(ballImg[i]);
            ball[i].addView(ballNum[i]);
            ballLayout.addView(ball[i]);
            // The "+" sign follows the ball at index addSignVisible
            if (i == addSignVisible) {
                // Example: ballCount 7 and addSignVisible 5 give ball0 to ball5, then the sign,
                // then ball6. Any value outside 0 to ballCount-1 adds no sign here.
                ballLayout.addView(addSign);
            }
        }

        ballGroupLayout = new LinearLayout(context);
        ballGroupLayout.setOrientation(LinearLayout.VERTICAL);
        ballGroupLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        ballGroupLayout.setGravity(gravity);
        // Params from the caller win. Otherwise the block fills the parent's width, wraps its
        // height and takes weight 1, which only counts when the parent is a LinearLayout.
        if (ballGroupLayoutParams != null) {
            ballGroupLayout.setLayoutParams(ballGroupLayoutParams);
        } else {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ballGroupLayout.setLayoutParams(linearLayoutParams);
        }
        // The title is added before the row, so it sits above the balls in this vertical layout.
        if (titleVisible) ballGroupLayout.addView(title);
        ballGroupLayout.addView(ballLayout);

    }

    /**
     * Works only after construction, since it writes to the already built root; it also replaces
     * the stored params.
     */
    public void setBallGroupLayoutParams(ViewGroup.LayoutParams layoutParams) {
        ballGroupLayoutParams = layoutParams;
        ballGroupLayout.setLayoutParams(ballGroupLayoutParams);
    }

    /**
     * Any value of -1 or below hides an existing sign without removing it. Otherwise an existing
     * sign is removed and a new sign is inserted at that child position of ballLayout, which must
     * lie between 0 and the child count without the old sign. Unlike the build loop, this is a raw
     * child index, so 2 places the sign before the third child.
     */
    public void setAddSign(int visible) {
        addSignVisible = visible;

        if (addSignVisible <= -1) {
            if (addSign != null) addSign.setVisibility(View.GONE);
            return;
        }
        // The old view is detached before the field is replaced; otherwise it would stay in the
        // row beside the new one.
        if (addSign != null) ballLayout.removeView(addSign);
        // Here addSignVisible is not -1, so this always makes a new TextView, and earlier
        // references to addSign no longer point at the shown sign.
        setAddSign();
        ballLayout.addView(addSign, addSignVisible);
    }

    private void setTitle() {
        if (titleVisible == false) return;
        title = new TextViewAutoFit(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        // Sizes are in pixels. A titleSize of 0, the Builder default, falls back to R.dimen.base,
        // which getDimension returns already converted to pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize == 0 ? context.getResources().getDimension(R.dimen.base) : titleSize);
    }

    private void setAddSign() {
        // Only -1 skips creation; other negative values still build a sign, which the assembly
        // loop does not add.
        if (addSignVisible == -1) return;
        addSign = new TextView(context);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        addSign.setLayoutParams(linearLayoutParams);
        addSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.small));
        addSign.setTypeface(Typeface.DEFAULT_BOLD);
        addSign.setTextColor(Color.WHITE);
        addSign.setGravity(Gravity.CENTER);
        // One pixel on each side keeps the sign's glyph off the neighbouring balls.
        addSign.setPadding(1, 0, 1, 0);
        addSign.setText("+");
    }

    private void setBall() {
        ball = new FrameLayout[ballCount];

        for (int i = 0; i < ballCount; i++) {
            ball[i] = new FrameLayout(context);
            // Width 0 with weight 1 makes the balls split whatever width is left after
            // wrap_content children such as the sign. For example, 6 balls in a 600 px row with a
            // 20 px sign are (600-20)/6 ≈ 96.67 px wide each.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ball[i].setLayoutParams(linearLayoutParams);
            ball[i].setPadding(ballLeftPadding, ballTopPadding, ballRightPadding, ballBottomPadding);
        }
    }

    private void setBallNum() {
        ballNum = new TextViewAutoFit[ballCount];

        for (int i = 0; i < ballCount; i++) {
            ballNum[i] = new TextViewAutoFit(context);
            ballNum[i].setTextColor(Color.BLACK);
            ballNum[i].setGravity(Gravity.CENTER);
            // The font comes from TypefaceProvider under the name consolas.ttf and is then made
            // bold.
            ballNum[i].setTypeface(TypefaceProvider.getTypeface(context, "consolas.ttf"), Typeface.BOLD);
            // Passes the Builder's space value, which is 0 unless it was set.
            ballNum[i].setAdjustSizeOfView(true, ballNumAdjustSizeOfViewSpace);
            // The shadow applies only if the Builder's setBallNumShadowLayer was called; otherwise
            // the stored radius, offsets and colour are ignored.
            if (ballNumShadowLayer) ballNum[i].setShadowLayer(ballNumShadowLayerRadius, ballNumShadowLayerDX, ballNumShadowLayerDY, ballNumShadowLayerColor);
        }
    }

    private void setBallImg() {
        ballImg = new ImageViewAutoFit[ballCount];

        for (int i = 0; i < ballCount; i++) {
            ballImg[i] = new ImageViewAutoFit(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ballImg[i].setLayoutParams(linearLayoutParams);
            // Starts fully transparent, so a ball shows only its number until a caller sets an
            // image.
            ballImg[i].setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            ballImg[i].setAdjustViewBounds(true);
        }
    }

    /**
     * Collects settings through chainable setters. Unset values stay 0, false or null, except
     * addSignVisible, which is -1, and gravity, which is CENTER. ballCount must be set for any
     * balls to appear, since 0 builds an empty row.
     */
    public static class Builder {
        private Context context;

        private int ballCount;
        private boolean titleVisible;
        private float titleSize;
        private int addSignVisible = -1;

        private ViewGroup.LayoutParams ballGroupLayoutParams;
        private int leftPadding, topPadding, rightPadding, bottomPadding;
        private int ballLeftPadding, ballTopPadding, ballRightPadding, ballBottomPadding;

        private int gravity = Gravity.CENTER;

        private int ballNumAdjustSizeOfViewSpace;
        private boolean ballNumShadowLayer = false;
        private float ballNumShadowLayerRadius;
        private float ballNumShadowLayerDX;
        private float ballNumShadowLayerDY;
        private int ballNumShadowLayerColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBallCount(int count) {
            this.ballCount = count;
            return this;
        }

        public Builder setTitle(boolean visible) {
            // Keeps whatever size an earlier call stored, where 0 means the default dimension.
            return setTitle(visible, titleSize);
        }

        public Builder setTitle(boolean visible, float textSize) {
            this.titleVisible = visible;
            this.titleSize = textSize;
            return this;
        }

        /**
         * The id is the index of the ball the sign follows, not a raw child position.
         */
        public Builder setAddSign(int id) {
            this.addSignVisible = id;
            return this;
        }

        public Builder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            this.ballGroupLayoutParams = layoutParams;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setPadding(int padding) {
            return setPadding(padding, padding, padding, padding);
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            this.leftPadding = left;
            this.topPadding = top;
            this.rightPadding = right;
            this.bottomPadding = bottom;
            return this;
        }

        public Builder setBallPadding(int padding) {
            return setBallPadding(padding, padding, padding, padding);
        }

        public Builder setBallPadding(int left, int top, int right, int bottom) {
            this.ballLeftPadding = left;
            this.ballTopPadding = top;
            this.ballRightPadding = right;
            this.ballBottomPadding = bottom;
            return this;
        }

        public Builder setBallNumAdjustSizeOfViewSpace(int ballNumAdjustSizeOfViewSpace) {
            this.ballNumAdjustSizeOfViewSpace = ballNumAdjustSizeOfViewSpace;
            return this;
        }

        /**
         * Calling this is what turns the shadow on, and no setter turns it off again.
         */
        public Builder setBallNumShadowLayer(float radius, float dx, float dy, int color) {
            ballNumShadowLayer = true;
            this.ballNumShadowLayerRadius = radius;
            this.ballNumShadowLayerDX = dx;
            this.ballNumShadowLayerDY = dy;
            this.ballNumShadowLayerColor = color;
            return this;
        }

        /**
         * Each call makes a new, separate set of views from the current settings.
         */
        public View_BallGroup build() {
            return new View_BallGroup(this);
        }
    }
}
