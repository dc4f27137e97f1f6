/*
 * Base for the app's activities: it scales every resource lookup to a 375 dp design width and owns
 * one lazily created DialogUtils progress dialog that subclasses show and dismiss, while onDestroy
 * dismisses any dialog still visible.
 */
package com.ps.gsp.gatherstudypithy.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.ps.gsp.gatherstudypithy.utils.DialogUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * @Desc: 所有Activity的基类，将框架性的东西放在这里，其他Activity无需知道这里面的逻辑
 */


public class BaseActivity extends RxAppCompatActivity {


    /**
     * 加载进度框
     */
    private DialogUtils dialogUtils;
    /**
     * Set in onCreate and passed to DialogUtils.showProgress, so showProgress is meant to run only
     * after onCreate.
     */
    private Context instance;


    @Override
    public Resources getResources() {
        //屏幕适配的作用，第二个参数为设计稿的宽度（单位dp）
        return AdaptScreenUtils.adaptWidth(super.getResources(), 375);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }




    /**
     * 显示加载进度框
     */
    public void showProgress() {
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils();
        }
        // A dialog that is still showing is dismissed first, so the call shows it again against
        // this activity instead of leaving the old one up.
        if (dialogUtils.isShow()) {
            dialogUtils.dismissProgress();
        }
        dialogUtils.showProgress(instance);
    }

    /**
     * 关闭加载进度框
     */
    public void dismissProgress() {
        if (dialogUtils != null && dialogUtils.isShow()) {
            dialogUtils.dismissProgress();
        }
    }

    /**
     * 页面销毁时关闭进度框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogUtils != null && dialogUtils.isShow()) {
            dialogUtils.dismissProgress();
        }

    }
}
