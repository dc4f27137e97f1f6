/*
 * Tracks the app's open activities in creation order and which one counts as current. A single
 * shared instance is updated from lifecycle callbacks and read from other threads. It can also
 * finish every activity but one.
 */
package com.ps.gsp.gatherstudypithy.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理，由MyApplicationLink的生命周期回调维护
 */
public class MyActivityManager {

    private static final MyActivityManager INSTANCE = new MyActivityManager();

    /**
     * Guarded by the synchronized methods, in add order, so the last element is the most recently
     * added activity still open.
     */
    private final List<Activity> activities = new ArrayList<>();
    // 网络线程也会读取，所以用volatile
    private volatile Activity currentActivity;

    public static MyActivityManager getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Changes only the pointer, not the list. It is used when an activity comes to the front
     * without being newly added.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
        currentActivity = activity;
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            // Example: with A, B, C open and C current, removing C makes B current. Removing A
            // while B is current leaves B. Removing the last one makes it null.
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * 关闭除keep以外的所有Activity
     */
    public synchronized void removeActivityOtherThan(Activity keep) {
        // Walks a copy so list changes made while activities finish can't disturb the loop. finish
        // only ends each activity, and removal from the list comes later through removeActivity.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}
