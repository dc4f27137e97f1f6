/*
 * Starts MainActivity, either through the package's launcher intent or directly, and checks the
 * bottom tabs, the login gate on the mine tab, the mine tab's data, the once-a-day activity report
 * and the retry page. serverDown switches the test backend off and on between steps, and tab(...)
 * switches tabs. reports() counts a user's activity records for today on the server, so the report
 * rule can be checked from the server side.
 */
package com.ps.gsp.gatherstudypithy.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.androidkun.xtablayout.XTabLayout;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, bottom tabs, the daily activity report and the retry page when the backend is down. */
public class MainTabsTest extends ShellBase {

    /**
     * Formatted once, when the class loads, as yyyy-MM-dd. It is compared with both the stored
     * recent active date and the server's records.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private static long reports(String userId) {
        // Only exact matches count: user "7" matches "7 " followed by today's date.
        return server.activeRecords().stream().filter((userId + " " + TODAY)::equals).count();
    }

    @Test
    public void launcherOpensHomeAndMineTabNeedsLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, launch);
        TabHost host = main.findViewById(R.id.tabhost);
        assertEquals(0, host.getCurrentTab());
        int[] icons = {R.drawable.main_bottom_navigation_home_selector, R.drawable.main_bottom_navigation_mine_selector};
        for (int i = 0; i < 2; i++) {
            // Tab specs are tagged "0" and "1", and i + "" builds each tag.
            View tab = shadowOf(shadowOf(host).getSpecByTag(i + "")).getIndicatorAsView();
            assertEquals(Arrays.asList(main.getString(i == 0 ? R.string.home : R.string.mine)), texts(tab));
            // The icon is checked by the resource id its drawable was created from.
            assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.label_image)).getDrawable()).getCreatedFromResId());
        }

        // While logged out, choosing the mine tab starts LoginActivity and leaves the current tab
        // at 0.
        host.setCurrentTab(1);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals(0, host.getCurrentTab());
    }

    @Test
    public void mineTabShowsUserInfoFromServer() {
        String token = login("13900040101").getAccessToken();
        post("app/userParentDetailController/updateUserParentDetail.do", "{\"headImgUrl\":\"/avatar/41.png\",\"parentName\":\"小四\"}", token);
        MainActivity main = launch(MainActivity.class, null);
        tab(main, 1);
        // The null check guards against the nickname view not being present yet when the tab has
        // just been chosen.
        await("nickname", () -> main.findViewById(R.id.fg_mine_nickname) != null && "小四".equals(text(main, R.id.fg_mine_nickname)));
        assertEquals("/avatar/41.png", SharedUtils.getUserAvatar());
        assertEquals("小四", SharedUtils.getUserNickname());
        assertNull(started(main));
    }

    @Test
    public void homeTabReportsActivityOncePerDayAfterSuccess() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        serverDown(true);
        tab(main, 1); // logged out: back to the home tab, whose report fails
        await("failure toast", () -> "网络连接失败，请检查网络".equals(toast()));
        // A failed report leaves the stored date unchanged.
        assertNotEquals(TODAY, SharedUtils.getRecentUserActiveDate());

        serverDown(false);
        String user = login("13900040102").getUserId();
        // Going to the mine tab and back to home triggers the report again, now with a logged-in
        // user.
        tab(main, 1);
        tab(main, 0);
        await("date stored", () -> TODAY.equals(SharedUtils.getRecentUserActiveDate()));
        assertEquals(1, reports(user));
        tab(main, 1);
        tab(main, 0);
        // The 300 ms pause, then idling the looper, leaves time for any second report to arrive.
        // The count staying at 1 shows that no second report reached the server.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, reports(user));
    }

    @Test
    public void serverDownShowsRetryPageThatReloads() throws Exception {
        serverDown(true);
        Activity main = launch(MainActivity.class, null);
        View empty = main.findViewById(R.id.emptyLayout);
        await("error page", () -> empty.getVisibility() == View.VISIBLE
                && main.findViewById(R.id.empty_layout_error).getVisibility() == View.VISIBLE);
        assertEquals("网络连接失败，请检查网络", toast());

        serverDown(false);
        click(main, R.id.empty_layout_retry);
        XTabLayout categories = main.findViewById(R.id.fg_home_tablayout);
        // More than one category tab shows that the home data loaded after the retry.
        await("categories", () -> empty.getVisibility() == View.GONE && texts(categories).size() > 1);
    }
}
