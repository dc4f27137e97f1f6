/*
 * Checks the order list, order detail and refund screens against the test server's order store,
 * whose entries a test edits directly, by status or creation time, to stage each case. orders
 * finds the list fragment of a tab by its status argument and waits until that fragment has a
 * view. The tests cover the per-status tabs and their row actions, the pay countdown and its
 * expiry, the confirmations before cancel, delete and dialling, a recreated screen, the detail
 * state for each status, and the refund form's checks and the server's refusal.
 */
package com.ps.gsp.gatherstudypithy.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.bean.MyOrder;
import com.ps.gsp.gatherstudypithy.bean.OrderDetail;
import com.ps.gsp.gatherstudypithy.bean.Response;
import com.ps.gsp.gatherstudypithy.ui.view.home.ConfirmPayActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.ApplyRefundActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.MyOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.OrderDetailActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import io.reactivex.Observable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (tabs by status and the row actions), the order detail and the refund request. */
public class MyOrderTest extends MineBase {
    /**
     * Status argument of each tab by index: 0 all with the empty status, then unpaid S01,
     * completed S0A, expired S00 and refund S0R; list compares them with each fragment's
     * my_order_status.
     */
    private static final String[] STATUS = {"", "S01", "S0A", "S00", "S0R"};

    private static RecyclerView orders(MyOrderActivity a, int tab) {
        // A one-element array lets the wait lambda hand the found list back, since a lambda can
        // capture only effectively final locals.
        RecyclerView[] rv = new RecyclerView[1];
        // list returns null until the fragment with this status exists and has a view, so the wait
        // repeats until it does.
        await("tab " + tab, () -> (rv[0] = list(a, R.id.fg_my_order_rv, STATUS[tab])) != null);
        return rv[0];
    }

