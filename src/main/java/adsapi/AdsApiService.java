package adsapi;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdsApiService {
    @GET("ads")
    c8.b<AdConfigResponse> getResponseBia(@Query("key") String key);
}
