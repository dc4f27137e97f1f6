/*
 * Tests the course-wish form. It covers two tag lists loaded from the server, single choice in
 * each with the first tag chosen by default, and a contact field that rejects blanks. A submit
 * stores the wish on the test server and finishes the screen. A second test covers the error page
 * and retry while the server is down, and tag lists are read through tags(), which tells chosen
 * tags apart by their text colour.
 */
package com.ps.gsp.gatherstudypithy.home;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.LoginBean;
import com.ps.gsp.gatherstudypithy.ui.view.home.NeedCourseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Course wish: price and category tags, contact, submit. */
public class NeedCourseTest extends HomeBase {

    /**
     * Waits for the four category tags, since they arrive from the server after launch.
     */
    private static NeedCourseActivity open() {
        NeedCourseActivity a = launch(NeedCourseActivity.class, null);
        await("tags", () -> tags(a, R.id.need_course_course_rv, false).size() == 4);
        return a;
    }

    /** Texts of the tags, or only of the chosen ones (drawn in the chosen colour). */
    private static List<String> tags(NeedCourseActivity a, int rv, boolean chosen) {
        // Runs pending main-thread work first so the children reflect the latest tap; only
        // attached children are read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = a.findViewById(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tag_style_one_item_tv);
            // The comparison uses the resolved colour value, so any other colour counts as not
            // chosen.
            if (!chosen || tv.getCurrentTextColor() == ContextCompat.getColor(a, R.color.color_1F1D22)) out.add(tv.getText().toString());
        }
        return out;
    }

    @Test
    public void tagsComeFromServerOneIsChosenAndAFilledWishIsStored() {
        LoginBean user = login("13905000002");
        NeedCourseActivity a = open();
        assertEquals(Arrays.asList("数学", "英语", "美术", "编程"), tags(a, R.id.need_course_course_rv, false));
        assertEquals(Arrays.asList("100元以下", "100-300元", "300-500元", "500元以上"), tags(a, R.id.need_course_price_rv, false));
        assertEquals(Arrays.asList("数学"), tags(a, R.id.need_course_course_rv, true));
        assertEquals(Arrays.asList("100元以下"), tags(a, R.id.need_course_price_rv, true));
        clickText(a.findViewById(R.id.need_course_course_rv), "美术");
        clickText(a.findViewById(R.id.need_course_price_rv), "300-500元");
        assertEquals(Arrays.asList("美术"), tags(a, R.id.need_course_course_rv, true));
        assertEquals(Arrays.asList("300-500元"), tags(a, R.id.need_course_price_rv, true));

        EditText contact = a.findViewById(R.id.need_course_contact_way_edit);
        // Whitespace alone is refused with a toast, and the form stays open.
        contact.setText("  ");
        a.findViewById(R.id.need_course_commit_button).performClick();
        assertEquals("请输入联系方式", toast());
        assertFalse(a.isFinishing());
        contact.setText("13800000000");
        a.findViewById(R.id.need_course_commit_button).performClick();
        await("submitted", a::isFinishing);
        assertEquals("提交成功", toast());
        Map<String, Object> wish = null;
        // Keeps the wish stored for this user; 美术 is sent as lessonCategoryId 3, the same id its
        // tab carries on the home screen.
        for (Map<String, Object> n : server.needs()) if (user.getUserId().equals(n.get("userId"))) wish = n;
        assertEquals(3, wish.get("lessonCategoryId"));
        assertEquals("300-500元", wish.get("price"));
        assertEquals("13800000000", wish.get("phone"));
    }

    @Test
    public void connectFailureShowsErrorPageThatRetryLoadsAndHides() throws Exception {
        NeedCourseActivity a;
        View empty;
        // The server is restored in finally so that a failed assertion cannot leave it down.
        try {
            serverDown(true);
            a = launch(NeedCourseActivity.class, null);
            empty = a.findViewById(R.id.emptyLayout);
            View e = empty;
            // Waits for both the empty layout and its error part to show, not just the layout.
            await("error page", () -> e.getVisibility() == View.VISIBLE
                    && e.findViewById(R.id.empty_layout_error).getVisibility() == View.VISIBLE);
            assertEquals("网络连接失败，请检查网络", toast());
        } finally {
            serverDown(false);
        }
        empty.findViewById(R.id.empty_layout_retry).performClick();
        NeedCourseActivity retried = a;
        await("tags after retry", () -> tags(retried, R.id.need_course_price_rv, false).size() == 4);
        assertEquals(View.GONE, empty.getVisibility());
        // After the retry, the default choice, 数学, is chosen again.
        assertTrue(tags(a, R.id.need_course_course_rv, true).contains("数学"));
    }
}
