/*
 * Tests the help-order screens against the stub server: the four-tab order list, each row's share,
 * call and delete actions, and the help order detail page with its countdown. Each test calls
 * users(), which fills the help map from the server; helpOrder() and link() look orders up through
 * that map. Tests then change the server's Store.Order objects directly, setting a status or
 * shifting a creation time, before launching the activity. The assertions read back the views and
 * the intents that were started.
 */
package com.ps.gsp.gatherstudypithy.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.ui.view.home.ZhuliCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder.ZLOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder.ZLOrderDetailActivity;
import com.ps.gsp.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Help orders: the four tabs, their row actions and sharing, and the help order detail. */
public class ZLOrderTest extends MineBase {
    /**
     * Status filter for each tab index, passed to list() to find that tab's RecyclerView: tab 0
     * (all) uses the empty filter, and tabs 1 to 3 use the statuses that the tests later set for
     * waiting, completed and lost orders.
     */
    private static final String[] STATUS = {"", "S01", "S0A", "S00"};
    /** helpId of the user's help order by lessonId (4, 6 and 8: 3, 5 and 2 helpers needed). */
    private final Map<Integer, Integer> help = new HashMap<>();

    /** Logs in a helper with an avatar, then the user, whose help order of lesson 4 the helper helps. */
    private void users(String helperPhone, String phone) {
        // The helper's token is kept because user(phone) below switches the logged-in session to
        // the user, and the helper still has to post the share afterwards.
        String helperToken = login(helperPhone).getAccessToken();
        post(APIManage.UPDATE_USER_INFO, "{\"headImgUrl\":\"/avatar/h.png\"}", helperToken);
        user(phone);
        // An empty status asks for every help order, so the map gets one entry per lesson; this
        // must happen before the share call below, which needs help.get(4).
        for (JsonElement e : call(APIManage.GET_MY_ZL_ORDER_LIST, "{\"status\":\"\"}").getAsJsonArray("helpOrderList"))
            help.put(e.getAsJsonObject().get("lessonId").getAsInt(), e.getAsJsonObject().get("helpId").getAsInt());
        // One helper on lesson 4, which needs 3, leaves 3 - 1 = 2 still missing; the list and
        // detail tests assert that number.
        post("share/help?helpId=" + help.get(4), "{}", helperToken);
    }

    /**
     * Finds the server's order whose orderId equals the helpId stored for the lesson; returns null
     * once the server has removed the order, which the delete test relies on.
     */
    private Store.Order helpOrder(int lessonId) {
        // Precondition: users() must have stored lessonId, otherwise help.get returns null and
        // unboxing it throws.
        for (Store.Order o : server.orders().values()) if (o.orderId == help.get(lessonId)) return o;
        return null;
    }

    /**
     * The share link the app is expected to put on the clipboard; it must match exactly, including
     * the order of the query parameters.
     */
    private String link(int lessonId) {
        return server.baseUrl() + "share/help?helpId=" + help.get(lessonId) + "&lessonId=" + lessonId;
    }

    /**
     * Precondition: something must already have been copied, otherwise there is no primary clip to
     * read.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** In the open share popup: WeChat (not installed here) closes it; copying puts the link on the clipboard. */
    private static void shareAndCopy(Runnable open) {
        // The popup is opened twice because each choice closes it, so the copy option needs a
        // fresh popup.
        open.run();
        click(popup().getContentView(), R.id.popup_share_wechat_friend_ll);
        assertFalse(popup().isShowing());
        open.run();
        click(popup().getContentView(), R.id.popup_share_copy_link_ll);
        assertFalse(popup().isShowing());
    }

    private static RecyclerView helpList(ZLOrderActivity a, int tab) {
        // One-element array so the lambda passed to await can hand out the RecyclerView it found,
        // because a lambda cannot assign a local variable.
        RecyclerView[] rv = new RecyclerView[1];
        await("tab " + tab, () -> (rv[0] = list(a, R.id.fg_zl_order_rv, STATUS[tab])) != null);
        return rv[0];
    }

