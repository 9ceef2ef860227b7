package com.quick.gamebooster.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.Logger;

/**
 * Loads the Facebook native ad of one ad place and shows it in its host's container. A shown ad
 * reaches the host through onAdLoaded and then onAdShow, a click through onAdClicked. When no ad
 * comes the container is hidden and the screen carries on without it.
 */
public class AdController implements AdListener {

    private final Context context;
    private final AdHost host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The request on its way, if any. */
    private NativeAd loading;
    /** The ad on show, if any. */
    private NativeAd ad;
    private View adView;
    private long loadedTime;
    private long refreshInterval;
    private boolean autoRefresh;
    private boolean refreshWhenClicked = true;
    private boolean closed;

    private final Runnable autoRefreshTask = new Runnable() {
        @Override
        public void run() {
            forceRefreshAD(true);
        }
    };

    public AdController(Context context, AdHost host) {
        this.context = context;
        this.host = host;
    }

    /** How long, in milliseconds, a shown ad is kept before refreshAD replaces it. */
    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /** With auto refresh, a new ad is asked for one refresh interval after each request ends. */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setRefreshWhenClicked(boolean refreshWhenClicked) {
        this.refreshWhenClicked = refreshWhenClicked;
    }

    /** Asks for an ad unless one is on its way or the one on show is younger than the interval. */
    public void refreshAD() {
        forceRefreshAD(false);
    }

    /** With force, the ad on show is replaced whatever its age. */
    public void forceRefreshAD(boolean force) {
        if (closed || loading != null) {
            return;
        }
        if (!force && ad != null && System.currentTimeMillis() - loadedTime < refreshInterval) {
            return;
        }
        loading = new NativeAd(context, host.getFbKey());
        loading.setAdListener(this);
        loading.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public String getAdTitle() {
        return ad == null ? null : ad.getAdTitle();
    }

    public String getAdContent() {
        return ad == null ? null : ad.getAdBody();
    }

    /** Passes a tap on the screen on to the ad on show. */
    public void performClick() {
        if (adView != null) {
            adView.performClick();
        }
    }

    /** Stops refreshing and lets the ad go; the controller asks for no more ads. */
    public void close() {
        closed = true;
        loading = null;
        handler.removeCallbacks(autoRefreshTask);
        if (ad != null) {
            ad.unregisterView();
        }
    }

    /**
     * The media view's height: the host's own, else the screen width less the ad's margins and
     * padding, at the cover image's shape (1200 x 628 while there is no cover).
     */
    public int getDefaultMediaViewHeight() {
        if (host.getMediaViewHeight() > 0) {
            return host.getMediaViewHeight();
        }
        int width = context.getResources().getDisplayMetrics().widthPixels
                - 2 * (host.getAdViewMargin() + host.getMediaViewPadding());
        NativeAd.Image cover = ad == null ? null : ad.getAdCoverImage();
        if (cover == null || cover.getWidth() <= 0) {
            return width * 628 / 1200;
        }
        return width * cover.getHeight() / cover.getWidth();
    }

    @Override
    public void onError(Ad failed, AdError error) {
        if (failed != loading) {
            return;
        }
        loading = null;
        Logger.d("ad", host.getFbKey() + ": " + error.getErrorMessage());
        LinearLayout container = host.getFbContainerView();
        if (ad == null && container != null) {
            container.setVisibility(View.GONE);
        }
        scheduleAutoRefresh();
    }

    @Override
    public void onAdLoaded(Ad loaded) {
        if (loaded != loading) {
            return;
        }
        loading = null;
        if (ad != null) {
            ad.unregisterView();
        }
        ad = (NativeAd) loaded;
        loadedTime = System.currentTimeMillis();
        show();
        host.onAdLoaded();
        host.onAdShow();
        scheduleAutoRefresh();
    }

    @Override
    public void onAdClicked(Ad clicked) {
        host.onAdClicked(true);
        if (refreshWhenClicked) {
            forceRefreshAD(true);
        }
    }

    @Override
    public void onLoggingImpression(Ad shown) {
    }

    private void scheduleAutoRefresh() {
        if (autoRefresh && !closed && refreshInterval > 0) {
            handler.removeCallbacks(autoRefreshTask);
            handler.postDelayed(autoRefreshTask, refreshInterval);
        }
    }

    /** Binds the ad to the host's layout and puts it in the host's container. */
    private void show() {
        LinearLayout container = host.getFbContainerView();
        if (container == null) {
            return;
        }
        container.removeAllViews();
        adView = LayoutInflater.from(context).inflate(host.getFbViewRes(), container, false);
        if (host.getBgDrawable() != null) {
            adView.setBackground(host.getBgDrawable());
        } else if (host.getBgColor() != 0) {
            adView.setBackgroundColor(host.getBgColor());
        }
        adView.setPadding(host.getPaddingLeft(), host.getPaddingTop(), host.getPaddingRight(),
                host.getPaddingBottom());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(host.getAdViewMargin(), 0, host.getAdViewMargin(), 0);
        container.addView(adView, params);

        setText(R.id.nativeAdTitle, ad.getAdTitle());
        setText(R.id.nativeAdBody, ad.getAdBody());
        setText(R.id.nativeAdCallToAction, ad.getAdCallToAction());
        ImageView icon = host.getSmallIconView() != null ? host.getSmallIconView()
                : (ImageView) adView.findViewById(R.id.nativeAdIcon);
        if (icon != null) {
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
        }
        View media = adView.findViewById(R.id.nativeAdMedia);
        if (media instanceof MediaView) {
            int padding = host.getMediaViewPadding();
            media.setPadding(padding, 0, padding, 0);
            media.getLayoutParams().height = getDefaultMediaViewHeight();
            ((MediaView) media).setNativeAd(ad);
        }
        container.addView(new AdChoicesView(context, ad, true), 0);
        ad.registerViewForInteraction(adView);
        container.setVisibility(View.VISIBLE);
    }

    private void setText(int id, String text) {
        View view = adView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
