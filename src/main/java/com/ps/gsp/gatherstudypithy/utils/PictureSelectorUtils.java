package com.ps.gsp.gatherstudypithy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.ps.gsp.gatherstudypithy.MyApplicationLink;

/**
 * 自定义图片选择器工具类
 */
public class PictureSelectorUtils {

    /**
     * 创建图片选择器（默认压缩，视频可播，GIF可播，仅显示图片，预览显示图片）
     *
     * @param activity   Activity
     * @param isClip     是否裁剪
     * @param clip_x     裁剪的x轴比例
     * @param clip_y     裁剪的y轴比例
     * @param maxSelect  最大选择数量
     * @param minSelect  最小选择数量
     * @param requestCode 创建图片选择器使用在onActivityResult中调用接收结果的的结果码
     */
    public static void createPictureSelector(Activity activity, boolean isClip, int clip_x, int clip_y, int maxSelect, int minSelect, int requestCode) {
        // Opens a gallery of images only, with no camera button. Every crop option follows isClip,
        // so when isClip is false the ratio clip_x:clip_y has no effect. The value given to
        // forResult comes back as the request code in onActivityResult.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxSelect)// 最大图片选择数量
                .minSelectNum(minSelect)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or  PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(isClip)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(clip_x, clip_y)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(isClip)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(isClip)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(isClip)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cropCompressQuality(90)// 裁剪压缩质量 默认90 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(false)//同步true或异步false 压缩 默认同步
                .rotateEnabled(isClip) // 裁剪是否可旋转图片
                .scaleEnabled(isClip)// 裁剪是否可放大缩小图片
                .isDragFrame(false)// 是否可拖动裁剪框(固定)
                .forResult(requestCode);
    }

    /**
     * 创建图片选择器（默认压缩（不可裁剪），视频可播，GIF可播，仅显示图片，预览显示图片, 支持相机拍摄）
     *
     * @param activity      Activity
     * @param maxSelect     最大选择数量
     * @param minSelect     最小选择数量
     * @param isShowCamera  是否显示相机
     * @param requestCode 创建图片选择器使用在onActivityResult中调用接收结果的的结果码
     */
    public static void createPictureSelector(Activity activity, int maxSelect, int minSelect, boolean isShowCamera, int requestCode) {
        // The camera button shows only when isShowCamera is true and the device both has a camera
        // and reports it usable. Cropping is always off here.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxSelect)// 最大图片选择数量
                .minSelectNum(minSelect)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or  PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .isCamera((isShowCamera && SystemUtils.isCameraCanUse()) && SystemUtils.hasCamera())// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .forResult(requestCode);//结果回调onActivityResult code

    }

    /**
     * 单独拍摄图片（不可自由裁剪的情况,可旋转，可缩放，可拖动裁剪框，可调节裁剪比例）
     *
     * @param activity   Activity
     * @param isClip     是否裁剪
     * @param clip_x     裁剪的x轴比例
     * @param clip_y     裁剪的y轴比例
     * @param requestCode 创建图片选择器使用在onActivityResult中调用接收结果的的结果码
     */
    public static void createSinglePhoto(Activity activity, boolean isClip, int clip_x, int clip_y, int requestCode) {
        // When the device has no camera or it cannot be used, this requests storage, audio and
        // camera permissions instead of opening the camera. The answer arrives in
        // onRequestPermissionsResult with REQUEST_CODE_REQUEST_CAMERA_PERMISSION, and this call
        // never opens the picker. If all three permissions are already granted, nothing happens.
        if (!SystemUtils.hasCamera() || !SystemUtils.isCameraCanUse()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, Constant.REQUEST_CODE_REQUEST_CAMERA_PERMISSION);
                // The toast shows alongside the system dialog, because requestPermissions returns
                // at once without waiting for the answer.
                ToastUtils.showShort("如不小心拒绝相机权限，请到设置-权限管理中开启");
            }
        } else {
            // Opens the camera directly, without the gallery. Every crop option follows isClip.
            PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofImage())
                    .previewImage(true)// 是否可预览图片
                    .freeStyleCropEnabled(isClip)// 裁剪框是否可拖拽，默认为false
                    .rotateEnabled(isClip) // 裁剪是否可旋转图片 默认true
                    .scaleEnabled(isClip)// 裁剪是否可放大缩小图片 默认true
                    .isDragFrame(isClip)// 是否可拖动裁剪框(固定)，只有单独拍照时有效 默认为true
                    .enableCrop(isClip)// 是否裁剪
                    .withAspectRatio(clip_x, clip_y)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .forResult(requestCode);//结果回调onActivityResult code
        }
    }

    /**
     * 删除缓存文件夹里的图片（图片选择器默认在cache里面创建了个“/PictureSelector/CameraImage文件夹”）
     */
    public static void deleteCacheDirFile() {
        // Uses the application instance, so it needs no activity and can run after the calling
        // screen is gone.
        PictureFileUtils.deleteCacheDirFile(MyApplicationLink.getInstance());
    }
}
