/*
 * Checks the mine tab and the child screens against the test server. A profile set through the API
 * must show on the tab, and each order entry must open its order screen at the matching tab index.
 * The child list must reload after an add or edit result of OK or after the delete result code,
 * but not after a cancel, and a failed reload must leave it empty without crashing a scroll. The
 * form tests fill NewAddChildActivity through its views, pick a region in a three-column dialog
 * with pick, and then read the saved child back from the server to compare every field.
 */
package com.ps.gsp.gatherstudypithy.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.MyChildActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.NewAddChildActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.SetActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.MyOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder.ZLOrderActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, my children and the add / edit / delete child form. */
public class MineTest extends MineBase {

    @Test
    public void mineTabShowsServerProfileAndOpensItsScreens() {
        user("13707000001");
        // The profile is changed on the server before the app starts, so the tab has to fetch it
        // to show the nickname and store the avatar path.
        call(APIManage.UPDATE_USER_INFO, "{\"headImgUrl\":\"/avatar/m1.png\",\"parentName\":\"小王妈妈\"}");
        MainActivity main = launch(MainActivity.class, null);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        await("nickname", () -> main.findViewById(R.id.fg_mine_nickname) != null
                && text(main, R.id.fg_mine_nickname).equals("小王妈妈"));
        // The avatar is stored as the raw server path, not as a full address.
        assertEquals("/avatar/m1.png", SharedUtils.getUserAvatar());

        // The five entries follow the order screen's tab order, so entry i must start
        // MyOrderActivity with my_order_index i; the third entry, the completed orders, gives 2.
        int[] orders = {R.id.fg_mine_order_all_ll, R.id.fg_mine_order_wait_pay_ll, R.id.fg_mine_order_complete_ll,
                R.id.fg_mine_order_lose_ll, R.id.fg_mine_order_pending_ll};
        for (int i = 0; i < orders.length; i++) {
            click(main, orders[i]);
            assertEquals(i, next(main, MyOrderActivity.class).getIntExtra("my_order_index", -1));
        }
        // The same rule holds for the four help order entries and ZLOrderActivity, with indexes 0
        // to 3.
        int[] helps = {R.id.fg_mine_zhuli_order_all_ll, R.id.fg_mine_zhuli_order_wait_share_ll,
                R.id.fg_mine_zhuli_order_complete_ll, R.id.fg_mine_zhuli_order_loser_ll};
        for (int i = 0; i < helps.length; i++) {
            click(main, helps[i]);
            assertEquals(i, next(main, ZLOrderActivity.class).getIntExtra("my_order_index", -1));
        }
        click(main, R.id.fg_mine_my_child_rl);
        next(main, MyChildActivity.class);
        click(main, R.id.fg_mine_set_rl);
        next(main, SetActivity.class);
    }

    @Test
    public void myChildrenListsOpenTheFormAndReloadAfterAddEditAndDelete() {
        user("13707000002");
        // child takes a name and a default flag and returns the new id; only the second child is
        // default, so only row 1's box is checked.
        child("大宝", 0);
        int second = child("二宝", 1);
        MyChildActivity a = launch(MyChildActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.my_child_rv);
        await("children", () -> count(rv) == 2);
        View r0 = row(rv, 0), r1 = row(rv, 1);
        assertEquals("大宝", text(r0, R.id.my_child_item_name));
        // No phone is passed to child, so this number is the value the helper stores for every
        // child.
        assertEquals("13800000000", text(r0, R.id.my_child_item_tel));
        assertFalse(((CheckBox) r0.findViewById(R.id.my_child_item_cb)).isChecked());
        assertTrue(((CheckBox) r1.findViewById(R.id.my_child_item_cb)).isChecked());

        ShadowActivity sa = shadowOf(a);
        click(a, R.id.my_child_bottom_rl);
        // The add row starts the form for a result, with request code 1001 and the add action 1005
        // in go_to_new_add_intent.
        ShadowActivity.IntentForResult add = sa.getNextStartedActivityForResult();
        assertEquals(1001, add.requestCode);
        assertEquals(1005, add.intent.getIntExtra("go_to_new_add_intent", -1));
        // The third child is stored on the server before the result arrives, so the reload that
        // RESULT_OK starts must show three rows.
        child("三宝", 0);
        sa.receiveResult(add.intent, Activity.RESULT_OK, null);
        await("reload after add", () -> count(rv) == 3);

        // Row 1 is still the second child after the add, as the student_id check below proves; the
        // edit uses request code 1002 and action 1006.
        click(row(rv, 1), R.id.my_child_item_write);
        ShadowActivity.IntentForResult edit = sa.getNextStartedActivityForResult();
        assertEquals(1002, edit.requestCode);
        assertEquals(1006, edit.intent.getIntExtra("go_to_new_add_intent", -1));
        assertEquals(second, edit.intent.getIntExtra("student_id", -1));
        // The edit itself goes straight to the server; the screen is only told RESULT_OK, and its
        // reload must then show the new name in row 1.
        call(APIManage.UPDATE_MY_CHILD, "{\"studentId\":" + second + ",\"studentName\":\"二宝宝\",\"phone\":\"13800000000\",\"age\":\"9\","
                + "\"address\":\"a\",\"province\":440000,\"city\":440300,\"area\":440305,\"isDefault\":1}");
        sa.receiveResult(edit.intent, Activity.RESULT_OK, null);
        await("reload after edit", () -> count(rv) == 3 && text(row(rv, 1), R.id.my_child_item_name).equals("二宝宝"));

        click(row(rv, 1), R.id.my_child_item_write);
        edit = sa.getNextStartedActivityForResult();
        call(APIManage.DEL_MY_CHILD, "{\"studentId\":" + second + "}");
        // Result code 1007, the code the form itself returns after a delete, also makes the list
        // reload, down to two rows.
        sa.receiveResult(edit.intent, 1007, null);
        await("reload after delete", () -> count(rv) == 2);
    }

