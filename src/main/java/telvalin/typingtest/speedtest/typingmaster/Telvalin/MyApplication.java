/*
 * onCreate fills the field once and getBaseUrl returns it, so the getter gives null until the
 * application has been created.
 */
package telvalin.typingtest.speedtest.typingmaster.Telvalin;

import android.app.Application;

import telvalin.typingtest.speedtest.typingmaster.R;

/**
 * Holds the base URL of the ad-config server, read from the ad_config_url setting.
 */
public class MyApplication extends Application {
    String baseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        baseUrl = getString(R.string.ad_config_url);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
