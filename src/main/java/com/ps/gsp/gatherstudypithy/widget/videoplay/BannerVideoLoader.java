/*
 * Implements the banner library's VideoViewLoaderInterface. Its callbacks cover creating a
 * VideoView, displaying it, handling prepared data, and stopping, resuming and destroying it. The
 * overrides here change no state of their own.
 */
package com.ps.gsp.gatherstudypithy.widget.videoplay;

import android.content.Context;
import android.widget.VideoView;

import com.pridelix.banner.loader.VideoViewLoaderInterface;

public class BannerVideoLoader implements VideoViewLoaderInterface {


    @Override
    public void displayView(Context context, VideoView videoView) {

    }

    @Override
    public void onStop(VideoView videoView) {

    }

    @Override
    public void onResume(VideoView videoView) {

    }

    @Override
    public VideoView createView(Context context) {
        return null;
    }

    @Override
    public void onPrepared(Context context, Object data, VideoView view) {

    }

    @Override
    public void onDestroy(VideoView videoView) {

    }
}
