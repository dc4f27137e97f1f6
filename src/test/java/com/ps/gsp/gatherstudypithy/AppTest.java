package com.ps.gsp.gatherstudypithy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.bean.LoginBean;
import com.ps.gsp.gatherstudypithy.bean.Response;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.stubserver.StubServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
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
