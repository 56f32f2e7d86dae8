/*
 * Main screen of the app, shown only after a login. onCreate accepts only a launch from
 * LoginActivity.start that carries the login flag and has no saved state; any other launch is sent
 * back to LoginActivity. It then sets up ads, the fragment host and a 12-item menu grid, and
 * registers with UserProfile so that the counters and menu badges refresh on each update. Two
 * repeating main-thread timers share the pause state: a 5-second connectivity/server/version check
 * and a 16-minute idle check, and either can tear everything down through disconnect. Back presses
 * pop fragments first and then lead to the exit dialogs.
 */
package com.telrobex.marksix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.telrobex.marksix.AppInitialize;
import com.telrobex.marksix.Information;
import com.telrobex.marksix.R;
import com.telrobex.marksix.Verify;
import com.telrobex.marksix.adapter.MenuRvAdp;
import com.telrobex.marksix.ads.Banner_Ads;
import com.telrobex.marksix.ads.Interstitial_Ads;
import com.telrobex.marksix.ads.RewardedVideo_Ads;
import com.telrobex.marksix.dialogs.BaseDialog;
import com.telrobex.marksix.eventHandlers.PredictNumberHandler;
import com.telrobex.marksix.fitClass.IconUtils;
import com.telrobex.marksix.fitClass.NoFastClickUtils;
import com.telrobex.marksix.fitClass.TextViewAutoFit;
import com.telrobex.marksix.fragments.AnalysisFragment;
import com.telrobex.marksix.fragments.BoardToolFragment;
import com.telrobex.marksix.fragments.ForumFragment;
import com.telrobex.marksix.fragments.GodListFragment;
import com.telrobex.marksix.fragments.HistoryDataFragment;
import com.telrobex.marksix.fragments.PredictFragment;
import com.telrobex.marksix.fragments.PurchaseFragment;
import com.telrobex.marksix.fragments.SettingFragment;
import com.telrobex.marksix.fragments.TowFragment;
import com.telrobex.marksix.fragments.UserProfileFragment;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.BlockData;
import com.telrobex.marksix.singletonClass.FragmentFactory;
import com.telrobex.marksix.singletonClass.MarkSix_Data;
import com.telrobex.marksix.singletonClass.SettingsData;
import com.telrobex.marksix.singletonClass.UserProfile;
import com.telrobex.marksix.viewHolder.ViewHolder_Menu;
import com.telrobex.marksix.viewHolder.View_Menu;

import java.util.Locale;

/**
 * Implements Observer to hear UserProfile changes, and MenuRvAdp.MenuBindViewHolder so the menu
 * adapter calls back into menuBindViewHolder for each cell.
 */
public class MainActivity extends AppCompatActivity implements Observer<Object>, MenuRvAdp.MenuBindViewHolder {
    /**
     * Intent extra key: start writes it and onCreate reads it with a default of false, so an
     * intent without it is treated as not logged in.
     */
    public static final String LOGIN_FINISH = "LOGIN_FINISH";

    //IconUtils 圖示標記
    private static final String STR_IC_RETURN = "[ic_return]";
    /**
     * Each marker is embedded in plain text and passed to IconUtils.transFormat, which returns the
     * SpannableStringBuilder that is actually displayed.
     */
    private static final String STR_IC_STAR = "[ic_star]";
    private static final String STR_IC_EXIT = "[ic_exit]";
    private static final String STR_IC_GOOGLE_PLAY = "[ic_google_play]";
    private static final String STR_IC_PREDICT = "[ic_predict]";
    private static final String STR_IC_POST_PREDICT = "[ic_post_predict]";
    private static final String STR_IC_POINT = "[ic_point]";
    private static final String STR_IC_MONEY = "[ic_money]";
    private static final String STR_IC_POPULARITY = "[ic_popularity]";

    private FrameLayout bannerAdsLayout;
    private Banner_Ads banner_ads;
    private LinearLayout rootLayout;
    private TextViewAutoFit pointText;
    private TextViewAutoFit moneyText;
    private TextViewAutoFit popText;
    private Information information;
    private MenuRvAdp menuAdp;
    private BaseDialog exitDialog;

