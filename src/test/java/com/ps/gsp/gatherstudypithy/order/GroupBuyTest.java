/*
 * Tests the group-buy lesson detail and the commit-order screen against the stub server. Orders
 * placed by other users create open groups, which the detail shows inline and in a popup, and any
 * start or join hands a PinTuanPreOrderInfo to CommitOrderActivity. Further cases cover an unpaid
 * order's countdown button and its reload after cancelling, joining before the lesson has loaded,
 * logged-out and phone actions, and bad lesson ids. The commit test picks or adds a student
 * through the add-child screen and then checks the saved order on the server.
 */
package com.ps.gsp.gatherstudypithy.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.bean.PinTuanPreOrderInfo;
import com.ps.gsp.gatherstudypithy.bean.eventbus.UpdateData;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.CommitOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.ConfirmPayActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.NewAddChildActivity;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group-buy lesson and committing its order. */
public class GroupBuyTest extends OrderBase {

    private static PinkeCourseDetailActivity pinke(int lessonId, String title) {
        PinkeCourseDetailActivity a = open(PinkeCourseDetailActivity.class, "lesson_id", lessonId);
        RecyclerView rv = a.findViewById(R.id.course_detail_rv);
        await("lesson " + title, () -> text(row(rv, 0), R.id.course_detail_header_one_course_title).equals(title));
        return a;
    }

