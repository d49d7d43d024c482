/*
 * Holds the process-wide networking and analytics objects, each created lazily on first use and
 * then kept for the life of the process. onCreate stores the instance in a static field, so
 * getInstance and getTracker work only after the application has been created. getImageLoader
 * builds on getRequestQueue, so image loads and other requests share one queue. Screens submit
 * their requests through addToRequestQueue.
 */
package com.belsalix;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object (named in the manifest). It owns the single Volley request queue, the
 * image loader with its memory cache, and the analytics tracker.
 */
public class AppController extends Application {

    /**
     * Set in onCreate. It is static so that code without a Context can reach the application.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Bitmaps are kept in a memory cache sized by bytes: an eighth of the heap the VM may use.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // maxMemory is in bytes, and sizeOf below also counts bytes, so the limit and the
            // entries share one unit. For example, a 64 MB heap limit gives an 8 MB cache.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes per row times row count. A 100 by 100 ARGB_8888 bitmap typically
                    // counts 400 × 100 = 40,000 bytes.
                    return value.getRowBytes() * value.getHeight();
                }
            };
            // The ImageCache adapter keys entries by whatever string ImageLoader passes, so every
            // NetworkImageView that uses this loader shares one cache.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public static synchronized Tracker getTracker() {
        // Created on the first call. The method is synchronized, so two threads cannot both create
        // a tracker.
        if (mInstance.mTracker == null) {
            mInstance.mTracker = GoogleAnalytics.getInstance(mInstance).newTracker("UA-rugby");
        }
        return mInstance.mTracker;
    }
}
