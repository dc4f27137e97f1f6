/*
 * Banner view loader that creates plain image views, loads each banner item into them with Glide,
 * and clears the load when the banner drops a view.
 */
package com.ps.gsp.gatherstudypithy.widget.videoplay;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridelix.banner.BannerGravity;
import com.pridelix.banner.loader.ViewLoaderInterface;

/**
 * 轮播图片加载器：创建 ImageView，用 Glide 加载 Uri 或 String 地址
 */
public class BannerImageLoader implements ViewLoaderInterface<ImageView> {

    /**
     * BannerGravity 值；FULL_SCREEN 时裁剪铺满，否则完整居中显示
     */
    private final int gravity;

    public BannerImageLoader(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public ImageView createView(Context context) {
        ImageView imageView = new ImageView(context);
        // The scale type is fixed by the gravity passed to the constructor, so every view from one
        // loader is scaled the same way.
        imageView.setScaleType(gravity == BannerGravity.FULL_SCREEN ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onPrepared(Context context, Object path, ImageView view) {
        // path goes to Glide as is, so any model type Glide can load is accepted.
        Glide.with(context).load(path).into(view);
    }

    @Override
    public void onDestroy(ImageView view) {
        // 页面常在 Activity onDestroy 里释放，此时不能再用 Activity 取 Glide
        Glide.with(view.getContext().getApplicationContext()).clear(view);
    }
}
