/*
 * Stand-in for MZBannerView (com.zhouwei.mzbanner.MZBannerView): a small banner. A ViewPager
 * shows one page per data item, made by the holder; a tap on a page reports its position; a row
 * of dots at the bottom marks the current page; start() turns the pages every 3 seconds (back to
 * the first after the last) until pause().
 */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stub of the banner: setPages copies the items, sets a fresh adapter and rebuilds one dot per
 * item, a page-change listener recolours the dots, and start and pause share the turning flag with
 * a runnable that reposts itself on the main-looper handler until that flag is cleared.
 */
public class MZBannerView<T> extends RelativeLayout {
    private static final long TURN_DELAY = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> datas = new ArrayList<T>();
    private MZHolderCreator holderCreator;
    private BannerPageClickListener pageClickListener;
    private boolean turning;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (turning && datas.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size(), true);
                handler.postDelayed(this, TURN_DELAY);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only RelativeLayout here, so no banner attributes are read, unlike the real
     * MZBannerView, which reads its own styled attributes such as open_mz_mode.
     */
    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markIndicator(position);
            }
        });
    }

    public void setPages(List<T> pages, MZHolderCreator creator) {
        datas.clear();
        if (pages != null) {
            datas.addAll(pages);
        }
        holderCreator = creator;
        viewPager.setAdapter(new BannerAdapter());
        indicator.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(8), dp(8));
            dlp.leftMargin = dlp.rightMargin = dp(3);
            indicator.addView(dot, dlp);
        }
        markIndicator(viewPager.getCurrentItem());
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        pageClickListener = listener;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void start() {
        pause();
        turning = true;
        handler.postDelayed(turnPage, TURN_DELAY);
    }

    public void pause() {
        turning = false;
        handler.removeCallbacks(turnPage);
    }

    private void markIndicator(int current) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.argb(128, 96, 96, 96));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            MZViewHolder<T> holder = (MZViewHolder<T>) holderCreator.createViewHolder();
            final View page = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, datas.get(position));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(page, position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
