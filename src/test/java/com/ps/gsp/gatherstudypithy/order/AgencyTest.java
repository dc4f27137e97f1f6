/*
 * Tests the agency screens against the stub server: the agency list with its search and refresh,
 * an agency's store with its lesson-type switch, a banned store, and the agency detail page. Each
 * test opens an activity with open(), passing the extra key and id it reads, then waits for the
 * RecyclerViews to fill before checking texts and visibility. Navigation is checked through
 * next(), which returns the intent of the activity that was started, so the test can assert the id
 * that was passed on.
 */
package com.ps.gsp.gatherstudypithy.order;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionListActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionStoreActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.ZhuliCourseDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The agency list, an agency's store and its detail page. */
public class AgencyTest extends OrderBase {

    /**
     * Only a key-up ENTER event is sent, so the search has to react on key up; the text is set
     * first so that the search reads the new value.
     */
    private static void enter(EditText e, String text) {
        e.setText(text);
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void listShowsTagsSearchesRefreshesAndOpensStore() {
        InstitutionListActivity a = open(InstitutionListActivity.class, null, null);
        RecyclerView rv = a.findViewById(R.id.institution_list_rv);
        View empty = a.findViewById(R.id.emptyLayout);
        // Four agencies in total; the first has two tags, so its third tag slot is hidden.
        await("all agencies", () -> count(rv) == 4);
        View first = row(rv, 0);
        assertEquals("启明数学教育", text(first, R.id.institution_item_name));
        assertEquals("数学", text(first, R.id.institution_item_tag_1));
        assertEquals("小班课", text(first, R.id.institution_item_tag_2));
        assertEquals(View.GONE, first.findViewById(R.id.institution_item_tag_3).getVisibility());
        assertEquals("什么介绍也没有", text(row(rv, 3), R.id.institution_item_introduce));

        // Enter searches the typed name with its spaces removed; clearing the box lists all again.
        EditText search = a.findViewById(R.id.institution_list_search_edit);
        enter(search, "乐 言");
        await("search result", () -> count(rv) == 1);
        assertEquals("乐言英语", text(row(rv, 0), R.id.institution_item_name));
        // Clearing the text with no ENTER key must still reload the full list, so the search also
        // reacts to text changes.
        search.setText("");
        await("cleared", () -> count(rv) == 4);

        // No match shows the empty view; pulling to refresh lists all and hides it.
        enter(search, "没有这家");
        await("empty view", () -> empty.getVisibility() == View.VISIBLE && count(rv) == 0);
        // The refresh ignores the search text that yields no match and brings back all four
        // agencies.
        pull(a.findViewById(R.id.refresh));
        await("refreshed", () -> count(rv) == 4 && empty.getVisibility() == View.GONE);

        // Row 1 is agency 2, which is passed on as agency_id.
        row(rv, 1).performClick();
        assertEquals(2, next(a, InstitutionStoreActivity.class).getIntExtra("agency_id", -1));
    }

    @Test
    public void storeShowsHeaderFiltersByTypeAndOpensLessonsAndDetail() {
        InstitutionStoreActivity a = open(InstitutionStoreActivity.class, "agency_id", 2);
        RecyclerView rv = a.findViewById(R.id.institution_store_rv);
        // Row 0 is the store header, and the lessons follow it, so 3 rows means the header plus 2
        // lessons.
        await("header and lessons", () -> count(rv) == 3 && text(row(rv, 0), R.id.institution_store_header_name).equals("乐言英语"));
        View header = row(rv, 0);
        assertEquals("外教口语小班，情景式教学。", text(header, R.id.institution_store_header_introduce));
        assertEquals(View.GONE, header.findViewById(R.id.institution_store_header_banned_image).getVisibility());

        // The group filter leaves the header and one lesson, lesson 3.
        header.findViewById(R.id.institution_store_header_pk_rb).performClick();
        await("group lessons", () -> count(rv) == 2 && text(row(rv, 1), R.id.course_3_item_tv).equals("学前英语启蒙"));
        row(rv, 1).performClick();
        assertEquals(3, next(a, PinkeCourseDetailActivity.class).getIntExtra("lesson_id", -1));

        // The help filter leaves the header and one lesson, lesson 4, which opens the help-lesson
        // detail instead of the group one.
        header.findViewById(R.id.institution_store_header_help_rb).performClick();
        await("help lessons", () -> count(rv) == 2 && text(row(rv, 1), R.id.course_3_item_tv).equals("自然拼读体验课"));
        row(rv, 1).performClick();
        assertEquals(4, next(a, ZhuliCourseDetailActivity.class).getIntExtra("lesson_id", -1));

        header.findViewById(R.id.institution_store_header_all_rb).performClick();
        // Choosing all again restores both lessons.
        await("all lessons", () -> count(rv) == 3);

        // The header's first block opens the detail page with the same id, now under the key
        // institution_id.
        header.findViewById(R.id.institution_store_header_rl_1).performClick();
        assertEquals(2, next(a, InstitutionDetailActivity.class).getIntExtra("institution_id", -1));
    }

    @Test
    public void bannedStoreShowsMarkAndNoTypeSwitch() {
        // Agency 4 is the banned one: its header shows the banned mark and hides the type switch.
        InstitutionStoreActivity a = open(InstitutionStoreActivity.class, "agency_id", 4);
        RecyclerView rv = a.findViewById(R.id.institution_store_rv);
        await("banned mark", () -> row(rv, 0).findViewById(R.id.institution_store_header_banned_image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.institution_store_header_swithc_rl).getVisibility());
    }

    @Test
    public void detailShowsAgencyAndImagesOrTheServerError() {
        InstitutionDetailActivity a = open(InstitutionDetailActivity.class, "institution_id", 1);
        RecyclerView rv = a.findViewById(R.id.institution_detail_rv);
        // Row 0 is the header, followed by two image rows.
        await("two images under the header", () -> count(rv) == 3);
        View h = row(rv, 0);
        assertEquals("启明数学教育", text(h, R.id.institution_detail_header_name));
        assertEquals("专注小学和初中数学思维训练，十年教学经验。", text(h, R.id.institution_detail_header_intro_tv));
        assertEquals("主讲老师均为师范院校毕业，平均教龄8年。", text(h, R.id.institution_detail_header_teachers_tv));
        assertEquals("0755-86001001", text(h, R.id.institution_detail_header_contact_tv));
        assertEquals("深圳市南山区科技园南区1栋", text(h, R.id.institution_detail_header_address_tv));

        // Without the extra no agencyId is sent, and the server's message is shown.
        open(InstitutionDetailActivity.class, null, null);
        await("error toast", () -> "机构不存在".equals(toast()));
    }
}
