/*
 * Adds scaled spacing around RecyclerView items from startIndex onward, alternating a 22-unit or
 * 14-unit left gap by position parity, each with a 22-unit bottom gap. All sizes pass through
 * SystemUtils scaling, and items before startIndex leave outRect untouched.
 */
package com.ps.gsp.gatherstudypithy.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ps.gsp.gatherstudypithy.utils.SystemUtils;

public class Course3ItemDecoration extends RecyclerView.ItemDecoration {

    int startIndex = 0;
    public Course3ItemDecoration(int startIndex){
        this.startIndex = startIndex;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildLayoutPosition(view) >= startIndex){
            // Parity is compared with startIndex's own parity, so with startIndex 3, positions 3,
            // 5 and 7 take the 22 gap and positions 4 and 6 take the 14 gap.
            if (parent.getChildLayoutPosition(view) % 2 == startIndex % 2){
                outRect.left = SystemUtils.getSmartScaleWidthPx(22);
                outRect.right = SystemUtils.getSmartScaleWidthPx(0);
                outRect.top = SystemUtils.getSmartScaleHeightPx(0);
                outRect.bottom = SystemUtils.getSmartScaleHeightPx(22);
            }else {
                outRect.left = SystemUtils.getSmartScaleWidthPx(14);
                outRect.right = SystemUtils.getSmartScaleWidthPx(0);
                outRect.top = SystemUtils.getSmartScaleHeightPx(0);
                outRect.bottom = SystemUtils.getSmartScaleHeightPx(22);
            }
        }
    }
}
