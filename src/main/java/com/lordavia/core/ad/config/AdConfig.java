/*
 * Read-only holder for the ad type, placement id and layout resource of one native ad request. It
 * has no setters, and the tests pass it to AdManager.getAdView.
 */
package com.lordavia.core.ad.config;

import com.lordavia.core.ad.model.AdItem;

/**
 * Where a native ad shows: its type, placement id and layout.
 */
public class AdConfig {
    private AdItem.AdType type;
    private String placementId;
    private int layoutId;

    public AdConfig(AdItem.AdType type, String placementId, int layoutId) {
        this.type = type;
        this.placementId = placementId;
        this.layoutId = layoutId;
    }

    public AdItem.AdType getType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
