package com.lordavia.core.ad;

/**
 * Callbacks of an InterstitialAdService.
 */
public interface InterstitialCallbacks {
    interface Listener {
        /**
         * Told every time the loaded state is reported, true when an ad is ready to show.
         */
        void onLoadChanged(boolean loaded);
    }
}
