/*
 * Item decoration that converts four design-size margins to pixels once, in the constructor, and
 * gives the same offsets to every item.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ps.gsp.gatherstudypithy.utils.SystemUtils;

/**
 * 给每个列表项加相同的外边距（设计稿尺寸，按屏幕宽度换算），不画分割线
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private final int left, right, top, bottom;

    /**
     * @param divider 调用处传的颜色或方向，不绘制任何东西
     */
    public CommonItemDecoration(int divider, int left, int right, int top, int bottom) {
        this.left = SystemUtils.getSmartScaleWidthPx(left);
        this.right = SystemUtils.getSmartScaleWidthPx(right);
        this.top = SystemUtils.getSmartScaleHeightPx(top);
        this.bottom = SystemUtils.getSmartScaleHeightPx(bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each neighbouring item keeps its own margins, so the vertical space between two rows is
        // top plus bottom; with top 5 and bottom 5 the gap is 10 scaled units.
        outRect.set(left, top, right, bottom);
    }
}