    @Test
    public void myOrdersListEachStatusAndRowsOpenTheirScreens() {
        user("13707000101");
        // The argument of order comes back as the course's lesson_id, 3 for the expired order
        // below; each order starts unpaid and is moved to its status on the server.
        String unpaid = order(1), done = order(2), lost = order(3), refund = order(5);
        server.orders().get(done).status = "S0A";
        server.orders().get(lost).status = "S00";
        server.orders().get(refund).status = "R01";
        // Index 1 starts the screen on the unpaid tab, which the ViewPager check confirms.
        MyOrderActivity a = open(MyOrderActivity.class, "my_order_index", 1);
        assertEquals(Arrays.asList("全部", "待支付", "已完成", "已失效", "退款"), texts(a.findViewById(R.id.my_order_tablayout)));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.my_order_viewpager)).getCurrentItem());
        // Tab 0 mixes statuses and has no single label to check; the R01 order shows under the
        // refund tab as 退款中.
        String[] labels = {null, "待支付", "已完成", "已失效", "退款中"};
        for (int i = 0; i < 5; i++) {
            tab(a, R.id.my_order_tablayout, i);
            RecyclerView rv = orders(a, i);
            // The all tab shows the four orders, each other tab one.
            int n = i == 0 ? 4 : 1;
            await("orders of tab " + i, () -> count(rv) == n);
            if (i > 0) assertEquals(labels[i], text(row(rv, 0), R.id.my_order_item_order_type));
        }

        tab(a, R.id.my_order_tablayout, 1);
        View r = row(orders(a, 1), 0);
        assertEquals("小学奥数思维训练|小明       13800000000|¥99.00|¥199.00|取消订单", text(r, R.id.my_order_item_course_name) + "|"
                + text(r, R.id.my_order_item_student_info) + "|" + text(r, R.id.my_order_item_price) + "|"
                + text(r, R.id.my_order_item_original_price) + "|" + text(r, R.id.my_order_item_operate_2));
        // A fresh order shows 14 or 15 minutes left, depending on whether a second has already
        // passed.
        assertTrue(text(r, R.id.my_order_item_operate_1), text(r, R.id.my_order_item_operate_1).matches("还剩1[45]:\\d\\d去支付"));
        // Both the pay action and a tap on the row pass the order number, to the pay screen and to
        // the detail screen.
        click(r, R.id.my_order_item_operate_1);
        assertEquals(unpaid, next(a, ConfirmPayActivity.class).getStringExtra("my_order_no"));
        r.performClick();
        assertEquals(unpaid, next(a, OrderDetailActivity.class).getStringExtra("my_order_no"));

        tab(a, R.id.my_order_tablayout, 3);
        r = row(orders(a, 3), 0);
        // An expired row offers to order again and opens the course detail with lesson_id 3.
        assertEquals("重新下单", text(r, R.id.my_order_item_operate_1));
        click(r, R.id.my_order_item_operate_1);
        assertEquals(3, next(a, PinkeCourseDetailActivity.class).getIntExtra("lesson_id", -1));

        tab(a, R.id.my_order_tablayout, 2);
        RecyclerView completed = orders(a, 2);
        click(row(completed, 0), R.id.my_order_item_operate_1);
        ShadowActivity.IntentForResult go = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ApplyRefundActivity.class.getName(), go.intent.getComponent().getClassName());
        // The low 16 bits are kept because a request started from a support fragment carries the
        // fragment's index in the higher bits; 109 is the refund request itself.
        assertEquals(109, go.requestCode & 0xffff);
        assertEquals(done, go.intent.getStringExtra("my_order_no"));
        // The status changes before the result arrives, so the reload after RESULT_OK must leave
        // the completed tab empty.
        server.orders().get(done).status = "R01";
        shadowOf(a).receiveResult(go.intent, Activity.RESULT_OK, null);
        await("reload after the refund", () -> count(completed) == 0);
    }

    @Test
    public void cancelAndDeleteAskFirstContactAsksBeforeDialingAndAnExpiredOrderReloads() {
        user("13707000102");
        String unpaid = order(1), lost = order(2), done = order(3);
        server.orders().get(lost).status = "S00";
        server.orders().get(done).status = "S0A";
        MyOrderActivity a = open(MyOrderActivity.class, "my_order_index", 0);
        RecyclerView rv = orders(a, 0);
        // Row 2 is the unpaid order created first, as the status check after the cancel shows.
        await("orders", () -> count(rv) == 3);

        click(row(rv, 2), R.id.my_order_item_operate_2);
        confirm("取消订单?");
        await("cancelled", () -> text(row(rv, 2), R.id.my_order_item_order_type).equals("已失效"));
        assertEquals("S00", server.orders().get(unpaid).status);
        assertEquals("取消成功", toast());

        // The second action of an expired row deletes the order after confirmation and removes it
        // from the server store.
        click(row(rv, 1), R.id.my_order_item_operate_2);
        confirm("确认删除订单?");
        await("deleted", () -> count(rv) == 2);
        assertFalse(server.orders().containsKey(lost));
        assertEquals("删除成功", toast());

        // The second action of a completed row shows the agency's number and dials only after
        // confirmation; nothing is started before.
        click(row(rv, 0), R.id.my_order_item_operate_2);
        assertEquals(null, nextStarted(a));
        confirm("010-65002002");
        assertEquals("tel:010-65002002", next(a, null).getDataString());

        String late = order(5);
        // Moving the creation back 897 s leaves about 3 s of the window that a fresh order shows
        // as 14 to 15 minutes, hence 00:01 to 00:03 below.
        server.orders().get(late).created -= 897_000;
        // The list of tab 1 is taken before its tab is clicked, and the click reloads it; the
        // first unpaid order is now S00, so only the late order counts.
        RecyclerView waiting = orders(a, 1);
        tab(a, R.id.my_order_tablayout, 1);
        await("3 s left to pay", () -> count(waiting) == 1
                && text(row(waiting, 0), R.id.my_order_item_operate_1).matches("还剩00:0[1-3]去支付"));
        // Another 10 s back puts the order past its window on the server, and 4 s of looper time
        // take the shown countdown past zero; the reload then drops the row, and the server
        // reports S00.
        server.orders().get(late).created -= 10_000;
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        await("expired order leaves the unpaid tab", () -> count(waiting) == 0);
        assertEquals("S00", server.orders().get(late).status);
    }

    @Test
    public void aRecreatedScreenStillReloadsTheSelectedTab() {
        user("13707000107");
        order(1);
        // The activity is built by hand so that the controller can recreate it.
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("my_order_index", 0)).setup();
        await("orders", () -> count(orders(c.get(), 0)) == 1);
        MyOrderActivity a = c.recreate().get();
        RecyclerView waiting = orders(a, 1);
        await("unpaid orders", () -> count(waiting) == 1);
        // The new order comes after the unpaid tab first loaded, so two rows appear only if
        // clicking the tab reloads it in the recreated screen.
        order(2);
        tab(a, R.id.my_order_tablayout, 1);
        await("the unpaid tab reloads", () -> count(waiting) == 2);
    }

    @Test
    public void aCancelledOrderStopsItsCountdownWhileAnotherKeepsItsOwn() {
        user("13707000108");
        String older = order(1);
        // 600 s back leaves 900 − 600 = 300 s, shown as 05:00 or 04:xx as the last check expects;
        // the newer order becomes row 0 and is the one cancelled.
        server.orders().get(older).created -= 600_000;
        order(2);
        MyOrderActivity a = open(MyOrderActivity.class, "my_order_index", 0);
        RecyclerView rv = orders(a, 0);
        await("orders", () -> count(rv) == 2);
        click(row(rv, 0), R.id.my_order_item_operate_2);
        confirm("取消订单?");
        await("cancelled", () -> text(row(rv, 0), R.id.my_order_item_order_type).equals("已失效"));
        // Two seconds of looper time let countdown ticks run: row 0 must keep its reorder text
        // rather than show its old countdown, while row 1 still counts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重新下单", text(row(rv, 0), R.id.my_order_item_operate_1));
        assertTrue(text(row(rv, 1), R.id.my_order_item_operate_1), text(row(rv, 1), R.id.my_order_item_operate_1).matches("还剩0[45]:\\d\\d去支付"));
    }

    @Test
    public void orderDetailShowsTheUnpaidOrderCountsDownToPayAndAsksBeforeCalling() {
        user("13707000103");
        String code = order(1);
        // With the server down the detail never loads, so the call row has no number and opens no
        // popup.
        serverDown(true);
        OrderDetailActivity down = open(OrderDetailActivity.class, "my_order_no", code);
        await("failure toast", () -> "网络连接失败，请检查网络".equals(toast()));
        click(down, R.id.order_detail_call_telephone_ll);
        assertEquals(null, popup());
        serverDown(false);

        OrderDetailActivity a = open(OrderDetailActivity.class, "my_order_no", code);
        await("detail", () -> text(a, R.id.order_detail_state).equals("待支付"));
        // The agency name and number appear in the user name and telephone views; the price,
        // original price and total are compared in one joined string.
        assertEquals("启明数学教育|0755-86001001|小学奥数思维训练|¥99.00|¥199.00|¥99.00|周末上课|" + code,
                String.join("|", text(a, R.id.order_detail_user_name), text(a, R.id.order_detail_user_telephone),
                        text(a, R.id.order_detail_course_name), text(a, R.id.order_detail_price), text(a, R.id.order_detail_original_price),
                        text(a, R.id.order_detail_total_price), text(a, R.id.order_detail_remark), text(a, R.id.order_detail_order_sn)));
        assertTrue(text(a, R.id.order_detail_create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The row hidden here is shown for a completed or refund order, as the next test checks;
        // the detail's countdown text differs from the list's.
        assertEquals(View.GONE, a.findViewById(R.id.order_detail_rl_8).getVisibility());
        assertTrue(text(a, R.id.order_detail_bottom_btn).matches("还剩下1[45]:\\d\\d去支付"));
        click(a, R.id.order_detail_bottom_btn);
        assertEquals(code, next(a, ConfirmPayActivity.class).getStringExtra("my_order_no"));

        // The popup shows the agency number, and dialling waits for the confirm.
        click(a, R.id.order_detail_call_telephone_ll);
        assertEquals("0755-86001001", text(popup().getContentView(), R.id.my_alert_dialog_text));
        assertEquals(null, nextStarted(a));
        confirm("联系机构");
        assertEquals("tel:0755-86001001", next(a, null).getDataString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnpaidOrderWithNoPayTimeLeftStillOpensAndShowsItsDetail() {
        user("13707000109");
        String code = order(1);
        // The server answers a pay time of zero, as it does in the order's last second.
        answers((name, answer) -> {
            // The answers arrive untyped, hence the unchecked casts suppressed on the method.
            if (name.equals("getOrderDetail")) return ((Observable<Response<OrderDetail>>) answer).map(r -> {
                r.getData().setPayTime(0);
                return r;
            });
            if (name.equals("getMyOrderList")) return ((Observable<Response<MyOrder>>) answer).map(r -> {
                for (MyOrder.OrderListBean b : r.getData().getOrderList()) b.setPayTime(0);
                return r;
            });
            return answer;
        });
        MyOrderActivity list = open(MyOrderActivity.class, "my_order_index", 1);
        RecyclerView rv = orders(list, 1);
        await("order", () -> count(rv) == 1);
        // Even with no pay time left, the unpaid row still opens its detail, which still shows the
        // unpaid state.
        row(rv, 0).performClick();
        assertEquals(code, next(list, OrderDetailActivity.class).getStringExtra("my_order_no"));

        OrderDetailActivity a = open(OrderDetailActivity.class, "my_order_no", code);
        await("detail", () -> text(a, R.id.order_detail_state).equals("待支付"));
        assertEquals("小学奥数思维训练|" + code, text(a, R.id.order_detail_course_name) + "|" + text(a, R.id.order_detail_order_sn));
    }

    @Test
    public void orderDetailShowsTheStateOfEachStatus() {
        user("13707000104");
        String code = order(2);
        // Paying through the Alipay endpoint records the pay way shown for the completed case; the
        // statuses are then set directly in the store.
        call(APIManage.PAYMENT_ALIPAY, "{\"orderUserId\":\"" + SharedUtils.getUserId() + "\",\"orderCode\":\"" + code + "\"}");
        String[][] cases = {{"S0A", "已完成"}, {"S00", "已失效"}, {"R01", "退款中"}, {"R0A", "已退款"}};
        for (String[] c : cases) {
            server.orders().get(code).status = c[0];
            OrderDetailActivity a = open(OrderDetailActivity.class, "my_order_no", code);
            await(c[1], () -> text(a, R.id.order_detail_state).equals(c[1]));
            // The status is the message; the row is hidden only for S00, and the bottom button is
            // hidden in all four cases.
            assertEquals(c[0], c[0].equals("S00") ? View.GONE : View.VISIBLE, a.findViewById(R.id.order_detail_rl_8).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.order_detail_bottom_btn).getVisibility());
            if (c[0].equals("S0A")) assertEquals("支付宝", text(a, R.id.order_detail_pay_way));
        }
    }

    @Test
    public void refundNeedsAReasonAndAnExplanationThenMovesTheOrderToRefunding() {
        user("13707000105");
        String code = order(1);
        // Only a completed order may be refunded, as the last test shows.
        server.orders().get(code).status = "S0A";
        ApplyRefundActivity a = open(ApplyRefundActivity.class, "my_order_no", code);
        await("order", () -> text(a, R.id.apply_refund_course_name).equals("小学奥数思维训练"));
        // The refund amount is filled from the order's price.
        assertEquals("99.00", text(a, R.id.apply_refund_refund_amount_edit));
        // The reason is checked before the explanation.
        click(a, R.id.apply_refund_apply_button);
        assertEquals("请选择退款原因", toast());

        click(a, R.id.apply_refund_refund_reason_rl);
        RecyclerView reasons = popup().getContentView().findViewById(R.id.popup_refund_reason_rv);
        assertEquals(3, count(reasons));
        assertEquals("买错了 不合适 其他", text(row(reasons, 0), R.id.popup_refund_reason_item_tv) + " "
                + text(row(reasons, 1), R.id.popup_refund_reason_item_tv) + " " + text(row(reasons, 2), R.id.popup_refund_reason_item_tv));
        row(reasons, 1).performClick();
        assertFalse(popup().isShowing());
        assertEquals("不合适", text(a, R.id.apply_refund_refund_reason_tv));

        // An explanation of spaces is refused like an empty one.
        type(a, R.id.apply_refund_apply_refund_edit, "   ");
        click(a, R.id.apply_refund_apply_button);
        assertEquals("请您详细填写申请说明", toast());
        type(a, R.id.apply_refund_apply_refund_edit, "时间冲突");
        click(a, R.id.apply_refund_apply_button);
        await("refund sent", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("申请成功", toast());
        assertEquals("R01", server.orders().get(code).status);
    }

    @Test
    public void refundOfAnUnknownOrNotCompletedOrderIsRefused() {
        user("13707000106");
        // An unknown order gives an error and leaves the amount empty, so the apply check stops at
        // the amount, which is checked before the reason.
        ApplyRefundActivity a = open(ApplyRefundActivity.class, "my_order_no", "0");
        await("error", () -> "订单不存在".equals(toast()));
        click(a, R.id.apply_refund_apply_button);
        assertEquals("退款金额不能为空", toast());

        // This order stays unpaid, S01: the form passes every check but the server refuses, so the
        // screen stays open and the status is unchanged.
        String code = order(1);
        ApplyRefundActivity b = open(ApplyRefundActivity.class, "my_order_no", code);
        await("order", () -> text(b, R.id.apply_refund_refund_amount_edit).equals("99.00"));
        click(b, R.id.apply_refund_refund_reason_rl);
        row(popup().getContentView().findViewById(R.id.popup_refund_reason_rv), 0).performClick();
        type(b, R.id.apply_refund_apply_refund_edit, "不想上了");
        click(b, R.id.apply_refund_apply_button);
        await("refused", () -> "该订单不能申请退款".equals(toast()));
        assertFalse(b.isFinishing());
        assertEquals("S01", server.orders().get(code).status);
    }
}
