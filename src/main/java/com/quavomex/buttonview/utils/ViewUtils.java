package com.quavomex.buttonview.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Image loading through one Picasso instance with its own memory cache (clearCache empties it).
 * Local files and drawables are decoded by Picasso; remote images (covers, previews, feed
 * pictures) are first downloaded into the folder the caller gives, so they show again offline,
 * and then loaded from that file. Call the load methods on the UI thread.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;

    private static Picasso picasso;
    private static LruCache memoryCache;

    private static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ViewUtils-download");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The last request made for each image view. A download that ends after the view was given
     * another image (a recycled grid cell) is not shown in it.
     */
    private static final Map<ImageView, String> pendingRequests = new WeakHashMap<>();

    public interface ImageLoadResponse {
        /**
         * @param view the image view that now shows the image
         */
        void onImageLoadSuccess(View view);

        /**
         * @param parent the parent of the image view, or null when it has none
         */
        void onImageLoadFailed(ViewGroup parent);
    }

    /**
     * The shared Picasso instance (also used by BitmapProviderPicasso for zoom tiles).
     */
    static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            memoryCache = new LruCache(appContext);
            picasso = new Picasso.Builder(appContext).memoryCache(memoryCache).build();
        }
        return picasso;
    }

    /**
     * Frees the decoded images held in memory. Files cached on disk stay.
     */
    public static synchronized void clearCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * Shows a drawable resource. Drawables Picasso cannot decode (XML shapes) are set directly.
     */
    public static void loadDrawableIntoImageView(final int drawableId, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        pendingRequests.remove(imageView);
        getPicasso(imageView.getContext()).load(drawableId).noFade().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                imageView.setImageResource(drawableId);
            }
        });
    }

    /**
     * Shows a local image file, as it is (no resizing). A missing or unreadable file leaves the
     * view empty.
     */
    public static void loadImageIntoImageView(final File file, ImageView imageView) {
        if (imageView == null || file == null) {
            return;
        }
        pendingRequests.remove(imageView);
        getPicasso(imageView.getContext()).load(file).noFade().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Log.w(TAG, "Could not load image " + file.getPath());
            }
        });
    }

    /**
     * Drops the load still under way into the view, if any, so that a view being emptied stays
     * empty.
     */
    public static void cancelImageLoad(ImageView imageView) {
        getPicasso(imageView.getContext()).cancelRequest(imageView);
    }

    /**
     * Shows an issue cover (or a feed picture). Tiles in portrait (AppUtilities.getMenuPortrait)
     * take the vertical thumb first, landscape tiles the other one; if the first is missing or
     * fails, the other one is tried. Each thumb is a URL, cached into cacheFolder, or a local path.
     * The response hears of the image view on success, or of its parent when both failed.
     */
    public static void loadBothOrientatedImages(Context context, File cacheFolder, String thumb, String verticalThumb,
                                                ImageView imageView, ImageLoadResponse response) {
        if (imageView == null) {
            return;
        }
        String first, second;
        if (AppUtilities.getMenuPortrait(context)) {
            first = verticalThumb;
            second = thumb;
        } else {
            first = thumb;
            second = verticalThumb;
        }
        if (isEmpty(first)) {
            first = second;
            second = null;
        }
        if (isEmpty(first)) {
            notifyFailed(imageView, response);
            return;
        }
        loadImage(cacheFolder, first, isEmpty(second) || second.equals(first) ? null : second, imageView, response);
    }

    /**
     * Adds image to parent (centred, under the parent's other children, e.g. a spinner) and loads
     * imageUrl into it: a URL is cached into folder first, a local path is loaded directly.
     * With clearParent the parent's other children are removed first. root is the page that holds
     * parent; nothing is done with it.
     */
    public static void placeImageInParent(Context context, File folder, String imageUrl, View root,
                                          ViewGroup parent, ImageView image, boolean clearParent,
                                          ImageLoadResponse response) {
        if (image == null || parent == null) {
            return;
        }
        if (clearParent) {
            parent.removeAllViews();
        }
        if (image.getParent() == null) {
            ViewGroup.LayoutParams params = image.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams && parent instanceof RelativeLayout) {
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (params != null) {
                parent.addView(image, 0, params);
            } else {
                parent.addView(image, 0);
            }
        }
        if (isEmpty(imageUrl)) {
            notifyFailed(image, response);
            return;
        }
        loadImage(folder, imageUrl, null, image, response);
    }

    /**
     * Loads source (falling back to fallback when given) into the view.
     */
    private static void loadImage(final File cacheFolder, final String source, final String fallback,
                                  final ImageView imageView, final ImageLoadResponse response) {
        final String requestKey = source + "|" + fallback;
        pendingRequests.put(imageView, requestKey);

        if (!FileUtils.isWebUrl(source)) {
            File localFile = source.startsWith("file://") ? new File(source.substring("file://".length())) : new File(source);
            showFile(localFile, cacheFolder, fallback, imageView, requestKey, response);
            return;
        }

        final File cacheFile = cacheFileFor(cacheFolder, source);
        if (cacheFile != null && cacheFile.length() > 0) {
            showFile(cacheFile, cacheFolder, fallback, imageView, requestKey, response);
            return;
        }

        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = cacheFile != null && download(source, cacheFile);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!requestKey.equals(pendingRequests.get(imageView))) {
                            return; // the view has been given another image meanwhile
                        }
                        if (downloaded) {
                            showFile(cacheFile, cacheFolder, fallback, imageView, requestKey, response);
                        } else {
                            Log.w(TAG, "Could not download " + source);
                            tryFallback(cacheFolder, fallback, imageView, response);
                        }
                    }
                });
            }
        });
    }

    private static void showFile(final File file, final File cacheFolder, final String fallback, final ImageView imageView,
                                 final String requestKey, final ImageLoadResponse response) {
        getPicasso(imageView.getContext()).load(file).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (!requestKey.equals(pendingRequests.get(imageView))) {
                    return;
                }
                pendingRequests.remove(imageView);
                if (response != null) {
                    response.onImageLoadSuccess(imageView);
                }
            }

            @Override
            public void onError() {
                if (!requestKey.equals(pendingRequests.get(imageView))) {
                    return;
                }
                Log.w(TAG, "Could not decode image " + file.getPath());
                tryFallback(cacheFolder, fallback, imageView, response);
            }
        });
    }

    private static void tryFallback(File cacheFolder, String fallback, ImageView imageView, ImageLoadResponse response) {
        if (isEmpty(fallback)) {
            pendingRequests.remove(imageView);
            notifyFailed(imageView, response);
        } else {
            loadImage(cacheFolder, fallback, null, imageView, response);
        }
    }

    private static void notifyFailed(ImageView imageView, ImageLoadResponse response) {
        if (response != null) {
            ViewParent parent = imageView.getParent();
            response.onImageLoadFailed(parent instanceof ViewGroup ? (ViewGroup) parent : null);
        }
    }

    /**
     * The cache file of a URL in folder: "img_" + MD5 of the URL, with the URL's extension.
     */
    private static File cacheFileFor(File folder, String url) {
        if (folder == null) {
            return null;
        }
        String extension = "";
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 5) {
            extension = path.substring(dot);
        }
        return new File(folder, "img_" + md5(url) + extension);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    /**
     * Downloads url into target (through a temporary file, so a broken download leaves no
     * partial image). Runs off the UI thread.
     */
    private static boolean download(String url, File target) {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs() && !folder.exists()) {
            return false;
        }
        HttpURLConnection connection = null;
        File tmp = null;
        try {
            String address = url.startsWith("www.") || url.startsWith("ftp.") ? "http://" + url : url;
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            tmp = File.createTempFile("img_", ".part", folder);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            if (tmp.length() == 0) {
                return false;
            }
            if (target.exists()) {
                // Another view cached the same image meanwhile.
                return true;
            }
            return tmp.renameTo(target) || target.exists();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Download failed: " + url + " (" + e + ")");
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
