/*
 * Builds a custom dark dialog whose root view holds an optional title, a vertical content area and
 * a row of up to three buttons, with text, button and edit-text sizes taken from dimension
 * resources. The Builder only stores settings; the private constructor copies them with initValue,
 * creates the layout with initView, paints the background, then applies each setting through the
 * same public setters callers may use later. Title, message, edit text and button row are created
 * lazily by init methods guarded by null checks, so repeated setter calls reuse one view. Window
 * size is recomputed from the stored ratios in onStart, and touch-to-dismiss only works while the
 * dialog is cancelable.
 */
package com.telrobex.marksix.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.telrobex.marksix.R;
import com.telrobex.marksix.fitClass.EditTextFit;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fitClass.TextViewAutoFit;

/**
 *  自定义对话框Alert Dialog
 * 设置文本，输入框，按钮且文本会自动调整大小
 * 设置点击区域外可自动消失
 */
public class BaseDialog extends AppCompatDialog {
    public final static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public final static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Field initializers run after the AppCompatDialog constructor returns, so getContext() is
     * already available for these resource lookups.
     */
    private final int DIALOG_BACKGROUND_COLOR = getContext().getResources().getColor(R.color.colorDarkGray);
    private final int DIALOG_STROKE_COLOR = getContext().getResources().getColor(R.color.colorDarkYellow);
    private final int BUTTON_TEXT_BASE_COLOR = getContext().getResources().getColor(R.color.colorLightGreen);
    private final int TEXT_BASE_COLOR = Color.WHITE;

    /**
     * A negative value is passed to the window unchanged as a LayoutParams constant such as
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2); a non-negative value is a fraction of the screen
     * size, e.g. 0.8 on a 1080 px wide screen gives 864 px.
     */
    private float windowWidthRatio;
    private float windowHeightRatio;
    private boolean cancelable;
    private CharSequence title;
    private CharSequence message;
    private CharSequence negativeButtonText;
    private CharSequence neutralButtonText;
    private CharSequence positiveButtonText;

    private CharSequence editTextHint;
    private int editTextLines;

    private OnClickListener negativeButtonListener;
    private OnClickListener neutralButtonListener;
    private OnClickListener positiveButtonListener;
    /**
     * Kept true only while cancelable is also true; setTouchDismiss and setCancelable both enforce
     * this.
     */
    private boolean touchDismiss;
    /**
     * These views stay null until their setter or getter first creates them, which is how the init
     * methods know whether to build them.
     */
    private TextViewAutoFit titleText;
    private TextViewAutoFit messageText;
    private EditText editText;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;

    /**
     * Root view inflated from a layout; rootLayout inside it holds the title at index 0, then
     * contentLayout, then the button row appended last.
     */
    private View view;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    public final int SPACE_BASE_LR = getContext().getResources().getDimensionPixelOffset(R.dimen.base);

    public interface OnClickListener {
        /**
         * @param dialog 当前对话框
         * @param view   被点击的按钮View
         */
        void onClick(BaseDialog dialog, View view);
    }

    /**
     * Collects settings only; nothing is created until build or show, and each setter returns this
     * for chaining.
     */
    public static class Builder {
        private Context context;
        /**
         * The default window width fills the screen and the height wraps content.
         */
        private float windowWidthRatio = MATCH_PARENT;
        /**
         * Stays -2 (WRAP_CONTENT) unless setWindowSize is called, so setWindowSize() hands it to
         * the window as the constant rather than scaling it.
         */
        private float windowHeightRatio = WRAP_CONTENT;
        private boolean touchDismiss = false;
        private boolean cancelable = true;
        private CharSequence title;
        private CharSequence message;

        private CharSequence editTextHint;
        private int editTextLines;

        private OnClickListener positiveButtonListener;
        private OnClickListener negativeButtonListener;
        private OnClickListener neutralButtonListener;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private CharSequence neutralButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置是否点击区域外可自动消失
         */
        public Builder setTouchDismiss(boolean touchDismiss) {
            this.touchDismiss = touchDismiss;
            return this;
        }

        /**
         * 设置是否点击系统返回、页面外即可消失
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * A line count of 0 means no edit text is created by the dialog constructor.
         */
        public Builder setEditText(int lines) {
            return setEditText(null, lines);
        }

