/*
 * Phone login screen: the user requests a verification code, enters it and logs in. Requesting a
 * code starts a 60-second countdown on the request label and posts the space-stripped phone
 * number. Logging in posts the number and code; on success it stores the user id, avatar, nickname
 * and access token, starts MainActivity and finishes. Both requests show a progress dialog while
 * running and turn failures into a toast. The back bar depends on the login_finish_type extra, and
 * the agreement text links to UserAgreementActivity and PrivacyPolicyActivity.
 */
package com.ps.gsp.gatherstudypithy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.LoginBean;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.CountDownTimerUtils;
import com.ps.gsp.gatherstudypithy.utils.MyActivityManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.CommentClickableSpan;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends NoActionBarActivity implements View.OnClickListener {

    private EditText account_edit;
    private EditText auth_code_edit;
    private TextView get_auth_code_tv;
    private Button login_btn;
    private RatioImageView wechat_login_image;
    private CountDownTimerUtils countDownTimerUtils;
    private RelativeLayout back_rl;
    /**
     * Copied from the login_finish_type extra; it is -1 when the extra is absent, as when
     * MainActivity opens this screen from its second tab.
     */
    private int finishType;
    private TextView policy_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        finishType = getIntent().getIntExtra("login_finish_type", -1);
        initView();
        initAgreement();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        ((TextView)findViewById(R.id.common_bar_title)).setText(R.string.login);
        account_edit = findViewById(R.id.login_account);
        auth_code_edit = findViewById(R.id.login_auth_code);
        policy_tv = findViewById(R.id.login_policy_tv);
        get_auth_code_tv = findViewById(R.id.login_get_auth_code_tv);
        // Counts down 60,000 ms in 1,000 ms steps on the request label. The tick callback disables
        // and greys the label while counting, and the finish callback restores its text, color and
        // clickability.
        countDownTimerUtils = new CountDownTimerUtils(
                get_auth_code_tv, 60 * 1000, 1000, new CountDownTimerUtils.OnTickListener() {
            @Override
            public void onTickListener(View v, long millisUntilFinished, long countDownInterval) {
                TextView tmp_tv = (TextView) v;
                tmp_tv.setClickable(false);
                // Shows whole seconds left: 59,400 ms remaining and a 1,000 ms interval give 59400
                // / 1000 = 59, displayed as "59S".
                tmp_tv.setText(millisUntilFinished / countDownInterval + "S");
                tmp_tv.setTextColor(ContextCompat.getColor(tmp_tv.getContext(), R.color.color_a8a8a8));
            }
        }, new CountDownTimerUtils.OnFinishListener() {
            @Override
            public void onFinishListener(View v) {
                TextView tmp_tv = (TextView) v;
                tmp_tv.setText(R.string.get_auth_code);
                tmp_tv.setClickable(true);
                tmp_tv.setTextColor(ContextCompat.getColor(v.getContext(), R.color.color_333333));
            }
        });
        login_btn = findViewById(R.id.login_login_button);
        wechat_login_image = findViewById(R.id.login_wechat_login_image);
    }


    /**
     * Builds one string from four parts and makes the two bracketed titles clickable. With part
     * lengths 14, 8, 2 and 6, the user agreement span covers characters 14 to 22 and the privacy
     * policy span covers 24 to 30. Each span gets color_ff0015 and its target activity class.
     */
    private void initAgreement() {
        String initStr = "登录即代表您已仔细阅读并同意";
        String str1 = "《用户使用协议》";
        String str2 = "以及";
        String str3 = "《隐私政策》";
        SpannableStringBuilder style = new SpannableStringBuilder(initStr+str1+str2+str3);
        // Offsets are computed from the concatenated parts, so editing any of the four strings
        // moves the spans with it. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the link.
        style.setSpan(new CommentClickableSpan(this, ContextCompat.getColor(this, R.color.color_ff0015),
                UserAgreementActivity.class, "", ""),  initStr.length(), (initStr + str1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new CommentClickableSpan(this, ContextCompat.getColor(this, R.color.color_ff0015),
                PrivacyPolicyActivity.class, "", ""), (initStr + str1+ str2).length(), (initStr + str1 + str2+ str3).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy_tv.setText(style);
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans,
        // so the links would not react.
        policy_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        Map<String, Object> map = new HashMap<>();
        // Spaces are stripped, so a number typed with spaces between digit groups is sent as its
        // digits alone, matching the 11-character check in onClick.
        map.put("phone", account_edit.getText().toString().replace(" ", ""));
        // doOnSubscribe shows the progress dialog, and the subscribeOn(mainThread) placed below it
        // makes that subscription step, and so showProgress, run on the main thread.
        // observeOn(mainThread) delivers onNext and onError on the main thread, where they dismiss
        // the dialog and show toasts.
        RetrofitManager.getIGSPithy().getAuthCode(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object response) throws Exception {

                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Both outcomes dismiss the dialog first; the countdown started in onClick
                        // keeps running whether the code was sent or not.
                        dismissProgress();
                        ToastUtils.showShort("验证码已发送");
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        // The error is cast to ApiException, and its display message becomes a
                        // long toast.
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 登录
     */
    private void login() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", account_edit.getText().toString().replace(" ", ""));
        map.put("verify", auth_code_edit.getText().toString().replace(" ", ""));
        // Same chain as getAuthCode, but the body carries the phone under the phone key and the
        // code under the verify key.
        RetrofitManager.getIGSPithy().login(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object response) throws Exception {

                    }
                })
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        dismissProgress();
                        ToastUtils.showShort("登录成功");
                        // The result is cast to LoginBean. Its user id, avatar url, nickname and
                        // token are saved before navigation, and the saved user id is what
                        // MainActivity checks before opening its second tab.
                        LoginBean bean = (LoginBean) o;
                        SharedUtils.saveUserId(bean.getUserId());
                        SharedUtils.saveUserAvatar(bean.getHeadImgUrl());
                        SharedUtils.saveUserNickname(bean.getParentName());
                        SharedUtils.saveAccessToken(bean.getAccessToken());
                        // MyActivityManager is passed this activity as the one to keep; then a
                        // fresh MainActivity starts and this screen finishes.
                        MyActivityManager.getInstance().removeActivityOtherThan(LoginActivity.this);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so a countdown started in onClick does not keep running
        // after the screen is destroyed.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
    }


    /**
     * 设置监听
     */
    private void setListener() {
        // All four views share onClick, which tells them apart by view id.
        get_auth_code_tv.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        wechat_login_image.setOnClickListener(this);
        back_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_get_auth_code_tv:
                // Every space is removed before checking for 11 characters, as the login
                // button's check and the request do.
                if (account_edit.getText().toString().replace(" ", "").length() == 11) {
                    // The countdown starts before the request is posted, so its tick disables the
                    // label and repeated taps cannot request again.
                    countDownTimerUtils.start();
                    getAuthCode();
                } else {
                    ToastUtils.showShort(R.string.please_enter_the_correct_mobile_phone_number);
                }
                break;
            case R.id.login_login_button:
                // Checks run in order: phone length first, then an empty code. login is posted
                // only when both pass.
                if (account_edit.getText().toString().replace(" ", "").length() != 11) {
                    ToastUtils.showShort(R.string.please_enter_the_correct_mobile_phone_number);
                } else if (auth_code_edit.getText().toString().replace(" ", "").isEmpty()) {
                    ToastUtils.showShort(R.string.auth_code_is_null);
                } else {
                    login();
                }
                break;
            case R.id.common_bar_back:
                // -1 only finishes. LOGINACTIVITY_FINISH_TYPE_UNREGIST also passes this activity
                // to MyActivityManager and starts MainActivity before finishing. Any other value
                // just reaches the finish after the switch.
                switch (finishType) {
                    case -1:
                        finish();
                        break;
                    case Constant.LOGINACTIVITY_FINISH_TYPE_UNREGIST:
                        MyActivityManager.getInstance().removeActivityOtherThan(this);
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        break;
                }
                finish();
                break;
        }
    }
}
