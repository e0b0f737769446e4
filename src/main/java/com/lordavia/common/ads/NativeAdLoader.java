package com.lordavia.common.ads;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.core.ad.AdFailCallbacks;
import com.lordavia.core.ad.AdViewCallbacks;

/**
 * Loads the splash native ad straight into a container.
 */
public class NativeAdLoader {
    private static NativeAdLoader instance;

    public static synchronized NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    /**
     * The ad is added to the container when it is ready, at once or later; a failed load is
     * reported through the fail listener.
     */
    public void loadAd(final ViewGroup container, final AdFailCallbacks.AdFailListener failListener) {
        View adView = AdManager.getInstance().getAdView(AdManager.splashAdConfig, new AdViewCallbacks.AdViewListener() {
            @Override
            public boolean onLoadAdView(View adView) {
                container.addView(adView);
                return true;
            }

            @Override
            public void onLoadAdViewFailed() {
                failListener.onAdFailed("native ad load failed");
            }
        });
        if (adView != null) {
            container.addView(adView);
        }
    }
}
