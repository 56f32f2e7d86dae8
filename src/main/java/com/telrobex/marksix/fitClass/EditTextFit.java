/*
 * An AppCompatEditText that resizes the drawables of ImageSpans to a square one line high whenever
 * text is set or appended. This keeps inline icons, such as those IconUtils produces, in
 * proportion with the font.
 */
package com.telrobex.marksix.fitClass;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextFit extends AppCompatEditText {

    private ImageSpan[] imageSpans;

    public EditTextFit(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (text instanceof Spannable){
            // Only the spans in the text passed in are scanned. For append this is just the
            // appended piece, and the array is replaced on every call.
            imageSpans = ((Spannable) text).getSpans(0, text.length(), ImageSpan.class);
            adjustImageSpan();
        }
    }

    @Override
    public void append(CharSequence text, int start, int lengthAfter) {
        super.append(text, start, lengthAfter);
        if (text instanceof Spannable){
            imageSpans = ((Spannable) text).getSpans(0, text.length(), ImageSpan.class);
            adjustImageSpan();
        }
    }

    private void adjustImageSpan(){
        for (int i = 0; imageSpans != null && i < imageSpans.length; i++){
            // Each drawable becomes getLineHeight() by getLineHeight() pixels, anchored at 0,0,
            // whatever its own size.
            imageSpans[i].getDrawable().setBounds(0,0,getLineHeight(),getLineHeight());
        }
    }
}
