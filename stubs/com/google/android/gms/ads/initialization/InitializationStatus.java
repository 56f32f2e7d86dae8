// Stand-in for Google Mobile Ads (play-services-ads-api is not served): the initialization status; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
