package com.ps.gsp.gatherstudypithy.shell;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.ps.gsp.gatherstudypithy.AppTest;
import com.ps.gsp.gatherstudypithy.R;

/** Helpers of the shell tests: started screens, popups and tabs. */
abstract class ShellBase extends AppTest {

    /** The next started intent that names a component (permission requests are skipped), or null. */
    static Intent started(Activity a) {
        for (Intent i; (i = nextStarted(a)) != null; ) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    static void clickInPopup(int id) {
        click(popup().getContentView(), id);
    }

    static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
    }
}