    private static PinTuanPreOrderInfo preOrder(Activity a) {
        // Reads the pre-order info that a start or join passes to the commit screen.
        return (PinTuanPreOrderInfo) next(a, CommitOrderActivity.class).getSerializableExtra("pintuan_pre_order_info");
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) out.add(text(row(rv, i), R.id.select_student_item_tv));
        return out;
    }

    @Test
    public void groupLessonShowsGroupsAndOrdersANewOrAJoinedGroup() {
        // Three users each order lesson 2, which gives it open groups for the fourth user to see.
        for (int i = 1; i <= 3; i++) {
            user("1360006410" + i);
            order(2);
        }
        JsonArray groups = call(APIManage.GET_OPEN_GROUP_LIST, "{\"lessonId\":2}").getAsJsonArray("openGroupList");
        JsonObject group = groups.get(0).getAsJsonObject();
        user("13600064109");
        PinkeCourseDetailActivity a = pinke(2, "初二数学提分班");
        RecyclerView rv = a.findViewById(R.id.course_detail_rv);
        View h = row(rv, 0);
        assertEquals(Arrays.asList("259.00", "¥399.00", "5人成团"), Arrays.asList(text(h, R.id.course_detail_header_one_pt_price),
                text(h, R.id.course_detail_header_one_original_price), text(h, R.id.course_detail_header_one_number)));
        Button button = a.findViewById(R.id.course_detail_bottom_button);
        assertEquals("发起拼团 ¥259.00", button.getText().toString());

        // Two groups inline, every group in the "view more" popup; joining one carries its collageId.
        View groupsRow = row(rv, 1);
        RecyclerView inline = groupsRow.findViewById(R.id.course_detail_header_four_kt_rv);
        // Only two groups are shown inline; "view more" opens a popup with every group the server
        // returned.
        await("two groups inline", () -> count(inline) == 2);
        assertEquals(group.get("number").getAsString(), text(row(inline, 0), R.id.course_detail_kt_item_num));
        groupsRow.findViewById(R.id.course_detail_header_four_kt_view_more_ll).performClick();
        RecyclerView all = popup().getContentView().findViewById(R.id.popup_kt_list_rv);
        assertEquals(groups.size(), count(all));
        row(all, 0).findViewById(R.id.course_detail_kt_item_button).performClick();
        // Joining a group passes that group's collageId on.
        assertEquals(group.get("collageId").getAsInt(), preOrder(a).getCollageId());

        button.performClick();
        PinTuanPreOrderInfo info = preOrder(a);
        // Starting a new group passes -1 as the collageId.
        assertEquals(-1, info.getCollageId());
        assertEquals(Arrays.asList(2, "T001", "初二数学提分班", "259.00", "399.00", "5", "启明数学教育"), Arrays.asList(info.getLessonId(),
                info.getType(), info.getLessonName(), info.getLessonCost(), info.getLessonPrice(), info.getCollageNumber(), info.getAgencyName()));
    }

    @Test
    public void unpaidOrderCountsDownAndLeadsToPayment() {
        user("13600064201");
        // An unpaid order of lesson 5 replaces the start button with a payment countdown.
        String code = order(5);
        PinkeCourseDetailActivity a = pinke(5, "儿童创意美术");
        Button button = a.findViewById(R.id.course_detail_bottom_button);
        String shown = button.getText().toString();
        // Minutes and seconds followed by the pay label; the test accepts 14 or 15 minutes,
        // however long the setup took.
        assertTrue(shown, shown.matches("1[45]:\\d\\d去支付"));
        // The countdown runs on the main looper, so advancing it by 3 seconds changes the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(shown, button.getText().toString());
        button.performClick();
        assertEquals(code, next(a, ConfirmPayActivity.class).getStringExtra("my_order_no"));

        // The order is cancelled and the lesson reloads (as after giving up a payment) while the countdown runs.
        call(APIManage.CANCLE_ORDER, "{\"orderCode\":\"" + code + "\"}");
        // Posting this event makes the page reload the lesson, now with no unpaid order.
        EventBus.getDefault().post(new UpdateData("PinkeCourseDetailActivity_All_Data"));
        await("reloaded", () -> button.getText().toString().startsWith("发起拼团"));
        // After two more seconds the old countdown must not have overwritten the restored start
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("发起拼团 ¥99.00", button.getText().toString());
    }

    @Test
    public void joiningAGroupBeforeTheLessonHasArrivedAsksToWait() {
        user("13600064501");
        order(3);
        user("13600064502");
        // The open groups arrive while the lesson detail is still on its way.
        answers((name, answer) -> name.equals("getCourseDetail") ? Observable.never() : answer);
        PinkeCourseDetailActivity a = open(PinkeCourseDetailActivity.class, "lesson_id", 3);
        RecyclerView inline = row(a.findViewById(R.id.course_detail_rv), 1).findViewById(R.id.course_detail_header_four_kt_rv);
        await("a group", () -> count(inline) > 0);
        row(inline, 0).findViewById(R.id.course_detail_kt_item_button).performClick();
        assertEquals("课程信息尚未加载完毕,请稍后", toast());
    }

    @Test
    public void loggedOutAsksLoginPhoneAsksBeforeCallingAndBadLessonsAreRejected() {
        user("13600064301");
        // Another user's order gives lesson 3 an open group to tap after logging out.
        order(3);
        logout();
        PinkeCourseDetailActivity a = pinke(3, "学前英语启蒙");
        a.findViewById(R.id.course_detail_bottom_button).performClick();
        next(a, LoginActivity.class);
        RecyclerView inline = row(a.findViewById(R.id.course_detail_rv), 1).findViewById(R.id.course_detail_header_four_kt_rv);
        await("a group", () -> count(inline) > 0);
        row(inline, 0).findViewById(R.id.course_detail_kt_item_button).performClick();
        next(a, LoginActivity.class);

        a.findViewById(R.id.course_detail_bottom_telephone_rl).performClick();
        assertNull(nextStarted(a));
        confirm("010-65002002");
        // The phone action dials rather than calls directly.
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65002002", dial.getDataString());

        open(PinkeCourseDetailActivity.class, null, null);
        assertEquals("课程ID不存在", toast());
        View empty = open(PinkeCourseDetailActivity.class, "lesson_id", 999).findViewById(R.id.emptyLayout);
        await("empty page", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无课程", text(empty, R.id.empty_layout_empty_tv));
        // Lesson 4 is not accepted by the group-buy page, which closes with a toast.
        Activity help = open(PinkeCourseDetailActivity.class, "lesson_id", 4);
        await("closed", help::isFinishing);
        assertEquals("该拼团课程详情不存在", toast());
    }

    @Test
    public void commitOrderPicksOrAddsAStudentAndSubmits() {
        user("13600064401");
        child("小明", 0);
        PinkeCourseDetailActivity p = pinke(5, "儿童创意美术");
        p.findViewById(R.id.course_detail_bottom_button).performClick();
        // The intent captured from the detail page is launched so that the commit screen gets the
        // real pre-order info.
        CommitOrderActivity a = launch(CommitOrderActivity.class, nextStarted(p));
        assertEquals(Arrays.asList("儿童创意美术", "¥99.00", "3人成团", "彩虹美术工作室"), Arrays.asList(text(a, R.id.commit_order_course_name),
                text(a, R.id.commit_order_course_price), text(a, R.id.commit_order_order_type), text(a, R.id.commit_order_institution_name)));
        click(a, R.id.commit_order_commit_order_button);
        assertEquals("请选择学生", toast());

        // The student popup lists the children and "+添加", which adds one (1001) and reloads.
        click(a, R.id.commit_order_select_sutdent_rl);
        // Array holder because the popup is rebuilt on reopening and the lambda must see the
        // current list.
        RecyclerView[] rv = {popup().getContentView().findViewById(R.id.popup_select_student_rv)};
        await("children", () -> count(rv[0]) == 2);
        assertEquals(Arrays.asList("小明", "+添加"), names(rv[0]));
        // The last row adds a child: it starts the add screen for a result with request code 1001
        // and the extra 1005.
        row(rv[0], 1).performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NewAddChildActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1005, add.intent.getIntExtra("go_to_new_add_intent", -1));
        assertEquals(1001, add.requestCode);
        // Takes the same start off the plain started-activity queue, so that the later next()
        // finds the payment screen.
        nextStarted(a);
        child("小刚", 0);
        // The child is added on the server first; the OK result then makes the screen reload the
        // list, giving 2 children plus the add row.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, null);
        await("reloaded", () -> count(rv[0]) == 3);
        click(a, R.id.commit_order_select_sutdent_rl);
        rv[0] = popup().getContentView().findViewById(R.id.popup_select_student_rv);
        assertEquals(Arrays.asList("小明", "小刚", "+添加"), names(rv[0]));
        row(rv[0], 1).performClick();
        // Picking a student fills the name, contact phone and age fields from that child.
        assertEquals(Arrays.asList("小刚", "小刚", "13800000000", "8"), Arrays.asList(text(a, R.id.commit_order_select_sutdent_tv),
                text(a, R.id.commit_order_student_name_edit), text(a, R.id.commit_order_contact_telephone_edit), text(a, R.id.commit_order_student_age_edit)));

        a.<EditText>findViewById(R.id.commit_order_remark_edit).setText("周末上课");
        click(a, R.id.commit_order_commit_order_button);
        // A successful commit finishes this screen and opens payment with the new order code.
        await("payment screen", a::isFinishing);
        String code = next(a, ConfirmPayActivity.class).getStringExtra("my_order_no");
        JsonObject order = call(APIManage.ORDER_DETAIL, "{\"orderCode\":\"" + code + "\"}");
        assertEquals(Arrays.asList("S01", "小刚", "周末上课", "儿童创意美术"), Arrays.asList(order.get("status").getAsString(),
                order.get("studentName").getAsString(), order.get("remark").getAsString(), order.get("lessonName").getAsString()));
    }
}