        public Builder setEditText(CharSequence hint, int lines) {
            this.editTextHint = hint;
            this.editTextLines = lines;
            return this;
        }

        public Builder setPositiveButton(CharSequence text) {
            return setPositiveButton(text, null);
        }

        /**
         * A null listener makes the button simply dismiss the dialog; a non-null listener is
         * called instead and the dialog stays open unless it dismisses itself.
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            positiveButtonText = text;
            positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text) {
            return setNegativeButton(text, null);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            negativeButtonText = text;
            negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text) {
            return setNeutralButton(text, null);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            neutralButtonText = text;
            neutralButtonListener = listener;
            return this;
        }

        public Builder setWindowSize(float windowWidthRatio, float windowHeightRatio) {
            this.windowWidthRatio = windowWidthRatio;
            this.windowHeightRatio = windowHeightRatio;
            return this;
        }

        /**
         * build only creates the dialog; show builds it and then shows it, returning the same
         * instance.
         */
        public BaseDialog build() {
            return new BaseDialog(this);
        }

        public BaseDialog show() {
            BaseDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Order matters: initView must run before the setters because they add views into rootLayout
     * and contentLayout, and setCancelable must run before setTouchDismiss because touch dismissal
     * is ANDed with the cancelable flag.
     */
    private BaseDialog(Builder builder) {
        super(builder.context, R.style.Base_Dialog);
        initValue(builder);
        initView();
        setBackground();
        setCancelable(this.cancelable);
        setTouchDismiss(this.touchDismiss);
        setTitle(title);
        setMessage(message);
        if (editTextLines != 0) {
            setEditText(editTextHint, editTextLines);
        }
        // Only a null text skips a button; an empty string still creates one. Positive, negative
        // and neutral are added in that order, but their slots in the row do not depend on the
        // order.
        if (positiveButtonText != null) {
            setPositiveButton(positiveButtonText, this.positiveButtonListener);
        }
        if (negativeButtonText != null) {
            setNegativeButton(negativeButtonText, this.negativeButtonListener);
        }
        if (neutralButtonText != null) {
            setNeutralButton(neutralButtonText, this.neutralButtonListener);
        }
    }

    private void initValue(Builder builder) {
        this.windowWidthRatio = builder.windowWidthRatio;
        this.windowHeightRatio = builder.windowHeightRatio;
        this.cancelable = builder.cancelable;
        this.touchDismiss = builder.touchDismiss;
        this.title = builder.title;
        this.message = builder.message;
        this.editTextHint = builder.editTextHint;
        this.editTextLines = builder.editTextLines;
        this.positiveButtonText = builder.positiveButtonText;
        this.negativeButtonText = builder.negativeButtonText;
        this.neutralButtonText = builder.neutralButtonText;
        this.positiveButtonListener = builder.positiveButtonListener;
        this.negativeButtonListener = builder.negativeButtonListener;
        this.neutralButtonListener = builder.neutralButtonListener;
    }

    /**
     * contentLayout gets weight 1 with MATCH_PARENT so it takes the space left between the title
     * and the button row.
     */
    private void initView() {
        int spaceV = getContext().getResources().getDimensionPixelOffset(R.dimen.base);
        view = View.inflate(getContext(), R.layout.empty_linearlayout, null);
        view.setPadding(0, spaceV, 0, spaceV);
        rootLayout = view.findViewById(R.id.empty_linearLayout);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1);
        contentLayout.setLayoutParams(layoutParams);
        rootLayout.addView(contentLayout);
        setContentView(view);
    }

    private void setBackground() {
        if (getWindow() != null)
            getWindow().setDimAmount(0.8f);

        // Converts a 2 dp stroke to pixels, e.g. 6 px on a display with density 3.
        int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(DIALOG_BACKGROUND_COLOR);
        gradientDrawable.setStroke(stroke, DIALOG_STROKE_COLOR);
        view.setBackground(gradientDrawable);
    }

    /**
     * 获取该Dialog根View
     */
    public View getView() {
        return view;
    }

    /**
     * 获取内容层LinearLayout
     */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * 向Dialog内部contentLayout内添加组件
     */
    public void addView(View child, int index) {
        // Indexes count within contentLayout, which may already hold the message scroll view at
        // index 0 and the edit text at the end.
        if (contentLayout == null)
            return;
        contentLayout.addView(child, index);
    }

