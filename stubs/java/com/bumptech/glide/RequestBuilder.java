// Stand-in for Glide's RequestBuilder: downloads and decodes the image with no caching or transformations.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {
    private String url;

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    // d() and j() are unnamed request options; the stand-in does not apply them.
    public RequestBuilder d() {
        return this;
    }

    public RequestBuilder j() {
        return this;
    }

    /**
     * Unlike Glide, this stub does not require the main thread and does not cancel an earlier load
     * into the same view, so whichever download finishes last wins.
     */
    public void into(ImageView view) {
        String u = url;
        new Thread(() -> {
            try (InputStream in = new URL(u).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Cannot decode image");
                }
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.w("Glide", "Failed to load " + u, e);
            }
        }).start();
    }
}
