/*
 * Wraps one banner AdView that is fully set up in the constructor. It reads the ad unit id from
 * resources, creates the view with an adaptive anchored size based on the screen width, requests
 * an ad, then makes the view visible and resumed. Callers place getView() in their layout and
 * forward resume, pause and destroy from their own lifecycle. Those three calls swallow
 * exceptions, so they are harmless if construction failed.
 */
package com.telrobex.marksix.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telrobex.marksix.R;

public class Banner_Ads {
    private AdView banner_Ads;
    private Context context;
    private String bannerAds_code;

    /**
     * Returns null if construction failed before the AdView was created.
     */
    public View getView() {
        return banner_Ads;
    }

    public Banner_Ads(Context context) {
        this.context = context;

        //先拿出廣告ID
        bannerAds_code = context.getResources().getString(R.string.bannerAds_code);

        // A failure at any of the three steps is caught and the remaining steps are skipped,
        // leaving the view in whatever state it reached.
        try {
            //初始化廣告
            initBannerAd();
            //讀取廣告
            loadAd();
            //設定廣告可以看
            setVisibility();
        } catch (Exception e) { }
    }

    private void initBannerAd() {
        // Create the ad view.
        banner_Ads = new AdView(context);
        banner_Ads.setAdUnitId(bannerAds_code);
        try {
            // If the adaptive size throws, the fixed smart banner size is used, so the view always
            // has a size before loadAd runs.
            banner_Ads.setAdSize(getAdSize());
        } catch (Exception e) {
            banner_Ads.setAdSize(AdSize.SMART_BANNER);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp is pixels divided by density, truncated: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        banner_Ads.loadAd(adRequest);
    }

    private void setVisibility() {
        banner_Ads.setVisibility(View.VISIBLE);
        // Visibility and resume follow right after the request is sent, without waiting for the ad
        // to load.
        resume();
    }

    public void resume() {
        try {
            banner_Ads.resume();
        } catch (Exception e) { }
    }

    public void pause() {
        try {
            banner_Ads.pause();
        } catch (Exception e) { }
    }

    public void destroy() {
        try {
            banner_Ads.destroy();
        } catch (Exception e) { }
    }
}
