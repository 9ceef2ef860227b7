package com.quick.gamebooster.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnails of recorded videos and screenshots, made by ThumbnailHelper at a 96 x 72 dp size and
 * kept in a memory cache keyed by file path.
 */
public class ThumbnailLoader {

    private static ThumbnailLoader instance;

    private final int width;
    private final int height;
    private final LruCache<String, Bitmap> cache;

    private ThumbnailLoader(Context context) {
        width = CommonUtil.dpToPx(context, 96);
        height = CommonUtil.dpToPx(context, 72);
        // An eighth of the heap, counted in kilobytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the file cannot be read; such a result is not cached.
     */
    public Bitmap getThumbnailForMedia(String path, boolean isVideo) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            try {
                bitmap = isVideo ? ThumbnailHelper.getVideoThumbnail(path, width, height)
                        : ThumbnailHelper.getImageThumbnail(path, width, height);
            } catch (Exception e) {
                Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
            }
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
