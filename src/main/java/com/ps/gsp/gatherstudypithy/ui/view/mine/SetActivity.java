/*
 * Settings screen with back, clear image cache and log out actions, all sent to one click handler.
 * Logging out asks for confirmation, wipes the stored user data and restarts MainActivity on a
 * fresh task stack.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.PictureSelectorUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;

/**
 * 设置：清除图片缓存、退出登录
 */
public class SetActivity extends NoActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ((TextView) findViewById(R.id.common_bar_title)).setText(R.string.setting);
        findViewById(R.id.common_bar_back).setOnClickListener(this);
        findViewById(R.id.set_clear_cache_rl).setOnClickListener(this);
        findViewById(R.id.set_logout_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all three views that register it in onCreate, told apart by view id.
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.set_clear_cache_rl:
                // Cache deletion runs in place, and the toast shows as soon as the call returns.
                PictureSelectorUtils.deleteCacheDirFile();
                ToastUtils.showShort(R.string.cache_cleared);
                break;
            case R.id.set_logout_button:
                // Nothing happens until the user confirms. Dismissing the dialog leaves the login
                // data as it was.
                PopupUtils.showAlertDialog(this, v, getString(R.string.confirm_logout), null, new PopupUtils.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClickListener() {
                        // Cleared before MainActivity starts, so the new screen already sees the
                        // logged-out state.
                        SharedUtils.clear(SetActivity.this);
                        // 清空任务栈后回到首页
                        Intent intent = new Intent(SetActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                        // FLAG_ACTIVITY_NEW_TASK, hence both.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Finishing here as well ends this screen even if the task clear has not
                        // yet removed it.
                        finish();
                    }
                });
                break;
        }
    }
}
