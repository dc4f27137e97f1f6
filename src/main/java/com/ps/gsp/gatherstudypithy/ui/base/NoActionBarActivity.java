/*
 * Base activity for screens that draw their own title bar. It turns the window title off before
 * the normal activity setup runs.
 */
package com.ps.gsp.gatherstudypithy.ui.base;

import android.os.Bundle;
import android.view.Window;

/**
 * @Desc: 无ActionBar的Activity，标题栏由各页面自己绘制
 **/

public class NoActionBarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, and so before any subclass calls setContentView,
        // because window features can't be requested once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
