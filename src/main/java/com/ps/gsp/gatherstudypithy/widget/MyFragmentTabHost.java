/*
 * Tab host that keeps parallel lists of tag, class, arguments and fragment instance, all indexed
 * by the order in which tabs were added. setup must run before addTab, since addTab asks the
 * stored FragmentManager for an existing fragment. Each tab's fragment is created on first
 * selection and afterwards only shown or hidden, with one transaction per switch.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换标签时隐藏 / 显示 Fragment，而不是 detach / attach，已打开的页面不会重建视图。
 * 标签自己记录，不交给 FragmentTabHost；super.onTabChanged 只负责回调 setOnTabChangedListener 的监听。
 */
public class MyFragmentTabHost extends FragmentTabHost {

    private final List<String> tags = new ArrayList<>();
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<Bundle> args = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager manager;
    private int containerId;
    private boolean attached;

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        this.manager = manager;
        this.containerId = containerId;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // 内容由 Fragment 显示在 containerId 里，这里只是占位
                return new View(getContext());
            }
        });
        // The four lists are appended together, so index i refers to the same tab in each of them.
        tags.add(tabSpec.getTag());
        classes.add(clss);
        this.args.add(args);
        // 重建 Activity 时 FragmentManager 已恢复了同 tag 的 Fragment
        fragments.add(manager.findFragmentByTag(tabSpec.getTag()));
        // The one-argument TabHost addTab runs after the lists are filled, because adding the
        // first tab can select it and reach onTabChanged right away.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        showTab(getCurrentTabTag());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before attachment the switch is skipped, and onAttachedToWindow shows the current tab
        // once the view is attached.
        if (attached) {
            showTab(tabId);
        }
        super.onTabChanged(tabId);
    }

    private void showTab(String tabId) {
        FragmentTransaction ft = manager.beginTransaction();
        for (int i = 0; i < tags.size(); i++) {
            Fragment f = fragments.get(i);
            if (tags.get(i).equals(tabId)) {
                if (f == null) {
                    f = Fragment.instantiate(getContext(), classes.get(i).getName(), args.get(i));
                    fragments.set(i, f);
                    // The fragment is added under its tab tag, which is what addTab looks up after
                    // the activity is recreated.
                    ft.add(containerId, f, tabId);
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
        }
        ft.commit();
    }
}
