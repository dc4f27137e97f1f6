/*
 * Tests the login screen and the session rules around it. The screen is opened from MainActivity
 * with a bare intent. SMS codes are read with server.lastCode, and the backend is also called
 * directly with post(...), so that server state can be set up or checked outside the app. The
 * stored session is checked through SharedUtils. reply() wraps a Response in an Observable and
 * sends it through ResponseTransformer.handleResult, so each response code can be tested without a
 * network. The last test maps transport exceptions to client codes through CustomException.
 */
package com.ps.gsp.gatherstudypithy.shell;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.Response;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.PrivacyPolicyActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.UserAgreementActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.UserInfoActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.CommentClickableSpan;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SMS code, login, the agreement links and the session rules. */
public class LoginTest extends ShellBase {

    /** LoginActivity as MainActivity and MineFragment start it: no extras. */
    private static LoginActivity openLogin(Activity from) {
        return launch(LoginActivity.class, new Intent(from, LoginActivity.class));
    }

    @Test
    public void smsCodeNeedsElevenDigitsAndCountsDown() {
        LoginActivity a = openLogin(launch(MainActivity.class, null));
        TextView get = a.findViewById(R.id.login_get_auth_code_tv);
        // With the spaces removed this is 139000402, nine digits. That is below eleven, so the app
        // shows a toast and keeps the button label. The assertion further down confirms that no
        // code was sent for that number.
        type(a, R.id.login_account, "139 0004 02");
        get.performClick();
        // Idling the main looper delivers the toast posted by the click.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.please_enter_the_correct_mobile_phone_number), toast());
        assertEquals(a.getString(R.string.get_auth_code), get.getText().toString());

        type(a, R.id.login_account, "13900040201");
        get.performClick();
        await("code sent", () -> "验证码已发送".equals(toast()));
        assertEquals(6, server.lastCode("13900040201").length());
        assertNull(server.lastCode("139000402"));
        // The countdown starts at 60S with the button unclickable. Moving the looper on by 60
        // seconds brings back both the label and clickability.
        assertEquals("60S", get.getText().toString());
        assertFalse(get.isClickable());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.get_auth_code), get.getText().toString());
        assertTrue(get.isClickable());
    }

    @Test
    public void loginStoresSessionClosesOthersAndOpensMain() {
        String phone = "13900040202";
        // Logging in here creates the account and a token. The avatar set with that token lets the
        // check further down show that the app's own login reads the profile from the server.
        String old = login(phone).getAccessToken();
        post("app/userParentDetailController/updateUserParentDetail.do", "{\"headImgUrl\":\"/avatar/42.png\"}", old);
        Activity main = launch(MainActivity.class, null);
        // Clearing storage leaves the app with no session, so it must log in from scratch through
        // the screen.
        SharedUtils.clear(main);
        LoginActivity a = openLogin(main);
        type(a, R.id.login_account, phone);
        click(a, R.id.login_get_auth_code_tv);
        await("code sent", () -> "验证码已发送".equals(toast()));
        type(a, R.id.login_auth_code, server.lastCode(phone));
        click(a, R.id.login_login_button);
        // The screen finishing marks a completed login.
        await("login", a::isFinishing);

        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        // The earlier MainActivity is finished too, so only the newly started one remains.
        assertTrue(main.isFinishing());
        assertEquals("/avatar/42.png", SharedUtils.getUserAvatar());
        // The default nickname is 用户 followed by the last four digits of the phone: 13900040202
        // gives 用户0202.
        assertEquals("用户0202", SharedUtils.getUserNickname());
        String reply = post("app/userParentDetailController/getUserParentDetail.do", "{}", SharedUtils.getAccessToken());
        assertTrue(reply, reply.contains("\"200\"") && reply.contains("用户0202"));
        // A second server login returns the same user id the app stored, so both logins refer to
        // one account.
        assertEquals(login(phone).getUserId(), SharedUtils.getUserId());
    }

    @Test
    public void wrongOrEmptyCodeDoesNotLogIn() {
        String phone = "13900040203";
        LoginActivity a = openLogin(launch(MainActivity.class, null));
        type(a, R.id.login_account, phone);
        click(a, R.id.login_login_button);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.auth_code_is_null), toast());

        post("app/smsVerifyController/getVerifyCode.do", "{\"phone\":\"" + phone + "\"}", null);
        // The code is requested outside the app, and then a value is typed that surely differs
        // from it: 111111 if the sent code is 000000, and 000000 otherwise.
        type(a, R.id.login_auth_code, server.lastCode(phone).equals("000000") ? "111111" : "000000");
        click(a, R.id.login_login_button);
        await("server message", () -> "验证码错误".equals(toast()));
        assertFalse(a.isFinishing());
        assertTrue(SharedUtils.getUserId().isEmpty());
    }

    @Test
    public void policyLinksOpenAgreementAndPrivacy() {
        LoginActivity a = openLogin(launch(MainActivity.class, null));
        TextView policy = a.findViewById(R.id.login_policy_tv);
        Spanned text = (Spanned) policy.getText();
        // The two spans come back in text order, which the arrays below follow: the agreement
        // first, then the privacy policy.
        CommentClickableSpan[] spans = text.getSpans(0, text.length(), CommentClickableSpan.class);
        assertEquals(2, spans.length);
        Class<?>[] targets = {UserAgreementActivity.class, PrivacyPolicyActivity.class};
        String[] links = {"《用户使用协议》", "《隐私政策》"};
        int[] titles = {R.string.user_agreement, R.string.privacy_policy};
        for (int i = 0; i < 2; i++) {
            CommentClickableSpan span = spans[i];
            assertEquals(links[i], text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            // The span starts an activity. That intent is launched so that the page's title and
            // back button can be checked.
            span.onClick(policy);
            Intent intent = started(a);
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
            // The cast is needed because targets is a Class<?> array.
            @SuppressWarnings("unchecked")
            Activity page = launch((Class<? extends Activity>) targets[i], intent);
            assertEquals(a.getString(titles[i]), text(page, R.id.common_bar_title));
            click(page, R.id.common_bar_back);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void expiredSessionClearsStorageAndOpensLogin() {
        login("13900040204");
        // The stored token is replaced with one the server does not accept, so the save request
        // fails on the session.
        SharedUtils.saveAccessToken("expired-token");
        UserInfoActivity a = launch(UserInfoActivity.class, null);
        type(a, R.id.user_info_nickname_edit, "新名字");
        click(a, R.id.user_info_save_button);
        // After the caller's toast, storage is empty and LoginActivity has been started from the
        // profile screen.
        await("caller's onError", () -> "请先登录".equals(toast()));
        assertTrue(SharedUtils.getUserId().isEmpty());
        assertTrue(SharedUtils.getAccessToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /**
     * The message is "m" plus the code, for example m400 for "400", so the assertions can tell
     * that the message passes through into the ApiException.
     */
    private static Observable<Object> reply(String code) {
        Response<Object> r = new Response<>();
        r.setCode(code);
        r.setMessage("m" + code);
        return Observable.just(r).compose(ResponseTransformer.handleResult());
    }

    @Test
    public void responseCodesAndLoginInFront() {
        Activity main = launch(MainActivity.class, null);
        SharedUtils.saveUserId("9");
        // Code 400 becomes an ApiException carrying that code and message. It leaves the user id
        // in place and starts nothing.
        reply("400").test().assertError(e -> ((ApiException) e).getCode().equals("400") && e.getMessage().equals("m400"));
        assertEquals("9", SharedUtils.getUserId());
        assertNull(started(main));

        // Code 402 clears the stored user id and starts LoginActivity from main. That screen is
        // then launched to put it in front.
        reply("402").test().assertError(e -> ((ApiException) e).getCode().equals("402"));
        assertTrue(SharedUtils.getUserId().isEmpty());
        LoginActivity login = launch(LoginActivity.class, started(main));
        SharedUtils.saveUserId("9");
        // With LoginActivity in front, code 401 keeps the user id and starts nothing more.
        reply("401").test().assertError(e -> ((ApiException) e).getCode().equals("401"));
        assertEquals("9", SharedUtils.getUserId());
        assertNull(started(login));
    }

    @Test
    public void transportFailuresGetClientCodes() {
        // ConnectException maps to 1002 and SocketTimeoutException to 1003. Any other exception,
        // shown here with IllegalStateException, maps to 1000.
        assertEquals("1002", CustomException.handleException(new ConnectException()).getCode());
        assertEquals("1003", CustomException.handleException(new SocketTimeoutException()).getCode());
        assertEquals("1000", CustomException.handleException(new IllegalStateException()).getCode());
    }
}
