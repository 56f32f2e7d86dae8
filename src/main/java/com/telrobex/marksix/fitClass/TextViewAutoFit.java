/*
 * Text view that fits its font size to the available width. adjustSize measures the widest line of
 * the text and steps the size down, or up when adjustSizeOfView is on, until that line fits
 * between the paddings. setText first restores the size fixed at the first setTextSize call, so
 * each fit starts from it. Measure, width-change and text-change callbacks rerun the fit. Image
 * spans are resized to squares of the current size, and an optional outline deepens a shadow layer
 * by drawing again.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewAutoFit extends AppCompatTextView {
    private TextPaint textPaint;
    private float currentHeight = -1;
    /**
     * Shrink step in pixels; growing uses four times this, 2 pixels per step.
     */
    private float adjustPrecision = 0.5f;
    private ImageSpan[] imageSpans;
    private float defaultSize;
    private boolean outline = false;
    private int outlineRadius = 3;
    private int outlineColor = Color.WHITE;
    private boolean adjustSize = true;
    private boolean adjustSizeOfView = false;
    private float adjustMaxSize = 999;
    private int adjustSizeSpace = 0;
    private boolean firstSet = true;

    public TextViewAutoFit(Context context) {
        super(context);
        this.defaultSize = getTextSize();
        initialize();
    }

    public TextViewAutoFit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defaultSize = getTextSize();
        initialize();
    }

    public TextViewAutoFit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defaultSize = getTextSize();
        initialize();
    }

    private void initialize() {
        textPaint = new TextPaint();
        textPaint.set(getPaint());
    }

    /**
     * 根據TextSize大小調整ImageSpan的大小
     */
    private void adjustImageSpan() {
        if (imageSpans != null) {
            for (int i = 0; i < imageSpans.length; i++) {
                // Bounds become a square with sides of getTextSize() pixels, so each image scales
                // with the text.
                imageSpans[i].getDrawable().setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
            }
        }
    }

    /**
     * 設定TextSize大小
     *
     * @param unit     sp/px
     * @param textSize 大小
     */
    @Override
    public void setTextSize(int unit, float textSize) {
        super.setTextSize(unit, textSize);
        if (textSize > 450) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // The first call after construction, other than adjustSize's, fixes the size that setText
        // restores, kept in px as setText applies it.
        if (firstSet) {
            this.defaultSize = getTextSize();
            firstSet = false;
        }
        adjustImageSpan();
    }

    /**
     * 設置text
     *
     * @param text 文字
     * @param type buffer type
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        //設置text時，恢復原本大小，進行計算。
        if (adjustSize && getTextSize() != defaultSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
            adjustSize();
        }
        if (text instanceof Spannable) {
            // Spans are collected from every Spannable text and resized at once; plain text leaves
            // the previous array in place.
            imageSpans = ((Spannable) text).getSpans(0, text.length(), ImageSpan.class);
            adjustImageSpan();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fitting here uses getWidth from the previous layout; onSizeChanged covers a width that
        // only becomes known afterwards.
        adjustSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //寬度改變，進行計算。
        if (w != oldw) {
            adjustSize();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        adjustSize();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        setAdjustSize(false);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        setAdjustSize(!singleLine);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
        setAdjustSize(false);
    }

    public void setOutline(int radius, int color) {
        this.outline = true;
        this.outlineRadius = radius;
        this.outlineColor = color;
        // The shadow has no offset, so it spreads evenly around the glyphs; draw repeats it so it
        // reads as an outline.
        setShadowLayer(radius, 0, 0, color);
    }

    public void setOutline(boolean outline) {
        // Turning this off only stops the repeated drawing; a shadow layer set by setOutline(int,
        // int) stays.
        this.outline = outline;
    }

    public void setAdjustSize(boolean adjustSize) {
        setAdjustSize(adjustSize, adjustSizeSpace);
    }

    public void setAdjustSize(boolean adjustSize, int adjustSizeSpace) {
        this.adjustSize = adjustSize;
        this.adjustSizeSpace = adjustSizeSpace;
    }

    public void setAdjustSizeOfView(boolean adjustSizeOfView) {
        setAdjustSizeOfView(adjustSizeOfView, adjustMaxSize, adjustSizeSpace);
    }

    public void setAdjustSizeOfView(boolean adjustSizeOfView, float adjustMaxSize) {
        setAdjustSizeOfView(adjustSizeOfView, adjustMaxSize, adjustSizeSpace);
    }

    public void setAdjustSizeOfView(boolean adjustSizeOfView, int adjustSizeSpace) {
        setAdjustSizeOfView(adjustSizeOfView, adjustMaxSize, adjustSizeSpace);
    }

    /**
     * 設置是否自動調整Size
     *
     * @param adjustSizeOfView 是否自動調整Size
     * @param adjustMaxSize    調整一行時最大的TextSize
     * @param adjustSizeSpace  調整一行時的空白
     */
    public void setAdjustSizeOfView(boolean adjustSizeOfView, float adjustMaxSize, int adjustSizeSpace) {
        this.adjustSizeOfView = adjustSizeOfView;
        this.adjustMaxSize = adjustMaxSize;
        this.adjustSizeSpace = adjustSizeSpace;
    }

    /**
     * 高度改變時重新排版
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A height change since the last draw requests another layout, which reruns onMeasure and
        // the fit.
        if (currentHeight != getHeight()) {
            currentHeight = getHeight();
            requestLayout();
        }
    }

    /**
     * 描邊時重複繪製以加深shadow layer
     *
     * @param canvas Canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (outline) {
            for (int index = 0; index < 3; index++) {
                super.draw(canvas);
            }
        }
    }

    /**
     * 自動從原本的Size適合View的範圍進行調整
     */
    private void adjustSize() {

        if (!adjustSize) {
            return;
        }
        textPaint.set(getPaint());
        // Example: width 340 with paddings of 20 each and no extra space gives a target of 300; a
        // non-positive target, as before the first layout, skips the fit.
        int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight() - adjustSizeSpace;
        if (targetWidth <= 0) {
            return;
        }
        final float defineSize = textPaint.getTextSize();
        final String verifyText = verifyLineBreakText();
        float textWidth = textPaint.measureText(verifyText);
        float textSizeWidth = defineSize;

        while (adjustSizeOfView && textSizeWidth < adjustMaxSize && textWidth != 0 && (textWidth <= targetWidth)) {
            textSizeWidth += adjustPrecision * 4.0f;
            textPaint.setTextSize(textSizeWidth);
            textWidth = textPaint.measureText(verifyText);
        }

        while (textWidth > targetWidth || textSizeWidth > adjustMaxSize) {
            textSizeWidth -= adjustPrecision;
            textPaint.setTextSize(textSizeWidth);
            textWidth = textPaint.measureText(verifyText);
        }

        // A target too narrow for any positive size leaves the text size unchanged.
        if (textSizeWidth <= 0) {
            return;
        }
        // firstSet is held off for this call, so a fitted size never becomes the size setText
        // restores.
        boolean firstSet = this.firstSet;
        this.firstSet = false;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeWidth);
        this.firstSet = firstSet;
    }

    private String verifyLineBreakText() {
        // Picks the line that is widest under a default-size TextPaint, which the caller then
        // measures at its trial sizes. split with -1 keeps empty trailing lines, and ties keep the
        // earliest line.
        String text = getText().toString();
        if (!text.contains("\n")) {
            return text;
        }
        if (text.length() <= 1) {
            return text;
        }
        final TextPaint textPaint = new TextPaint();
        String[] textSplit = text.split("\n", -1);
        float[] textSplitWidth = new float[textSplit.length];
        textSplitWidth[0] = textPaint.measureText(textSplit[0]);
        int maxIndex = 0;
        for (int index = 1; index < textSplit.length; index++) {
            textSplitWidth[index] = textPaint.measureText(textSplit[index]);
            if (textSplitWidth[index] > textSplitWidth[maxIndex]) {
                maxIndex = index;
            }
        }
        return textSplit[maxIndex];
    }
}
