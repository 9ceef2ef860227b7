// Stand-in for the Facebook Audience Network native ad (com.facebook.ads.NativeAd). No ad service
// is rebuilt and nothing goes to the network: every load ends as a real one does when no ad comes,
// with AdError.NO_FILL posted to the listener on the main looper. So no ad is ever loaded, and its
// title, body, images and call to action stay null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    /** An ad image with its size, as the network describes it. */
    public static class Image {
        private final int width;
        private final int height;

        public Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** Which media a load caches before the ad is reported loaded; ALL asks for all of it. */
    public enum MediaCacheFlag {
        ALL
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag cacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    /** Drops the listener, so a destroyed ad reports nothing more. */
    public void destroy() {
        listener = null;
    }

    /** Fetches nothing: with no ad there is no image to show. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }
}
