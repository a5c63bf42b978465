// Stand-in for Retrofit's Call under the renamed name the app calls; it hands on to retrofit2.Call.
package c8;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class b<T> {
    private final Call<T> call;

    public b(Call<T> call) {
        this.call = call;
    }

    // Queues the call; the callback gets the response or the failure.
    public void r0(final d_2<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                callback.a(b.this, new r_2<>(response));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                callback.b(b.this, t);
            }
        });
    }
}
