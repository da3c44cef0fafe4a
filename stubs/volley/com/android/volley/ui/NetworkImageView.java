// Stand-in for the unserved Volley fork: an ImageView that shows the image loaded from a URL.
package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {
    private String mUrl;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the old image; only the answer for the latest URL is shown. */
    public void setImageUrl(final String url, ImageLoader imageLoader) {
        mUrl = url;
        setImageDrawable(null);
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (url.equals(mUrl)) setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
