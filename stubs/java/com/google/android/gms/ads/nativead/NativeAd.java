// Stand-in for Google Mobile Ads' NativeAd: the headline is the ad unit id; every other asset is absent.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    // Advertiser.
    public String a() {
        return null;
    }

    // Body.
    public String b() {
        return null;
    }

    // Call to action.
    public String c() {
        return null;
    }

    // Headline.
    public String d() {
        return headline;
    }

    // Icon.
    public Image e() {
        return null;
    }

    // Media content.
    public Drawable f() {
        return null;
    }

    // Price.
    public String g() {
        return null;
    }

    // Star rating.
    public Double h() {
        return null;
    }

    // Store.
    public String i() {
        return null;
    }

    public interface Image {
        Drawable a();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
