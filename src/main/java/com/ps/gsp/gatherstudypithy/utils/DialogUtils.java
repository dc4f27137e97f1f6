/*
 * Shows and hides a plain spinner dialog for a running request. One field holds the current
 * dialog, which isShow and dismissProgress check.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载进度框
 */
public class DialogUtils {

    /**
     * Replaced on each showProgress call. dismissProgress closes whichever dialog was shown last.
     */
    private Dialog dialog;

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void showProgress(Context context) {
        // Requires an Activity context, because a dialog needs an activity window.
        Activity activity = (Activity) context;
        // A finishing activity can't host a new window, so nothing is shown and the field keeps
        // its previous dialog.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new ProgressBar(activity));
        // Touches outside don't close the spinner. The back key still can, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 可在子线程调用，Dialog.dismiss会切回自己的线程
     */
    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
