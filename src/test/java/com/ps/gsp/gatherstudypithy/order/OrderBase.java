package com.ps.gsp.gatherstudypithy.order;

import android.app.Activity;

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

    /** AppTest's open, keeping the screen so that it can stop listening to EventBus afterwards. */
    protected static <T extends Activity> T open(Class<T> cls, String key, Object value) {
        T a = AppTest.open(cls, key, value);
        opened.add(a);
        return a;
    }
}
