package com.ps.gsp.gatherstudypithy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.androidkun.xtablayout.XTabLayout;
import com.ps.gsp.gatherstudypithy.api.APIManage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric creates the application from the manifest, the manifest's launcher
 * activity opens, and the home tab loads its category tabs from the backend stand-in.
 * Run alone, it prints what the first screen shows.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensHomeWithServerCategories() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyTinkerApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = launch(cls, launch);

        // Robolectric's TabHost keeps the tab specs itself; the indicators are the app's tab views.
        TabHost host = main.findViewById(R.id.tabhost);
        List<String> tabs = new ArrayList<>();
        for (String tag : new String[]{"0", "1"}) {
            tabs.addAll(texts(shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView()));
        }
        XTabLayout categories = main.findViewById(R.id.fg_home_tablayout);
        await("category tabs", () -> texts(categories).size() > 1);

        System.out.println("Bottom tabs: " + tabs);
        System.out.println("Category tabs: " + texts(categories));
        assertEquals(Arrays.asList("首页", "我的"), tabs);
        List<String> shown = texts(categories);
        assertEquals("推荐", shown.get(0));
        assertTrue(post(APIManage.COURSE_CATEGORY_LIST, "{}", null)
                .contains(shown.get(shown.size() - 1)));
    }
}
