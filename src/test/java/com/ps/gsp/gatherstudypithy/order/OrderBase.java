package com.ps.gsp.gatherstudypithy.order;

import android.app.Activity;
import android.content.Intent;

import com.ps.gsp.gatherstudypithy.AppTest;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the agency, order and free-lesson tests: screens opened as their callers open them, and logging out. */
abstract class OrderBase extends AppTest {
    private static final List<Activity> opened = new ArrayList<>();

    /** Opened screens stop listening to EventBus, so later tests' UpdateData posts do not reach them. */
    @After
    public void unregister() {
        for (Activity a : opened) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        opened.clear();
    }

    static void logout() {
        SharedUtils.clear(RuntimeEnvironment.getApplication());
    }

    /** Starts an activity with the intent its callers build: one int or String extra, or none. */
    static <T extends Activity> T open(Class<T> cls, String key, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (value instanceof Integer) i.putExtra(key, (int) value);
        else if (value != null) i.putExtra(key, (String) value);
        T a = launch(cls, i);
        opened.add(a);
        return a;
    }
}
