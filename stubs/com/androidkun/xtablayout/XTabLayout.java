// Stand-in for XTabLayout (com.androidkun.xtablayout), a tab strip bound to a ViewPager: one tab
// per page title, a tap selects the page, page changes move the highlight and tell the listeners.
// XML attributes are ignored.
package com.androidkun.xtablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicator = new Paint();
    private final int pad;
    private ViewPager pager;
    private PagerAdapter adapter;
    private int selected = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTabs();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            int old = selected;
            highlight(position);
            // Each callback gets a new Tab that holds only a position, so listeners can tell tabs
            // apart only by getPosition(); the library's tabs are lasting objects that also carry
            // text and views.
            for (OnTabSelectedListener l : listeners) {
                l.onTabUnselected(new Tab(old));
                l.onTabSelected(new Tab(position));
            }
        }
    };

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 12, getResources().getDisplayMetrics());
        indicator.setColor(0xFFFFCE01);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            adapter.unregisterDataSetObserver(observer);
        }
        pager = viewPager;
        adapter = viewPager.getAdapter();
        adapter.registerDataSetObserver(observer);
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    private void buildTabs() {
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(adapter.getPageTitle(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 15);
            tv.setPadding(pad, 0, pad, 0);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != selected) {
                        pager.setCurrentItem(position);
                    } else {
                        for (OnTabSelectedListener l : listeners) {
                            l.onTabReselected(new Tab(position));
                        }
                    }
                }
            });
            strip.addView(tv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        highlight(pager.getCurrentItem());
    }

    private void highlight(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tv = (TextView) strip.getChildAt(i);
            tv.setTextColor(i == position ? 0xFF333333 : 0xFF999999);
            tv.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // underline of the selected tab
        View tab = strip.getChildAt(selected);
        if (tab != null) {
            canvas.drawRect(tab.getLeft() + pad, getHeight() - pad / 4, tab.getRight() - pad, getHeight(), indicator);
        }
    }

    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final int position;

        Tab(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
