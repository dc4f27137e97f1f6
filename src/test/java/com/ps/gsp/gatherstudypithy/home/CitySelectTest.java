/*
 * Drives the city picker and checks what each way of picking leaves behind: the activity finishing
 * with RESULT_OK, the saved location name and code, and the recent-city list in SharedUtils. One
 * test starts the picker from the home tab and hands the result back, so the home label and lesson
 * list refresh. The other covers the letter index, the locate cell, the district row and the
 * recent cities, and each of its later picks builds on the recent list that earlier picks left.
 */
package com.ps.gsp.gatherstudypithy.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.CityBean;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.CitySelectActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.LetterListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** City picker, opened for result 1008 from the home tab. */
public class CitySelectTest extends HomeBase {

    /**
     * Takes the intent to launch with, or null for a plain launch, and blocks until the sticky
     * list holds its four cities, so callers never read a half-loaded list.
     */
    private static CitySelectActivity open(Intent intent) {
        CitySelectActivity a = launch(CitySelectActivity.class, intent);
        StickyListHeadersListView lv = a.findViewById(R.id.city_select_lv);
        await("cities", () -> lv.getAdapter().getCount() == 4);
        return a;
    }

    /**
     * Recent names are compared in list order, newest first. The second test shows the list
     * keeping two entries: after 南山 and then 广州 it is [广州, 南山], picking 杭州 drops 南山, and picking
     * 广州 again moves it to the front instead of adding it twice.
     */
    private static void assertPicked(Activity a, String name, String code, String... recent) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(name, SharedUtils.getUserLocationName());
        assertEquals(code, SharedUtils.getUserLocationCode());
        List<String> names = new ArrayList<>();
        for (CityBean.ResultListBean.ListBean b : SharedUtils.getLocationList()) names.add(b.getName());
        assertEquals(Arrays.asList(recent), names);
    }

    /** Touches the letter bar at a height and returns the city the list then selects. */
    private static String letter(CitySelectActivity a, float y) {
        LetterListView bar = a.findViewById(R.id.city_select_letter_list);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap; x = 5 stays inside the bar, so only y
        // chooses the letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        ListView list = a.<StickyListHeadersListView>findViewById(R.id.city_select_lv).getWrappedList();
        return ((CityBean.ResultListBean.ListBean) list.getSelectedItem()).getName();
    }

    @Test
    public void hotCityPickReturnsToHomeWhichShowsItAndReloads() {
        MainActivity main = launch(MainActivity.class, null);
        await("all lessons", () -> main.findViewById(R.id.fg_recommend_rv) != null
                && main.<RecyclerView>findViewById(R.id.fg_recommend_rv).getAdapter().getItemCount() == 9);
        RecyclerView rec = main.findViewById(R.id.fg_recommend_rv);
        main.findViewById(R.id.fg_home_area_ll).performClick();
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // Masking keeps the low 16 bits, so the check holds even when the request goes through a
        // support fragment, which puts its own index in the upper bits.
        assertEquals(1008, req.requestCode & 0xffff);
        CitySelectActivity city = open(req.intent);
        RecyclerView hot = city.findViewById(R.id.city_select_header_rv);
        assertEquals(Arrays.asList("深圳", "广州", "北京"), texts(hot));
        clickText(hot, "北京");
        assertPicked(city, "北京", "110100", "北京");

        // Robolectric does not route the picker's result back by itself, so it is delivered to the
        // home screen here; the home screen then shows 北京 and reloads to four lessons.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals("北京", ((TextView) main.findViewById(R.id.fg_home_area_tv)).getText().toString());
        await("北京 lessons", () -> rec.getAdapter().getItemCount() == 4);
    }

    @Test
    @Config(shadows = Geo.class)
    public void letterIndexDistrictsLocatedAndRecentCitiesArePickable() {
        // Grants location but leaves the geocoder with no address, which makes the locate cell
        // show 定位失败 further down.
        locateAt(null, null);
        SharedUtils.saveUserLocationName("深圳");
        SharedUtils.saveUserLocationCode("440300");
        CitySelectActivity a = open(null);
        assertEquals("深圳", ((TextView) a.findViewById(R.id.city_select_current_location_tv)).getText().toString());
        StickyListHeadersListView lv = a.findViewById(R.id.city_select_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            CityBean.ResultListBean.ListBean b = (CityBean.ResultListBean.ListBean) lv.getAdapter().getItem(i);
            rows.add(b.getInitial() + b.getName());
        }
        // Rows come sorted by initial, and the bar holds one letter per initial.
        assertEquals(Arrays.asList("B北京", "G广州", "H杭州", "S深圳"), rows);
        assertEquals(Arrays.asList("B", "G", "H", "S"), a.<LetterListView>findViewById(R.id.city_select_letter_list).getLetter());
        // the letter bar jumps to the first city of the touched letter
        assertEquals("深圳", letter(a, 10000));
        // y = 10000 lies past the bottom of the bar and lands on the last letter, S, giving 深圳; y
        // = 0 lands on the first letter, B.
        assertEquals("北京", letter(a, 0));
        // rows follow the four letters the list brought, not the 27 the bar started with
        LetterListView bar = a.findViewById(R.id.city_select_letter_list);
        int h = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        // With four letters each row is h/4 high, and h·3/8 is the middle of the second row (h/4
        // to h/2), so the touch selects G and 广州. Had the bar kept 27 letters, the same height
        // would fall about ten rows down.
        assertEquals("广州", letter(a, bar.getPaddingTop() + h * 3 / 8f));
        // an unlocated device leaves the locate cell inert
        RecyclerView loc = a.findViewById(R.id.city_select_header_location_rv);
        await("locate failed", () -> texts(loc).equals(Arrays.asList("定位失败")));
        clickText(loc, "定位失败");
        assertFalse(a.isFinishing());
        // the district row of the current city
        a.findViewById(R.id.city_select_ll_1).performClick();
        assertTrue(a.<CheckBox>findViewById(R.id.city_select_district_checkbox).isChecked());
        RecyclerView dis = a.findViewById(R.id.city_select_header_district_rv);
        assertEquals(View.VISIBLE, dis.getVisibility());
        await("districts", () -> texts(dis).equals(Arrays.asList("全城", "罗湖区", "福田区", "南山区")));
        clickText(dis, "南山区");
        // A district pick stores the name without its 区 suffix, together with the district's own
        // code, and starts the recent list.
        assertPicked(a, "南山", "440305", "南山");

        a = open(null);
        ListView list = a.<StickyListHeadersListView>findViewById(R.id.city_select_lv).getWrappedList();
        // The 广州 row may not be laid out yet, so await keeps scanning the attached rows and clicks
        // the parent of the matching text.
        await("广州 row", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.city_item_tv);
                if (tv != null && tv.getText().toString().equals("广州")) return ((View) tv.getParent()).performClick();
            }
            return false;
        });
        assertPicked(a, "广州", "440100", "广州", "南山");

        locateAt("杭州", "330100");
        a = open(null);
        RecyclerView loc2 = a.findViewById(R.id.city_select_header_location_rv);
        // Once the device is located, the cell list shows the located city first and then the
        // recent cities, newest first.
        await("located", () -> texts(loc2).equals(Arrays.asList("杭州", "广州", "南山")));
        clickText(loc2, "杭州");
        assertPicked(a, "杭州", "330100", "杭州", "广州");

        a = open(null);
        // Recent cities in the locate list can be picked too; picking 广州 moves it ahead of 杭州.
        clickText(a.findViewById(R.id.city_select_header_location_rv), "广州");
        assertPicked(a, "广州", "440100", "广州", "杭州");
    }
}
