// Stand-in for Google Mobile Ads (play-services-ads-api is not served): a rewarded ad with no
// content. A load with an ad unit id answers loaded; show reports shown, then the reward,
// then dismissed, each posted to the main looper; an ad shows once, a second show
// reports a failure.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            post(() -> loadCallback.onAdFailedToLoad(new LoadAdError("Invalid ad unit ID.")));
        } else {
            post(() -> loadCallback.onAdLoaded(new RewardedAd()));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = this.callback;
        if (shown) {
            if (callback != null) {
                post(() -> callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown.")));
            }
            return;
        }
        shown = true;
        if (callback != null) {
            post(callback::onAdShowedFullScreenContent);
        }
        post(() -> rewardListener.onUserEarnedReward(new RewardItem()));
        if (callback != null) {
            post(callback::onAdDismissedFullScreenContent);
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
