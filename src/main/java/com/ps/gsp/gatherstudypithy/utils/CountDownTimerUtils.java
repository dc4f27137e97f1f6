/*
 * Wraps Android's CountDownTimer so that each tick and the final expiry go to caller-supplied
 * listeners, together with the view the timer belongs to, which lets one listener serve several
 * views.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.os.CountDownTimer;
import android.view.View;

public class CountDownTimerUtils extends CountDownTimer {
    private View view;
    private long countDownInterval;
    private OnFinishListener listener;
    private OnTickListener tickListener;

    /**
     * @param view              指定view
     * @param millisInFuture    倒计时的总数；
     * @param countDownInterval 时间间隔（每次减去）
     */
    public CountDownTimerUtils(View view, long millisInFuture, long countDownInterval, OnTickListener tickListener, OnFinishListener listener) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        // Kept because CountDownTimer exposes no getter for its interval, and the tick listener
        // receives it along with the remaining milliseconds.
        this.countDownInterval = countDownInterval;
        this.listener = listener;
        // onTick and onFinish call the listeners without null checks, so both must be non-null.
        this.tickListener = tickListener;
    }

    //计时间隔时调用
    @Override
    public void onTick(long millisUntilFinished) {
        tickListener.onTickListener(view, millisUntilFinished, countDownInterval);
    }

    //计时结束时调用
    @Override
    public void onFinish() {
        listener.onFinishListener(view);
    }

    public interface OnTickListener {
        void onTickListener(View view, long millisUntilFinished, long interval);
    }

    public interface OnFinishListener {
        void onFinishListener(View view);
    }
}
