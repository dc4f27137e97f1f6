/*
 * Image view whose measure pass may replace the height using a ratio set at runtime; setRatio
 * stores the ratio and requests a new layout so the change takes effect.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可按宽高比定高的 ImageView：设置 ratio 后高度 = 宽度 / ratio，未设置时与 ImageView 相同
 */
public class RatioImageView extends AppCompatImageView {

    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            // The height spec is ignored here: with ratio 1.5 and a measured width of 300, the
            // height becomes 200.
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / ratio));
        }
    }
}
