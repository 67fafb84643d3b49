/*
 * Shows a banner of image pages and, when a page is tapped, opens a web page whose address comes
 * from a list of entries fetched over the network. The constructor starts a background fetch of
 * that list. setData stores the page list, wires the click listener and binds the pages through
 * init. A click records the page index and posts message 1 to the handler, first fetching the
 * entry list if it is still null. The handler then matches the page's "typeId" to an entry's
 * "type", adds query parameters to that entry's URL and opens Activity_Web.
 */
package com.telterio.ccd.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.telterio.ccd.activity.Activity_Web;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.module.home.HomeFragment;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerHelper {
    MZBannerView mMZBanner;
    Context context;
    ArrayList<JSONObject> list_data;
    /**
     * Stays null until a fetch returns a result that CheckData.checkData scores 0. It is written
     * by the constructor thread or a click thread and read by the handler.
     */
    JSONArray guanGaoJSON = null;

    /**
     * The fetch runs off the UI thread. If HomeFragment.currentDS_JO is null it returns at once,
     * and guanGaoJSON stays null so the first click fetches again.
     */
    public BannerHelper(Context context, MZBannerView banner) {
        this.context = context;
        mMZBanner = banner;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (HomeFragment.currentDS_JO == null)
                        return;
                    String result = NetDataLayer.http_getSchool_H5_Url(HomeFragment.currentDS_JO.optString("relateId"));
                    JSONObject jo = new JSONObject(result);
                    if (CheckData.checkData(context, jo) == 0) {
                        guanGaoJSON = jo.optJSONArray("list");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * init runs on every call, so listeners and pages are rebuilt from the new list. The indicator
     * is hidden for a null list or exactly one item.
     */
    public void setData(ArrayList<JSONObject> imgList) {
        list_data = imgList;
        init();
        if (list_data == null || list_data.size() == 1)
            mMZBanner.setIndicatorVisible(false);
        else
            mMZBanner.setIndicatorVisible(true);
    }

    public void init() {

        mMZBanner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int pagePosition) {
                try {
                    // Saved in the field because the handler reads it later, possibly after a
                    // background fetch has finished.
                    position = pagePosition;
                    // With no entry list yet, it is fetched now. Success posts 1 and any failure
                    // posts 2. The no-argument Handler delivers these on the looper of the thread
                    // that built this helper.
                    if (guanGaoJSON == null)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String result = NetDataLayer.http_getSchool_H5_Url(HomeFragment.currentDS_JO.optString("relateId"));
                                    JSONObject jo = new JSONObject(result);
                                    if (CheckData.checkData(context, jo) == 0) {
                                        guanGaoJSON = jo.optJSONArray("list");
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reached after an exception or a non-zero check result.
                                handler.sendEmptyMessage(2);
                            }
                        }).start();
                    else
                        handler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }
        });
        mMZBanner.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mMZBanner.setPages(list_data, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
    }

    /**
     * Index into list_data of the last tapped page, read by the handler; 0 before any click.
     */
    int position = 0;

    /**
     * what 1 resolves the tapped page's URL and opens it; what 2 shows a short failure toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String typeid = list_data.get(position).optString("typeId");
                        String url = "";
                        // The first entry whose "type" equals typeid wins. With no match, url
                        // stays "" and only the suffix below is appended.
                        for (int i = 0; i < guanGaoJSON.length(); i++) {
                            if (typeid.equals(guanGaoJSON.optJSONObject(i).optString("type"))) {
                                url = guanGaoJSON.optJSONObject(i).optString("pathURL");
                                break;
                            }
                        }
                        // Example: typeId "3", matched pathURL P, relateId R and page path X give
                        // P?relateId=R&infoId=X. Types "1" and "2" add only relateId, and other
                        // types keep pathURL as is.
                        if (typeid.equals("1"))
                            url += "?relateId=" + HomeFragment.currentDS_JO.optString("relateId");
                        else if (typeid.equals("2"))
                            url += "?relateId=" + HomeFragment.currentDS_JO.optString("relateId");
                        else if (typeid.equals("3"))
                            url += "?relateId=" + HomeFragment.currentDS_JO.optString("relateId") + "&infoId=" + list_data.get(position).optString("path");
                        Bundle bundle = new Bundle();
                        bundle.putString("title", list_data.get(position).optString("placeName"));
                        bundle.putString("url", url);
                        IntentDispose.startActivity(context, Activity_Web.class, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Toast.makeText(context, "数据获取失败，请重试!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Null check covers a helper built without a banner.
     */
    public void pause() {
        if (mMZBanner != null)
            mMZBanner.pause();
    }

    /**
     * Autoplay only runs with more than one page, so a single or empty banner stays still.
     */
    public void start() {
        if (mMZBanner != null && list_data != null && list_data.size() > 1)
            mMZBanner.start();
    }
}