    @Test
    public void scrollingMyChildrenWhileTheReloadAfterAnAddFailsDoesNotCrash() {
        user("13707000007");
        // Ten children give the list rows to show and scroll before the reload fails.
        for (int i = 0; i < 10; i++) child("孩子" + i, 0);
        MyChildActivity a = launch(MyChildActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.my_child_rv);
        await("children", () -> count(rv) == 10);
        click(a, R.id.my_child_bottom_rl);
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        // The server is taken down only after the list is shown, so only the reload after the add
        // fails.
        serverDown(true);
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        await("failure toast", () -> "网络连接失败，请检查网络".equals(toast()));
        // The scroll must run without an exception, and the list ends with no child views, so the
        // failed reload leaves no rows behind.
        rv.scrollBy(0, 3000);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void noChildrenShowsTheEmptyViewAndACancelledFormDoesNotReload() throws Exception {
        user("13707000003");
        MyChildActivity a = launch(MyChildActivity.class, null);
        View empty = a.findViewById(R.id.emptyLayout);
        await("empty view", () -> empty.getVisibility() == View.VISIBLE);
        click(a, R.id.my_child_bottom_rl);
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        // A child exists on the server before the cancel, so any reload would show it; the list
        // staying empty proves that no reload ran.
        child("小宝", 1);
        shadowOf(a).receiveResult(add, Activity.RESULT_CANCELED, null);
        // The pause lets a request that the cancel might have started come back before the main
        // looper is idled, so the zero count is not simply read too early.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(a.findViewById(R.id.my_child_rv)));
        // The same intent with RESULT_OK does reload, and the new child replaces the empty view
        // with the list.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        await("list", () -> empty.getVisibility() == View.GONE);
    }

    /**
     * Action 1005 opens an empty add form; action 1006 opens the edit form and needs the child's
     * student_id, which is put in only for that action, so the -1 of an add is never sent.
     */
    private NewAddChildActivity form(int action, int studentId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), NewAddChildActivity.class)
                .putExtra("go_to_new_add_intent", action);
        if (action == 1006) in.putExtra("student_id", studentId);
        return launch(NewAddChildActivity.class, in);
    }

    /**
     * Walks the view tree depth-first in child order and collects every ListView; pick reads the
     * first three as the province, city and district columns.
     */
    private static List<ListView> lists(View v, List<ListView> out) {
        if (v instanceof ListView) out.add((ListView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Each item's toString is taken, which for the region columns is the name the dialog shows.
     */
    private static List<String> items(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getItem(i).toString());
        return out;
    }

    /** Opens the region picker, checks what it offers for the picks and confirms them. */
    private static List<List<String>> pick(Activity a, int p, int c, int d) {
        // The district field is clicked again on each try until the latest dialog is a showing
        // AlertDialog.
        await("region picker", () -> {
            click(a, R.id.new_add_child_district);
            Dialog dlg = ShadowDialog.getLatestDialog();
            return dlg instanceof AlertDialog && dlg.isShowing(); // not the progress dialog of the loading list
        });
        Dialog dlg = ShadowDialog.getLatestDialog();
        List<ListView> cols = lists(dlg.getWindow().getDecorView(), new ArrayList<>());
        int[] at = {p, c, d};
        List<List<String>> shown = new ArrayList<>();
        // Each column is read before its item is clicked, and a click in one column refills the
        // next, so shown.get(1) lists only the cities of the picked province; the position is also
        // passed as the row id.
        for (int i = 0; i < 3; i++) {
            ListView lv = cols.get(i);
            shown.add(items(lv));
            lv.performItemClick(null, at[i], at[i]);
        }
        ((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm posted, so the district field holds the
        // picked names when pick returns.
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void addingAChildPicksTheServerRegionsAndReturnsOk() {
        user("13707000004");
        NewAddChildActivity a = form(1005, -1);
        // Province 2, city 0, district 1: the third province offers the single city 杭州市, whose
        // districts are 上城区 and 西湖区, and index 1 gives the field 浙江省杭州市西湖区.
        List<List<String>> shown = pick(a, 2, 0, 1);
        List<String> provinces = new ArrayList<>();
        // The province column must list the server's provinces by fullName, in the same order.
        call(APIManage.GET_CITY_LIST, "{}").getAsJsonArray("resultList")
                .forEach(e -> provinces.add(e.getAsJsonObject().get("fullName").getAsString()));
        assertEquals(provinces, shown.get(0));
        assertEquals("[杭州市]", shown.get(1).toString());
        assertEquals("[上城区, 西湖区]", shown.get(2).toString());
        assertEquals("浙江省杭州市西湖区", text(a, R.id.new_add_child_district));
        // The name is typed with a space, but the stored name checked below has none.
        type(a, R.id.new_add_child_name, "小 红");
        type(a, R.id.new_add_child_tel, "13900001111");
        type(a, R.id.new_add_child_detail_address, "文三路1号");
        type(a, R.id.new_add_child_age, "7");
        ((CheckBox) a.findViewById(R.id.new_add_child_default_cd)).setChecked(true);
        click(a, R.id.new_add_child_save_button);
        await("saved", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("添加成功", toast());
        int id = call(APIManage.GET_STUDENT_LIST, "{}").getAsJsonArray("myChildList").get(0).getAsJsonObject().get("studentId").getAsInt();
        JsonObject c = call(APIManage.GET_MY_CHILD_INFO, "{\"studentId\":" + id + "}");
        // The stored child holds the region codes 330000, 330100 and 330106 for the picked names,
        // isDefault 1 from the checked box and age 7.
        assertEquals("小红 13900001111 文三路1号 7 1 330000 330100 330106", c.get("studentName").getAsString() + " " + c.get("phone").getAsString()
                + " " + c.get("address").getAsString() + " " + c.get("age") + " " + c.get("isDefault").getAsString()
                + " " + c.get("province") + " " + c.get("city") + " " + c.get("area"));
    }

    @Test
    public void savingChecksNamePhoneRegionAddressAndAgeInOrder() {
        user("13707000005");
        NewAddChildActivity a = form(1005, -1);
        click(a, R.id.new_add_child_save_button);
        assertEquals("姓名不能为空", toast());
        type(a, R.id.new_add_child_name, "小明");
        // A ten-digit number is refused; the eleven-digit one below passes on to the region check.
        type(a, R.id.new_add_child_tel, "1380000000");
        click(a, R.id.new_add_child_save_button);
        assertEquals("请输入正确的手机号", toast());
        type(a, R.id.new_add_child_tel, "13800000000");
        click(a, R.id.new_add_child_save_button);
        assertEquals("请选择地区", toast());
        pick(a, 0, 0, 0);
        click(a, R.id.new_add_child_save_button);
        assertEquals("请输入详细地址", toast());
        type(a, R.id.new_add_child_detail_address, "科技园");
        // An age of 0 gets the same message as a missing age.
        type(a, R.id.new_add_child_age, "0");
        click(a, R.id.new_add_child_save_button);
        assertEquals("请输入年龄", toast());
        assertFalse(a.isFinishing());
        // No check passed, so the form stays open and the server holds no child.
        assertEquals(0, call(APIManage.GET_STUDENT_LIST, "{}").getAsJsonArray("myChildList").size());
    }

    @Test
    public void editingShowsTheStoredChildSavesChangesAndDeleteAsksFirst() {
        user("13707000006");
        // The helper gives the child a phone, address, age and Shenzhen region of its own, which
        // the form must show as loaded.
        int id = child("小刚", 1);
        NewAddChildActivity a = form(1006, id);
        await("stored child", () -> text(a, R.id.new_add_child_name).equals("小刚"));
        assertEquals("广东省深圳市南山区", text(a, R.id.new_add_child_district));
        assertEquals("13800000000 科技园 8", text(a, R.id.new_add_child_tel) + " " + text(a, R.id.new_add_child_detail_address)
                + " " + text(a, R.id.new_add_child_age));
        assertTrue(((CheckBox) a.findViewById(R.id.new_add_child_default_cd)).isChecked());
        type(a, R.id.new_add_child_name, "小刚刚");
        click(a, R.id.new_add_child_save_button);
        await("saved", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("保存成功", toast());
        JsonObject c = call(APIManage.GET_MY_CHILD_INFO, "{\"studentId\":" + id + "}");
        // Only the name was changed, so the area code 440305 saved earlier is kept.
        assertEquals("小刚刚 440305", c.get("studentName").getAsString() + " " + c.get("area"));

        NewAddChildActivity d = form(1006, id);
        await("stored child", () -> text(d, R.id.new_add_child_name).equals("小刚刚"));
        // The delete button only opens a dialog; the form finishes, with result code 1007, after
        // the dialog is confirmed.
        click(d, R.id.new_add_child_del_button);
        assertFalse(d.isFinishing());
        confirm("确认删除");
        await("deleted", d::isFinishing);
        assertEquals(1007, shadowOf(d).getResultCode());
        assertEquals("删除成功", toast());
        assertEquals(0, call(APIManage.GET_STUDENT_LIST, "{}").getAsJsonArray("myChildList").size());
    }
}
