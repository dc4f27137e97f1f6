/*
 * Confirmation dialog with a title and two buttons, built from a custom layout in the constructor.
 * Callers set the title, plus each button's text and listener. The dialog handles both button
 * clicks itself and routes each one to whichever listener is set.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;

/**
 * 居中确认框：标题 + 取消 / 确定两个按钮
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private final TextView titleTv, cancelTv, confirmTv;
    private IOnCancelListener cancelListener;
    private IOnConfirmListener confirmListener;

    public interface IOnCancelListener {
        void onCancel(CustomDialog dialog);
    }

    public interface IOnConfirmListener {
        void onConfirm(CustomDialog dialog);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.custom_dialog_layout);
        titleTv = findViewById(R.id.custom_dialog_title);
        cancelTv = findViewById(R.id.custom_dialog_cancel);
        confirmTv = findViewById(R.id.custom_dialog_confirm);
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setCancel(String text, IOnCancelListener listener) {
        cancelTv.setText(text);
        cancelListener = listener;
    }

    public void setConfirm(String text, IOnConfirmListener listener) {
        confirmTv.setText(text);
        confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        // 没设监听的按钮直接关闭对话框
        if (v == cancelTv && cancelListener != null) {
            cancelListener.onCancel(this);
        } else if (v == confirmTv && confirmListener != null) {
            confirmListener.onConfirm(this);
        } else {
            dismiss();
        }
    }
}
