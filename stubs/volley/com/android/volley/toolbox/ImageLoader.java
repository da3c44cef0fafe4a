// Stand-in for the unserved Volley fork: fetches an image through the queue and decodes it to a Bitmap.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

/**
 * Unlike Volley's ImageLoader, this stub takes no ImageCache, neither caches nor merges requests,
 * and never makes the early callback with isImmediate true; it always passes false.
 */
public class ImageLoader {
    private final RequestQueue mQueue;

    public ImageLoader(RequestQueue queue) {
        mQueue = queue;
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public static class ImageContainer {
        private final Bitmap mBitmap;
        private final String mRequestUrl;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    /** The decoded image, or the failure, reaches the listener on the main thread. */
    public void get(final String requestUrl, final ImageListener listener) {
        mQueue.add(new Request<Bitmap>(Request.Method.GET, requestUrl, listener) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return bitmap != null ? Response.success(bitmap) : Response.error(new VolleyError("Cannot decode image", response));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                listener.onResponse(new ImageContainer(bitmap, requestUrl), false);
            }
        });
    }
}
