/*
 * RecyclerView adapter that mixes data items and ad views in one list and shows data in pages: an
 * ad, then up to adInterval data items. setData moves the data into a pending list and builds the
 * first page. When the last row is bound and there were more than adInterval items overall, the
 * next page is appended. Ads that arrive late through AdManager's listener are inserted near their
 * page's start. With ads disabled, the data is shown directly. Subclasses set adConfig and may
 * change the interval and row layout.
 */
package com.lordavia.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.bass.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.ads.AdManager;
import com.lordavia.core.ad.AdViewCallbacks;
import com.lordavia.core.ad.Logger;
import com.lordavia.core.ad.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 带广告视图的Adapter
 */
public class AdAdapter <T> extends RecyclerView.Adapter {

    protected final LayoutInflater inflater;
    /**
     * Holds both data objects of type T and ad Views. getItem returns null for ad rows.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Data not yet shown; fillItems drains it a page at a time.
     */
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * Size of the data passed to the last setData. It decides whether paging applies at all.
     */
    private int dataCount = 0;
    private boolean adEnabled = true;
    private Context context;
    protected int adInterval = 12;
    protected AdConfig adConfig;

    protected AdAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.adEnabled = MyApp.isAdEnabled();
    }

    public void setData(List<T> datas){
        items.clear();
        if(adEnabled){
            pendingItems.clear();
            if(datas!=null){
                pendingItems.addAll(datas);
            }
            dataCount = pendingItems.size();
            // The first page uses whatever getAdView returns right now, possibly null. A later ad
            // is placed by insertAdView(0, ...).
            fillItems(0,AdManager.getInstance().getAdView(adConfig,new AdViewCallbacks.AdViewListener() {
                @Override
                public boolean onLoadAdView(View adView) {
                    Logger.debug("onLoadAdView setData  adView:" + adView);
                    if(adView!=null){
                        return insertAdView(0, adView);
                    }else
                    {
                        return  false;
                    }

                }

                @Override
                public void onLoadAdViewFailed() {

                }
            }));
        }else{
            if(datas!=null){
                items.addAll(datas);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Position counts ad rows too, since they live in the same list.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder.getItemViewType()==1) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            View adView = (View) items.get(position);

            // An ad view can be bound into a different holder, and a View may have only one
            // parent, so it is first detached from its old LinearLayout.
            if (adView.getParent()!=null && adView.getParent() instanceof LinearLayout) {
                LinearLayout parent = (LinearLayout) adView.getParent();
                parent.removeAllViews();
            }
            adViewHolder.rootLayout.removeAllViews();
            adViewHolder.rootLayout.addView(adView);
        }
        // Binding the last row loads the next page. With dataCount of 12 or fewer, everything fits
        // in the first page and no paging happens.
        if (adEnabled && dataCount > adInterval && position==items.size()-1){
            loadAdsAt(position+1);
            return;
        }
    }



    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        return items==null ? 0 : items.size();
    }

    public T getItem(int position){
        Object obj = items.get(position);
        return obj instanceof View ? null : (T) obj;
    }


    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;

        AdViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }

    protected int getLayoutId(){
        return R.layout.express_ad_view_item;
    }

    /**
     * Position 0 means the first page: the late ad goes after the first row (index 1), or becomes
     * the only row if the list is empty. For other positions it is inserted only if the list
     * already extends past that index. Returning false reports that the view was not used.
     */
    private boolean insertAdView(final int position, View adView){
        int adPos = 0;
        if(position == 0){
            if(items.size()>0){
                items.add(1, adView);
                adPos = 1;
            }else{
                items.add(adView);
            }
            notifyItemInserted(adPos);
            return true;
        }else if(items.size()>position){
            items.add(position ,adView);
            notifyItemInserted(position);
            return true;
        }
        return false;
    }

    private void loadAdsAt(final int position){
        fillItems(position,null);
    }

    // 先追加一个广告，再追加最多 adInterval 条待显示的数据
    private void fillItems(final int position,View firstAdView){
        // Data existed but nothing is pending, so every page has been shown and nothing is
        // appended.
        if(dataCount > 0 && pendingItems.size()==0){
            //暂时忽略
            return;
        }

        int itemSize = 0;
        // Position 0 comes from setData, which cleared the list, so the whole adapter is refreshed
        // rather than a range.
        final boolean refreshAll = position==0;
        if(position > 0){
            View ad = AdManager.getInstance().getAdView(adConfig, new AdViewCallbacks.AdViewListener() {
                @Override
                public boolean onLoadAdView(View adView) {
                    Logger.debug("onLoadAdView position:" + position);
                    return insertAdView(position , adView);
                }

                @Override
                public void onLoadAdViewFailed() {

                }
            });
            if(ad!=null){
                Logger.debug("getAdView ad:" + ad+" position="+position);
                items.add(ad);
                itemSize ++;
            }
        }else{
            Logger.debug("getAdView adView:" + firstAdView);
            if(firstAdView!=null){
                items.add(firstAdView);
                itemSize ++;
            }
        }

        // Example with 30 pending items and an interval of 12: successive pages take 12, 12, then
        // the last 6. itemSize adds these to the ad, if one was added.
        if(pendingItems.size()>adInterval){
            for(int i=0;i<adInterval;i++){
                items.add(pendingItems.remove(0));
                itemSize ++;
            }
        }else {
            itemSize = itemSize + pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }

        final int insertCount = itemSize;

        // RecyclerView rejects change notifications while it is computing a layout, and
        // onBindViewHolder runs during one, so the notification is posted to run a few
        // milliseconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(refreshAll){
                    notifyDataSetChanged();
                }else {
                    // When called from onBindViewHolder, position equals the old list size, so the
                    // new rows are announced right after the old last row.
                    notifyItemRangeInserted(position, insertCount);
                }
            }
        }, 3);
    }
}
