/*
 * Keeps one process-wide rewarded ad behind a static instance. initialize() swaps in a fresh
 * object by reflection, initRewardedAd binds an Activity and reads the ad unit id, and loadAd
 * fetches an ad whose full-screen callback reloads after dismissal. show(listener) stores the
 * listener and reports through returnResult: true when the user earns the reward, and false when
 * no ad is loaded or the ad fails to show. lastShow is set only on a reward, and show returns
 * silently within 1.5 seconds of it.
 */
package com.telrobex.marksix.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.telrobex.marksix.R;
import com.telrobex.marksix.interfaces.ResultListener;

import java.lang.reflect.Constructor;

public class RewardedVideo_Ads {
    /**
     * Returned by get() and replaced on each successful initialize(), so do not keep an old
     * reference across that call.
     */
    private static RewardedVideo_Ads rewardedVideo_ads = new RewardedVideo_Ads();
    private String rewardedAds_code;
    private Activity activity;
    private RewardedAd rewardedAd;

    private boolean initAd;
    private long lastShow = 0;
    private static final long cooldownLimit = 1500;
    public static RewardedVideo_Ads get() {
        return rewardedVideo_ads;
    }

    private RewardedVideo_Ads() { }

    /**
     * On a reflection failure, the error is logged and the current instance is returned unchanged.
     */
    public RewardedVideo_Ads initialize() {

        try {
            //使用此語法 建構子才可以經由 initialize() 生成新的 Instance
            Constructor<RewardedVideo_Ads> constructor = RewardedVideo_Ads.class//
                    .getDeclaredConstructor();
            constructor.setAccessible(true);
            rewardedVideo_ads = constructor.newInstance();
        } catch (Exception e) {
            Log.d("error", "RewardedVideo_Ads.deleteClass() : " + e.getMessage());
        }

        return rewardedVideo_ads;
    }

    public RewardedVideo_Ads initRewardedAd(Activity activity) {
        this.activity = activity;
        //先拿出廣告ID
        rewardedAds_code = activity.getString(R.string.rewardedAds_code);

        // Marks setup only, not that an ad is ready to show.
        initAd = true;

        return this;
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The result arrives later; a show() before onAdLoaded reports false.
        RewardedAd.load(activity, rewardedAds_code,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("error" ,"獎勵廣告發生錯誤 onAdFailedToLoad : " + loadAdError.getMessage());
                        rewardedAd = null;
                    }
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // The ad is stored first, so setCallback always finds a non-null
                        // rewardedAd.
                        setCallback();
                    }
                });
    }


    private void setCallback() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                rewardedAd = null;
                // The ad is cleared before reloading, so a show() until the next load completes
                // reports false.
                loadAd();
            }

            // A failed show reports false but leaves the listener set. A dismissal reports nothing;
            // it drops the shown ad and starts the next load.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                returnResult(false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }
        });
    }


    public boolean isInitAd() {
        return initAd;
    }

    /**
     * Holds the listener from the last show() call; it is cleared only after a reward.
     * returnResult is public, so other code can also report through it.
     */
    private ResultListener<Boolean> resultListener;

    public void returnResult(boolean status) {
        if (resultListener != null) {
            resultListener.getResult(status);
        }
    }

    public void removeResultListener() {
        resultListener = null;
    }

    public void show(ResultListener<Boolean> resultListener) {

        // Calls within cooldownLimit of the last reward return without notifying the listener: a
        // reward at t=10000 blocks shows until t=11500.
        if (System.currentTimeMillis() - lastShow < cooldownLimit) {
            return;
        }
        // Stored before the null check, so the false result below reaches this listener.
        this.resultListener = resultListener;

        if (rewardedAd != null) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    lastShow = System.currentTimeMillis();
                    returnResult(true);
                    // After a reward the listener is dropped, so a later show failure reports
                    // nothing to it.
                    removeResultListener();
                }
            });
        } else {
            returnResult(false);
        }
    }
}