    private ZLOrderActivity zl(int index) {
        // my_order_index picks the tab the screen starts on.
        return launch(ZLOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZLOrderActivity.class).putExtra("my_order_index", index));
    }

    @Test
    public void helpOrdersListByStatusWithHelpersAndOpenTheLessonAndTheDetail() {
        // Lesson 4 stays waiting, and lessons 6 and 8 are moved to completed and lost below, so
        // each status tab ends up with exactly one order.
        users("13707000290", "13707000201");
        helpOrder(6).status = "S0A";
        helpOrder(8).status = "S00";
        ZLOrderActivity a = zl(1);
        assertEquals(Arrays.asList("全部", "待分享", "已完成", "已失效"), texts(a.findViewById(R.id.zl_order_tablayout)));
        String[] labels = {null, "待分享", "已完成", "已失效"};
        for (int i = 0; i < 4; i++) {
            tab(a, R.id.zl_order_tablayout, i);
            RecyclerView rv = helpList(a, i);
            // Tab 0 shows all three help orders; every other tab shows one.
            int n = i == 0 ? 3 : 1;
            await("help orders of tab " + i, () -> count(rv) == n);
            if (i > 0) assertEquals(labels[i], text(row(rv, 0), R.id.zl_order_item_order_type));
        }
        tab(a, R.id.zl_order_tablayout, 1);
        View r = row(helpList(a, 1), 0);
        // Lesson 4's row shows "还差2人" from the 3 helpers needed minus the 1 helper added in
        // users().
        assertEquals("自然拼读体验课|¥59.00|还差2人|继续分享", text(r, R.id.zl_order_item_course_name) + "|" + text(r, R.id.zl_order_item_price)
                + "|" + text(r, R.id.zl_order_item_operate_left_button) + "|" + text(r, R.id.zl_order_item_operate_right_button));
        // The nested list holds one entry, matching the single helper.
        assertEquals(1, count(r.findViewById(R.id.zl_order_item_rv)));
        click(r, R.id.zl_order_item_course_info_rl);
        assertEquals(4, next(a, ZhuliCourseDetailActivity.class).getIntExtra("lesson_id", -1));
        click(r, R.id.zl_order_item_view_detail_rl);
        assertEquals((int) help.get(4), next(a, ZLOrderDetailActivity.class).getIntExtra("help_id", -1));
    }

    @Test
    public void waitingOrdersShareCompletedOnesCallAndLostOnesAreDeletedAfterAsking() {
        // Same setup as the list test: lesson 4 waiting, lesson 6 completed, lesson 8 lost.
        users("13707000291", "13707000202");
        helpOrder(6).status = "S0A";
        helpOrder(8).status = "S00";
        ZLOrderActivity a = zl(0);
        RecyclerView rv = helpList(a, 0);
        await("help orders", () -> count(rv) == 3);

        // In the all-tab list, row 2 is the waiting lesson 4 order, as the copied link proves.
        shareAndCopy(() -> click(row(rv, 2), R.id.zl_order_item_operate_right_button));
        assertEquals(link(4), clip());

        // Row 1 is the completed order: it has only the contact button, and that button asks
        // before dialling.
        View done = row(rv, 1);
        assertEquals("联系机构", text(done, R.id.zl_order_item_operate_right_button));
        assertEquals(View.GONE, done.findViewById(R.id.zl_order_item_operate_left_button).getVisibility());
        click(done, R.id.zl_order_item_operate_right_button);
        confirm("0755-83003003");
        assertEquals("tel:0755-83003003", next(a, null).getDataString());

        // Row 0 is the lost order; its right button deletes, but the row stays until the dialog is
        // confirmed.
        click(row(rv, 0), R.id.zl_order_item_operate_right_button);
        assertEquals(3, count(rv));
        confirm("确认删除订单?");
        await("deleted", () -> count(rv) == 2);
        assertEquals("删除成功", toast());
        // The server has dropped the order, so helpOrder finds nothing.
        assertEquals(null, helpOrder(8));
        // The waiting order is now bound to a row that showed another status before.
        View waiting = row(rv, 1);
        assertEquals("继续分享", text(waiting, R.id.zl_order_item_operate_right_button));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.zl_order_item_operate_left_button).getVisibility());
        // The right button's fill colour must be reset when a recycled row is bound to a waiting
        // order.
        assertEquals(0xFFFFCE01, ((GradientDrawable) waiting.findViewById(R.id.zl_order_item_operate_right_button).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void helpOrderDetailCountsDownShowsHelpersAndPlaceholdersInvitesAndCalls() {
        users("13707000292", "13707000203");
        // Moves the creation time later by 3,700,000 ms (3700 s), which lengthens the remaining
        // time by the same amount.
        helpOrder(4).created += 3_700_000; // 90100 s left: 1 day 01:01:40
        ZLOrderDetailActivity a = launch(ZLOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZLOrderDetailActivity.class).putExtra("help_id", help.get(4)));
        // Waiting for the day field means the first countdown value has been shown.
        await("countdown", () -> text(a, R.id.zl_order_detail_remaining_day).equals("1"));
        assertEquals("待分享|还差2人，即可免费领取课程哦~|自然拼读体验课|59.00|01|01", text(a, R.id.zl_order_detail_status) + "|"
                + text(a, R.id.zl_order_detail_distance_number) + "|" + text(a, R.id.zl_order_detail_course_name) + "|"
                + text(a, R.id.zl_order_detail_course_price) + "|" + text(a, R.id.zl_order_detail_remaining_hours) + "|"
                + text(a, R.id.zl_order_detail_remaining_minute));
        // The seconds start at 40 but may tick before they are read, so any value from 30 to 49 is
        // accepted.
        assertTrue(text(a, R.id.zl_order_detail_remaining_seconds).matches("[34]\\d"));
        // Three entries: the one helper and two placeholders for the two still missing.
        assertEquals(3, count(a.findViewById(R.id.zl_order_detail_offered_rv)));

        shareAndCopy(() -> click(a, R.id.zl_order_detail_invite_friend_button));
        assertEquals(link(4), clip());

        click(a, R.id.zl_order_detail_bottom_call_rl);
        confirm("010-65002002");
        assertEquals("tel:010-65002002", next(a, null).getDataString());
        click(a, R.id.common_bar_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpOrderDetailStopsCountingDownWhenLeftBySystemBack() throws InterruptedException {
        users("13707000294", "13707000205");
        // Built through an ActivityController so the test can drive pause, stop and destroy itself
        // after the back press.
        ActivityController<ZLOrderDetailActivity> c = Robolectric.buildActivity(ZLOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZLOrderDetailActivity.class).putExtra("help_id", help.get(4))).setup();
        ZLOrderDetailActivity a = c.get();
        // Waits for a first tick so that the seconds field holds a countdown value rather than its
        // initial "00".
        await("countdown", () -> !text(a, R.id.zl_order_detail_remaining_seconds).equals("00"));
        a.onBackPressed();
        c.pause().stop().destroy();
        // Flushes any posted work so that the value read next is the final one.
        ShadowLooper.idleMainLooper();
        String left = text(a, R.id.zl_order_detail_remaining_seconds);
        // Real time passes here; if the countdown were still running, the seconds shown would
        // change.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(left, text(a, R.id.zl_order_detail_remaining_seconds));
    }

    @Test
    public void helpOrderDetailOfACompletedOrLostOrderHidesTheCountdownAndInvite() {
        users("13707000293", "13707000204");
        // The same lesson 6 order is opened once as completed and once as lost.
        for (String[] c : new String[][]{{"S0A", "已完成"}, {"S00", "已失效"}}) {
            helpOrder(6).status = c[0];
            ZLOrderDetailActivity a = launch(ZLOrderDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ZLOrderDetailActivity.class).putExtra("help_id", help.get(6)));
            await(c[1], () -> text(a, R.id.zl_order_detail_status).equals(c[1]));
            // The status is used as the assertion message, so a failure shows which case broke.
            for (int id : new int[]{R.id.zl_order_detail_distance_number, R.id.zl_order_detail_remaining_time_ll, R.id.zl_order_detail_invite_friend_button})
                assertEquals(c[0], View.GONE, a.findViewById(id).getVisibility());
        }
    }
}
