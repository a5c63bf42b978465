/*
 * Builds a new Retrofit client on every call and returns its implementation of the given service
 * interface, with JSON bodies turned into objects by Gson.
 */
package adsapi;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services on Retrofit with Gson. Callbacks run on the main thread.
 */
public class AdsApiClient {
    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
