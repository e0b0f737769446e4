package com.lordavia.core.service.ads;

import android.content.Context;

import com.lordavia.ad.service.facebookad.FacebookAdDisabled;
import com.lordavia.ad.service.facebookad.FacebookInterstitialAd;
import com.lordavia.common.MyApp;
import com.lordavia.core.ad.AdService;
import com.lordavia.core.ad.InterstitialAdService;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen ads by placement.
 */
public class AdUtils {
    /**
     * One interstitial per placement. They show on the activity they were made with, so a new
     * activity starts a new set.
     */
    private static Map<String, InterstitialAdService> interstitials = new HashMap<>();
    private static Context interstitialContext;

    /**
     * Shows the placement's interstitial, at once if loaded or else when its load finishes.
     */
    public static void show(Context context, String placement) {
        // Ad-free users get the disabled service, which requests nothing.
        if (MyApp.isAdFree()) {
            AdService service = new FacebookAdDisabled();
            if (!service.isEnabled()) {
                return;
            }
        }
        if (context != interstitialContext) {
            interstitials.clear();
            interstitialContext = context;
        }
        InterstitialAdService interstitial = interstitials.get(placement);
        if (interstitial == null) {
            interstitial = new FacebookInterstitialAd(context, placement);
            interstitials.put(placement, interstitial);
        }
        interstitial.requestShow();
    }
}
