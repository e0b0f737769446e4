/*
 * Wraps a Facebook interstitial so callers can ask for it before it has loaded. requestShow shows
 * a loaded ad at once; otherwise it records the request and starts a load, which the loadStarted
 * flag keeps to one at a time. The SDK listener updates the shared flags and calls
 * notifyListeners, which reports the loaded state to every registered listener and then shows the
 * ad if a show is pending. Showing clears adLoaded, so a later requestShow goes through the load
 * path again.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.lordavia.core.ad.InterstitialAdService;
import com.lordavia.core.ad.InterstitialCallbacks;

import java.util.Vector;

/**
 * 全屏广告显示
 */
public class FacebookInterstitialAd implements InterstitialAdService {
    /**
     * True from startLoad until the SDK reports success or error; while it is set, further
     * requests start no new load.
     */
    private boolean loadStarted;
    /**
     * Set when a show is asked for before an ad is ready; notifyListeners clears it when it shows
     * the ad.
     */
    private boolean showRequested;
    private boolean adLoaded;
    private Vector<InterstitialCallbacks.Listener> listeners;
    private int loadAttempts;
    private InterstitialAd interstitial;

    public FacebookInterstitialAd(Context context, String placementId) {
        listeners = new Vector<>();
        interstitial = new InterstitialAd(context, placementId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load ends the running load, so the next request starts a new one.
                loadStarted = false;
                notifyListeners();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adLoaded = true;
                loadStarted = false;
                notifyListeners();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    //------------Load Callback implementation---------//
    private void notifyListeners() {

        for (InterstitialCallbacks.Listener listener : listeners) {
            listener.onLoadChanged(adLoaded);
        }
        // Runs after listeners hear the new state. show() calls back into this method with
        // adLoaded false, so it cannot show a second time here.
        if (showRequested && adLoaded) {
            showRequested = false;
            show();
        }
    }

    //------------可用时的功能---------//
    @Override
    public void show() {
        if (interstitial instanceof InterstitialAd) {
            if (((InterstitialAd) interstitial).isAdLoaded()) {
                ((InterstitialAd) interstitial).show();
            }
        }
        // Cleared even when the SDK had nothing to show, and listeners are then told the ad is
        // gone.
        adLoaded = false;
        notifyListeners();
    }

    @Override
    public void requestShow() {
        if (adLoaded) {
            show();
        } else {
            showRequested = true;
            startLoad();
        }
    }

    /*
     * 开始加载
     * */
    private void startLoad() {
        if (!loadStarted) {
            loadStarted = true;
            loadAttempts = 1;
            loadOrNotify();
        }
    }

    private void loadOrNotify() {
        InterstitialAd facebook = (InterstitialAd) interstitial;
        // When the SDK already holds a loaded ad, no request is made; otherwise the result arrives
        // through the listener set in the constructor.
        if (facebook.isAdLoaded()) {
            adLoaded = true;
            for (InterstitialCallbacks.Listener listener : listeners) {
                listener.onLoadChanged(adLoaded);
            }
        } else {
            facebook.loadAd();
        }
    }

    @Override
    public void addListener(InterstitialCallbacks.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(InterstitialCallbacks.Listener listener) {
        listeners.remove(listener);

    }


}
