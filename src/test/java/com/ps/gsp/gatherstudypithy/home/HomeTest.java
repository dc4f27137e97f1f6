/*
 * Exercises the home tab of MainActivity against the test server: the tab strip built from server
 * categories, the grade popup, the recommend page's banner, menu and lessons, the category pages,
 * location updates and the error pages shown while the server is down. Tests build the activity
 * through home(), which waits for the pager adapter because the tabs arrive after setup, and then
 * wait on row counts through lessons() before asserting. The lesson count shows which query ran: 9
 * rows at first, 2 for 三年级, 4 for 北京 and 1 for 杭州.
 */
package com.ps.gsp.gatherstudypithy.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pridelix.banner.HBanner;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.WebActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.FreeOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionListActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionStoreActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.NeedCourseActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.OtherCourseFragment;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.RecommendFragment;
import com.ps.gsp.gatherstudypithy.ui.view.home.ZhuliCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab: category tabs, grade, recommend page (banner, menu, lessons), category pages, location. */
public class HomeTest extends HomeBase {

    /**
     * Takes a controller so a test can keep it and later drive pause, stop and resume; setup runs
     * the activity through to resume.
     */
    private static MainActivity home(ActivityController<MainActivity> c) {
        MainActivity m = c.setup().get();
        await("home pages", () -> pager(m).getAdapter() != null);
        return m;
    }

    private static MainActivity home() {
        return home(Robolectric.buildActivity(MainActivity.class));
    }

    private static ViewPager pager(MainActivity m) {
        return m.findViewById(R.id.fg_home_viewpager);
    }

