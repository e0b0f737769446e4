package com.lordavia.core.ad;

/**
 * A full-screen ad: loaded on demand and shown once per load.
 */
public interface InterstitialAdService {
    /**
     * Shows the ad if it is loaded; afterwards it counts as used up.
     */
    void show();

    /**
     * Shows at once when loaded, otherwise loads and shows when the load finishes.
     */
    void requestShow();

    void addListener(InterstitialCallbacks.Listener listener);

    void removeListener(InterstitialCallbacks.Listener listener);
}
