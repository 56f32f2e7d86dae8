/*
 * Makes an EditText treat each image span as one unit when text is removed. beforeTextChanged
 * records the image spans that overlap the range about to be replaced. afterTextChanged removes
 * them and deletes whatever remains of their text. The list carries spans from one callback to the
 * next and is cleared after each pass.
 */
package com.telrobex.marksix.fitClass;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class TextWatcherFit implements TextWatcher {
    private EditText editText = null;

    /**
     * 使用中介紀錄	ArrayList
     */
    private final List<ImageSpan> spansToRemove = new ArrayList<>();

    public TextWatcherFit(EditText editText) {
        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (count <= 0) {
            return;
        }
        final int end = start + count;
        final Editable editable = editText.getEditableText();
        final ImageSpan[] spans = editable.getSpans(start, end, ImageSpan.class);
        for (ImageSpan image : spans) {
            final int spanStart = editable.getSpanStart(image);
            final int spanEnd = editable.getSpanEnd(image);
            // Only spans that truly overlap [start, end) are kept; a span that merely touches the
            // range at an edge is left alone.
            if ((spanStart < end) && (spanEnd > start)) {
                // 图片已经在要删除的范围之内了，则预先保存，后面删除
                spansToRemove.add(image);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final Editable editable = editText.getText();
        try {
            for (ImageSpan span : spansToRemove) {
                final int start = editable.getSpanStart(span);
                final int end = editable.getSpanEnd(span);
                editable.removeSpan(span);
                // When the edit already removed all of the span's text, its start equals its end,
                // so only the span is dropped.
                if (start != end) {
                    // 手动删除图片所占的文字
                    editable.delete(start, end);
                }
            }
            // 清空缓存
            spansToRemove.clear();
        } catch (Exception e) {
        }
    }

}
