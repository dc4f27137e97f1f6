/*
 * Runs the parent's creation first, then calls StatusBarUtils.useTransSteepState on itself, so
 * every subclass gets that status bar treatment.
 */
package com.ps.gsp.gatherstudypithy.ui.base;

import android.os.Bundle;

import com.ps.gsp.gatherstudypithy.utils.StatusBarUtils;

/**
 * @Desc: 透明状态栏、无ActionBar的Activity
 **/

public class LucencyNoActionBarActivity extends NoActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.useTransSteepState(this);
    }
}
