/*
 * Drives a looping image carousel from a fixed list of prebuilt page views. Each page's tag holds
 * a JSON string with "title" and "url". instantiateItem attaches a page, shows its title or hides
 * the caption, and wires a shared click listener. The click listener opens the web activity for
 * http(s) URLs. With two or more pages, the count is Integer.MAX_VALUE and every position is
 * mapped onto a real page by modulo.
 */
package com.telterio.ccd.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Web;
import com.elbefen.mynciclib.helper.IntentDispose;

import java.util.List;

import org.json.JSONObject;

public class ScrollViewPagerAdapter extends PagerAdapter {

    private List<View> mListViews;
    Context context;

    public ScrollViewPagerAdapter(Context context, List<View> mListViews) {
        this.context = context;
        this.mListViews = mListViews;//构造方法，参数是我们的页卡，这样比较方便。
    }

    /**
     * Pages are never detached here, so a page view stays in the container after the pager lets it
     * go.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        try {
            // Positions wrap with modulo: with 3 pages, position 7 maps to page 1.
            container.addView(mListViews.get(position % mListViews.size()), 0);


            // The tag must be a JSON string. An empty or missing title hides the caption text
            // view.
            String data = (String) mListViews.get(position % mListViews.size()).getTag();
            JSONObject jo = new JSONObject(data);
            ImageView view = (ImageView) mListViews.get(position % mListViews.size()).findViewById(R.id.news_items_img);
            TextView tv = (TextView) mListViews.get(position % mListViews.size()).findViewById(R.id.news_items_tv);
            if (jo.optString("title").isEmpty()) {
                tv.setVisibility(View.GONE);
            }
            else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(jo.optString("title"));
            }

            mListViews.get(position % mListViews.size()).setOnClickListener(onClickListener);
        } catch (Exception e) {

        }

        // Any exception above is swallowed, and the page view is still returned as the pager's key
        // object, which isViewFromObject compares by identity.
        return mListViews.get(position % mListViews.size());
    }

    /**
     * Shared by all pages; it re-parses the clicked view's tag. Only URLs starting with "http"
     * open the web activity, and the title and url are passed along in the Bundle.
     */
    android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                JSONObject data = new JSONObject((String) v.getTag());
                if (data.optString("url").startsWith("http")) {
                    Bundle b = new Bundle();
                    b.putString("title", data.optString("title"));
                    b.putString("url", data.optString("url"));
                    IntentDispose.startActivity(context, Activity_Web.class, b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int getCount() {
        // More than one page gives an effectively endless count, so swiping practically never
        // reaches an end; a single page, or none, is reported as is.
        if (mListViews.size() > 1) {
            return Integer.MAX_VALUE;
        }
        else {
            return mListViews.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
