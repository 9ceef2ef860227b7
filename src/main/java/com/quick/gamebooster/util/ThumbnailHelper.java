/*
 * Builds bitmaps for the UI: a scaled first frame of a video, a downsampled and centre-cropped
 * image, and a game-group icon with up to four app icons in a 2 by 2 grid over a background.
 * Failures are caught and logged through Logger, so callers get null, an unscaled frame or a
 * partly drawn bitmap instead of an exception.
 */
package com.quick.gamebooster.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ThumbnailHelper {

    /**
     * Scales the frame at time 0 independently in x and y, so it fills width by height exactly and
     * the aspect ratio is not kept. A null frame makes getWidth throw, caught below, and null is
     * returned; if only the scaling fails, the unscaled frame is returned.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int height)
            throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(0);
            float scaleWidth = ((float) width / (float) bitmap.getWidth());
            float scaleHeight = ((float) height / (float) bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException ex) {
            Logger.d("error", ex.getStackTrace().toString());
        } catch (RuntimeException ex) {
            Logger.d("error", ex.getStackTrace().toString());
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                Logger.d("error", ex.getStackTrace().toString());
            }
        }
        return bitmap;
    }

    public static Bitmap getImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the bounds: decodeFile returns null and fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;

        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            int h = options.outHeight;
            int w = options.outWidth;
            int beWidth = w / width;
            int beHeight = h / height;
            // Taking the smaller ratio keeps the decoded image at least the target size on both
            // axes before cropping. Example: 4000 by 3000 into 200 by 200 gives 20 and 15, so 15;
            // the decoder rounds inSampleSize down to a power of two, 8, giving 500 by 375.
            int be = beWidth < beHeight ? beWidth : beHeight;
            // A source smaller than the target gives 0 here and is decoded at full size; a width
            // or height of 0 throws on the division and null is returned.
            if (be <= 0) {
                be = 1;
            }
            options.inSampleSize = be;
            bitmap = BitmapFactory.decodeFile(path, options);
            // extractThumbnail centre-crops to exactly width by height and recycles the
            // intermediate bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception ex) {
            Logger.d("error", ex.getStackTrace().toString());
        } catch (Throwable t) {
        }
        return bitmap;
    }

    /**
     * Shows a Toast, so it must be called on a thread with a Looper, normally the UI thread.
     */
    public static boolean checkMediaAvailable(String path) {
        boolean isValid = true;
        if (!(new File(path)).exists()) {
            Toast.makeText(
                    ApplicationEx.getInstance(),
                    ApplicationEx.getInstance().getResources()
                            .getText(R.string.media_invalid), Toast.LENGTH_LONG)
                    .show();
            isValid = false;
        }
        return isValid;
    }

    public static Bitmap createIconForGameGroup(List<String> packageNames, int width, int defaultResBg) {
        Bitmap res = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

        try {
            if (packageNames == null || packageNames.size() == 0) {
                // With no packages the default resource is returned at its own decoded size, not
                // width.
                res = BitmapFactory.decodeResource(ApplicationEx.getInstance().getResources(), defaultResBg);
                return res;
            }

            // For width 190, icons are (190 - 12 - 40) / 2 = 69 px with a 20 px margin and 12 px
            // gap, so 20 + 69 + 12 + 69 + 20 = 190; the background below is always scaled to 190
            // by 190 whatever width is.
            int childIconWidth = (width - 3 * 4 - 4 * 10) / 2;
            int pageIteratorNum = Math.min(packageNames.size(), 4);

            Canvas canvas = new Canvas();
            canvas.setBitmap(res);

            canvas.drawBitmap(scaleBitmap(BitmapFactory.decodeResource(ApplicationEx.getInstance().getResources(), R.drawable.shortcut_bg), 190, 190), 0, 0, null);

            int left = 4 * 5;
            int top = 4 * 5;
            // Icons fill left to right then down: with width 190, icon 0 at (20, 20), 1 at (101,
            // 20), 2 at (20, 101), 3 at (101, 101).
            for (int i = 0; i < pageIteratorNum; i++) {
                try {
                    BitmapDrawable icon = (BitmapDrawable) PackageUtil.getPackageIcon(ApplicationEx.getInstance(), packageNames.get(i));
                    Bitmap tmpBitmap = icon.getBitmap();
                    tmpBitmap = scaleBitmap(tmpBitmap, childIconWidth, childIconWidth);

                    canvas.drawBitmap(tmpBitmap, left, top, null);

                    left += childIconWidth + 3 * 4;
                    if (i % 2 != 0) {
                        top += childIconWidth + 3 * 4;
                        left = 4 * 5;
                    }
                } catch (Exception e) {
                    // A failing icon skips the position update, so the next icon takes its slot.
                    continue;
                }
            }
        } catch (Exception ex) {
            Logger.d("error", ex.getStackTrace().toString());
        } catch (Throwable t) {
        }

        return res;
    }

    /**
     * Scales x and y independently to exactly the requested size; any failure, including an Error,
     * returns null.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        Bitmap newbmp = null;
        try {
            float scaleWidth = ((float) newWidth / (float) origin.getWidth());
            float scaleHeight = ((float) newHeight / (float) origin.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            newbmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                    origin.getHeight(), matrix, true);
        } catch (Exception ex) {

        } catch (Throwable t) {

        }

        return newbmp;
    }
}
