/*
 * Drives the confirm-pay and pay-complete screens against the test server and checks what each one
 * shows, the toasts it raises, the screens it starts and the order status the server keeps. Each
 * test first picks a user, then places an order for lesson 5 and opens the screen with that order
 * code under "my_order_no". pay() is the common way in, and it returns only once the order detail
 * has loaded. The first test also keeps the lesson screen open, so that the refresh posted when
 * payment is given up can be seen on it.
 */
package com.ps.gsp.gatherstudypithy.order;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.ConfirmPayActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PayCompleteActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.MyOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paying an order with Alipay, giving up, and the pay-complete screen. */
public class PayTest extends OrderBase {

    private static ConfirmPayActivity pay(String code) {
        ConfirmPayActivity a = open(ConfirmPayActivity.class, "my_order_no", code);
        // Two payment rows mean the order detail has arrived. Row 1 of this list is the one the
        // first test picks.
        await("order shown", () -> count(a.findViewById(R.id.confirm_pay_payment_rv)) == 2);
        return a;
    }

    @Test
    public void alipayNotPaidRollsBackAndGivingUpRefreshesTheLessonAndOpensTheOrder() {
        // Two other groups first, so that the new one is listed only behind "view more".
        for (int i = 1; i <= 2; i++) {
            user("1360006502" + i);
            order(5);
        }
        user("13600065001");
        // The lesson is opened before this user orders, so that its button can be seen changing
        // from the 发起拼团 text to the 去支付 text once UpdateData reaches it.
        PinkeCourseDetailActivity lesson = open(PinkeCourseDetailActivity.class, "lesson_id", 5);
        Button lessonButton = lesson.findViewById(R.id.course_detail_bottom_button);
        await("lesson", () -> lessonButton.getText().toString().startsWith("发起拼团"));
        String code = order(5);
        ConfirmPayActivity a = pay(code);
        assertEquals(Arrays.asList("儿童创意美术", "彩虹美术工作室", "3人成团", "¥159.00", "¥99.00", "¥99.00", "小明", "13800000000"),
                Arrays.asList(text(a, R.id.confirm_pay_course_name), text(a, R.id.confirm_pay_institution_name), text(a, R.id.confirm_pay_order_type),
                        text(a, R.id.confirm_pay_course_price), text(a, R.id.confirm_pay_pt_price), text(a, R.id.confirm_pay_real_payment_tv),
                        text(a, R.id.confirm_pay_student_name), text(a, R.id.confirm_pay_telephone)));
        // The pattern accepts both 00:15:xx and 00:14:xx, because the countdown of a fresh order
        // may already have moved below fifteen minutes by the time the text is read.
        assertTrue(text(a, R.id.confirm_pay_pay_remaining_time).matches("00:1[45]:\\d\\d"));

        // Alipay: the server moves the order to S02, the SDK answers unpaid, and the app rolls it back to S01.
        RecyclerView methods = a.findViewById(R.id.confirm_pay_payment_rv);
        row(methods, 1).performClick();
        assertTrue(row(methods, 1).<CheckBox>findViewById(R.id.payment_list_item_checkbox).isChecked());
        click(a, R.id.confirm_pay_confirm_button);
        // Both conditions are awaited together: the toast alone does not show that the server has
        // set the order back to S01.
        await("failure and rollback", () -> String.valueOf(toast()).startsWith("支付失败") && server.orders().get(code).status.equals("S01"));

        click(a, R.id.common_bar_back);
        // The back press starts nothing by itself. Only after the confirm dialog is answered does
        // the order detail open, with the same code.
        assertNull(nextStarted(a));
        confirm("确认放弃支付?");
        assertEquals(code, next(a, OrderDetailActivity.class).getStringExtra("my_order_no"));
        await("lesson refreshed by UpdateData", () -> lessonButton.getText().toString().endsWith("去支付"));
        // The expected number of open groups is read straight from the server, so that the popup
        // list can be compared against it.
        JsonArray groups = call(APIManage.GET_OPEN_GROUP_LIST, "{\"lessonId\":5}").getAsJsonArray("openGroupList");
        View groupsRow = row(lesson.findViewById(R.id.course_detail_rv), 1);
        View more = groupsRow.findViewById(R.id.course_detail_header_four_kt_view_more_ll);
        await("view more shown", () -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        RecyclerView all = popup().getContentView().findViewById(R.id.popup_kt_list_rv);
        await("open groups refreshed by UpdateData", () -> count(all) == groups.size());
    }

    @Test
    public void timedOutUnknownOrUnchosenPaymentsArePrevented() {
        user("13600065101");
        String code = order(5);
        // This moves the order's creation time back by 901,000 ms, which is 15 minutes and 1
        // second. The screen then shows 支付超时 and disables the confirm button.
        server.orders().get(code).created -= 901_000;
        ConfirmPayActivity a = pay(code);
        assertEquals("支付超时", text(a, R.id.confirm_pay_pay_remaining_time));
        assertFalse(a.findViewById(R.id.confirm_pay_confirm_button).isEnabled());

        // No order detail, so no payment method to choose.
        ConfirmPayActivity b = open(ConfirmPayActivity.class, "my_order_no", "404");
        await("server error", () -> "订单不存在".equals(toast()));
        click(b, R.id.confirm_pay_confirm_button);
        assertEquals("请选择支付方式", toast());
    }

    @Test
    public void payCompleteReadsThePayStateAndLinksHomeAndOrders() {
        user("13600065201");
        PayCompleteActivity a = open(PayCompleteActivity.class, "my_order_no", order(5));
        // The latest dialog, taken just after opening, is the progress dialog shown while the pay
        // state loads. Its closing marks the reply, and a null toast means no error was shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        await("pay state read", () -> !progress.isShowing());
        assertNull(toast());
        click(a, R.id.pay_complete_back_home);
        next(a, MainActivity.class);
        click(a, R.id.pay_complete_my_order);
        next(a, MyOrderActivity.class);

        // An unknown code on this screen ends in the server's 订单不存在 message, shown as a toast.
        open(PayCompleteActivity.class, "my_order_no", "404");
        await("server error", () -> "订单不存在".equals(toast()));
    }
}
