/*
 * Dialog that shows the latest lottery draw held by the MarkSix_Data singleton as two rows of
 * balls: the draw's seven numbers on colour images, and six values derived from them by
 * TaiwanNumber on brown balls. The constructor builds the content, fills it once and registers the
 * dialog as an observer, after which update redraws whenever the singleton notifies it. disconnect
 * must be called to end that registration. Tapping the ball area asks the singleton to fetch data
 * again, while a touch the content does not consume closes the dialog, and the window width is set
 * each time the dialog starts.
 */
package com.telrobex.marksix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.telrobex.marksix.fitClass.BackgroundEffect;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.viewHolder.View_BallGroup;

import java.util.List;
import java.util.Locale;

public class Information extends AppCompatDialog implements Observer{
    private final int VIEW_GRAVITY = Gravity.CENTER;
    private final float VIEW_WIDTH = 0.9f;
    private final float VIEW_HEIGHT = 1f;
    private View view;
    private LinearLayout layout;
    private LinearLayout ballGroupLayout;
    private View_BallGroup ballGroup;
    private View_BallGroup twnBallGroup;

    public Information(@NonNull Context context){
        super(context);
        // initView must run first: it creates layout, which the ball layout is added to on the
        // next lines.
        initView();
        setBallGroupLayout();
        layout.addView(ballGroupLayout);
        // Registration comes last, after the ball groups exist; from here on the singleton holds
        // this dialog until disconnect is called.
        MarkSix_Data.get().registerObserver(this);
    }

    @Override
    public void update(Object object){
        // Only notifications whose argument is a MarkSix_Data instance trigger a redraw; other
        // objects are ignored.
        if(object.getClass().equals(MarkSix_Data.class))
            setLotteryData();
    }

    public void disconnect(){
        MarkSix_Data.get().unRegisterObserver(this);
    }

    private void initView(){
        // Transparent view background plus the transparent window leave only the dim and the balls
        // visible.
        view = View.inflate(getContext(),R.layout.empty_linearlayout,null);
        layout = view.findViewById(R.id.empty_linearLayout);
        view.setBackgroundColor(Color.TRANSPARENT);
        setTransparent();
        setContentView(view);
    }

    private void setTransparent(){
        Window window = getWindow();
        if(window==null){
            return;
        }

        //set background color
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Darkens the screen behind the dialog strongly; 0 would leave it undimmed and 1 fully
        // black.
        window.setDimAmount(0.85f);
    }

    private void setWindowSize(){
        Window window = getWindow();
        if(window==null){
            return;
        }

        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if(manager==null){
            return;
        }

        //get screen infomation
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        params.gravity = VIEW_GRAVITY;
        // Width is 90 percent of the screen, for example 1080 px gives 972 px; the height stays as
        // the window attributes already have it.
        params.width = (int)(screenWidth*VIEW_WIDTH);

        window.setGravity(VIEW_GRAVITY);
        window.setAttributes(params);
    }

    private void setBallGroupLayout(){
        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.veryLittle);
        int paddingTop = getContext().getResources().getDimensionPixelOffset(R.dimen.little);
        int paddingSize = getContext().getResources().getDimensionPixelOffset(R.dimen.veryLarge);

        // Main row: seven balls, for the six regular numbers plus the special number, with a title
        // above.
        ballGroup = new View_BallGroup
                .Builder(getContext())
                .setTitle(true, getContext().getResources().getDimension(R.dimen.medium))
                .setBallCount(7)
                .setAddSign(5)
                .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBallNumAdjustSizeOfViewSpace(getContext().getResources().getDimensionPixelOffset(R.dimen.base))
                .setBallNumShadowLayer(1f,1f,1f, Color.DKGRAY)
                .build();

        // Derived row: six balls for TaiwanNumber's six values, no title, padded in from both
        // sides.
        twnBallGroup = new View_BallGroup
                .Builder(getContext())
                .setTitle(false)
                .setBallCount(6)
                .setAddSign(4)
                .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBallNumAdjustSizeOfViewSpace(getContext().getResources().getDimensionPixelOffset(R.dimen.base))
                .setBallNumShadowLayer(1f,1f,1f,Color.DKGRAY)
                .setPadding(paddingSize,0,paddingSize,0)
                .build();

