// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), a pull-to-refresh container:
// pulling the single content view down while it is at its top shows a spinner and calls the
// OnRefreshListener; finishRefresh puts the content back. There is no load-more footer.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    // pull distance that starts a refresh, also the height of the spinner area
    private final int trigger;
    private final ProgressBar progress;
    private OnRefreshListener listener;
    private float downY;
    private boolean refreshing;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 60, getResources().getDisplayMetrics());
        // added first, so it lies under the content and shows in the gap the pull opens
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(trigger / 2, trigger / 2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = trigger / 4;
        addView(progress, lp);
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null && !refreshing
                && e.getY() - downY > touchSlop && !content().canScrollVertically(-1)) {
            downY = e.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View content = content();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (listener != null && !refreshing) {
                    content.setTranslationY(Math.max(0, (e.getY() - downY) / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing) {
                    break;
                }
                if (content.getTranslationY() >= trigger) {
                    refreshing = true;
                    progress.setVisibility(VISIBLE);
                    content.animate().translationY(trigger);
                    listener.onRefresh(this);
                } else {
                    content.animate().translationY(0);
                }
                break;
        }
        return true;
    }

    @Override
    public void finishRefresh(boolean success) {
        refreshing = false;
        progress.setVisibility(GONE);
        content().animate().translationY(0);
    }

    @Override
    public void finishLoadMore(boolean success) {
        // no load-more footer in this stand-in
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        // no load-more footer in this stand-in
    }
}
