package com.pridelix.banner.listener;

/**
 * 轮播项点击回调，position 为 setViews 列表中的下标
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
