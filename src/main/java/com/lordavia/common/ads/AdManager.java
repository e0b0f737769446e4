package com.lordavia.common.ads;

import android.view.View;

import com.lordavia.ad.service.facebookad.FacebookNativeAdService;
import com.lordavia.bass.R;
import com.lordavia.common.MyApp;
import com.lordavia.core.ad.AdViewCallbacks;
import com.lordavia.core.ad.Logger;
import com.lordavia.core.ad.config.AdConfig;
import com.lordavia.core.ad.model.AdItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Native ads of the app: one ad service, and one ad item per config, so each config's cached view
 * and load state are shared by every screen that shows it.
 */
public class AdManager {
    public static final AdConfig splashAdConfig = new AdConfig(AdItem.AdType.TYPE_FACEBOOK_ALL,
            "splash_native", R.layout.ads_native_view);
    /**
     * Also used by the list adapters.
     */
    public static final AdConfig settingAdConfig = new AdConfig(AdItem.AdType.TYPE_FACEBOOK_SMALL,
            "setting_native", R.layout.ads_native_view);

    private static AdManager instance;
    private FacebookNativeAdService nativeAdService;
    private Map<AdConfig, AdItem> adItems = new HashMap<>();

    private AdManager() {
        nativeAdService = new FacebookNativeAdService(true, MyApp.getInstance());
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Returns a cached view at once, or null when the view comes later through the listener (or
     * the load fails through onLoadAdViewFailed). Ad-free users get null and nothing is requested.
     */
    public View getAdView(AdConfig config, AdViewCallbacks.AdViewListener listener) {
        if (MyApp.isAdFree()) {
            return null;
        }
        return nativeAdService.getView(getAdItem(config), listener);
    }

    private AdItem getAdItem(AdConfig config) {
        AdItem item = adItems.get(config);
        if (item == null) {
            final AdItem newItem = new AdItem(config.getType(), config.getPlacementId(), config.getLayoutId());
            newItem.setLoadCallback(new AdItem.LoadCallback() {
                @Override
                public boolean onLoaded(View view) {
                    // Not used here: the service then delivers the view to the item's listener.
                    Logger.debug("AdManager onLoaded " + newItem.getPlacementId());
                    return false;
                }

                @Override
                public void onFailed() {
                    // Called before the service clears the listener, so the waiting screen hears of it.
                    if (newItem.getViewListener() != null) {
                        newItem.getViewListener().onLoadAdViewFailed();
                    }
                }
            });
            adItems.put(config, newItem);
            item = newItem;
        }
        return item;
    }
}
