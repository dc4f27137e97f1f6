/*
 * Loads images into ImageView through Glide, either as is, circle-cropped, with rounded corners or
 * with a given transform. Each loader has a url and a resource-id form. A separate helper
 * compresses a bitmap into JPEG bytes small enough for a share thumbnail.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ps.gsp.gatherstudypithy.widget.CornerTransform;

import java.io.ByteArrayOutputStream;

/**
 * Glide图片加载
 */
public class ImageUtils {

    public static void loadImage(ImageView view, String url) {
        // Glide.with(view.getContext()) ties the request to that context's lifecycle, so loads
        // stop when the screen goes away.
        Glide.with(view.getContext()).load(url).into(view);
    }

    public static void loadImage(ImageView view, int resId) {
        Glide.with(view.getContext()).load(resId).into(view);
    }

    /**
     * 圆形图片
     */
    public static void setCircleImage(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public static void setCircleImage(ImageView view, int resId) {
        Glide.with(view.getContext()).load(resId).apply(RequestOptions.circleCropTransform()).into(view);
    }

    /**
     * 圆角图片，radius单位px
     */
    public static void setCircleAngle(ImageView view, String url, int radius) {
        Glide.with(view.getContext()).load(url).apply(roundedOptions(radius)).into(view);
    }

    public static void setCircleAngle(ImageView view, int resId, int radius) {
        Glide.with(view.getContext()).load(resId).apply(roundedOptions(radius)).into(view);
    }

    private static RequestOptions roundedOptions(int radius) {
        // CenterCrop runs before RoundedCorners, so corners are cut on the bitmap already cropped
        // to the view. In the other order the crop could trim the rounded edges away.
        return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
    }

    public static void setCustomTransformation(ImageView view, String url, CornerTransform transform) {
        Glide.with(view.getContext()).load(url).apply(RequestOptions.bitmapTransform(transform)).into(view);
    }

    /**
     * 微信分享缩略图，压缩到32K以内
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compression starts at full quality and steps down by 10 until the bytes fit in 32 * 1024
        // = 32768.
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example: a bitmap giving 50 KB at 100 is recompressed at 90, 80 and so on. At most 10
        // passes run, and at quality 10 the result is returned even if still above 32768 bytes.
        while (out.size() > 32 * 1024 && quality > 10) {
            quality -= 10;
            // Reset so each pass measures only its own output, not the earlier attempts added
            // together.
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (needRecycle) {
            // After recycling, the bitmap can't be drawn again. The caller only asks for this when
            // the bitmap is no longer needed.
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
