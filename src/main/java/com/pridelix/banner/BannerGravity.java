/*
 * Three int codes, 0 to 2, for banner placement: centered, horizontally centered, or full screen.
 */
package com.pridelix.banner;

public class BannerGravity {
    /**
     * 居中显示
     */
    public static final int CENTER = 0;
    /**
     * 水平方法居中显示
     */
    public static final int CENTER_HORIZONTAL = 1;

    /**
     * 全屏显示
     */
    public static final int FULL_SCREEN = 2;
}
