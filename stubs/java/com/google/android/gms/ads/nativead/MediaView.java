// Stand-in for Google Mobile Ads' MediaView: shows the media drawable, if any, as its background.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real method takes a MediaContent, while this stub takes a plain Drawable.
     */
    public void setMediaContent(Drawable content) {
        if (content != null) {
            setBackground(content);
        }
    }
}
