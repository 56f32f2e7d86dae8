// Stand-in for Google Mobile Ads (play-services-ads-api is not served): the reward a rewarded ad gives;
// the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
