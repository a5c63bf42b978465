/*
 * Static state that every screen reads alike, plus a network check that asks ConnectivityManager
 * for the active network.
 */
package telvalin.typingtest.speedtest.typingmaster.Telvalin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check and the links shared by the screens. acLink and privacyLink come from the ad
 * configuration once it has been fetched.
 */
public class Connectivity {
    // Opened by the Qureka buttons and image.
    public static String url = "https://www.qureka.com/";
    // Sent to the ad-config server to name this app.
    public static String requestKey = "telvalin.typingtest.speedtest.typingmaster";
    /**
     * Both stay null until something assigns them, so readers must allow for null.
     */
    public static String acLink;
    public static String privacyLink;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as offline rather than causing an error.
        return info != null && info.isConnected();
    }

    /**
     * Returns exactly what isNetworkAvailable returns.
     */
    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }
}
