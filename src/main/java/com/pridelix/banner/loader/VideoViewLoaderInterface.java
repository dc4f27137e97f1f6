/*
 * Specializes the item loader contract to VideoView, adding hooks to display, stop and resume a
 * video.
 */
package com.pridelix.banner.loader;

import android.content.Context;
import android.widget.VideoView;

/**
 * 视频轮播项的加载器
 */
public interface VideoViewLoaderInterface extends ViewLoaderInterface<VideoView> {

    void displayView(Context context, VideoView videoView);

    void onStop(VideoView videoView);

    void onResume(VideoView videoView);
}
