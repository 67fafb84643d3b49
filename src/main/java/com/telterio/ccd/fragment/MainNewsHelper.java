/*
 * Builds the header view that holds the news slider and keeps its pages in step with the
 * "webslider" JSON. The constructor inflates the header, attaches an empty ScrollViewPagerAdapter
 * and loads any JSON cached on disk for the current userId. initNewsData creates one page view per
 * slider entry and swaps in a new adapter. setData rebuilds the pages and rewrites the cache file
 * only when the new text differs from newsStr.
 */
package com.telterio.ccd.fragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.adapter.ScrollViewPagerAdapter;
import com.elbefen.mynciclib.helper.FileDispose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainNewsHelper {
    public ViewPager newsViewPager;
    public List<View> viewPagerListData = null;
    public View headerView;
    public ScrollViewPagerAdapter newsAdapter;

    public String newsStr = "";
    public JSONObject newsJO = null;

    Activity activity;

    /**
     * Setup runs in the constructor, so headerView and newsViewPager are ready as soon as the
     * object exists.
     */
    public MainNewsHelper(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.activity_main_header, null);
        newsViewPager = (ViewPager) headerView.findViewById(R.id.news_viewpager);

        viewPagerListData = new ArrayList<View>();
        newsAdapter = new ScrollViewPagerAdapter(activity, viewPagerListData);
        newsViewPager.setAdapter(newsAdapter);
        newsAdapter.notifyDataSetChanged();
        try {
            // The cache path includes userId, so each user reads and writes a separate file; an
            // empty file leaves the pager empty.
            newsStr = FileDispose.readSDFileToString(ApplicationApp.savePath+ "/files/newsdata"+ApplicationApp.userId);
            if (!newsStr.isEmpty()) {
                newsJO = new JSONObject(newsStr);
                initNewsData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when newsJO is null. If the object has no "webslider" array, newsArray is null
     * and length() throws to the caller's try block.
     */
    public void initNewsData() {
        if (newsJO != null) {
            viewPagerListData = new ArrayList<View>();
            JSONArray newsArray = newsJO.optJSONArray("webslider");
            for (int i = 0; i < newsArray.length(); i++) {
                try {
                    View itemview = LayoutInflater.from(activity).inflate(R.layout.item_news_img, null);
                    // The tag carries the entry's own JSON text with its page view; an entry that
                    // is not an object is skipped, and the loop goes on.
                    itemview.setTag(newsArray.getJSONObject(i).toString());
                    viewPagerListData.add(itemview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A fresh adapter is set instead of reusing the old one, because viewPagerListData now
            // points to a new list.
            newsAdapter = new ScrollViewPagerAdapter(activity, viewPagerListData);
            newsViewPager.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();
        }
    }

    public void setData(String newsresult) {
        try {
            // newsStr is assigned before parsing, so text that fails to parse is still remembered,
            // newsJO keeps the old pages, and the same text passed again is skipped.
            if (!newsStr.equals(newsresult)) {
                newsStr = newsresult;
                newsJO = new JSONObject(newsresult);
                initNewsData();
                // The cache is written only after parsing and rebuilding succeed, so the disk copy
                // is always text that produced pages.
                FileDispose.writeStringToSDFile(ApplicationApp.savePath + "/files/newsdata"+ApplicationApp.userId, newsresult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of slider pages; 0 before any list exists.
     */
    public int getCount(){
        if(viewPagerListData==null){
            return 0;
        }else{
            return viewPagerListData.size();
        }
    }
}