        ballGroupLayout = new LinearLayout(getContext());
        // Zero height with weight 2 lets the parent's spare vertical space decide the height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,2);

        params.setMargins(margin,margin,margin,margin);
        ballGroupLayout.setLayoutParams(params);
        ballGroupLayout.setGravity(Gravity.CENTER);
        ballGroupLayout.setOrientation(LinearLayout.VERTICAL);

        ballGroupLayout.setPadding(padding,paddingTop/2,padding,paddingTop);
        ballGroupLayout.addView(ballGroup.itemView);
        ballGroupLayout.addView(twnBallGroup.itemView);
        BackgroundEffect.setClickAlpha(ballGroupLayout);
        // Clicks here are consumed by this listener, so they do not reach onTouchEvent and do not
        // close the dialog.
        ballGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Starts a new fetch, then redraws at once so the status the singleton now reports
                // shows without waiting; later changes arrive through update.
                MarkSix_Data.get().parserData();
                setLotteryData();
            }
        });

        setLotteryData();
    }

    private void setLotteryData(){
        // Returns early if called before the ball groups are built.
        if(ballGroup==null){
            return;
        }

        List<Integer> nums;
        List<Integer> twnNums;
        String title = "";

        // Loading takes precedence over a failed-data status; both blank every ball to gray and
        // differ only in title colour and text.
        if(MarkSix_Data.get().isLoadingStatus()){
            ballGroup.title.setTextColor(getContext().getResources().getColor(R.color.colorGoldGreen));
            for(int i = 0; i < ballGroup.ballCount; i++){
                ballGroup.ballNum[i].setText("");
                ballGroup.ballImg[i].setImageResource(R.drawable.ball_gray);
            }
            for(int i = 0; i < twnBallGroup.ballCount; i++){
                twnBallGroup.ballNum[i].setText("");
                twnBallGroup.ballImg[i].setImageResource(R.drawable.ball_gray);
            }
            title = "資料下載中...";
        }else if(!MarkSix_Data.get().isDataStatus()){
            ballGroup.title.setTextColor(getContext().getResources().getColor(R.color.colorRed));
            for(int i = 0; i < ballGroup.ballCount; i++){
                ballGroup.ballNum[i].setText("");
                ballGroup.ballImg[i].setImageResource(R.drawable.ball_gray);
            }
            for(int i = 0; i < twnBallGroup.ballCount; i++){
                twnBallGroup.ballNum[i].setText("");
                twnBallGroup.ballImg[i].setImageResource(R.drawable.ball_gray);
            }
            title = "資料下載失敗";
        }else{
            // Index 0 is the draw whose date goes in the title; nums must hold at least seven
            // values for the loop below.
            nums = MarkSix_Data.get().getNumList().get(0);
            twnNums = TaiwanNumber.conNum(nums);
            title = "上期開獎結果 " + MarkSix_Data.get().getDateList().get(0);
            ballGroup.title.setTextColor(Color.WHITE);
            int num, color;
            for(int i = 0; i < ballGroup.ballCount; i++){
                num = nums.get(i);
                // getBallColor maps a ball number to a drawable resource, used directly as the
                // ball image.
                color = MarkSix_Data.get().getBallColor().get(num);
                ballGroup.ballNum[i].setText(String.format(Locale.getDefault(), "%02d", num));
                ballGroup.ballImg[i].setImageResource(color);
            }

            for(int i = 0; i < twnBallGroup.ballCount; i++){
                num = twnNums.get(i);
                twnBallGroup.ballNum[i].setText(String.format(Locale.getDefault(), "%02d", num));
                // The sixth derived value is TaiwanNumber's three-digit number, so it is padded to
                // three places, e.g. 7 shows as 007, overwriting the two-digit text set just
                // above.
                if(i==5){
                    twnBallGroup.ballNum[i].setText(String.format(Locale.getDefault(), "%03d", twnNums.get(i)));
                }
                twnBallGroup.ballImg[i].setImageResource(R.drawable.ball_brown);
            }
        }
        ballGroup.title.setText(title);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches reach here only when no view in the dialog consumed them; any press on such an
        // area dismisses the dialog.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Sizing runs after super.onStart, so the window attributes are set while the dialog is
        // being shown.
        setWindowSize();
    }
}
