/*
 * Static helpers for screen scaling, dimming a window behind a popup, camera checks, timestamp
 * formatting, status bar height, the dialer and the clipboard. The methods are independent of each
 * other. Both scaling methods go through getScreenWidth, so every scaled size follows the device
 * width alone.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ps.gsp.gatherstudypithy.MyApplicationLink;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtils {

    /**
     * 设计稿(375宽)尺寸按屏幕宽度换算成px
     */
    public static int getSmartScaleWidthPx(int designPx) {
        // Multiplies before dividing so integer division loses less: on a 1080 px wide screen, 10
        // design px gives 10 * 1080 / 375 = 28 after truncation.
        return designPx * getScreenWidth() / 375;
    }

    /**
     * 纵向尺寸同样按宽度比例换算
     */
    public static int getSmartScaleHeightPx(int designPx) {
        // Heights use the width ratio too, so scaled shapes keep their design proportions whatever
        // the screen height is.
        return getSmartScaleWidthPx(designPx);
    }

    /**
     * 弹窗显示时背景变暗，关闭时恢复
     */
    public static void setWindowBgToDim(Activity activity, PopupWindow popupWindow) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // The dismiss listener changes this same LayoutParams object, and it restores full opacity
        // rather than any alpha the window had before.
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        // This replaces any dismiss listener already set on the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                window.setAttributes(lp);
            }
        });
    }

    public static boolean isCameraCanUse() {
        try {
            // A busy or missing camera ends in an exception and a false result; a camera that
            // opens is released at once, so the check does not hold it.
            Camera camera = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasCamera() {
        return MyApplicationLink.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * @param seconds 时间戳(秒)
     */
    public static String getSimpleDateTime(String seconds, SimpleDateFormat format) {
        // Seconds become milliseconds for Date; a string that is not a whole number throws
        // NumberFormatException.
        return format.format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * 状态栏高度(px)，用系统资源以免受屏幕适配影响
     */
    public static int getStatusHeight(Context context) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id gives 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills the number into the dialer, and the user still places the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void copyToClipBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
