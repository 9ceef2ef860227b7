package com.quick.gamebooster.ads;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One ad place as its screen gives it to an AdController: where the ad goes, how it looks, and the
 * callbacks that tell the screen an ad was shown or clicked. When no ad comes, no callback runs and
 * the screen carries on without one. The AdMob members describe the place for an AdMob fallback,
 * for which this build has no SDK.
 */
public interface AdHost {

    FrameLayout getAdmobContainerView();

    LinearLayout getFbContainerView();

    /** The layout a loaded Facebook native ad is bound to. */
    int getFbViewRes();

    void onAdLoaded();

    String getAdmobKey();

    String getFbKey();

    void onAdShow();

    void onAdClicked(boolean isNativeAd);

    boolean isBanner();

    /** The user asked the shown ad to be replaced. */
    void onRefreshClicked();

    int getBgColor();

    Drawable getBgDrawable();

    int getPaddingLeft();

    int getPaddingTop();

    int getPaddingRight();

    int getPaddingBottom();

    /** A view of the screen's own to show the ad icon in, or null for the ad layout's. */
    ImageView getSmallIconView();

    int getMediaViewPadding();

    /** The media view's height in pixels, or 0 to follow the cover image's shape. */
    int getMediaViewHeight();

    int getAdViewMargin();

    int getAdmobWidth();

    int getAdmobHeight();
}
