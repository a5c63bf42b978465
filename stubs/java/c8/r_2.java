// Stand-in for Retrofit's Response under the renamed name the app reads; it hands on to retrofit2.Response.
package c8;

import retrofit2.Response;

public class r_2<T> {
    private final Response<T> response;

    public r_2(Response<T> response) {
        this.response = response;
    }

    // Whether the HTTP status was 2xx.
    public boolean d() {
        return response.isSuccessful();
    }

    // The converted body.
    public T a() {
        return response.body();
    }
}
