package com.pridelix.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * 创建、填充并销毁轮播项View的加载器
 */
public interface ViewLoaderInterface<T extends View> extends Serializable {

    /**
     * 创建View
     *
     * @param context
     * @return
     */
    T createView(Context context);

    /**
     * 填充一些资源相关的东西
     *
     * @param context
     * @param path
     * @param view
     */
    void onPrepared(Context context, Object path, T view);

    void onDestroy(T view);
}
