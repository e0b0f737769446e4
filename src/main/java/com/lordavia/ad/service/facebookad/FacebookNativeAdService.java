/*
 * Loads Facebook native ads for AdItem requests and builds each into a custom layout. getView
 * checks the item type, then either hands back a view cached on the matching item in loadedAds or
 * stores the caller's listener and starts a load. loadNativeAd keeps one load per item at a time;
 * on success createCustomView inflates the item's layout, binds the ad's text, icon, media and
 * AdChoices into it and wraps it in an AdContainerView. The result goes to the item's load
 * callback or its listener and stays cached on the item; a failure clears the item's listener,
 * loading flag and cached view.
 */
package com.lordavia.ad.service.facebookad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.lordavia.core.ad.AdContainerView;
import com.lordavia.core.ad.AdViewCallbacks;
import com.lordavia.core.ad.Logger;
import com.lordavia.core.ad.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdService implements AdViewCallbacks {
    /**
     * The ad that has just loaded; onAdLoaded sets it before createCustomView binds it.
     */
    private NativeAd nativeAd;
    private long lastInflateTime = 0L;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Items are matched by equals, so a later request equal to a stored one reuses the stored item
     * with its cached view and loading flag.
     */
    private List<AdItem> loadedAds = new ArrayList<>();

    public FacebookNativeAdService(Boolean isProduceMode, Context context) {
        this.context = context;
    }


    public void addAd(AdItem adItem) {
        if (!loadedAds.contains(adItem)) {
            loadedAds.add(adItem);
        }
    }

    @Override
    public View getView(final AdItem item, final AdViewListener viewListener) {

        // Only the two Facebook types are served; any other type throws.
        if (item.getType() == AdItem.AdType.TYPE_FACEBOOK_ALL ||
                item.getType() == AdItem.AdType.TYPE_FACEBOOK_SMALL) {
        } else {
            throw new RuntimeException("Admob NativeAdService not support adType:" + item.getType());
        }
        if (loadedAds.contains(item)) {
            // Takes the stored instance rather than the argument, since the stored one carries the
            // cached view and loading state.
            AdItem adItem = loadedAds.get(loadedAds.indexOf(item));
            long cacheTime = adItem.getCacheTime();
            View cachedView = adItem.getCachedView();
            if (cachedView != null) {
                // With a listener the cached view is returned directly. Without one it goes out
                // through deliverView with the item's cache time, and null is returned.
                if (viewListener != null) {
                } else {
                    adItem.deliverView(cachedView, cacheTime);
                    cachedView = null;
                }
                return cachedView;
            } else {
                // Replaces any listener stored earlier; loadNativeAd then does nothing if a load
                // for this item is already running.
                adItem.setViewListener(viewListener);
                loadNativeAd(adItem);
            }
        } else {
            item.setViewListener(viewListener);
            loadedAds.add(item);
            loadNativeAd(item);
        }
        // Null means the view arrives later through the item's load callback or listener.
        return null;
    }


    private void loadNativeAd(final AdItem item) {
        // A second call while the item is loading is ignored, so each item has at most one request
        // running.
        if (item.isLoading()) {
        } else {
            item.setLoading(true);
            // This field is shared by all items, so a load started for another item can replace it
            // before this one finishes.
            nativeAd = new NativeAd(context, item.getPlacementId());
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.error("onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    if (item.getLoadCallback() != null) {
                        item.getLoadCallback().onFailed();
                    }
                    // Clearing these lets the next getView for the item start a fresh load.
                    item.setViewListener(null);
                    item.setLoading(false);
                    item.setCachedView(null);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.info("onAdLoaded  adParameter:" + item);
                    // Resets the shared field to the ad that actually loaded, because
                    // createCustomView reads nativeAd instead of taking the ad as a parameter.
                    nativeAd = (NativeAd) ad;
                    View view = createCustomView(item);
                    // A null view means the layout id is missing or the layout lacks a required
                    // child; it is handled like a load error.
                    if (view == null) {
                        if (item.getLoadCallback() != null) {
                            item.getLoadCallback().onFailed();
                        }
                        item.setViewListener(null);
                        item.setLoading(false);
                        item.setCachedView(null);
                        return;
                    }
                    item.setCachedView(view);
                    long cacheTime = item.getCacheTime();
                    if (item.getLoadCallback() != null) {
                        // onLoaded returns true when the callback has used the view itself;
                        // otherwise the view is delivered to the item's listener with its cache
                        // time.
                        boolean isConsume = item.getLoadCallback().onLoaded(item.getCachedView());
                        if (!isConsume) {
                            item.deliverView(view, cacheTime);
                        }
                        item.setViewListener(null);
                        item.setLoading(false);
                    } else {
                        item.setLoading(false);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Logger.error("onAdClicked ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.info("onLoggingImpression ");
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * 自定义布局
     */
    private View createCustomView(AdItem item) {
        //---------------------------自定义布局-----------------
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        lastInflateTime = System.currentTimeMillis();
        // A layout id of -1 means no layout was set, and no view is built.
        if (item.getLayoutId() == -1) {
            Logger.warn("CustomAdView not set！");
            return null;
        }
        // Inflated without a parent; the view is added to an AdContainerView further down.
        view = inflater.inflate(item.getLayoutId(), null, false);
        ImageView nativeAdIcon;//广告图片
        TextView nativeAdTitle;//广告标题
        TextView nativeAdBody; //广告描述
        MediaView nativeAdMedia;//广告大图
        TextView nativeAdSocialContext;//广告社交上下文
        Button nativeAdCallToAction;//广告行为
        LinearLayout adChoicesContainer;//广告选择分割布局
        nativeAdIcon = view.findViewById(R.id.ad_icon);
        nativeAdTitle = view.findViewById(R.id.ad_title);
        nativeAdBody = view.findViewById(R.id.ad_body);
        nativeAdMedia = view.findViewById(R.id.ad_media);
        nativeAdSocialContext = view.findViewById(R.id.ad_social_context);
        nativeAdCallToAction = view.findViewById(R.id.ad_action_btn);
        adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        // Icon, title, action button and AdChoices container are required. Body, media and social
        // context are optional and null-checked below.
        if (nativeAdIcon == null || nativeAdTitle == null || nativeAdCallToAction == null || adChoicesContainer == null) {
            Logger.warn("CustomAdView 必须包含控件 facebook_ad_title，facebook_ad_action_btn，facebook_ad_choices_container,facebook_ad_icon");
            return null;
        }
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Emptied first so only one AdChoices view sits in the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView);
        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        // Setting the Text
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        if (nativeAdSocialContext != null) {
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        }
        if (nativeAdBody != null) {
            nativeAdBody.setText(nativeAd.getAdBody());
        }
        if (nativeAdMedia != null) {
            nativeAdMedia.setNativeAd(nativeAd);
        }
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);
        if (nativeAdSocialContext != null) {
            clickableViews.add(nativeAdSocialContext);
        }
        if (nativeAdBody != null) {
            clickableViews.add(nativeAdBody);
        }
        // Register the title, CTA button, icon, social context and body to listen for clicks.
        nativeAd.registerViewForInteraction(view, clickableViews);
        // Callers receive this wrapper, not the inflated layout.
        final AdContainerView container = new AdContainerView(context);
        container.addView(view);
        if (nativeAdMedia != null) {
            // Forwards play, pause and completion of the ad's media to the wrapper; the other
            // media events are ignored.
            nativeAdMedia.setListener(new MediaViewListener() {
                @Override
                public void onPlay(MediaView mediaView) {
                    container.play();
                }

                @Override
                public void onVolumeChange(MediaView mediaView, float v) {

                }

                @Override
                public void onPause(MediaView mediaView) {
                    container.pause();
                }

                @Override
                public void onComplete(MediaView mediaView) {
                    container.complete();
                }

                @Override
                public void onEnterFullscreen(MediaView mediaView) {

                }

                @Override
                public void onExitFullscreen(MediaView mediaView) {

                }

                @Override
                public void onFullscreenBackground(MediaView mediaView) {

                }

                @Override
                public void onFullscreenForeground(MediaView mediaView) {

                }
            });

        }
        return container;
    }


}
