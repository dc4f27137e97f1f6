/*
 * Robolectric tests of two screens, with each activity launched through the inherited launch
 * helper and its callbacks driven by hand. The first test checks that WebActivity loads the URL
 * from its web_url extra, shows the page title in the title bar and finishes on the back button.
 * The second checks that WXEntryActivity shows a toast for each of two auth error codes and
 * finishes, and that a successful response with the given transaction finishes it without a toast.
 */
package com.ps.gsp.gatherstudypithy.shell;

import android.content.Intent;
import android.webkit.WebView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.activity.WebActivity;
import com.ps.gsp.gatherstudypithy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page of a T01 banner and the activity WeChat calls back. */
public class WebWxTest extends ShellBase {

    @Test
    public void webPageShowsUrlUnderTitleBar() {
        String url = "http://www.example.com/";
        WebActivity a = launch(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("web_url", url));
        WebView web = a.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The shadow WebView only records the loaded URL and fires no page callbacks, so the title
        // is delivered through the chrome client by hand.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "示例页面");
        assertEquals("示例页面", text(a, R.id.common_bar_title));
        click(a, R.id.common_bar_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatResponsesToastAndFinish() {
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL};
        String[] toasts = {"授权失败", "取消授权"};
        // codes and toasts are read as pairs by index, and each pass launches a fresh activity
        // because every response is expected to finish the one it reaches.
        for (int i = 0; i < 2; i++) {
            WXEntryActivity wx = launch(WXEntryActivity.class, new Intent());
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            wx.onResp(resp);
            // Runs whatever the activity posted to the main thread, so the toast and the finish
            // are in place before they are checked.
            ShadowLooper.idleMainLooper();
            assertEquals(toasts[i], toast());
            assertTrue(wx.isFinishing());
        }
        WXEntryActivity wx = launch(WXEntryActivity.class, new Intent());
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        shared.transaction = "wx_action_webpage";
        // The count is taken just before this response, so the toasts from the loop are left out
        // and an unchanged count means this response showed none.
        int shown = ShadowToast.shownToastCount();
        wx.onResp(shared);
        ShadowLooper.idleMainLooper();
        assertTrue(wx.isFinishing());
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
