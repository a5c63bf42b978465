/*
 * One GET to the ads path, sending the key as a query parameter.
 */
package adsapi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdsApiService {
    @GET("ads")
    Call<AdConfigResponse> getResponseBia(@Query("key") String key);
}
