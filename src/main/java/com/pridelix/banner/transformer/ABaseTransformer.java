/*
 * Resets rotation, scale, pivot, translation and alpha on every page each frame, then lets the
 * subclass apply its effect on top.
 */
package com.pridelix.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 先把页面复位，再交给子类做动画
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    /**
     * true：页面照常滑动；false：页面留在原位，由子类负责移动
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setTranslationY(0);
        // With paging disabled the offset cancels the pager's scroll: on a 400px page at position
        // 0.5 it is -200px, which holds the page still.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