    /**
     * Blocks until the recommend list holds exactly count rows, which is how tests tell that a
     * reload with new filters has landed.
     */
    private static RecyclerView lessons(MainActivity m, int count) {
        RecyclerView rv = m.findViewById(R.id.fg_recommend_rv);
        await(count + " rows", () -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /**
     * Opens the grade popup, taps the grade in its list and checks that the tap also closed it;
     * the latest popup window is the one just shown.
     */
    private static void chooseGrade(MainActivity m, String grade) {
        m.findViewById(R.id.fg_home_grade_rl).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(pop.getContentView().findViewById(R.id.popup_list_select_rv), grade);
        assertFalse(pop.isShowing());
    }

    /**
     * ViewPager lays its pages side by side one width apart, so page p is the child whose left
     * edge is p times the pager width, for example 2 × width for p = 2. A one-slot array carries
     * the match out of the lambda.
     */
    private static View bannerPage(HBanner banner, int p) {
        ViewPager vp = (ViewPager) banner.getChildAt(0);
        banner.setCurrentItem(p);
        View[] page = new View[1];
        await("banner page " + p, () -> {
            for (int i = 0; i < vp.getChildCount(); i++) {
                if (vp.getChildAt(i).getLeft() == p * vp.getWidth()) page[0] = vp.getChildAt(i);
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static String started(MainActivity m) {
        return nextStarted(m).getComponent().getClassName();
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due in that time, which is
     * what moves banner autoplay forward.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void tabsAreRecommendThenServerCategoriesAndLabelShowsCity() {
        MainActivity m = home();
        assertEquals(Arrays.asList("推荐", "数学", "英语", "美术", "编程"), texts(m.findViewById(R.id.fg_home_tablayout)));
        FragmentPagerAdapter a = (FragmentPagerAdapter) pager(m).getAdapter();
        assertTrue(a.getItem(0) instanceof RecommendFragment);
        for (int i = 1; i < 5; i++) {
            assertTrue(a.getItem(i) instanceof OtherCourseFragment);
            // Each category page gets its tab index as course_category_id, 1 to 4 for 数学 to 编程.
            assertEquals(i, a.getItem(i).getArguments().getInt("course_category_id"));
        }
        // With no saved city the label reads 选择城市; a home screen built after saving 杭州 shows 杭州,
        // so the label is read when the screen is built.
        assertEquals("选择城市", text(m, R.id.fg_home_area_tv));
        SharedUtils.saveUserLocationName("杭州");
        assertEquals("杭州", text(home(), R.id.fg_home_area_tv));
    }

    @Test
    public void gradeChoiceIsStoredAndReloadsTheVisiblePage() {
        MainActivity m = home();
        RecyclerView rec = lessons(m, 9);
        chooseGrade(m, "三年级");
        assertEquals("三年级", text(m, R.id.fg_home_grade_tv));
        assertEquals("三年级", SharedUtils.getUserGradeName());
        // The grade's id, 3, is stored beside its name, and the visible recommend page reloads to
        // the two lessons for that grade.
        assertEquals(3, SharedUtils.getUserGradeId());
        lessons(m, 2);
        assertTrue(texts(row(rec, 1)).contains("小学奥数思维训练"));
    }

    @Test
    public void bannerTapsFollowTheirTypeAndAutoplayFollowsTheFragment() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity m = home(c);
        HBanner banner = m.findViewById(R.id.fg_recommend_header_banner);
        ViewPager bp = (ViewPager) banner.getChildAt(0);
        await("banner", () -> bp.getAdapter() != null);
        assertEquals(4, bp.getAdapter().getCount());
        View first = bannerPage(banner, 0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) ((ViewGroup) first).getChildAt(0)).getScaleType());
        // Each banner page opens a screen chosen by its type: WebActivity with its URL, an
        // institution store, or the Pinke or Zhuli course detail, each with its id.
        first.performClick();
        Intent web = nextStarted(m);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/", web.getStringExtra("web_url"));
        bannerPage(banner, 1).performClick();
        assertStarted(nextStarted(m), InstitutionStoreActivity.class, "agency_id", 1);
        bannerPage(banner, 2).performClick();
        assertStarted(nextStarted(m), PinkeCourseDetailActivity.class, "lesson_id", 1);
        bannerPage(banner, 3).performClick();
        assertStarted(nextStarted(m), ZhuliCourseDetailActivity.class, "lesson_id", 4);

        // Back on page 0, five seconds of autoplay move one page. While the activity is stopped,
        // fifteen seconds move none, and after resume the next five seconds move one more.
        bannerPage(banner, 0);
        idle(5);
        assertEquals(1, banner.getCurrentItem());
        c.pause().stop();
        idle(15);
        assertEquals(1, banner.getCurrentItem());
        c.start().resume();
        idle(5);
        assertEquals(2, banner.getCurrentItem());
    }

    @Test
    public void menuOpensItsScreensAndWishesNeedLogin() {
        MainActivity m = home();
        RecyclerView menu = m.findViewById(R.id.fg_recommend_header_menu_rv);
        // Menu cells are tapped by their labels. 我想上课 leads to login while no user is logged in
        // and to the wish form after login, and 更多 only shows a toast.
        clickText(menu, "免单");
        assertEquals(FreeOrderActivity.class.getName(), started(m));
        clickText(menu, "机构");
        assertEquals(InstitutionListActivity.class.getName(), started(m));
        clickText(menu, "我想上课");
        assertEquals(LoginActivity.class.getName(), started(m));
        clickText(menu, "更多");
        assertEquals("暂无更多", toast());
        login("13905000001");
        clickText(menu, "我想上课");
        assertEquals(NeedCourseActivity.class.getName(), started(m));
    }

    @Test
    public void recommendLessonsOpenTheirDetailAndPullReloadsLessonsAndBanner() {
        MainActivity m = home();
        RecyclerView rec = lessons(m, 9);
        ViewPager banner = (ViewPager) m.<HBanner>findViewById(R.id.fg_recommend_header_banner).getChildAt(0);
        await("banner", () -> banner.getAdapter() != null);
        PagerAdapter before = banner.getAdapter();
        View pinke = row(rec, 1);
        // Row 1 is a Pinke lesson showing its group size, button and price, and tapping the whole
        // row opens its detail.
        assertTrue(texts(pinke).containsAll(Arrays.asList("小学奥数思维训练", "3人拼团", "去拼团", "99.00")));
        pinke.performClick();
        assertStarted(nextStarted(m), PinkeCourseDetailActivity.class, "lesson_id", 1);
        View zhuli = row(rec, 4);
        assertTrue(texts(zhuli).containsAll(Arrays.asList("自然拼读体验课", "助力免单", "免费领")));
        // On the Zhuli row the operate button, not the row, is tapped.
        zhuli.findViewById(R.id.course_item_operate).performClick();
        assertStarted(nextStarted(m), ZhuliCourseDetailActivity.class, "lesson_id", 4);

        // The pull happens only once the list cannot scroll up, so the drag reaches the refresh
        // layout instead of scrolling the list.
        rec.scrollToPosition(0);
        await("top", () -> !rec.canScrollVertically(-1));
        // The grade id is changed directly in SharedUtils, so the reload after the pull has to
        // read it from there to produce two rows.
        SharedUtils.saveUserGradeId(3);
        pull(m.findViewById(R.id.fg_recommend_refresh));
        lessons(m, 2);
        // A refresh replaces the banner's adapter, which is checked by identity against the one
        // held before.
        await("banner rebuilt", () -> banner.getAdapter() != before);
    }

    @Test
    public void categoryPageListsItsLessonsOpensThemAndShowsEmptyView() {
        MainActivity m = home();
        // The tab layout's first child is its strip of tab views; child 2 is 英语.
        ViewGroup strip = (ViewGroup) ((ViewGroup) m.findViewById(R.id.fg_home_tablayout)).getChildAt(0);
        strip.getChildAt(2).performClick();
        FragmentPagerAdapter a = (FragmentPagerAdapter) pager(m).getAdapter();
        // Pager fragments create their views lazily, so the page is read only after its view
        // exists.
        await("英语 page", () -> a.getItem(2).getView() != null);
        View page = a.getItem(2).getView();
        RecyclerView rv = page.findViewById(R.id.fg_other_course_rv);
        await("英语 lessons", () -> rv.getAdapter().getItemCount() == 3);
        // row 0 is the recommend header with its two-cell grid
        RecyclerView header = row(rv, 0).findViewById(R.id.fg_other_course_header_recommend_course_rv);
        assertEquals(2, header.getAdapter().getItemCount());
        row(rv, 1).performClick();
        assertStarted(nextStarted(m), PinkeCourseDetailActivity.class, "lesson_id", 3);
        row(rv, 2).performClick();
        assertStarted(nextStarted(m), ZhuliCourseDetailActivity.class, "lesson_id", 4);

        View empty = page.findViewById(R.id.emptyLayout);
        // 高三 has no 英语 lessons and brings up the empty state. 学前 brings back one lesson, two rows
        // counting the header, and hides the empty state again.
        chooseGrade(m, "高三");
        await("empty view", () -> empty.getVisibility() == View.VISIBLE
                && empty.findViewById(R.id.empty_layout_empty).getVisibility() == View.VISIBLE);
        chooseGrade(m, "学前");
        await("one lesson", () -> rv.getAdapter().getItemCount() == 2 && empty.getVisibility() == View.GONE);
    }

    @Test
    @Config(shadows = Geo.class)
    public void afterThePermissionAnswerTheLocationStandInStoresShowsAndReloads() {
        MainActivity m = home();
        lessons(m, 9);
        // The home screen asks for location on start. The fix and address are set before the
        // answer so that the locating which follows finds them.
        ShadowActivity.PermissionsRequest ask = shadowOf(m).getLastRequestedPermission();
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        locateAt("北京", "110100");
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as granted.
        int[] granted = new int[ask.requestedPermissions.length];
        m.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        await("located", () -> text(m, R.id.fg_home_area_tv).equals("北京"));
        assertEquals("北京", SharedUtils.getUserLocationName());
        assertEquals("110100", SharedUtils.getUserLocationCode());
        lessons(m, 4);
    }

    @Test
    public void gpsOffToastsWithoutLocatingAndAnUnnamedPlaceClearsTheCity() throws Exception {
        // Location is granted but no address is available; 杭州 is saved beforehand, so its one
        // lesson loads.
        locateAt(null, null);
        SharedUtils.saveUserLocationName("杭州");
        SharedUtils.saveUserLocationCode("330100");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        ShadowLocationManager gps = shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE));
        // GPS is switched off for the controller's activity before setup runs, so the first
        // locating attempt sees it off.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity off = home(c);
        assertEquals("请打开GPS定位开关，不打开可能会导致定位失败", toast());
        lessons(off, 1);
        // The real sleep gives background work time to finish, and idling then runs whatever it
        // posted; the saved city must still be 杭州 afterward.
        Thread.sleep(300);
        idle(1);
        assertEquals("杭州", text(off, R.id.fg_home_area_tv));
        assertEquals("330100", SharedUtils.getUserLocationCode());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity on = home();
        // With GPS on and the geocoder returning no address, the saved name and code are cleared
        // to empty strings and the label falls back to 选择城市.
        await("cleared", () -> text(on, R.id.fg_home_area_tv).equals("选择城市"));
        assertEquals("", SharedUtils.getUserLocationName());
        assertEquals("", SharedUtils.getUserLocationCode());
    }

    @Test
    public void connectFailureShowsRetryPagesThatReload() throws Exception {
        MainActivity m;
        View empty;
        // serverDown is undone in finally so that a failing assertion cannot leave the server down
        // for later tests.
        try {
            serverDown(true);
            m = Robolectric.buildActivity(MainActivity.class).setup().get();
            empty = m.findViewById(R.id.emptyLayout);
            // Lambdas need effectively final locals, which is why e0 and home are copied.
            View e0 = empty;
            await("home error page", () -> e0.getVisibility() == View.VISIBLE);
            assertEquals("网络连接失败，请检查网络", toast());
            // a grade picked on the error page is used once the retry has loaded the tabs
            chooseGrade(m, "三年级");
        } finally {
            serverDown(false);
        }
        // Retry runs with the server back up. It loads the tabs and hides the error page, and the
        // recommend page uses the grade chosen while offline, giving two rows.
        empty.findViewById(R.id.empty_layout_retry).performClick();
        MainActivity home = m;
        await("tabs after retry", () -> pager(home).getAdapter() != null);
        assertEquals(View.GONE, empty.getVisibility());
        lessons(m, 2);

        // The recommend fragment has its own empty layout, separate from the home screen's layout
        // used above.
        View recEmpty = ((FragmentPagerAdapter) pager(m).getAdapter()).getItem(0).getView().findViewById(R.id.emptyLayout);
        try {
            serverDown(true);
            pull(m.findViewById(R.id.fg_recommend_refresh));
            await("lessons error page", () -> recEmpty.getVisibility() == View.VISIBLE);
        } finally {
            serverDown(false);
        }
        // This retry reloads only the lessons, which come back as the same two rows.
        recEmpty.findViewById(R.id.empty_layout_retry).performClick();
        await("lessons after retry", () -> recEmpty.getVisibility() == View.GONE);
        lessons(m, 2);
    }
}
