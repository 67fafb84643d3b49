/*
 * Feeds a list of JSON picture records to an MZBannerView, building each page with a new
 * BannerViewHolder. The banner shows its indicator and plays automatically only when there is more
 * than one page. start checks the list stored by setData, so setData must run first for start to
 * do anything. pause needs only the banner.
 */
package com.telterio.ccd.module.home;

import android.content.Context;

import com.telterio.ccd.view.BannerViewHolder;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Drives the school detail banner (the school's pictures); the same calls as view.BannerHelper,
 * without the advert links.
 */
public class DSDetailBannerHelper {
    MZBannerView mMZBanner;
    Context context;
    ArrayList<JSONObject> list_data;

    public DSDetailBannerHelper(Context context_t, MZBannerView banner) {
        context = context_t;
        mMZBanner = banner;
    }

    public void setData(ArrayList<JSONObject> imgList) {
        list_data = imgList;
        mMZBanner.setPages(list_data, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // With one picture, the indicator is hidden and start does nothing. With three, both
        // happen.
        mMZBanner.setIndicatorVisible(list_data != null && list_data.size() > 1);
    }

    public void pause() {
        if (mMZBanner != null)
            mMZBanner.pause();
    }

    public void start() {
        // A null or single-item list leaves the banner still, which also covers start being called
        // before setData.
        if (mMZBanner != null && list_data != null && list_data.size() > 1)
            mMZBanner.start();
    }
}
