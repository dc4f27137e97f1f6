/*
 * Runs app start-up inside Tinker's application-like delegate rather than in an Application
 * subclass. onCreate keeps the host Application in a static field and initializes the blankj
 * utilities with it. It also registers lifecycle callbacks that keep MyActivityManager's activity
 * list and current activity up to date.
 */
package com.ps.gsp.gatherstudypithy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.ps.gsp.gatherstudypithy.utils.MyActivityManager;
import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * Tinker的Application代理，真正的初始化放在这里
 */
public class MyApplicationLink extends DefaultApplicationLike {

    /**
     * Null until onCreate has run, so getInstance returns null before then.
     */
    private static Application instance;

    public MyApplicationLink(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = getApplication();
        // Application onCreate runs before any activity is created, so the utilities are ready for
        // the first activity callback.
        Utils.init(instance);
        // 记录所有Activity，供MyActivityManager使用
        instance.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume rather than on create, so an activity returning from the back
                // stack becomes current again.
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping destroyed activities keeps the manager's list to live ones.
                MyActivityManager.getInstance().removeActivity(activity);
            }
        });
    }
}
