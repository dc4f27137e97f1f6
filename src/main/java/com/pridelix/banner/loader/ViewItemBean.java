/*
 * Carries one banner entry, set only by the constructor. HBanner treats every type other than 0 as
 * an image, and waits time ms on this entry before auto-advancing.
 */
package com.pridelix.banner.loader;

import android.net.Uri;

/**
 * 一个轮播项：type 0 视频，1 图片；time 为停留时长（毫秒）
 */
public class ViewItemBean {

    private int type;
    private String title;
    private Uri uri;
    private int time;

    public ViewItemBean(int type, String title, Uri uri, int time) {
        this.type = type;
        this.title = title;
        this.uri = uri;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public int getTime() {
        return time;
    }
}