    /**
     * 5000 ms between verification runs; the runnable reposts itself after each successful run.
     */
    private final long verifyHandlerDelay = 5000;
    /**
     * 16 minutes (960,000 ms) between idle checks. The int product fits easily, so no long
     * overflow concern.
     */
    private final long idleHandlerDelay = 1000 * 60 * 16;
    /**
     * 30 minutes (1,800,000 ms). The check only runs every 16 minutes and is not aligned with the
     * pause, so a restart prompt appears somewhere between 30 and about 46 minutes after the
     * pause. Example: paused 10 minutes before a check gives 10 and then 26 (no), then 42 (yes).
     */
    private final long idleTimeLimit = 1000 * 60 * 30;
    /**
     * Reset in onPause. It is only compared while isPaused is true, so its initial value never
     * triggers a restart on its own.
     */
    private long startIdleTime = System.currentTimeMillis();
    public boolean isPaused = false;

    /**
     * Created during construction on the main thread, so both no-arg Handlers post to the main
     * looper and their runnables can touch views.
     */
    private Handler verifyHandler = new Handler();
    private Handler idleHandler = new Handler();

    /**
     * Posts the idle check once; the repetition comes from idleRunnable calling this again in its
     * else branch.
     */
    private void postIdleHandler() {
        idleHandler.postDelayed(idleRunnable, idleHandlerDelay);
    }

