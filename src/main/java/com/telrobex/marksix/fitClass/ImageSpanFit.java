/*
 * Draws an inline image centred vertically on its text line: getSize reshapes the line's font
 * metrics around the drawable's bounds and returns its width, and draw places the drawable midway
 * between the line's top and bottom.
 */
package com.telrobex.marksix.fitClass;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 讓圖片與文字垂直置中的ImageSpan
 */
public class ImageSpanFit extends ImageSpan {

    public ImageSpanFit(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = drHeight / 2;
            int fontCenterY = fontHeight / 4;
            int halfTextLength = centerY - fontCenterY;
            fm.ascent = -(centerY + fontCenterY);
            fm.top = fm.ascent;
            fm.bottom = halfTextLength;
            fm.descent = halfTextLength;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Example: top 0, bottom 50 and a drawable bottom of 40 give originY 5.
        int originY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, originY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