    /**
     * 向Dialog内部contentLayout内添加组件
     */
    public void addView(View child) {
        if (contentLayout == null)
            return;
        contentLayout.addView(child);
    }

    /**
     * The title goes to index 0 of rootLayout so it sits above contentLayout; it is one line and
     * ellipsized at the end when too long.
     */
    private void initTitle() {
        if (titleText != null) {
            return;
        }
        titleText = new TextViewAutoFit(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;// 对齐
        int p = getContext().getResources().getDimensionPixelOffset(R.dimen.small) + SPACE_BASE_LR;
        titleText.setLayoutParams(layoutParams);
        titleText.setPadding(p, 0, p, 0);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.large));
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextColor(TEXT_BASE_COLOR);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setAdjustSize(false);
        titleText.setShadowLayer(2.0f, 2.0f, 2.0f, Color.GRAY);
        rootLayout.addView(titleText, 0);
    }

    /**
     * Returns a new, unattached scroll view whose only child is a styled message text; initMessage
     * relies on that single child.
     */
    public ScrollView buildMessage() {
        int p = getContext().getResources().getDimensionPixelOffset(R.dimen.base) + SPACE_BASE_LR;
        int pTB = getContext().getResources().getDimensionPixelOffset(R.dimen.mini);
        ScrollView scrollView = new ScrollView(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // 手指触摸滚动时跟onTouchEvent事件冲突，关闭
                if (getChildAt(0) != null && getHeight() >= getChildAt(0).getHeight()) {
                    // Only when the message fits without scrolling (scroll view at least as tall
                    // as its child) does a touch go to touchEvent, so touch-dismiss works there
                    // while scrollable text keeps its drag gestures; super is still called in both
                    // cases.
                    touchEvent(ev);
                }
                return super.onTouchEvent(ev);
            }
        };
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(true);

