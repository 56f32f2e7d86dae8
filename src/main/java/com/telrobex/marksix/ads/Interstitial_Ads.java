/*
 * Keeps one process-wide interstitial ad behind a static instance. A caller can swap in a fresh
 * instance with initialize(), binds it to an Activity with initInterstitialAd, then calls loadAd.
 * The load callback stores the ad and attaches a full-screen callback, which clears the ad once it
 * is shown and loads a new one when it is dismissed. showDelay shows the ad only if one is loaded
 * and the four-minute cooldown has passed; it opens a non-cancelable progress dialog and calls
 * show() 1.8 seconds later on the main looper. show, the cooldown check and the show-failure
 * callback all share lastShowTime.
 */
package com.telrobex.marksix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.telrobex.marksix.R;
import com.telrobex.marksix.dialogs.ProgressDialog;

import java.lang.reflect.Constructor;

public class Interstitial_Ads {
    /**
     * Created eagerly and returned by get(); initialize() replaces it, so references taken earlier
     * still point to the old object.
     */
    private static Interstitial_Ads interstitial_ads = new Interstitial_Ads();
    private Activity activity;
    private String interstitialAds_code;
    private InterstitialAd interstitialAd;

    private boolean initAd;
    public static Interstitial_Ads get() {
        return interstitial_ads;
    }

    private Interstitial_Ads() { }

    /**
     * Builds a fresh object through the private constructor by reflection and stores it in the
     * static field; on failure the old instance is logged and returned. The new object has no
     * activity or ad id until initInterstitialAd is called on it.
     */
    public Interstitial_Ads initialize() {

        try {
            //使用此語法 建構子才可以經由 initialize() 生成新的 Instance
            Constructor<Interstitial_Ads> constructor = Interstitial_Ads.class//
                    .getDeclaredConstructor();
            constructor.setAccessible(true);
            interstitial_ads = constructor.newInstance();
        } catch (Exception e) {
            Log.d("error", "Interstitial_Ads.deleteClass() : " + e.getMessage());
        }

        return interstitial_ads;
    }

    public Interstitial_Ads initInterstitialAd(Activity activity) {
        this.activity = activity;
        //先拿出廣告ID
        interstitialAds_code = activity.getString(R.string.interstitialAds_code);

        // Records only that an activity and id were set, not that an ad has loaded.
        initAd = true;

        return this;
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both callbacks arrive later; until onAdLoaded runs, interstitialAd stays null and show
        // and showDelay do nothing.
        InterstitialAd.load(activity, interstitialAds_code, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        Interstitial_Ads.this.interstitialAd = interstitialAd;
                        // Each loaded ad is a new object, so the full-screen callback must be
                        // attached again after every load.
                        setCallback();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAd = null;
                        Log.d("error" , "插頁廣告發生錯誤 onAdFailedToLoad : " + loadAdError.getMessage());
                    }
                });
    }

    private void setCallback() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                loadAd();
            }
            // Setting lastShowTime to zero makes the elapsed time the whole epoch time, so the
            // next cooldown check passes at once.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                lastShowTime = 0;
            }
            // After this, show and showDelay do nothing until the reload started on dismissal
            // completes.
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                interstitialAd = null;
            }
        });
    }

    public boolean isInitAd() {
        return initAd;
    }

    public void show() {
        try {
            // The time is stamped before the null check, so a call with no loaded ad still
            // restarts the cooldown.
            lastShowTime = System.currentTimeMillis();
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            }
        } catch (Exception e) {
            Log.d("error", "Interstitial_Ads.show() : " + e.getMessage());
        }
    }


    /**
     * 延遲播廣告
    * */
    private long lastShowTime =
            System.currentTimeMillis()
                    - 1000 * 240
                    + 1000 * 60;
    /**
     * The cooldown is 240000 ms, or four minutes. lastShowTime starts at creation time minus
     * 180000 ms, so the first delayed show is allowed 60 s after the instance is created.
     */
    private final long cooldownTime = 1000 * 240;
    /**
     * Milliseconds between the dialog appearing and the ad being shown.
     */
    private final long showDelayTime = 1800;

    public void showDelay(Context context) {
        try {
            //當廣告已載入
            if (interstitialAd != null) {

                //冷卻時間限制
                if((System.currentTimeMillis() - lastShowTime) >= cooldownTime) {

                    // The dialog uses the caller's context and is closed only by the delayed
                    // runnable, after show() has run.
                    ProgressDialog infoDialog = new ProgressDialog.Builder(context)
                            .setMessage("播放贊助廣告...")
                            .setCancelable(false)
                            .show();

                    //延遲啟動廣告
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Each call makes its own handler, and the cooldown is stamped only when
                    // show() runs. Two calls within 1.8 s therefore both pass the check and each
                    // schedules a show.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(this);
                            show();
                            infoDialog.dismiss();
                        }
                    }, showDelayTime);
                }
            }
        } catch (Exception e) {
            Log.d("error", "Interstitial_Ads.showDelay() : " + e.getMessage());
        }
    }
}
