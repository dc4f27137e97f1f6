/*
 * Queries the pay state of one order and gives three ways off the screen: close it, go to the main
 * screen, or open the order list. The order number comes from the intent that started the
 * activity. A progress indicator runs while the request is pending. The response body is never
 * read: success only hides the indicator, and failure hides it and shows a long toast.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.MainActivity;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.MyOrderActivity;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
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

/**
 * 支付完成
 */
public class PayCompleteActivity extends NoActionBarActivity implements View.OnClickListener {

    /**
     * Assigned in initView and null until then, so setListener has to run after it.
     */
    private RelativeLayout back_rl;
    private Button back_home_btn,my_order_btn;

    /**
     * The layout has to be set before initView looks up views. initView has to run before
     * setListener, or the listeners would be registered on null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_pay_complete);
        initView();
        getAlipayState();
        setListener();
    }

    private void initView(){
        back_rl = findViewById(R.id.common_bar_back);
        TextView title = findViewById(R.id.common_bar_title);
        title.setText(R.string.pay_completed);

        back_home_btn = findViewById(R.id.pay_complete_back_home);
        my_order_btn = findViewById(R.id.pay_complete_my_order);
    }

    /**
     * 获取支付结果
     */
    private void getAlipayState(){
        // orderCode comes from the "my_order_no" intent extra. If the caller did not supply it,
        // getStringExtra returns null and that null goes into the request body.
        Map<String,Object> map = new HashMap<>();
        map.put("orderUserId",SharedUtils.getUserId());
        map.put("orderCode",getIntent().getStringExtra("my_order_no"));
        // subscribeOn(mainThread) sits below doOnSubscribe, so the subscription, and with it the
        // showProgress call, happens on the main thread, where view work must be done.
        RetrofitManager.getIGSPithy()
                .getPayState(RetrofitUtils.createRequestBody(map))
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
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Success only hides the progress indicator; the emitted value is not
                        // inspected.
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        // The error is read as an ApiException, and its display message becomes
                        // the toast text.
                        ApiException exception = (ApiException) e;
                        ToastUtils.showLong(exception.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 事件监听
     */
    private void setListener(){
        back_rl.setOnClickListener(this);
        back_home_btn.setOnClickListener(this);
        my_order_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.common_bar_back:
                finish();
                break;
            //返回主页
            case R.id.pay_complete_back_home:
                // MainActivity is started without finishing this screen, so Back from the main
                // screen comes back here.
                Intent go2Main = new Intent(this,MainActivity.class);
                startActivity(go2Main);
                break;
            //我的订单
            case R.id.pay_complete_my_order:
                Intent go2MyOrder = new Intent(this,MyOrderActivity.class);
                startActivity(go2MyOrder);
                break;
        }
    }
}
