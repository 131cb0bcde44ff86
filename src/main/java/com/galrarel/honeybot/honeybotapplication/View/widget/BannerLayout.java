/*
 * An auto-advancing picture pager: a FrameLayout holds one ViewPager whose adapter makes one
 * Glide-loaded ImageView per URL. The urls list is shared by the adapter and the scroller
 * runnable. setViewUrls swaps the list, jumps to the first page and restarts a loop that advances
 * one page every 4 s. Detaching from the window stops the loop. A tap reports the page index.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：远程图片一页一张，自动翻页，点击时报告位置
 */
public class BannerLayout extends FrameLayout {

    private static final long SCROLL_DELAY_MS = 4000;

    private final ViewPager pager;
    private final List<String> urls = new ArrayList<>();
    private OnBannerItemClickListener listener;

    /**
     * Posted on the view itself, this reposts after each run. It moves only with two or more
     * pages; with three pages, page 2 goes to (2+1)%3 = 0, the first page, animated.
     */
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            }
            postDelayed(this, SCROLL_DELAY_MS);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerAdapter());
        // Nothing scrolls until setViewUrls is called, because only that method posts the
        // scroller.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows these pictures, one page each, from the first.
     */
    public void setViewUrls(List<String> imageUrls) {
        urls.clear();
        urls.addAll(imageUrls);
        // The adapter is notified before setCurrentItem, so the pager knows the new count when it
        // jumps.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        // Removing the scroller first keeps repeated calls from stacking several loops, which
        // would speed up the paging.
        removeCallbacks(scroller);
        postDelayed(scroller, SCROLL_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop is not restarted when the view is attached again; only another setViewUrls call
        // starts it.
        removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The position is fixed when the page is made, but the listener is read at tap time,
            // so a listener set later still works.
            image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            Glide.with(getContext()).load(urls.get(position)).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new
            // URLs show even when the count is unchanged.
            return POSITION_NONE;
        }
    }
}
