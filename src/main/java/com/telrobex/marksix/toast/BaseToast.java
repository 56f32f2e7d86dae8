/*
 * Shows a toast whose content is a bordered panel with yellow text, placed a quarter of the
 * display height above the bottom edge, and hides it after a delay in milliseconds. The
 * constructor builds the panel and sets its position once. The text view is added lazily by the
 * first setText call, so build or setText must run before show if the panel is to hold any text.
 * show posts a cancel to a Handler on the calling thread, so that thread needs a Looper.
 */
package com.telrobex.marksix.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

public class BaseToast extends Toast {

    private Context context;
    private LinearLayout layout;
    private TextViewAutoFit text;
    /**
     * Milliseconds between show and the posted cancel. It is 1000 unless setDuration or show(long)
     * changes it, and it is separate from Toast's own int duration.
     */
    private long duration = 1000;

    public BaseToast(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    public static BaseToast build(Context context, CharSequence msg){
        BaseToast baseToast = new BaseToast(context);
        baseToast.setText(msg);

        return baseToast;
    }

    private void initView(){
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.mini);
        int paddingTopButtom = context.getResources().getDimensionPixelOffset(R.dimen.verySmall);
        View view = View.inflate(context, R.layout.empty_linearlayout, null);
        view.setPadding(padding, paddingTopButtom, padding, paddingTopButtom);
        // 1.5dp converted to pixels for the border width, e.g. 3 px at a display density of 2.
        int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources()
                    .getDisplayMetrics());
        GradientDrawable bg = new GradientDrawable();
        bg.setStroke(size, context.getResources().getColor(R.color.colorDarkYellow));
        bg.setColor(context.getResources().getColor(R.color.colorDarkGray));
        view.setBackground(bg);
        // initText adds the text view to this child of the inflated view.
        layout = view.findViewById(R.id.empty_linearLayout);
        setView(view);
        setGravity();
    }


    private void initText(){
        // Creates and attaches the text view only once, so repeated setText calls replace the text
        // instead of stacking new views.
        if (text == null){
            text = new TextViewAutoFit(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.medium));
            text.setTextColor(Color.YELLOW);
            text.setShadowLayer(2f, 2f, 2f, Color.GRAY);
            layout.addView(text);
        }
    }


    @Override
    public void setText(int resId) {
        initText();
        text.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        initText();
        text.setText(s);
    }


    public void setDuration(long duration){
        this.duration = duration;
    }


    private void setGravity(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // The offset is measured upward from the bottom and is a quarter of the display height,
        // e.g. 480 px on a display 1920 px tall.
        setGravity(Gravity.BOTTOM, 0, height/4);
    }


    @Override
    public void show() {
        super.show();

        // new Handler() binds to the calling thread's Looper, so cancel runs on that thread
        // duration ms after show, however long the toast would otherwise stay.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel();
                handler.removeCallbacks(this);
            }
        }, duration);
    }


    /**
     * @param duration > 0 means how long to show.
     */
    public void show(long duration){
        // Stores the value, so later plain show calls reuse it.
        this.duration = duration;
        show();
    }

}
