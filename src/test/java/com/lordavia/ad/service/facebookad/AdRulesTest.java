/*
 * Robolectric tests that drive AdManager and FacebookInterstitialAd through the main looper. Each
 * test makes a request, runs queued main-thread work with idle(), and then checks what reached the
 * listener or which dialogs were shown. The listener never accepts a view, so each delivered view
 * stays cached on its ad item, and the cache test relies on this. Each test uses a placement id of
 * its own.
 */
package com.lordavia.ad.service.facebookad;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.MediaView;
import com.lordavia.common.ads.AdManager;
import com.lordavia.core.ad.AdViewCallbacks;
import com.lordavia.core.ad.InterstitialCallbacks;
import com.lordavia.core.ad.config.AdConfig;
import com.lordavia.core.ad.model.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the native ad cache, its failure path, and the interstitial's delayed show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * Every view handed to the listener, in delivery order.
     */
    private final List<View> delivered = new ArrayList<>();
    /**
     * Set once any load reports failure.
     */
    private boolean failed;
    // Takes no view, so a delivered view stays cached.
    private AdViewCallbacks.AdViewListener listener = new AdViewCallbacks.AdViewListener() {
        @Override
        public boolean onLoadAdView(View adView) {
            delivered.add(adView);
            return false;
        }

        @Override
        public void onLoadAdViewFailed() {
            failed = true;
        }
    };

    @Test
    public void cachedViewIsHandedOutOnce() {
        AdConfig config = new AdConfig(AdItem.AdType.TYPE_FACEBOOK_SMALL, "cache", R.layout.ads_native_view);
        // Nothing is cached on the first request, so it returns null and the view arrives later
        // through the listener.
        assertNull(AdManager.getInstance().getAdView(config, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        // The listener declined the view, so it stayed cached, and this request returns that same
        // view and takes it out of the cache.
        assertSame(delivered.get(0), AdManager.getInstance().getAdView(config, listener));
        // Taken: the next request loads a new view.
        assertNull(AdManager.getInstance().getAdView(config, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, delivered.size());
        assertNotSame(delivered.get(0), delivered.get(1));
    }

    @Test
    public void slotsLoadingAtOnceBindTheirOwnAd() throws Exception {
        // Both requests are made before the looper runs, so the two loads are in flight together.
        AdManager.getInstance().getAdView(new AdConfig(AdItem.AdType.TYPE_FACEBOOK_ALL, "one", R.layout.ads_native_view), listener);
        AdManager.getInstance().getAdView(new AdConfig(AdItem.AdType.TYPE_FACEBOOK_ALL, "two", R.layout.ads_native_view), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, delivered.size());
        // Reads the ad bound to each media view through its nativeAd field; the two must be
        // different ads.
        Field ad = MediaView.class.getDeclaredField("nativeAd");
        ad.setAccessible(true);
        assertNotSame(ad.get(delivered.get(0).findViewById(R.id.ad_media)), ad.get(delivered.get(1).findViewById(R.id.ad_media)));
    }

    @Test
    public void layoutWithoutAdViewsFailsLoad() {
        // The permission dialog layout has no ad views, so using it as an ad layout has to end in
        // a failure report instead of a delivered view.
        AdConfig config = new AdConfig(AdItem.AdType.TYPE_FACEBOOK_ALL, "broken", R.layout.ads_permission_dialog);
        assertNull(AdManager.getInstance().getAdView(config, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed);
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void showRequestedBeforeLoadHappensOnceLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookInterstitialAd interstitial = new FacebookInterstitialAd(activity, "rules");
        final List<Boolean> states = new ArrayList<>();
        interstitial.addListener(new InterstitialCallbacks.Listener() {
            @Override
            public void onLoadChanged(boolean loaded) {
                states.add(loaded);
            }
        });
        // Requested before any load, so no dialog exists until the looper runs the load.
        interstitial.requestShow();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The listener hears true when the load finishes, then false once the show has used the ad
        // up.
        assertEquals(Arrays.asList(true, false), states);
        // A later show loads a new ad.
        interstitial.requestShow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
