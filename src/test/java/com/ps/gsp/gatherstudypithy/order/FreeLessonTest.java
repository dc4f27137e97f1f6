/*
 * Tests the help-lesson detail and the free-lesson screen, whose TabHost holds a zone tab of help
 * lessons and a mine tab of the user's help orders. Helpers open the detail and wait for its
 * title, switch tabs and wait for the fragment's view, and reach the mine tab's nested order list.
 * The tests cover logged-out and logged-in buttons, unknown lesson ids, paging past the server's
 * page size, the share popup and the retry after a failed load. State is set up through the stub
 * server, with API calls and direct edits of its orders.
 */
package com.ps.gsp.gatherstudypithy.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.FreeOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionStoreActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.ZhuliCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder.ZLOrderDetailActivity;
import com.ps.gsp.stubserver.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A help lesson and the free-lesson screen with its zone and mine tabs. */
public class FreeLessonTest extends OrderBase {

    private static ZhuliCourseDetailActivity zhuli(int lessonId, String title) {
        ZhuliCourseDetailActivity a = open(ZhuliCourseDetailActivity.class, "lesson_id", lessonId);
        RecyclerView rv = a.findViewById(R.id.zhuli_course_detail_rv);
        await("lesson " + title, () -> text(row(rv, 0), R.id.zhuli_course_detail_header_one_course_title).equals(title));
        return a;
    }

