/*
 * Builds the app's bottom-sheet and centered dialog popups on CommonPopupWindow. Each method
 * inflates a layout, sizes and shows the popup, dims the activity window through SystemUtils, then
 * wires the buttons, and every button closes the popup. The picture popup routes its two choices
 * to PictureSelectorUtils with the caller's crop and selection settings, and both dialogs hand the
 * confirming tap to an OnConfirmClickListener.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;

/**
 * Holds no state: each popup and its listeners are created per call and stay alive only through
 * the listeners attached to its views.
 */
public class PopupUtils {

    /**
     * 在底部弹出显示图片选择器填充的popupWindow
     *
     * @param activity activity得实例
     * @param anchor   弹出对准的锚View（position）
     */
    public static void showSelectorPopup(final Activity activity, View anchor, final boolean isClip, final int clip_x, final int clip_y, final int maxSelect, final int minSelect, final int requestCode) {
        //加载填充布局文件到view
        View selector_root = LayoutInflater.from(activity).inflate(R.layout.picture_selector_popup_layout, null);
        // The layout was inflated with a null parent, so its root's layout parameters are dropped;
        // the width is set on the popup instead.
        final CommonPopupWindow popupWindow = new CommonPopupWindow(activity, selector_root, R.id.picture_selector_popup_root);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Shows at the bottom of the window that holds anchor. anchor only supplies the window token,
        // so it must already be attached.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(activity, popupWindow);
        //第一个item
        TextView first_tv = selector_root.findViewById(R.id.picture_selector_popup_first);
        first_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result reaches the activity's onActivityResult under requestCode, and the
                // popup closes right after the gallery is launched.
                PictureSelectorUtils.createPictureSelector(activity, isClip, clip_x, clip_y, maxSelect, minSelect, requestCode);
                popupWindow.dismiss();
            }
        });
        //第二个item
        TextView second_tv = selector_root.findViewById(R.id.picture_selector_popup_second);
        second_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the camera check fails, createSinglePhoto may only request permissions and
                // show a toast, yet the popup is still dismissed, so the user must tap again after
                // granting.
                PictureSelectorUtils.createSinglePhoto(activity, isClip, clip_x, clip_y, requestCode);
                popupWindow.dismiss();
            }
        });
        //取消
        TextView cancle_tv = selector_root.findViewById(R.id.picture_selector_popup_cancle);
        cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 自定义alert对话框
     *
     * @param context 上下文环境
     * @param title   标题
     * @param content 内容
     */
    public static void showAlertDialog(final Context context, View rootView, String title, String content, final OnConfirmClickListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog_layout, null);
        TextView title_tv = contentView.findViewById(R.id.my_alert_dialog_title);
        TextView content_tv = contentView.findViewById(R.id.my_alert_dialog_text);
        // A null or empty title or content hides its TextView instead of leaving a blank line in
        // the dialog.
        if (title != null && !title.isEmpty()) {
            title_tv.setText(title);
        } else {
            title_tv.setVisibility(View.GONE);
        }
        if (content != null && !content.isEmpty()) {
            content_tv.setText(content);
        } else {
            content_tv.setVisibility(View.GONE);
        }
        Button button_left = contentView.findViewById(R.id.my_alert_dialog_left_button);
        Button button_right = contentView.findViewById(R.id.my_alert_dialog_right_button);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(context, contentView, R.id.my_alert_dialog_root);
        // Sized to its content and centered in the window that holds rootView.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_scale_anim_style);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // context must be an Activity because it is cast here for dimming; any other context
        // throws ClassCastException.
        SystemUtils.setWindowBgToDim((Activity) context, popupWindow);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button only closes the dialog and makes no callback.
                popupWindow.dismiss();
            }
        });
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null; it runs after the popup is dismissed.
                popupWindow.dismiss();
                listener.onConfirmClickListener();
            }
        });
    }

    /**
     * 自定义拨打电话对话框
     *
     * @param context 上下文环境
     * @param title   标题
     */
    public static void showCallPhoneDialog(final Context context, View rootView, String title, final OnConfirmClickListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog_layout, null);
        TextView title_tv = contentView.findViewById(R.id.my_alert_dialog_title);
        // The title size comes from SystemUtils.getSmartScaleWidthPx(19), and the content view is
        // always hidden below because this dialog shows only the title.
        title_tv.setTextSize(SystemUtils.getSmartScaleWidthPx(19));
        if (title != null && !title.isEmpty()) {
            title_tv.setText(title);
        } else {
            title_tv.setVisibility(View.GONE);
        }
        TextView content_tv = contentView.findViewById(R.id.my_alert_dialog_text);
        content_tv.setVisibility(View.GONE);
        Button button_left = contentView.findViewById(R.id.my_alert_dialog_left_button);
        Button button_right = contentView.findViewById(R.id.my_alert_dialog_right_button);
        // The right button takes the call label from resources, while the left one keeps the
        // layout's text.
        button_right.setText(R.string.call);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(context, contentView, R.id.my_alert_dialog_root);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_scale_anim_style);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        SystemUtils.setWindowBgToDim((Activity) context, popupWindow);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showAlertDialog, the listener runs before dismiss, so it is called while
                // the popup is still showing.
                listener.onConfirmClickListener();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The single callback for the right button of both dialogs.
     */
    public interface OnConfirmClickListener {
        void onConfirmClickListener();
    }

    public interface OnCancleClickListener {
        void onCancleClickListener();
    }

}
