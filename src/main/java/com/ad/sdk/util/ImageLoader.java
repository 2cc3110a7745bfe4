/*
 * Loads network images into views using a cached pool of daemon threads. load checks its input and
 * queues a task; the task calls download, which fetches the URL over HttpURLConnection and decodes
 * the stream. Only a non-null bitmap is posted to the main thread and set on the view. Every
 * failure path logs and returns null, so the view keeps its current image.
 */
package com.ad.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.ad.sdk.base.ThreadUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Minimal network image loader: downloads on a background thread and sets the bitmap on the
 * main looper. On failure the view is left unchanged and the error is logged.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT_MS = 15000;

    /**
     * The cached pool adds a thread for each concurrent load and reuses idle ones; daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ad-sdk-image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private ImageLoader() {
    }

    /** Loads the image at {@code url} into {@code imageView} asynchronously. */
    public static void load(String url, ImageView imageView) {
        if (url == null || url.isEmpty() || imageView == null) {
            // With nothing to load, it logs a warning instead of queuing work.
            Log.w(TAG, "load skipped, url=" + url + " imageView=" + imageView);
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = download(url);
            if (bitmap == null) {
                return;
            }
            // Only the view update is posted to the main thread; the download and decode stay on
            // the pool thread.
            ThreadUtil.runOnMainThread(() -> imageView.setImageBitmap(bitmap));
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            int code = connection.getResponseCode();
            // Any status outside 200..299, such as 404 or 304, counts as a failure before the body
            // is read.
            if (code < 200 || code >= 300) {
                Log.e(TAG, "load failed, http " + code + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode; the null is still returned,
                // so the caller skips the update.
                if (bitmap == null) {
                    Log.e(TAG, "load failed, cannot decode image from " + url);
                }
                return bitmap;
            }
        } catch (Exception e) {
            Log.e(TAG, "load failed for " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and on every failure
                // path.
                connection.disconnect();
            }
        }
    }
}
