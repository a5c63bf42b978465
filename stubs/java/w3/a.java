// Stand-in for Google Mobile Ads' interstitial ad: no ads are served; showing only reports shown, then dismissed.
package w3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class a {
    private FullScreenContentCallback callback;

    // Loads: a non-empty ad unit id succeeds, an empty one fails.
    public static void a(Activity activity, String adUnitId, AdRequest request, b loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                loadCallback.a(new LoadAdError("No ad unit id"));
            } else {
                loadCallback.b(new a());
            }
        });
    }

    // Sets the full-screen content callback.
    public void b(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // Shows.
    public void d(Activity activity) {
        FullScreenContentCallback c = callback;
        if (c == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            c.e();
            c.b();
        });
    }
}
