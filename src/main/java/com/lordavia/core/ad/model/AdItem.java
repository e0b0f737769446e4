package com.lordavia.core.ad.model;

import android.view.View;

import com.lordavia.core.ad.AdViewCallbacks;

/**
 * One native ad slot: its placement and layout, and the load state, cached view and listeners
 * that the ad service keeps on it.
 */
public class AdItem {
    public enum AdType {
        TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL
    }

    public interface LoadCallback {
        /**
         * Returns true when the view was used; otherwise the service delivers it to the listener.
         */
        boolean onLoaded(View view);

        void onFailed();
    }

    private AdType type;
    private String placementId;
    /**
     * -1 means no layout.
     */
    private int layoutId;
    private boolean loading;
    private View cachedView;
    /**
     * When the cached view was stored, in ms; 0 when none is cached.
     */
    private long cacheTime;
    private AdViewCallbacks.AdViewListener viewListener;
    private LoadCallback loadCallback;

    public AdItem(AdType type, String placementId, int layoutId) {
        this.type = type;
        this.placementId = placementId;
        this.layoutId = layoutId;
    }

    public AdType getType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * A view is handed out once: reading it takes it out of the cache.
     */
    public View getCachedView() {
        View view = cachedView;
        cachedView = null;
        cacheTime = 0;
        return view;
    }

    public void setCachedView(View cachedView) {
        this.cachedView = cachedView;
        cacheTime = cachedView == null ? 0 : System.currentTimeMillis();
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public AdViewCallbacks.AdViewListener getViewListener() {
        return viewListener;
    }

    public void setViewListener(AdViewCallbacks.AdViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public LoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Hands the view to the listener. It stays cached, with its cache time, unless the listener
     * used it.
     */
    public void deliverView(View view, long cacheTime) {
        cachedView = view;
        this.cacheTime = cacheTime;
        if (viewListener != null && viewListener.onLoadAdView(view)) {
            cachedView = null;
            this.cacheTime = 0;
        }
    }
}