    /** Switches the free-lesson screen to a tab and returns that tab's fragment view. */
    private static View tab(FreeOrderActivity a, int i) {
        // Fragments are looked up by the tab index as a string, and the view only exists once the
        // fragment has been created, so both are awaited.
        a.<TabHost>findViewById(R.id.free_order_tabhost).setCurrentTab(i);
        Fragment[] f = {null};
        await("tab " + i, () -> (f[0] = a.getSupportFragmentManager().findFragmentByTag("" + i)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    private static RecyclerView myOrders(View mine) {
        // The mine tab's outer list has a header in row 0, and that header holds the RecyclerView
        // of help orders.
        return row(mine.findViewById(R.id.fg_free_order_mine_rv), 0).findViewById(R.id.free_order_mine_header_rv);
    }

    @Test
    public void helpLessonShowsDetailAsksBeforeCallingAndOpensStoreOrLogin() {
        ZhuliCourseDetailActivity a = zhuli(4, "自然拼读体验课");
        RecyclerView rv = a.findViewById(R.id.zhuli_course_detail_rv);
        View h = row(rv, 0);
        assertTrue(text(h, R.id.zhuli_course_detail_header_one_number).matches("已有\\d+人领取"));
        assertEquals("价值59.00元", text(h, R.id.zhuli_course_detail_header_one_value));
        assertEquals("免费领取", text(a, R.id.zhuli_course_detail_bottom_button));
        View intro = row(rv, 1), agency = row(rv, 2);
        assertEquals(Arrays.asList("活动介绍", "邀请3位好友助力即可免费领取。", "机构介绍", "外教口语小班，情景式教学。"),
                Arrays.asList(text(intro, R.id.course_detail_item_name), text(intro, R.id.course_detail_item_introduce_tv),
                        text(agency, R.id.course_detail_item_name), text(agency, R.id.course_detail_item_introduce_tv)));
        assertEquals(1, count(intro.findViewById(R.id.course_detail_item_introduce_rv)));

        // Tapping the phone starts nothing until the dialog showing the number is confirmed.
        click(a, R.id.zhuli_course_detail_bottom_telephone_rl);
        assertNull(nextStarted(a));
        confirm("010-65002002");
        assertEquals("tel:010-65002002", nextStarted(a).getDataString());
        click(a, R.id.zhuli_course_detail_bottom_institution_rl);
        assertEquals(2, next(a, InstitutionStoreActivity.class).getIntExtra("agency_id", -1));
        // No user is logged in for this test, so the main button leads to login.
        click(a, R.id.zhuli_course_detail_bottom_button);
        next(a, LoginActivity.class);
    }

    @Test
    public void helpLessonMainButtonWhenLoggedInAndBadLessons() {
        user("13600066101");
        ZhuliCourseDetailActivity a = zhuli(6, "素描入门体验课");
        // A logged-in user only gets a toast here, and no activity is started.
        click(a, R.id.zhuli_course_detail_bottom_button);
        assertEquals("功能正在开发中", toast());
        assertNull(nextStarted(a));

        // No lesson_id extra is rejected in the app with a toast, while unknown id 999 shows the
        // empty view.
        open(ZhuliCourseDetailActivity.class, null, null);
        assertEquals("课程ID不存在", toast());
        View empty = open(ZhuliCourseDetailActivity.class, "lesson_id", 999).findViewById(R.id.emptyLayout);
        await("empty page", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无课程", text(empty, R.id.empty_layout_empty_tv));
        // Lesson 1 closes the page with its own toast instead of showing the empty view.
        ZhuliCourseDetailActivity group = open(ZhuliCourseDetailActivity.class, "lesson_id", 1);
        await("closed", group::isFinishing);
        assertEquals("该助力课程详情不存在", toast());
    }

    @Test
    public void zoneListsHelpLessonsAndMineAsksForLoginWhenLoggedOut() {
        FreeOrderActivity a = open(FreeOrderActivity.class, null, null);
        RecyclerView rv = tab(a, 0).findViewById(R.id.fg_free_order_zone_rv);
        // Row 0 is the zone header, so 4 rows means 3 help lessons; row 1 is lesson 4 and row 2 is
        // lesson 6.
        await("help lessons under the header", () -> count(rv) == 4);
        View first = row(rv, 1);
        assertEquals("自然拼读体验课", text(first, R.id.course_2_item_name));
        assertTrue(text(first, R.id.course_2_item_get_number).matches("\\d+人已领取"));
        assertEquals("免费领", text(first, R.id.course_2_item_operate));
        first.performClick();
        assertEquals(4, next(a, ZhuliCourseDetailActivity.class).getIntExtra("lesson_id", -1));
        // The row's own button opens the same detail as tapping the row.
        row(rv, 2).findViewById(R.id.course_2_item_operate).performClick();
        assertEquals(6, next(a, ZhuliCourseDetailActivity.class).getIntExtra("lesson_id", -1));

        TabHost tabs = a.findViewById(R.id.free_order_tabhost);
        // While logged out the mine tab sends the user to login and switches back to tab 0.
        tabs.setCurrentTab(1);
        next(a, LoginActivity.class);
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void minePagesOpensAndSharesMyHelpOrders() {
        user("13600066201");
        // Six unfinished help orders, one more than the server's page: a second one per lesson for three lessons.
        for (JsonElement e : call(APIManage.GET_MY_ZL_ORDER_LIST, "{\"status\":\"S01\"}").getAsJsonArray("helpOrderList")) {
            // Each unfinished order is briefly marked lost so that a second help order can be
            // created for the same lesson, then its status is restored.
            JsonObject o = e.getAsJsonObject();
            // get() throws if the server has no order with this helpId.
            Store.Order old = server.orders().values().stream().filter(x -> x.orderId == o.get("helpId").getAsInt()).findFirst().get();
            old.status = "S00";
            call(APIManage.SHARE_HELP_FREE_ORDER, "{\"lessonId\":" + o.get("lessonId") + ",\"type\":\"T002\"}");
            old.status = "S01";
        }
        // The first entry on page 1 is the newest order, which row 0 must show.
        JsonObject newest = call(APIManage.GET_MY_FREE_ORDER_LIST, "{\"page\":1}").getAsJsonArray("myHelpFreeOrdersList").get(0).getAsJsonObject();
        FreeOrderActivity a = open(FreeOrderActivity.class, null, null);
        View mine = tab(a, 1);
        RecyclerView rv = myOrders(mine);
        // The first page holds five orders; the header's load-more block appends the sixth.
        await("first page", () -> count(rv) == 5);
        row(mine.findViewById(R.id.fg_free_order_mine_rv), 0).findViewById(R.id.free_order_mine_header_ll_1).performClick();
        await("second page appended", () -> count(rv) == 6);

        View first = row(rv, 0);
        // The missing count is shown as "还差" plus the number the server returned.
        assertEquals(Arrays.asList(newest.get("lessonName").getAsString(), newest.get("lessonPrice").getAsString(), "还差" + newest.get("number") + "人"),
                Arrays.asList(text(first, R.id.mine_free_order_share_item_name), text(first, R.id.mine_free_order_share_item_price),
                        text(first, R.id.mine_free_order_share_item_number)));
        first.performClick();
        assertEquals(newest.get("helpId").getAsInt(), next(a, ZLOrderDetailActivity.class).getIntExtra("help_id", -1));

        // Each option closes the popup, so it is reopened for every option.
        for (int option : new int[]{R.id.popup_share_wechat_friend_ll, R.id.popup_share_friend_circle_ll, R.id.popup_share_copy_link_ll}) {
            first.findViewById(R.id.mine_free_order_share_item_operate).performClick();
            popup().getContentView().findViewById(option).performClick();
            assertFalse(popup().isShowing());
        }
        // The real WeChat SDK got both shares and refused them: WeChat is not installed here.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq failed")).count());
        // The copied link's parameter order is not pinned, so only its prefix and both parameters
        // are checked.
        String link = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(server.baseUrl() + "share/help?") && link.contains("helpId=" + newest.get("helpId"))
                && link.contains("lessonId=" + newest.get("lessonId")));
    }

    @Test
    public void mineHidesTheErrorViewAfterASuccessfulRetry() {
        user("13600066301");
        FreeOrderActivity a = open(FreeOrderActivity.class, null, null);
        // The server is down before the mine tab first loads, so that load fails and shows the
        // error view.
        serverDown(true);
        View mine, empty;
        try {
            mine = tab(a, 1);
            empty = mine.findViewById(R.id.emptyLayout);
            await("error view", () -> empty.getVisibility() == View.VISIBLE && empty.findViewById(R.id.empty_layout_error).getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally so that a failed wait cannot leave the server down for the rest
            // of the run.
            serverDown(false);
        }
        empty.findViewById(R.id.empty_layout_retry).performClick();
        RecyclerView rv = myOrders(mine);
        // The retry loads the user's three help orders, one each for lessons 4, 6 and 8.
        await("my help orders", () -> count(rv) == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
