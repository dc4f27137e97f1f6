/*
 * Tests the mine tab's profile screen and the settings screen. mineTab logs in, opens MainActivity
 * on the mine tab and waits for the default nickname. The profile screen is started for a result
 * from the mine tab. Results are handed back with receiveResult, both the picked image to the
 * profile screen and RESULT_OK to the mine tab, which is what makes the tab reload.
 * startedForResult reads the queue of started-for-result intents one entry at a time.
 */
package com.ps.gsp.gatherstudypithy.shell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.SetActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.UserInfoActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's profile screen (request 1004) and the settings screen. */
public class ProfileTest extends ShellBase {

    /** Logs in, opens MainActivity on the mine tab and waits for getUserInfo. */
    private static MainActivity mineTab(String phone) {
        login(phone);
        MainActivity main = launch(MainActivity.class, null);
        tab(main, 1);
        // substring(7) of an eleven-digit phone keeps the last four digits: 13900040301 gives
        // 用户0301.
        String name = "用户" + phone.substring(7);
        await("mine tab", () -> main.findViewById(R.id.fg_mine_nickname) != null && name.equals(text(main, R.id.fg_mine_nickname)));
        return main;
    }

    /** The next activity started for a result, skipping permission requests. */
    private static IntentForResult startedForResult(Activity a) {
        // Entries without a component are dropped, except request 1003. Its ACTION_GET_CONTENT
        // intent has no component but is the image pick. When the queue runs out, null is
        // returned.
        for (IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null || r.requestCode == 1003) return r;
        }
        return null;
    }

    @Test
    public void profileSavesNicknameAndUploadedAvatarThenMineTabReloads() {
        MainActivity main = mineTab("13900040301");
        click(main, R.id.fg_mine_rl_1);
        IntentForResult open = startedForResult(main);
        assertEquals(UserInfoActivity.class.getName(), open.intent.getComponent().getClassName());
        UserInfoActivity a = launch(UserInfoActivity.class, open.intent);
        assertEquals("用户0301", text(a, R.id.user_info_nickname_edit));

        type(a, R.id.user_info_nickname_edit, "四号家长");
        click(a, R.id.user_info_save_button);
        await("nickname saved", () -> "四号家长".equals(SharedUtils.getUserNickname()));
        assertEquals(a.getString(R.string.update_success), toast());
        // The profile screen sets RESULT_OK once a save succeeds. The mine tab later relies on
        // that result.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        click(a, R.id.user_info_avatar_rl);
        clickInPopup(R.id.picture_selector_popup_first);
        IntentForResult pick = startedForResult(a);
        assertEquals(1003, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] image = {1, 2, 3, 4};
        // Registering a stream for this URI lets the app read the four bytes as the picked image.
        // The result intent then hands the URI back for request 1003.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A41");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        await("avatar saved", () -> SharedUtils.getUserAvatar().startsWith("/upload/"));
        // The server keeps the uploaded bytes under the stored avatar path, so the stored path and
        // the upload are checked against each other.
        assertArrayEquals(image, server.uploads().get(SharedUtils.getUserAvatar()));

        String reply = post("app/userParentDetailController/getUserParentDetail.do", "{}", SharedUtils.getAccessToken());
        assertTrue(reply, reply.contains("四号家长") && reply.contains(SharedUtils.getUserAvatar()));
        a.finish();
        // Finishing the profile screen alone leaves the old nickname. Only the RESULT_OK delivered
        // to the original request reloads the tab.
        assertEquals("用户0301", text(main, R.id.fg_mine_nickname));
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        await("mine tab reloaded", () -> "四号家长".equals(text(main, R.id.fg_mine_nickname)));
    }

    @Test
    public void settingsClearPictureCacheAndLogOut() throws Exception {
        MainActivity main = mineTab("13900040302");
        click(main, R.id.fg_mine_set_rl);
        SetActivity set = launch(SetActivity.class, started(main));
        // A file placed in the picture cache directory shows whether clearing the cache really
        // deletes files.
        File cached = new File(PictureFileUtils.cacheDir(set), "IMG_1.jpg");
        assertTrue(cached.createNewFile());
        click(set, R.id.set_clear_cache_rl);
        ShadowLooper.idleMainLooper();
        assertFalse(cached.exists());
        assertEquals(set.getString(R.string.cache_cleared), toast());

        click(set, R.id.set_logout_button);
        // The right button of the confirm dialog carries out the logout: storage is emptied,
        // settings finishes and MainActivity is started.
        clickInPopup(R.id.my_alert_dialog_right_button);
        assertTrue(SharedUtils.getUserId().isEmpty() && SharedUtils.getAccessToken().isEmpty());
        assertTrue(set.isFinishing());
        Intent home = started(set);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A new MainActivity after logout sends the mine tab to LoginActivity again.
        MainActivity again = launch(MainActivity.class, home);
        tab(again, 1);
        assertEquals(LoginActivity.class.getName(), started(again).getComponent().getClassName());
    }
}
