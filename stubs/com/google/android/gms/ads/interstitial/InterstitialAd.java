// Stand-in for Google Mobile Ads (play-services-ads-api is not served): an interstitial ad with no
// content. A load with an ad unit id answers loaded; show reports shown, then dismissed, each posted
// to the main looper; an ad shows once, a second show reports a failure.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            post(() -> loadCallback.onAdFailedToLoad(new LoadAdError("Invalid ad unit ID.")));
        } else {
            post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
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
            post(callback::onAdDismissedFullScreenContent);
        }
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
