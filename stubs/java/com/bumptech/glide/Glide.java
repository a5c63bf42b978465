// Stand-in for Glide: entry point only.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    /**
     * The context is ignored in this stub, while real Glide ties the manager to it.
     */
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
