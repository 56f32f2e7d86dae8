/*
 * Shows a modal busy indicator: a horizontal row holding a spinner and, only when the builder was
 * given a message, an auto-fitting text to its right. The Builder collects the message and the
 * cancelable flag. The private constructor then copies those values, inflates the layout, adds the
 * spinner, adds the message, applies cancelability and styles the background, in that order. The
 * background step checks whether the message view was created, so it must run last. One cancelable
 * flag drives both back-key cancelling and dismissal on any touch-down, and show, cancel and
 * dismiss catch and drop any exception thrown by the base dialog.
 */
package com.telrobex.marksix.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class ProgressDialog extends AppCompatDialog {
    /**
     * Field initializers run after the AppCompatDialog constructor returns, so getContext() is
     * already usable here.
     */
    private final int DIALOG_BACKGROUND_COLOR = getContext().getResources().getColor(R.color.colorDarkGray);
    private final int DIALOG_STROKE_COLOR = getContext().getResources().getColor(R.color.colorDarkYellow);

    private TextViewAutoFit messageText;
    private LinearLayout rootLayout;

    private View view;
    private CharSequence message;
    private boolean cancelable;
    private boolean touchDismiss;
    private final int TEXT_BASE_COLOR = Color.WHITE;

    public static class Builder {
        private Context context;
        private CharSequence message;
        private boolean cancelable = false;

        public Builder(Context context){
            this.context = context;
        }

        public Builder setMessage(CharSequence message){
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog build(){
            return new ProgressDialog(this);
        }

        /**
         * Builds and shows in one call; the dialog is returned so the caller can dismiss it once
         * the work is done.
         */
        public ProgressDialog show(){
            ProgressDialog progressDialog = build();
            progressDialog.show();
            return progressDialog;
        }
    }


    private ProgressDialog(Builder builder) {
        super(builder.context, R.style.Base_Dialog);
        initValue(builder);
        initView();
        setProgressBar();
        setMessage();
        setCancelable(cancelable);
        setBackground();
    }

    private void initValue(Builder builder){
        this.cancelable = builder.cancelable;
        // Touch dismissal starts tied to the builder's cancelable flag; the constructor's
        // setCancelable call sets it again to the same value.
        this.touchDismiss = builder.cancelable;
        this.message = builder.message;
    }

    private void addView(View v){
        rootLayout.addView(v);
    }

    private void addView(View v, int index){
        rootLayout.addView(v, index);
    }

    private void setBackground(){
        // Dims whatever is behind the dialog to 80 percent.
        if(getWindow() != null)
            getWindow().setDimAmount(0.8f);

        // With no message, the spinner shows alone on a transparent window and no framed box is
        // drawn.
        if(messageText == null && getWindow() != null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return;
        }

        /* set stroke width and color */
        int strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,getContext().getResources().getDisplayMetrics());

        // The 2 dp stroke is converted to pixels for the screen density, e.g. 4 px at density 2.0,
        // and the filled rectangle with that border becomes the content view's background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(DIALOG_BACKGROUND_COLOR);
        gradientDrawable.setStroke(strokeWidth, DIALOG_STROKE_COLOR);
        view.setBackground(gradientDrawable);
    }

    private void initView(){
        // The root is inflated without a parent and then laid out horizontally, with larger side
        // padding than top and bottom padding.
        view = View.inflate(getContext(), R.layout.empty_linearlayout,null);
        rootLayout = view.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        int paddingHorizontal = getContext().getResources().getDimensionPixelOffset(R.dimen.veryLarge);
        int paddingVertical = getContext().getResources().getDimensionPixelOffset(R.dimen.medium);
        rootLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        setContentView(view);
    }

    /**
     * Creates the text view only once; a second call returns early, so the row never gets two
     * message views.
     */
    private void initMessage(){
        if(messageText != null)
            return;

        messageText = new TextViewAutoFit(getContext());

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin keeps the text apart from the spinner that sits before it in the row.
        lp.setMargins(getContext().getResources().getDimensionPixelOffset(R.dimen.veryLarge), 0, 0, 0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        messageText.setLayoutParams(lp);

        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.medium));
        messageText.setGravity(Gravity.CENTER_VERTICAL);
        messageText.setTextColor(TEXT_BASE_COLOR);
        messageText.setAdjustSize(false);

        addView(messageText);
    }

    private void setProgressBar(){
        // Without a message the spinner spans the full row width; with one it wraps its content so
        // the text fits beside it.
        final int width = message == null ? LinearLayout.LayoutParams.MATCH_PARENT :LinearLayout.LayoutParams.WRAP_CONTENT;
        final ProgressBar progressBar = new ProgressBar(getContext());
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(lp);
        // Inserting at index 0 keeps the spinner leftmost even if another view was already added
        // to the row.
        addView(progressBar, 0);
    }

    /**
     * Does nothing for a message-less dialog, so messageText stays null, which the background step
     * and the getters rely on.
     */
    private void setMessage(){
        if(message == null)
            return;
        initMessage();
        setMessage(message);
    }


    /**
     * Changes the shown text after construction; it is ignored when the dialog was built without a
     * message, because no text view exists then.
     */
    public void setMessage(CharSequence message){
        if(messageText == null)
            return;
        messageText.setText(message);
    }

    public TextViewAutoFit getMessageText(){
        return messageText;
    }

    public CharSequence getMessage(){
        // Reads back from the view rather than the builder's message, so it reflects any later
        // setMessage call, and returns null for a message-less dialog.
        return messageText == null ? null : messageText.getText();
    }

    @Override
    public void setCancelable(boolean cancelable){
        // Keeps back-key cancelling and touch dismissal in step, so turning one off also turns off
        // the other.
        super.setCancelable(cancelable);
        this.touchDismiss = cancelable;
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // Any touch-down that reaches this handler closes a cancelable dialog, not only a touch
        // outside the box; the event still goes to the base handler afterwards.
        if(touchDismiss && event.getAction() == MotionEvent.ACTION_DOWN){
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void cancel(){
        // Exceptions from the base dialog are caught and dropped, so callers never see them.
        try {
            super.cancel();
        }
        catch (Exception ignore){}
    }

    @Override
    public void dismiss(){
        // As with cancel, a failure in the base dismiss is swallowed here.
        try{
            super.dismiss();
        }
        catch (Exception ignore){}
    }

    @Override
    public void show(){
        // A failure while showing is swallowed, so Builder.show still returns the dialog to the
        // caller.
        try {
            super.show();
        }
        catch (Exception ignore){}
    }


}
