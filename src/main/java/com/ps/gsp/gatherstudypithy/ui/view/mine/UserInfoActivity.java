/*
 * Edits the user's avatar and nickname. The avatar path is: tap the avatar row, the picker popup,
 * onActivityResult with the chosen image, uploadAvatar, then updateUserInfo with the returned url.
 * A nickname goes straight from the save button to updateUserInfo. updateUserInfo is the only
 * place that writes the new values to SharedUtils, and it refreshes the avatar view and sets
 * RESULT_OK after a successful reply. Each request shows a progress dialog while it runs and is
 * tied to this activity's lifecycle.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.api.APIManage;
import com.ps.gsp.gatherstudypithy.bean.UploadImageBack;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息：修改头像（选图 → uploadImage → updateUserInfo）和昵称，成功后 setResult(RESULT_OK)
 */
public class UserInfoActivity extends NoActionBarActivity implements View.OnClickListener {

    /**
     * Also serves as the anchor view for the picker popup.
     */
    private RelativeLayout avatar_rl;
    private RatioImageView avatar_image;
    private EditText nickname_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ((TextView) findViewById(R.id.common_bar_title)).setText(R.string.user_info);
        avatar_rl = findViewById(R.id.user_info_avatar_rl);
        avatar_image = findViewById(R.id.user_info_avatar);
        nickname_edit = findViewById(R.id.user_info_nickname_edit);
        // Both values come from local storage, so the screen shows what the last successful update
        // saved.
        showAvatar();
        nickname_edit.setText(SharedUtils.getUserNickname());
        findViewById(R.id.common_bar_back).setOnClickListener(this);
        avatar_rl.setOnClickListener(this);
        findViewById(R.id.user_info_save_button).setOnClickListener(this);
    }

    private void showAvatar() {
        // The stored avatar value is appended to APIManage.BASE_IMAGE_URL and drawn as a circle.
        ImageUtils.setCircleImage(avatar_image, APIManage.BASE_IMAGE_URL + SharedUtils.getUserAvatar());
    }

    private void selectAvatar() {
        // The request code is what onActivityResult matches on. The same method is called again
        // once camera permission is granted.
        PopupUtils.showSelectorPopup(this, avatar_rl, true, 1, 1, 1, 1, Constant.USERINFO_UPDATE_AVATAR_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.user_info_avatar_rl:
                selectAvatar();
                break;
            case R.id.user_info_save_button:
                // Trimmed first, so input of only spaces becomes "" and is refused with a toast
                // instead of being sent.
                String name = nickname_edit.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtils.showShort("请输入" + getString(R.string.nickname));
                } else {
                    // The map carries only parentName. updateUserInfo decides what to save locally
                    // from the keys present.
                    Map<String, Object> map = new HashMap<>();
                    map.put("parentName", name);
                    updateUserInfo(map);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: other request codes belong to other flows, and a cancelled
        // picker returns a result code other than RESULT_OK, which is ignored.
        if (requestCode == Constant.USERINFO_UPDATE_AVATAR_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the first picked item is used. An empty list uploads nothing.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (!list.isEmpty()) {
                LocalMedia media = list.get(0);
                // 压缩、裁剪、原图，取第一个非空的路径
                String path = !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath()
                        : !TextUtils.isEmpty(media.getCutPath()) ? media.getCutPath() : media.getPath();
                uploadAvatar(new File(path));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission ends here without reopening the picker. An empty grantResults
        // array passes the loop and reopens it.
        if (requestCode == Constant.REQUEST_CODE_REQUEST_CAMERA_PERMISSION) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // 权限都已授予，重新弹出选择
            selectAvatar();
        }
    }

    private void uploadAvatar(File file) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        // The same chain is used in updateUserInfo: lifecycle binding, response handling, then
        // schedulers, then the progress hook.
        RetrofitManager.getIGSPithy().uploadImage(part)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Dismissed before the follow-up request, which shows its own progress
                        // dialog.
                        dismissProgress();
                        Map<String, Object> map = new HashMap<>();
                        // The uploaded url is only saved locally after updateUserInfo succeeds. A
                        // failed upload or failed update leaves the stored avatar unchanged.
                        map.put("headImgUrl", ((UploadImageBack) o).getUrl());
                        updateUserInfo(map);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dismissed first so a failure doesn't leave the dialog covering the
                        // screen while the error toast shows.
                        dismissProgress();
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * map 只含 headImgUrl 或 parentName，成功后存入本地并刷新
     */
    private void updateUserInfo(final Map<String, Object> map) {
        // The map is sent as a JSON body. For a nickname it carries only parentName.
        RetrofitManager.getIGSPithy().updateUserInfo(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        dismissProgress();
                        // Only keys present in the map are saved. An avatar update leaves the
                        // saved nickname alone, and the reverse, so both flows can share this
                        // method.
                        if (map.containsKey("headImgUrl")) {
                            SharedUtils.saveUserAvatar((String) map.get("headImgUrl"));
                            showAvatar();
                        }
                        if (map.containsKey("parentName")) {
                            SharedUtils.saveUserNickname((String) map.get("parentName"));
                        }
                        ToastUtils.showShort(R.string.update_success);
                        // The result is set without finishing, so the caller sees RESULT_OK when
                        // the user leaves. That holds even after several updates on one visit.
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
