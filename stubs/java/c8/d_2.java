// Stand-in for Retrofit's Callback under the renamed name the app implements.
package c8;

public interface d_2<T> {
    void a(b<T> call, r_2<T> response);

    void b(b<T> call, Throwable t);
}
