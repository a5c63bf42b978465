// Stand-in for Google Mobile Ads' AdListener: every callback is a no-op by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    // Clicked.
    public void X() {
    }

    // Closed.
    public void f() {
    }

    // Loaded.
    public void l() {
    }

    // Opened.
    public void p() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
