/*
 * Drives the agency and course search screen through its views: open waits for the five hot
 * labels, enter types a keyword and sends an Enter key press, and results waits for the result
 * list to show exactly the given row texts. The first test reaches the screen from the home tab
 * and checks that categories, typed keywords and hot labels give results whose rows start the
 * agency or course screens with their ids. The second test checks the search history: newest
 * first, no repeats, kept across screens, and emptied only after the delete dialog is confirmed.
 */
package com.ps.gsp.gatherstudypithy.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.InstitutionStoreActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.SearchInstitutionCourseActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.ZhuliCourseDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search screen: agency categories, hot labels, keyword results, history. */
public class SearchTest extends HomeBase {

    /**
     * Each test starts on a screen whose five hot labels are already shown, so later clicks and
     * waits never race the first load.
     */
    private static SearchInstitutionCourseActivity open(Intent intent) {
        SearchInstitutionCourseActivity s = launch(SearchInstitutionCourseActivity.class, intent);
        await("hot labels", () -> texts(s.findViewById(R.id.institution_course_search_hot_tagflowlayout))
                .equals(Arrays.asList("奥数", "英语口语", "美术", "编程", "体验课")));
        return s;
    }

    private static void enter(SearchInstitutionCourseActivity s, String keyword) {
        EditText edit = s.findViewById(R.id.institution_course_search_edit);
        edit.setText(keyword);
        // Both the down and the up event of Enter are sent, as a real key press would be, so the
        // edit's key handling sees a whole press whichever event it acts on.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static RecyclerView results(SearchInstitutionCourseActivity s, String... names) {
        RecyclerView rv = s.findViewById(R.id.institution_course_search_data_rv);
        // The list must be visible as well as hold the names, because a search without result
        // hides it, as the second test asserts.
        await(Arrays.toString(names), () -> rv.getVisibility() == View.VISIBLE && texts(rv).equals(Arrays.asList(names)));
        return rv;
    }

    private static List<String> history(SearchInstitutionCourseActivity s) {
        return texts(s.findViewById(R.id.institution_course_search_history_tagflowlayout));
    }

    private static int hint(SearchInstitutionCourseActivity s) {
        return s.findViewById(R.id.institution_course_search_history_hint).getVisibility();
    }

    @Test
    public void keywordAndHotTagResultsOpenTheirScreens() {
        // The search screen is reached from the home search bar, and the intent MainActivity
        // started is replayed to open it.
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.fg_home_search_rl).performClick();
        SearchInstitutionCourseActivity s = open(nextStarted(main));
        // The switch row reveals the category list, which must be visible at once, before its
        // names are awaited.
        s.findViewById(R.id.institution_course_search_switch_rl).performClick();
        RecyclerView classes = s.findViewById(R.id.institution_course_search_classification_rv);
        assertEquals(View.VISIBLE, classes.getVisibility());
        await("categories", () -> texts(classes).equals(Arrays.asList("数学", "小班课", "英语", "外教", "美术", "素描", "编程")));

        enter(s, "数学");
        // One keyword matches an agency and a course: row 0 is the agency and opens by agency_id
        // 1, row 1 is the course and opens by lesson_id 2.
        RecyclerView rv = results(s, "启明数学教育", "初二数学提分班");
        row(rv, 0).performClick();
        assertStarted(nextStarted(s), InstitutionStoreActivity.class, "agency_id", 1);
        row(rv, 1).performClick();
        assertStarted(nextStarted(s), PinkeCourseDetailActivity.class, "lesson_id", 2);

        // A hot label both fills the edit with its text and runs the search, as the edit text
        // check below shows.
        clickText(s.findViewById(R.id.institution_course_search_hot_tagflowlayout), "体验课");
        results(s, "自然拼读体验课", "素描入门体验课", "Scratch编程体验课");
        assertEquals("体验课", s.<EditText>findViewById(R.id.institution_course_search_edit).getText().toString());
        row(rv, 0).performClick();
        // These rows open ZhuliCourseDetailActivity, not PinkeCourseDetailActivity, so the target
        // depends on the row's course and not only on it being a course.
        assertStarted(nextStarted(s), ZhuliCourseDetailActivity.class, "lesson_id", 4);
        // The label search ran last, so newest first it comes before the typed keyword; only the
        // first two entries are compared.
        assertEquals(Arrays.asList("体验课", "数学"), history(s).subList(0, 2));
        assertEquals(View.GONE, hint(s));
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsAndClearedOnlyOnConfirm() {
        SearchInstitutionCourseActivity s = open(null);
        s.findViewById(R.id.institution_course_search_switch_rl).performClick();
        // A category click searches by the category name, and that name enters the history like a
        // typed keyword.
        clickText(s.findViewById(R.id.institution_course_search_classification_rv), "英语");
        results(s, "乐言英语", "学前英语启蒙");
        enter(s, "数学");
        results(s, "启明数学教育", "初二数学提分班");
        // A keyword without result gives the toast and hides the list, yet is still recorded, as
        // the kept list below shows.
        enter(s, "火星");
        await("no result", () -> "未搜索到相关信息".equals(toast()));
        assertEquals(View.GONE, s.findViewById(R.id.institution_course_search_data_rv).getVisibility());
        clickText(s.findViewById(R.id.institution_course_search_history_tagflowlayout), "英语");
        results(s, "乐言英语", "学前英语启蒙");
        // A keyword of spaces counts as empty: the toast appears and nothing is added to the
        // history.
        enter(s, "   ");
        assertEquals("搜索内容为空", toast());
        // Searches ran 英语, 数学, 火星, then 英语 again from the history; newest first, with the repeat
        // moved to the front rather than added, gives 英语, 火星, 数学.
        List<String> kept = Arrays.asList("英语", "火星", "数学");
        await("history", () -> history(s).subList(0, 3).equals(kept));
        // Counting over the whole history proves the repeated search left a single 英语 entry.
        assertEquals(1, Collections.frequency(history(s), "英语"));

        // A new screen shows the same history, so it outlives the screen that recorded it.
        SearchInstitutionCourseActivity again = open(null);
        assertEquals(kept, history(again).subList(0, 3));
        again.findViewById(R.id.institution_course_search_del_history).performClick();
        // Cancelling the dialog leaves the history unchanged; only confirming clears it and shows
        // the hint.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel).performClick();
        assertEquals(kept, history(again).subList(0, 3));
        again.findViewById(R.id.institution_course_search_del_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm).performClick();
        assertTrue(history(again).isEmpty());
        assertEquals(View.VISIBLE, hint(again));
        // The history is still empty on a fresh screen, so the clear reached the stored history
        // and not only the views.
        SearchInstitutionCourseActivity cleared = open(null);
        assertTrue(history(cleared).isEmpty());
        assertEquals(View.VISIBLE, hint(cleared));
    }
}
