/*
 * Requests go to one background thread, so loads run strictly in the order load was called. A path
 * starting with "http" is mapped by getCachePath to a file in the cache directory. It is
 * downloaded only when that file is absent and then decoded like any local path. The outcome is
 * posted to the main thread, where the PhotoView and progress bar are updated and mListener is
 * read at that moment.
 */
package com.dorrobex.photoBrowser_toutiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dorrobex.photoBrowser_toutiao.FileUtil.FileUtils;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads a local image, or an http(s) image downloaded once into the app's cache folder, one at a
 * time off the main thread, and tells the listener set at the time the load ends.
 */
public class ImageLoader {

    /**
     * Each callback receives the progress bar of the page that finished loading, so the listener
     * can act on that page.
     */
    public interface OnLoadCompleteListener {
        void onLoadComplete(ProgressBar bar);

        void onLoadFailed(ProgressBar bar);
    }

    private Context mContext;

    private Handler mHandler;

    /**
     * Read on the main thread with no null check, so it must be set before the first load
     * finishes.
     */
    private OnLoadCompleteListener mListener;

    /**
     * One thread means a slow download delays every load queued behind it.
     */
    private Executor mExecutor = Executors.newSingleThreadExecutor();

    public ImageLoader(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        mListener = listener;
    }

    /**
     * The file name is the MD5 of the URL's UTF-8 bytes, written as 32 lowercase hex digits. Equal
     * URLs therefore share one cache file. Each byte is printed as two digits; for example, byte
     * -1 formats as "ff".
     */
    public String getCachePath(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(mContext.getCacheDir(), name.toString()).getAbsolutePath();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public void load(final PhotoView view, final ProgressBar bar, final String path) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    String file = path;
                    // The "http" prefix covers https as well. Any other path is read directly as a
                    // local file.
                    if (path.startsWith("http")) {
                        file = getCachePath(path);
                        // An existing cache file is reused without checking it. If it does not
                        // decode, the load fails.
                        if (!new File(file).exists()) {
                            download(path, new File(file));
                        }
                    }
                    // decodeFile returns null for a missing or undecodable file, which leads to
                    // onLoadFailed.
                    bitmap = BitmapFactory.decodeFile(file);
                } catch (IOException e) {
                    // A failed download leaves bitmap null, so it is also reported as a failure.
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            mListener.onLoadFailed(bar);
                            return;
                        }
                        view.setImageBitmap(loaded);
                        // The bar is hidden only on success; on failure, hiding it is left to the
                        // listener.
                        bar.setVisibility(View.GONE);
                        mListener.onLoadComplete(bar);
                    }
                });
            }
        });
    }

    private void download(String url, File file) throws IOException {
        try {
            FileUtils.copy(new URL(url).openStream(), file);
        } catch (IOException e) {
            // Deleting the partial file keeps the exists check in load from treating it as cached,
            // so the next load tries the download again.
            file.delete();
            throw e;
        }
    }
}
