/*
 * Image view that, when adjustViewBounds is on and exactly one side of the measure spec is fixed,
 * sizes the other side from the drawable's aspect ratio. It can also outline its drawing area with
 * a stroked rectangle. onMeasure asks isInsideScrollingContainer whether the derived side may
 * exceed the offered space. The setFrame overloads build the paint and rectangle that onDraw
 * needs, and until one is called no frame is drawn.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewAutoFit extends AppCompatImageView {
    /**
     * Mirrors the adjustViewBounds flag and defaults to true; the setter below keeps it in sync.
     * Views inflated from a layout take the layout's flag, which the base constructor set before
     * this field's initializer ran.
     */
    boolean mAdjustViewBounds = true;
    /**
     * Whether onDraw strokes the frame; it takes effect only after setFrame has created paint and
     * rect.
     */
    boolean frame;
    int frameColor = Color.GRAY;
    float stroke = 2;
    private Paint paint;
    private Rect rect;

    public ImageViewAutoFit(Context context) {
        super(context);
    }

    public ImageViewAutoFit(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdjustViewBounds = getAdjustViewBounds();
    }

    public ImageViewAutoFit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAdjustViewBounds = getAdjustViewBounds();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mAdjustViewBounds) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

            // Fixed height, free width: width = height * drawableWidth / drawableHeight. Example:
            // exactly 300 high with a 200x100 drawable gives 600 wide, kept in a scrolling
            // container and otherwise capped at the offered width.
            if (heightSpecMode == MeasureSpec.EXACTLY && widthSpecMode != MeasureSpec.EXACTLY) {
                int width = heightSpecSize * drawableWidth / drawableHeight;
                if (isInsideScrollingContainer()) {
                    setMeasuredDimension(width, heightSpecSize);
                } else {
                    setMeasuredDimension(Math.min(width, widthSpecSize), Math.min(heightSpecSize, heightSpecSize));
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY) {
                // Mirror case: a fixed width derives height = width * drawableHeight /
                // drawableWidth, capped at the offered height outside scrolling containers.
                int height = widthSpecSize * drawableHeight / drawableWidth;
                if (isInsideScrollingContainer()) {
                    setMeasuredDimension(widthSpecSize, height);
                } else {
                    setMeasuredDimension(Math.min(widthSpecSize, widthSpecSize), Math.min(height, heightSpecSize));
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    //是否位於可捲動的容器內
    private boolean isInsideScrollingContainer() {
        ViewParent p = getParent();
        // Walks up the ancestors and answers true at the first ViewGroup that asks to delay its
        // children's pressed state, as scrolling containers do; a non-ViewGroup parent ends the
        // walk with false.
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip bounds are read into the reused rect on each draw, so the frame follows the
        // drawable area of the canvas rather than the image.
        if (frame && rect != null && paint != null) {
            //取得可繪製範圍
            canvas.getClipBounds(rect);
            //畫邊框
            canvas.drawRect(rect, paint);
        }
    }

    public void setFrame(boolean frame) {
        // Reuses the last stored colour and stroke, gray and 2 by default.
        this.setFrame(frame, this.frameColor, this.stroke);
    }

    public void setFrame(int frameColor, float stroke) {
        this.setFrame(true, frameColor, stroke);
    }

    /**
     * Each call replaces paint and rect with new ones built from the given colour and stroke; no
     * redraw is requested, so the change shows on the next draw pass.
     */
    public void setFrame(boolean frame, int frameColor, float stroke) {
        this.frame = frame;
        this.frameColor = frameColor;
        this.stroke = stroke;

        rect = new Rect();
        paint = new Paint();
        paint.setColor(frameColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(stroke);
        //使繪製的圖形為空心
        paint.setStyle(Paint.Style.STROKE);
    }
}