        TextViewAutoFit messageText = new TextViewAutoFit(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;// 对齐
        messageText.setLayoutParams(layoutParams);
        messageText.setPadding(p, pTB, p, pTB);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.medium));
        messageText.setGravity(Gravity.CENTER_VERTICAL);
        messageText.setTextColor(TEXT_BASE_COLOR);
        messageText.setAdjustSize(false);
        scrollView.addView(messageText);
        return scrollView;
    }

    /**
     * The message is inserted at index 0 of contentLayout, so it stays above the edit text and any
     * views added earlier with addView.
     */
    private void initMessage() {
        if (this.messageText != null) {
            return;
        }
        ScrollView scrollView = buildMessage();
        this.messageText = (TextViewAutoFit) scrollView.getChildAt(0);
        contentLayout.addView(scrollView, 0);
    }

    /**
     * 获取dialog的信息文本TextView
     */
    public TextView getMessageText() {
        // Creates an empty message view if none exists yet, so the returned view is never null.
        initMessage();
        return this.messageText;
    }

    /**
     * 获取dialog的标题文本TextView
     */
    public TextView getTitleText() {
        initTitle();
        return this.titleText;
    }

    /**
     * Static, so it can style an edit text for any context, not only this dialog.
     */
    public static EditTextFit buildEditText(final Context context) {
        int pLR = context.getResources().getDimensionPixelOffset(R.dimen.mini);
        int pTB = context.getResources().getDimensionPixelOffset(R.dimen.little);
        int p = context.getResources().getDimensionPixelOffset(R.dimen.base);
        EditTextFit editText = new EditTextFit(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.setMargins(p, pTB, p, pTB);
        layoutParams.gravity = Gravity.CENTER;// 对齐
        editText.setLayoutParams(layoutParams);
        editText.setPadding(pLR, pTB, pLR, pTB);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.medium));
        editText.setGravity(Gravity.TOP);
        editText.setTextColor(context.getResources().getColor(R.color.colorLightGray));
        editText.setHintTextColor(Color.LTGRAY);
        editText.setBackgroundColor(Color.BLACK);
        // Runs once after the first layout: it caps the maximum width at half the width measured
        // then, e.g. 900 px gives 450 px, and then removes itself so later layouts do not shrink
        // it again.
        editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                editText.setMaxWidth(editText.getWidth() / 2);
                editText.removeOnLayoutChangeListener(this); // 删除监听事件
            }
        });
        return editText;
    }

    private void initEditText() {
        if (this.editText != null) {
            return;
        }
        this.editText = buildEditText(getContext());
        // Appended after all current children of contentLayout, so it sits below the message.
        contentLayout.addView(this.editText, contentLayout.getChildCount());
    }

    /**
     * The row starts as four Spaces of weight 0.5; each button replaces one slot. Tracing all
     * three buttons gives neutral, spacer, negative, positive, with weights 1, 0.5, 1, 1.
     */
    private void initButtonLayout() {
        if (buttonLayout != null) {
            return;
        }
        buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        buttonLayout.setPadding(SPACE_BASE_LR, 0, SPACE_BASE_LR, 0);

        // 占位空间，添加按钮时被替换
        for (int i = 0; i < 4; i++) {
            Space space = new Space(getContext());
            LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 0.5f);
            sp.setMargins(1, 0, 1, 0);
            space.setLayoutParams(sp);
            buttonLayout.addView(space);
        }
        rootLayout.addView(buttonLayout, rootLayout.getChildCount());
    }

    /**
     * Creates a new styled button on every call and makes sure the button row exists; the caller
     * must put it into a slot.
     */
    private TextView getButton() {
        int marginHV = getContext().getResources().getDimensionPixelOffset(R.dimen.veryLittle) / 2; // 上下居中、左右多一半空间
        int pV = getContext().getResources().getDimensionPixelOffset(R.dimen.verySmall);

        initButtonLayout();

        TextView button = new TextViewAutoFit(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f);
        params.setMargins(marginHV, 0, marginHV, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        button.setPadding(0, pV, 0, pV);
        button.setLayoutParams(params);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.small));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(BUTTON_TEXT_BASE_COLOR);
        button.setBackgroundResource(R.drawable.bg_button_dialog);
        return button;
    }

    /**
     * Replaces any earlier click listener; clicks for which NoFastClickUtils.isFastClick() returns
     * true are dropped before dismissing or calling the listener.
     */
    private void setButtonListener(TextView button, final OnClickListener l) {
        if (l == null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NoFastClickUtils.isFastClick()) {
                        return;
                    }
                    dismiss();
                }
            });
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NoFastClickUtils.isFastClick()) {
                        return;
                    }
                    l.onClick(BaseDialog.this, v);
                }
            });
        }
    }

    public void setPositiveButton(CharSequence text) {
        setPositiveButton(text, null);
    }

    public void setPositiveButton(CharSequence text, final OnClickListener l) {
        // Only the first call creates and places the button; later calls just replace its text and
        // listener.
        if (positiveButton == null) {
            positiveButton = getButton();
            // 删除空间
            buttonLayout.removeViewAt(buttonLayout.getChildCount() - 1);
            // 添加按钮
            buttonLayout.addView(positiveButton, buttonLayout.getChildCount());
        }
        positiveButtonText = text;
        positiveButtonListener = l;
        setButtonListener(positiveButton, l);
        positiveButton.setText(positiveButtonText);
    }

    public void setNegativeButton(CharSequence text) {
        setNegativeButton(text, null);
    }

    public void setNegativeButton(CharSequence text, final OnClickListener l) {
        // Removing at count-2 and inserting at count-1 keeps the last slot (positive button or its
        // spacer) at the end, so the negative button always lands second from the right.
        if (negativeButton == null) {
            negativeButton = getButton();
            // 删除空间
            buttonLayout.removeViewAt(buttonLayout.getChildCount() - 2);
            // 添加按钮
            buttonLayout.addView(negativeButton, buttonLayout.getChildCount() - 1);
        }
        negativeButtonText = text;
        negativeButtonListener = l;
        setButtonListener(negativeButton, l);
        negativeButton.setText(negativeButtonText);
    }

    public void setNeutralButton(CharSequence text) {
        setNeutralButton(text, null);
    }

    public void setNeutralButton(CharSequence text, final OnClickListener l) {
        if (neutralButton == null) {
            neutralButton = getButton();
            // 删除空间
            buttonLayout.removeViewAt(0);
            // 添加按钮
            buttonLayout.addView(neutralButton, 0);
        }
        neutralButtonText = text;
        neutralButtonListener = l;
        setButtonListener(neutralButton, l);
        neutralButton.setText(neutralButtonText);
    }

    public void setMessage(CharSequence message) {
        // A null message is ignored, so it cannot be used to clear the text; an empty string still
        // creates the message view.
        if (message == null) return;
        initMessage();
        this.message = message;
        this.messageText.setText(message);
    }

    public CharSequence getMessage() {
        // Reads the text from the view, so it returns null until a message view exists.
        return (this.messageText == null) ? null : this.messageText.getText();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title == null) return;
        initTitle();
        this.title = title;
        this.titleText.setText(title);
    }

    /**
     * 设置文本显示格式，默认CENTER_VERTICAL垂直居中
     *
     * @param gravity Gravity
     */
    public void setTitleGravity(int gravity) {
        // Requires the title view to exist already, through setTitle with non-null text or
        // getTitleText.
        this.titleText.setGravity(gravity);
    }

    public CharSequence getTitle() {
        return (this.titleText == null) ? null : this.titleText.getText();
    }

    public void setEditText(int lines) {
        setEditText(null, lines);
    }

    public void setEditText(CharSequence hint, int lines) {
        // A line count of 0 is ignored; 1 also switches the field to single-line mode before the
        // line count and hint are applied.
        if (lines == 0) return;
        initEditText();
        this.editTextLines = lines;
        this.editTextHint = hint;
        if (lines == 1) this.editText.setSingleLine(true);
        this.editText.setLines(lines);
        this.editText.setHint(hint);
    }

    public EditText getEditText() {
        // Null until setEditText has been called with a non-zero line count.
        return this.editText;
    }

    public CharSequence getPositiveButtonText() {
        return positiveButtonText;
    }

    public CharSequence getNegativeButtonText() {
        return negativeButtonText;
    }

    public CharSequence getNeutralButtonText() {
        return neutralButtonText;
    }

    private void setTouchDismiss(boolean touchDismiss) {
        // Touch dismissal is kept only while the dialog is cancelable, e.g. cancelable false and
        // touchDismiss true stores false.
        this.touchDismiss = this.cancelable && touchDismiss;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
        // Turning cancelable off also turns touch dismissal off; turning it back on does not
        // restore it.
        if (!cancelable) setTouchDismiss(false);
    }

    /**
     * <p>
     * 设置窗口宽高占全屏ratio
     * 如果传入的值小于0，则表示指具体的固定值，；
     * 一般windowWidth=MATCH_PARENT,windowHeight=WRAP_CONTENT
     *
     * @param windowWidth  窗口宽
     * @param windowHeight 窗口高
     */
    public void setWindowSize(float windowWidth, float windowHeight) {
        // With no window the new sizes are not stored at all, so onStart keeps using the previous
        // ratios.
        if (getWindow() == null) return;
        this.windowWidthRatio = windowWidth;
        this.windowHeightRatio = windowHeight;
        setWindowSize();
    }

    private void setWindowSize() {
        Window window = getWindow();
        if (window == null) return;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = window.getAttributes();
        int ww = displayMetrics.widthPixels;
        int wh = displayMetrics.heightPixels;
        // Negative values are cast straight to the constant, e.g. -2 stays WRAP_CONTENT; 0.5 on a
        // 2000 px tall screen gives 1000 px.
        params.width = windowWidthRatio < 0 ? (int) windowWidthRatio : (int) (ww * windowWidthRatio);
        params.height = windowHeightRatio < 0 ? (int) windowHeightRatio : (int) (wh * windowHeightRatio);
        window.setAttributes(params);
    }

    private void touchEvent(MotionEvent motionEvent) {
        // Only the ACTION_DOWN of a gesture dismisses, so the dialog closes as soon as the finger
        // goes down.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                && touchDismiss) {
            dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent receives touches no view in the dialog consumed; these go through
        // touchEvent before the default handling.
        touchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizing runs on every start, after the window exists, so sizes stored through the Builder
        // take effect when shown.
        setWindowSize();
    }

    @Override
    public void cancel() {
        // Any exception from the framework call is caught and ignored, so callers never see a
        // failure from cancel, dismiss or show.
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

}
