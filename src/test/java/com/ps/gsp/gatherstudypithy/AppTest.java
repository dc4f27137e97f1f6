package com.ps.gsp.gatherstudypithy;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.api.IGSPithy;
import com.ps.gsp.gatherstudypithy.bean.LoginBean;
import com.ps.gsp.gatherstudypithy.bean.Response;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.stubserver.StubServer;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one backend stand-in for the whole run, the app pointed at it through
 * RetrofitManager's base-URL setting, and helpers that wait while requests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer server = startServer();

    private static StubServer startServer() {
        StubServer s = StubServer.start();
        System.setProperty("gsp.baseUrl", s.baseUrl());
        return s;
    }

    /** Idles the main looper until the condition holds (requests run on real threads). */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** Posts a JSON body to the stand-in server, as the app does, and returns the reply's text. */
    protected static String post(String path, String json, String token) {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        if (token != null) b.header("accessToken", token);
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts an activity with the intent its callers build: one int or String extra, or none. */
    protected static <T extends Activity> T open(Class<T> cls, String key, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (value instanceof Integer) i.putExtra(key, (int) value);
        else if (value != null) i.putExtra(key, (String) value);
        return launch(cls, i);
    }

    /** Pulls a refresh layout down by touch, as a person does. */
    protected static void pull(View refresh) {
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 900, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 900, 0));
    }

    /** Logs a user in through the server's SMS and login endpoints and stores the session as LoginActivity does. */
    protected static LoginBean login(String phone) {
        post(APIManage.GET_AUTH_CODE, "{\"phone\":\"" + phone + "\"}", null);
        String reply = post(APIManage.LOGIN, "{\"phone\":\"" + phone + "\",\"verify\":\"" + server.lastCode(phone) + "\"}", null);
        LoginBean bean = new Gson().<Response<LoginBean>>fromJson(reply, new TypeToken<Response<LoginBean>>() {}.getType()).getData();
        SharedUtils.saveUserId(bean.getUserId());
        SharedUtils.saveUserAvatar(bean.getHeadImgUrl());
        SharedUtils.saveUserNickname(bean.getParentName());
        SharedUtils.saveAccessToken(bean.getAccessToken());
        return bean;
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The latest toast's text once the main looper has run; utilcode's ToastUtils shows it in a view of its own. */
    protected static String toast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.join("", texts(t.getView()));
    }

    /** Points the app at a closed port (connect failure, code 1002) or back at the stand-in. */
    protected static void serverDown(boolean down) {
        System.setProperty("gsp.baseUrl", down ? "http://127.0.0.1:1/" : server.baseUrl());
        ReflectionHelpers.setStaticField(RetrofitManager.class, "igsPithy", null);
    }

    /** Hands each request's answer, with the name of its IGSPithy method, to change; the app gets what change returns. */
    protected static void answers(BiFunction<String, Observable<?>, Observable<?>> change) {
        IGSPithy api = RetrofitManager.getIGSPithy();
        ReflectionHelpers.setStaticField(RetrofitManager.class, "igsPithy", Proxy.newProxyInstance(IGSPithy.class.getClassLoader(),
                new Class<?>[]{IGSPithy.class}, (p, m, args) -> change.apply(m.getName(), (Observable<?>) m.invoke(api, args))));
    }

    @After
    public void serverUp() {
        serverDown(false);
    }

    /** The session token of the user that {@link #user} logged in. */
    protected String token;

    protected void user(String phone) {
        token = login(phone).getAccessToken();
    }

    /** Calls the stand-in as the logged-in user and returns the data of its "200" reply. */
    protected JsonObject call(String path, String json) {
        JsonObject o = new Gson().fromJson(post(path, json, token), JsonObject.class);
        assertEquals(o.toString(), "200", o.get("code").getAsString());
        return o.getAsJsonObject("data");
    }

    /** Adds a child in 广东省深圳市南山区 and returns its studentId. */
    protected int child(String name, int isDefault) {
        call(APIManage.ADD_MY_CHILD, "{\"studentName\":\"" + name + "\",\"phone\":\"13800000000\",\"age\":\"8\",\"address\":\"科技园\","
                + "\"province\":440000,\"city\":440300,\"area\":440305,\"isDefault\":" + isDefault + "}");
        int id = 0;
        for (JsonElement e : call(APIManage.GET_STUDENT_LIST, "{}").getAsJsonArray("myChildList"))
            id = Math.max(id, e.getAsJsonObject().get("studentId").getAsInt());
        return id;
    }

    /** A group-buy order (S01) of a lesson, for a new child, opening a group; returns its orderCode. */
    protected String order(int lessonId) {
        return call(APIManage.SUBMIT_ORDER, "{\"lessonId\":" + lessonId + ",\"type\":\"T001\",\"studentId\":" + child("小明", 1)
                + ",\"remark\":\"周末上课\"}").get("orderCode").getAsString();
    }

    /** Lays the list out and returns its i-th row. */
    protected static View row(RecyclerView rv, int i) {
        for (int k = 0; k < 2; k++) {
            ShadowLooper.idleMainLooper();
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 20000);
        }
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Checks the title of the app's alert or call popup and presses its right (confirm) button. */
    protected static void confirm(String title) {
        View v = popup().getContentView();
        assertEquals(title, text(v, R.id.my_alert_dialog_title));
        click(v, R.id.my_alert_dialog_right_button);
    }

    /** The next started activity, checked to be cls (null: the dialer). */
    protected static Intent next(Activity a, Class<?> cls) {
        Intent i = nextStarted(a);
        assertEquals(cls == null ? Intent.ACTION_DIAL : cls.getName(), cls == null ? i.getAction() : i.getComponent().getClassName());
        return i;
    }

    /** Texts of every TextView under a view, depth first. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }
}
