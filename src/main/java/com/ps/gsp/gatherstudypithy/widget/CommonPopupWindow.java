/*
 * Popup window configured entirely in its constructor. Touches outside the window close it through
 * the transparent background plus the outside-touchable setting. A touch listener on the content
 * view closes it on a release that lands inside the window but outside the view with rootViewId.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 通用 PopupWindow：默认包裹内容、可获取焦点，点击 rootViewId 指定的区域以外即关闭
 */
public class CommonPopupWindow extends PopupWindow {

    public CommonPopupWindow(Context context, View contentView, final int rootViewId) {
        super(context);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // rootViewId must exist inside contentView, since its screen bounds are read on
                // every touch.
                View root = v.findViewById(rootViewId);
                int[] loc = new int[2];
                root.getLocationOnScreen(loc);
                float x = event.getRawX(), y = event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_UP && (x < loc[0] || x > loc[0] + root.getWidth()
                        || y < loc[1] || y > loc[1] + root.getHeight())) {
                    dismiss();
                }
                // Returning true consumes every touch the content view itself receives.
                return true;
            }
        });
    }
}
