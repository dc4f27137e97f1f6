/*
 * Int codes 0 to 2 for banner content: mixed image and video, images only, video only.
 */
package com.pridelix.banner;

public class BannerMode {
    /**
     * 图片和视频混合
     */
    public static final int MIX_MODE = 0;
    /**
     * 纯图片
     */
    public static final int ONLY_IMAGE_MODE = 1;
    /**
     * 纯视频
     */
    public static final int ONLY_VIDEO_MODE = 2;
}