    private void postVerifyHandler() {
        verifyHandler.postDelayed(verifyRunnable, verifyHandlerDelay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag makes the next idle check write a login record instead of considering
        // a restart.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timestamp is taken before the flag is set, so the idle check always sees a pause
        // time that belongs to the current pause.
        startIdleTime = System.currentTimeMillis();
        isPaused = true;
        //activity 釋放時 暫停一些重要的作業
        if (isFinishing()) {
            disconnect();
            Process.killProcess(Process.myPid());
        }

    }

    /**
     * A configuration change destroys this instance without finishing (the recreated one goes back
     * through LoginActivity), so its timers and observer end here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        verifyHandler.removeCallbacks(verifyRunnable);
        idleHandler.removeCallbacks(idleRunnable);
        UserProfile.get().unRegisterObserver(this);
    }

    @Override
    public void onBackPressed() {
        // While fragments sit on the FragmentFactory back stack, back pops them normally; at the
        // root it asks to exit instead.
        if (FragmentFactory.get().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            exitApp();
        }
    }

    /**
     * The checks run in order: network, then server, then version. The first failure disconnects
     * and returns without reposting, which ends the chain for good.
     */
    private final Runnable verifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Verify.verifyNetWorkState(MainActivity.this)) {
                disconnect();
                return;
            }
            if (!Verify.verifyServerState(MainActivity.this)) {
                disconnect();
                return;
            }
            if (!Verify.verifyVersion(MainActivity.this)) {
                disconnect();
                return;
            }
            // It reposts before refreshing the menu, so the rebind every 5 seconds keeps badge
            // states in line with UserProfile.
            postVerifyHandler();
            notifyMenu();


        }
    };

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            // Both conditions are needed: the activity must be paused now, and the pause must have
            // lasted more than idleTimeLimit since onPause.
            if (MainActivity.this.isPaused && System.currentTimeMillis() - MainActivity.this.startIdleTime > idleTimeLimit) {
                //1.disconnect
                disconnect();
                //2.顯示訊息
                String iconTitle = String.format(Locale.getDefault(), "%s 重新啟動", STR_IC_RETURN);
                // The icon marker is replaced with its icon span before the text is used as the
                // dialog title.
                SpannableStringBuilder title = IconUtils.transFormat(MainActivity.this, iconTitle);

                // The dialog is not cancelable, so its only way out is the button. That button
                // starts LoginActivity and finishes this instance, and the timers are not reposted
                // on this path.
                new BaseDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle(title)
                        .setMessage("待機時間過長...\n請重新啟動程式。")
                        .setPositiveButton("重新啟動", new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog, View view) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();

            } else {//3.寫入登入記錄
                // Runs while the screen is in use, or paused for less than the limit. It writes a
                // login record and schedules the next check, so an active session logs roughly
                // every 16 minutes.
                UserProfile.get().writeLoginRecord();
                postIdleHandler();
            }
        }
    };

    /**
     * The exit dialog is built lazily once and cached in exitDialog. Each call then shows it
     * either directly or behind the prediction prompt below.
     */
    private void exitApp() {
        if (exitDialog == null) {
            String strExitContent = "如果您喜歡我們的程式\n請到商店給我們五星的評價\n";
            StringBuilder exitContent = new StringBuilder(strExitContent);
            // Appends five star markers, each of which transFormat turns into an icon.
            for (int i = 0; i < 5; i++) {
                exitContent.append(STR_IC_STAR);
            }

            String strMessage = String.format("確定退出程式嗎？\n\n%s", exitContent);
            SpannableStringBuilder message = IconUtils.transFormat(this, strMessage);

            String strPositive = String.format("%s離開", STR_IC_EXIT);
            SpannableStringBuilder positiveStr = IconUtils.transFormat(this, strPositive);

            String strNeutral = String.format("%s 評價", STR_IC_GOOGLE_PLAY);
            SpannableStringBuilder neutralStr = IconUtils.transFormat(this, strNeutral);

            String strTitle = String.format("%s 離開", STR_IC_EXIT);
            SpannableStringBuilder title = IconUtils.transFormat(this, strTitle);
            // Touch-dismiss plus a Cancel button with a null listener means both simply close the
            // dialog, and the cached instance is reused next time.
            exitDialog = new BaseDialog.Builder(this)
                    .setTouchDismiss(true)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("取消", null)
                    .setPositiveButton(positiveStr, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                            // finish() leads to onPause with isFinishing() true, which disconnects
                            // and kills the process.
                            finish();
                        }
                    })
                    .setNeutralButton(neutralStr, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                            // Opens the store page URI from a string resource with ACTION_VIEW.
                            // The app stays running because finish is not called.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googlePlay_marksixgod)));
                            startActivity(intent);
                        }
                    })
                    .build();
        }

        // If the user has no prediction for the next draw, a prompt comes first. Its exit button
        // falls through to the cached exitDialog, which is always non-null by this point.
        if (!UserProfile.get().isNextPredict()) {
            String strPredict = String.format("%s 還沒報號", STR_IC_PREDICT);
            String strPostPredict = String.format("%s下期報號", STR_IC_POST_PREDICT);
            String strExit = String.format("%s離開", STR_IC_EXIT);
            new BaseDialog.Builder(this)
                    .setTitle(IconUtils.transFormat(this, strPredict))
                    .setMessage("報個號碼吧？")
                    .setNegativeButton(IconUtils.transFormat(this, strExit), new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                            exitDialog.show();
                        }
                    })
                    .setPositiveButton(IconUtils.transFormat(this, strPostPredict), new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            // The handler object is not stored; any effect comes from its
                            // constructor being given this activity.
                            new PredictNumberHandler(MainActivity.this);
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else {
            exitDialog.show();
        }

    }

    /**
     * It acts only when the caller's exact class is LoginActivity; any other activity, a subclass
     * included, is ignored. The caller is finished so that back from here does not return to the
     * login screen.
     */
    public static void start(Activity context, boolean loginFinish) {
        if (!context.getClass().equals(LoginActivity.class)) return;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(LOGIN_FINISH, loginFinish);
        context.startActivity(intent);
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This redirects when the activity is being restored (savedInstanceState non-null, e.g.
        // after process death) or when the login flag is missing or false. It returns before
        // setContentView, so none of the setup or timers below run for this instance.
        if (savedInstanceState != null || !getIntent().getBooleanExtra(LOGIN_FINISH, false)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }
        // The order matters here. rootLayout must exist before setMainMenu adds to it, and
        // FragmentFactory needs the manager before any replace. The counter views are looked up
        // before registerObserver, so an update can always set their text.
        setContentView(R.layout.activity_main);
        initView();
        FragmentFactory.get().initialize().setFragmentManager(getSupportFragmentManager());
        mobileAdsInitialize();
        userResView();
        UserProfile.get().registerObserver(this);
        BlockData.get().connectData();
        setMainMenu();
        UserProfile.get().connectResponseMessage(this);
        // Timers start here but run only after onCreate returns. This guarantees information is
        // set by initInformation before disconnect can use it.
        postVerifyHandler();
        postIdleHandler();
        MarkSix_Data.get().parserData();
        SettingsData.get().setTopic(this);
        initInformation();
        new InAppBillingActivity.ConsumeAsync(this);
        String tag = PredictFragment.class.getSimpleName();
        // PredictFragment is the starting page, the same one menu item 9 opens.
        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, PredictFragment.newInstance(), tag);
    }

    private void initView() {
        rootLayout = findViewById(R.id.main_layout);
    }

    private void initInformation() {
        information = new Information(this);
    }

    /**
     * The first banner is attached immediately. Ad loading itself waits for MobileAds
     * initialization, with a catch fallback and a 10-second retry, all funnelled into loadAds.
     */
    private void mobileAdsInitialize() {
        banner_ads = new Banner_Ads(this);
        bannerAdsLayout = findViewById(R.id.mainActivity_bannerAdsLayout);
        bannerAdsLayout.addView(banner_ads.getView());
        RewardedVideo_Ads.get().initialize();
        Interstitial_Ads.get().initialize();
        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAds();
                }
            });
        } catch (Exception e) {
            // If initialization throws, it still tries to load so ads are not skipped entirely.
            loadAds();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handler already runs on the main looper, so runOnUiThread executes the
                // action right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {//延遲後再載入一次廣告
                        loadAds();
                    }
                });
            }
        }, 10000);
    }

    /**
     * Every step is guarded, so the repeated calls (init callback, fallback, delayed retry) only
     * load what is not yet initialized. A banner is added only if the layout has lost its child.
     */
    private void loadAds() {
        if (!RewardedVideo_Ads.get().isInitAd()) RewardedVideo_Ads.get().initRewardedAd(MainActivity.this).loadAd();
        if (!Interstitial_Ads.get().isInitAd()) Interstitial_Ads.get().initInterstitialAd(MainActivity.this).loadAd();
        if (bannerAdsLayout.getChildCount() <= 0) bannerAdsLayout.addView(new Banner_Ads(MainActivity.this).getView());
    }

    private void userResView() {
        pointText = findViewById(R.id.res_point);
        moneyText = findViewById(R.id.res_money);
        popText = findViewById(R.id.res_pop);
    }

    /**
     * 12 items in 6 columns form two rows. menuCount must match the switch in menuBindViewHolder,
     * which handles positions 0 to 11.
     */
    private void setMainMenu() {
        int spanCount = 6;
        int menuCount = 12;
        // The activity is passed as context and as the bind callback, so cell content comes from
        // menuBindViewHolder.
        View_Menu.Builder builder = new View_Menu.Builder(this, this);
        builder.setMenuCount(menuCount)
                .setSpanCount(spanCount)
                .setImageMarginsRatio(0.9f)
                .setTextOutlineColor(Color.RED);
        View_Menu menu = builder.build();
        // The adapter is kept so notifyMenu can rebind every cell after profile updates and verify
        // runs.
        menuAdp = menu.menuAdp;
        rootLayout.addView(menu.itemView);
    }

    /**
     * Called on a failed verify, an idle timeout and a finishing pause. It clears fragments, stops
     * both timers, then releases information, the banner and the app-wide connections.
     */
    private void disconnect() {
        try {
            FragmentFactory.get().clearAllFragment();
            verifyHandler.removeCallbacks(verifyRunnable);
            idleHandler.removeCallbacks(idleRunnable);
            information.disconnect();
            if (this.banner_ads != null) this.banner_ads.destroy();
            AppInitialize.disconnect();
        } catch (Exception e) {
            Process.killProcess(Process.myPid());
        }
    }

    private void setUserResData() {
        // Values are read from UserProfile on each call, so each update shows the current totals.
        String strPoint = String.format("%s指路券:%d", STR_IC_POINT, UserProfile.get().getPoint());
        String strMoney = String.format("%s銀兩:%d", STR_IC_MONEY, UserProfile.get().getMoney());
        String strPop = String.format("%s聲望:%d", STR_IC_POPULARITY, UserProfile.get().getPopularity());

        SpannableStringBuilder point = IconUtils.transFormat(this, strPoint);
        SpannableStringBuilder money = IconUtils.transFormat(this, strMoney);
        SpannableStringBuilder pop = IconUtils.transFormat(this, strPop);

        pointText.setText(point);
        moneyText.setText(money);
        popText.setText(pop);
    }

    private void notifyMenu() {
        // The null check covers calls that arrive before setMainMenu has created the adapter.
        if (menuAdp != null) menuAdp.notifyDataSetChanged();
    }

    @Override
    public void update(Object subject) {
        // Only notifications whose subject is exactly a UserProfile refresh the counters and menu;
        // other subjects are ignored.
        if (subject.getClass().equals(UserProfile.class)) {
            setUserResData();
            notifyMenu();
        }
    }

    @Override
    public void menuBindViewHolder(ViewHolder_Menu holder) {
        // Content is chosen by adapter position, so the switch cases define which cell shows which
        // feature.
        int pos = holder.getAbsoluteAdapterPosition();
        // Holders are recycled, so the badge is reset on every bind; only cases 6 and 9 turn it
        // back on.
        holder.badge.setVisibility(View.INVISIBLE);
        switch (pos) {
            case 0:
                holder.image.setImageResource(R.drawable.ic_marksix_history);
                holder.text.setText("歷史資料");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//歷史資料
                        // Ignores rapid repeat taps, and taps on a holder that has left the
                        // adapter in the meantime.
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = HistoryDataFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, HistoryDataFragment.newInstance(), tag);
                    }
                });
                break;
            case 1:
                holder.image.setImageResource(R.drawable.ic_marksix_tow);
                holder.text.setText("拖牌神器");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//拖牌神器
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = TowFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, TowFragment.newInstance(), tag);
                    }
                });
                break;
            case 2:
                holder.image.setImageResource(R.drawable.ic_marksix_board);
                holder.text.setText("版路神算");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//版路神算
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = BoardToolFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, BoardToolFragment.newInstance(), tag);
                    }
                });
                break;
            case 3:
                holder.image.setImageResource(R.drawable.ic_marksix_setting);
                holder.text.setText("設定");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//設定
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = SettingFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, SettingFragment.newInstance(), tag);
                    }
                });
                break;
            case 4:
                holder.image.setImageResource(R.drawable.ic_marksix_live);
                holder.text.setText("開獎直播");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//開獎直播
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // Opens a separate activity instead of swapping a fragment into the main
                        // frame.
                        LiveActivity.start(MainActivity.this);
                    }
                });
                break;
            case 5:
                holder.image.setImageResource(R.drawable.ic_marksix_information);
                holder.text.setText("資訊");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//資訊
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // Uses the Information instance created in onCreate.
                        information.show();
                    }
                });
                break;
            case 6:
                // The profile badge shows if any of these five UserProfile conditions holds.
                if (UserProfile.get().isMail()
                        || !UserProfile.get().isAvatar()
                        || !UserProfile.get().isNextPredict()
                        || UserProfile.get().isCanShareMoney()
                        || UserProfile.get().isCanFreeMoney()
                )
                    holder.badge.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.ic_marksix_user_profile);
                holder.text.setText("個人檔案");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//個人主頁
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = UserProfileFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, UserProfileFragment.newInstance(), tag);
                    }
                });
                break;
            case 7:
                holder.image.setImageResource(R.drawable.ic_marksix_purchase);
                holder.text.setText("儲值店鋪");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//儲值店鋪
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = PurchaseFragment.class.getSimpleName();
                        // Unlike the other entries it uses add rather than replace, putting the
                        // purchase page over the current fragment instead of replacing it.
                        FragmentFactory.get().add(R.id.mainActivity_frameLayout, PurchaseFragment.newInstance(), tag);
                    }
                });
                break;
            case 8:
                holder.image.setImageResource(R.drawable.ic_marksix_analysis);
                holder.text.setText("號碼分析");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//分析
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = AnalysisFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, AnalysisFragment.newInstance(), tag);
                    }
                });
                break;
            case 9:
                // Same condition that makes exitApp show the prediction prompt, so both nudge
                // toward submitting a prediction.
                if (!UserProfile.get().isNextPredict()) holder.badge.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.ic_marksix_predict);
                holder.text.setText("民間傳說");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//傳說
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = PredictFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, PredictFragment.newInstance(), tag);
                    }
                });
                break;
            case 10:
                holder.image.setImageResource(R.drawable.ic_marksix_forum);
                holder.text.setText("討論園地");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//討論園地
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = ForumFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, ForumFragment.newInstance(), tag);
                    }
                });
                break;
            case 11:
                holder.image.setImageResource(R.drawable.ic_marksix_god);
                holder.text.setText("仙人指路");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//仙人指路
                        if (NoFastClickUtils.isFastClick() || holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String tag = GodListFragment.class.getSimpleName();
                        FragmentFactory.get().replace(R.id.mainActivity_frameLayout, GodListFragment.newInstance(), tag);
                    }
                });
                break;
            default:
                // Positions outside 0 to 11 get no listener, image or text, so a recycled holder
                // shows nothing stale.
                holder.itemView.setOnClickListener(null);
                holder.image.setImageDrawable(null);
                holder.text.setText(null);
                break;
        }
    }
}
