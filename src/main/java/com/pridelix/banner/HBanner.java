/*
 * Shows a swipeable carousel: a ViewPager whose pages are overlaid by a row of dot indicators and
 * a caption. Setters only store values; start() snapshots the item list, rebuilds the dots,
 * installs a fresh adapter and arms the timer. The adapter builds pages lazily with createPage and
 * keeps them in pages by position until destroyItem releases them. Every page selection runs
 * select(), which updates dots, caption and video playback, then re-arms the timer. The timer's
 * runnable moves the pager, and that move causes the next selection.
 */
package com.pridelix.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.pridelix.banner.listener.OnBannerListener;
import com.pridelix.banner.loader.ViewItemBean;
import com.pridelix.banner.loader.ViewLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播控件：ViewPager + 圆点指示器。图片项由 ImageLoader 创建和加载，视频项用自建的 VideoView 播放。
 * 先用 setXxx 配置，再 start() 建页；start() 可重复调用，旧页面会先释放。
 */
public class HBanner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final TextView titleTv;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that created the
     * view.
     */
    private final Handler handler = new Handler();
    /**
     * 已创建的页面（FrameLayout 包着轮播项 View），按位置存放
     */
    private final SparseArray<View> pages = new SparseArray<>();
    /**
     * views is whatever setViews received; items is the copy taken by start() and is what every
     * other method reads, so a new list shows only after start() runs again.
     */
    private List<ViewItemBean> views = new ArrayList<>();
    private List<ViewItemBean> items = new ArrayList<>();
    private ViewLoaderInterface imageLoader;
    private OnBannerListener listener;
    /**
     * Only scroll is initialized here; cache, autoPlay and showTitle start false.
     */
    private boolean cache, autoPlay, showTitle, scroll = true;
    private int style = 1;
    private int viewGravity = BannerGravity.CENTER;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps after the last item: with 3 items, from 2 it goes to (2 + 1) % 3 = 0.
            // startAutoPlay posts this only when there are at least two items, so the divisor is
            // never zero.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
        }
    };

    public HBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With scroll false both overrides return false, so swipes are ignored, yet taps still
        // reach the pages' click listeners because nothing is intercepted.
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return scroll && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return scroll && super.onTouchEvent(ev);
            }
        };
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reached from swipes, setCurrentItem and the timer alike; the timer restarts with
                // the newly selected item's time.
                select(position);
                startAutoPlay();
            }

            // Settling after a fling matches neither branch, so the timer stays stopped until the
            // pager is idle.
            @Override
            public void onPageScrollStateChanged(int state) {
                // 手指拖动时暂停计时，停下后重新计时
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoPlay();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startAutoPlay();
                }
            }
        });
        addView(pager);

        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = AdaptScreenUtils.pt2Px(10);
        addView(indicator, lp);

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        lp.leftMargin = lp.bottomMargin = AdaptScreenUtils.pt2Px(10);
        addView(titleTv, lp);
    }

    public HBanner setViews(List<ViewItemBean> views) {
        this.views = views;
        return this;
    }

    public HBanner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        // Reflective creation needs an accessible no-argument constructor, and any failure is
        // rethrown unchecked. The true argument makes ViewPager draw pages in reverse order.
        try {
            pager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * 0 不显示指示器，其它值显示圆点指示器
     */
    public HBanner setBannerStyle(int style) {
        this.style = style;
        return this;
    }

    public HBanner setCache(boolean cache) {
        this.cache = cache;
        return this;
    }

    /**
     * BannerGravity：CENTER 居中，CENTER_HORIZONTAL 顶部水平居中；其它按居中处理
     */
    public HBanner setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
        return this;
    }

    public HBanner setImageLoader(ViewLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public HBanner setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public HBanner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public HBanner setViewPagerIsScroll(boolean scroll) {
        this.scroll = scroll;
        return this;
    }

    /**
     * Not chainable, unlike the other setters; pages read the field when clicked, so it may be set
     * before or after start().
     */
    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /**
     * 按当前配置重新建页并开始
     */
    public HBanner start() {
        // Without this, instantiateItem would return pages built for the old list, since pages is
        // keyed only by position.
        releaseBanner();
        items = new ArrayList<>(views);
        indicator.removeAllViews();
        // One item gets no dots. Each dot is 6pt square with 3pt margins on both sides, so centres
        // sit 12pt apart.
        if (style != 0 && items.size() > 1) {
            int size = AdaptScreenUtils.pt2Px(6);
            for (int i = 0; i < items.size(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.WHITE);
                View v = new View(getContext());
                v.setBackground(dot);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = size / 2;
                indicator.addView(v, lp);
            }
        }
        pager.setAdapter(new BannerAdapter());
        select(0);
        startAutoPlay();
        return this;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    /**
     * 在当前项停留它的 time 毫秒后翻到下一项（仅 isAutoPlay(true) 且多于一项时）
     */
    public void startAutoPlay() {
        handler.removeCallbacks(next);
        if (autoPlay && items.size() > 1) {
            // Example: with times 3000 and 5000 and item 1 showing, the next advance comes after
            // 5000 ms. The current index must be within items.
            handler.postDelayed(next, items.get(pager.getCurrentItem()).getTime());
        }
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(next);
    }

    /**
     * 停止计时，释放已创建的页面（视频停止播放，图片交给 ImageLoader 销毁）
     */
    public void releaseBanner() {
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < pages.size(); i++) {
            release(pages.valueAt(i));
        }
        pages.clear();
    }

    private void select(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
        String title = items.isEmpty() ? null : items.get(position).getTitle();
        titleTv.setText(title);
        titleTv.setVisibility(showTitle && title != null && !title.isEmpty() ? VISIBLE : GONE);
        // 只播放当前页的视频
        for (int i = 0; i < pages.size(); i++) {
            View v = ((ViewGroup) pages.valueAt(i)).getChildAt(0);
            if (v instanceof VideoView) {
                // With caching on, off-screen pages stay in pages, so their videos are paused here
                // as well.
                if (pages.keyAt(i) == position) {
                    ((VideoView) v).start();
                } else {
                    ((VideoView) v).pause();
                }
            }
        }
    }

    private View createPage(final int position) {
        ViewItemBean item = items.get(position);
        FrameLayout page = new FrameLayout(getContext());
        View v;
        // Any type other than 0 goes to imageLoader, so an image loader must be set before image
        // pages are built.
        if (item.getType() == 0) {
            VideoView video = new VideoView(getContext());
            video.setVideoURI(item.getUri());
            // select() only sees pages already stored, so a video page built after its selection
            // would otherwise never start.
            if (position == pager.getCurrentItem()) {
                video.start();
            }
            page.setBackgroundColor(Color.BLACK);
            v = video;
        } else {
            // The view made here is the one release() later passes to onDestroy.
            v = imageLoader.createView(getContext());
            imageLoader.onPrepared(getContext(), item.getUri(), v);
        }
        int gravity = viewGravity == BannerGravity.CENTER_HORIZONTAL ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        page.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        // position indexes the items snapshot, which matches the setViews list as it was at
        // start().
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnBannerClick(position);
                }
            }
        });
        return page;
    }

    private void release(View page) {
        View v = ((ViewGroup) page).getChildAt(0);
        if (v instanceof VideoView) {
            ((VideoView) v).stopPlayback();
        } else {
            imageLoader.onDestroy(v);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // setCache(true) 时复用建好的页面
            View page = pages.get(position);
            if (page == null) {
                page = createPage(position);
                pages.put(position, page);
            }
            // A reused page was taken out of its container in destroyItem, so it has no parent
            // when added back.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // An uncached page is rebuilt on return, so a video starts loading again from its URI.
            if (!cache) {
                release((View) object);
                pages.remove(position);
            }
        }
    }
}
