// Stand-in for Google Mobile Ads' interstitial load callback.
package w3;

import com.google.android.gms.ads.LoadAdError;

public abstract class b {
    // Failed to load.
    public abstract void a(LoadAdError error);

    // Loaded.
    public abstract void b(a ad);
}
