package com.lordavia.core.ad;

import android.view.View;

import com.lordavia.core.ad.model.AdItem;

/**
 * A service that builds native ad views for ad items.
 */
public interface AdViewCallbacks {
    /**
     * Returns a ready view at once, or null when the view comes later through the listener.
     */
    View getView(AdItem item, AdViewListener viewListener);

    interface AdViewListener {
        /**
         * Returns true when the view was used; otherwise it stays cached on its item.
         */
        boolean onLoadAdView(View adView);

        void onLoadAdViewFailed();
    }
}
