// Stand-in for Google Mobile Ads' FullScreenContentCallback: every callback is a no-op by default.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    // Dismissed.
    public void b() {
    }

    // Shown.
    public void e() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
