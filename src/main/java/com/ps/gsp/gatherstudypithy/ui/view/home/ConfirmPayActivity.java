/*
 * Shows the order named by the "my_order_no" extra, lets the user pick one of two payment methods
 * and, when Alipay is chosen, asks the server for an order string that is handed to the Alipay SDK
 * on a worker thread. The order number read in onCreate is sent by every request here and passed
 * on to each screen this one opens. The SDK result comes back to the main thread through mHandler,
 * which either opens the completion screen or starts a request to roll the order back. A countdown
 * built from the order's remaining pay time disables the confirm button when it runs out. Back
 * navigation asks for confirmation whenever an order number is present.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.AliPayInfo;
import com.ps.gsp.gatherstudypithy.bean.OrderDetail;
import com.ps.gsp.gatherstudypithy.bean.PaymentBean;
import com.ps.gsp.gatherstudypithy.bean.eventbus.UpdateData;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.OrderDetailActivity;
import com.ps.gsp.gatherstudypithy.utils.CountDownTimerUtils;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.utils.TimeUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.alipay.PayResult;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the back bar and the confirm button; onClick dispatches on the
 * view id.
 */
public class ConfirmPayActivity extends NoActionBarActivity implements View.OnClickListener {

    private TextView pay_remaining_time_tv;
    private TextView institution_name_tv;
    private TextView order_type_tv;
    private RatioImageView course_image;
    private TextView course_name_tv;
    private TextView course_price_tv;
    private TextView pt_price_tv;
    private TextView real_payment_tv;
    private TextView student_name_tv;
    private TextView contact_tv;
    private Button confirm_btn;
    private RecyclerView payment_rv;
    /**
     * Created in init, so it stays null until the order detail has loaded.
     */
    private CommonAdapter adapter;
    private RelativeLayout back_rl;
    private OrderDetail orderDetail;
    private String order_no;
    /**
     * Backs the payment adapter and is empty until init adds two entries; the checked entry
     * decides the code returned by getSelectPayment.
     */
    private List<PaymentBean> paymentList = new ArrayList<>();
    /**
     * Kept as a field so a running countdown can be cancelled before a new one starts and again in
     * onDestroy.
     */
    private CountDownTimerUtils countDownTimerUtils1;
    /**
     * Marks messages posted by the pay thread so handleMessage can tell them apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(ConfirmPayActivity.this,PayCompleteActivity.class);
                        // The completion screen gets the same order number under the same key this
                        // screen was started with.
                        intent.putExtra("my_order_no",order_no);
                        startActivity(intent);
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        rollBackOrderState();
                        // Any status other than the success code reaches this toast, after the
                        // rollback request has been started, with the raw status appended to the
                        // message.
                        ToastUtils.showLong("支付失败"+resultStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The order number is read before the detail request that sends it. Listeners are attached at
     * once, so the confirm button can be tapped before the detail arrives; paymentList is then
     * empty and confirmPay only shows the choose-a-method toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);
        // A missing extra leaves order_no null, in which case onBack closes the screen without a
        // dialog.
        order_no=getIntent().getStringExtra("my_order_no");
        initView();
        loadOrderDetail();
        setListener();
    }

    /**
     * Only looks views up; init fills them once the order detail has loaded.
     */
    private void initView() {
        back_rl=findViewById(R.id.common_bar_back);
        TextView title_tv=findViewById(R.id.common_bar_title);
        title_tv.setText(R.string.confirm_pay);
        pay_remaining_time_tv = findViewById(R.id.confirm_pay_pay_remaining_time);
        institution_name_tv = findViewById(R.id.confirm_pay_institution_name);
        order_type_tv = findViewById(R.id.confirm_pay_order_type);
        course_image = findViewById(R.id.confirm_pay_course_image);
        course_name_tv = findViewById(R.id.confirm_pay_course_name);
        course_price_tv = findViewById(R.id.confirm_pay_course_price);
        pt_price_tv = findViewById(R.id.confirm_pay_pt_price);
        real_payment_tv = findViewById(R.id.confirm_pay_real_payment_tv);
        student_name_tv = findViewById(R.id.confirm_pay_student_name);
        contact_tv = findViewById(R.id.confirm_pay_telephone);
        confirm_btn = findViewById(R.id.confirm_pay_confirm_button);
        payment_rv=findViewById(R.id.confirm_pay_payment_rv);
    }

    /**
     * 获取订单详情
     */

    private void loadOrderDetail(){
        // Each request here builds a map like this and turns it into a request body with
        // RetrofitUtils; this one sends only the order number, as orderCode.
        Map<String,Object> map=new HashMap<>();
        map.put("orderCode",order_no);
        // Whatever comes out of ResponseTransformer.handleResult is cast to OrderDetail in onNext,
        // and the error reaching onError is cast to ApiException so its display message can be
        // shown.
        RetrofitManager.getIGSPithy().getOrderDetail(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object result) {
                        // init reads orderDetail throughout, so it must be assigned first.
                        orderDetail= (OrderDetail) result;
                        init();

                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException exception= (ApiException) e;
                        ToastUtils.showLong(exception.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs after each successful detail response: it builds the payment list, starts or skips the
     * countdown, and fills the order fields from orderDetail.
     */
    private void init(){
        payment_rv.setLayoutManager(new LinearLayoutManager(this));
        payment_rv.addItemDecoration(new CommonItemDecoration(0, 44, 44, 0, 26));
        adapter=new CommonAdapter<PaymentBean>(this,R.layout.payment_list_item_layout,paymentList) {
            @Override
            protected void convert(ViewHolder holder, PaymentBean paymentBean, final int position) {
                TextView payment_tv=holder.getView(R.id.payment_list_item_payment_tv);
                RatioImageView payment_logo=holder.getView(R.id.payment_list_item_payment_logo);
                CheckBox checkBox=holder.getView(R.id.payment_list_item_checkbox);
                checkBox.setChecked(paymentBean.isCheck());
                payment_tv.setText(paymentBean.getPayName());
                payment_logo.setImageResource(paymentBean.getIconResId());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row that is already checked does nothing. Otherwise the loop
                        // checks only the tapped row and unchecks every other one, so exactly one
                        // stays checked. Example: with WeChat at 0 checked, tapping row 1 sets row
                        // 0 false and row 1 true, then the list is redrawn.
                        if (!paymentList.get(position).isCheck()){
                            for (int i=0;i<paymentList.size();i++){
                                if (i==position){
                                    paymentList.get(i).setCheck(true);
                                }else {
                                    paymentList.get(i).setCheck(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        // The adapter is attached while the list is still empty, so the notifyDataSetChanged after
        // the two adds is what draws the rows.
        payment_rv.setAdapter(adapter);
        // WeChat starts checked, so getSelectPayment returns its code until the user taps the
        // Alipay row.
        paymentList.add(new PaymentBean("微信支付","wechat_pay",R.drawable.wechat_pay_icon,true));
        paymentList.add(new PaymentBean("支付宝支付","ali_pay",R.drawable.alipay_icon,false));
        adapter.notifyDataSetChanged();
        //开始倒计时
        if (orderDetail.getPayTime()>0){
            // Cancelling any earlier timer first keeps two timers from writing to the same text
            // view.
            if (countDownTimerUtils1!=null){
                countDownTimerUtils1.cancel();
            }
            // Pay time is taken as seconds: it is multiplied by 1000 and ticked every 1000 ms, so
            // a pay time of 90 starts a 90000 ms countdown.
            countDownTimerUtils1=new CountDownTimerUtils(pay_remaining_time_tv,orderDetail.getPayTime()*1000,1000,
                    new CountDownTimerUtils.OnTickListener() {
                        @Override
                        public void onTickListener(View view, long millisUntilFinished, long currentInterval) {
                            TextView textView= (TextView) view;
                            // Dividing the remaining milliseconds by the interval gives whole
                            // seconds, e.g. 89500 / 1000 = 89, which TimeUtils.getHMS turns into
                            // the shown text.
                            textView.setText(TimeUtils.getHMS(millisUntilFinished / currentInterval));
                        }
                    }, new CountDownTimerUtils.OnFinishListener() {
                @Override
                public void onFinishListener(View view) {
                    TextView textView= (TextView) view;
                    textView.setText("支付超时");
                    textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.color_fc3d42));
                    // Disabling the button at expiry means onClick can no longer reach confirmPay.
                    confirm_btn.setEnabled(false);
                }
            });
            countDownTimerUtils1.start();
        }else {
            // A pay time of zero or less shows the same expired state at once, with no timer
            // created.
            pay_remaining_time_tv.setText("支付超时");
            pay_remaining_time_tv.setTextColor(ContextCompat.getColor(pay_remaining_time_tv.getContext(), R.color.color_fc3d42));
            confirm_btn.setEnabled(false);
        }
        order_type_tv.setText(orderDetail.getCollageNumber()+"人成团");
        institution_name_tv.setText(orderDetail.getAgencyName());
        ImageUtils.loadImage(course_image,"http://app.example/imageServer"+orderDetail.getLessonImg());
        course_name_tv.setText(orderDetail.getLessonName());
        course_price_tv.setText(getString(R.string.rmb)+orderDetail.getLessonPrice());
        // Both the group price and the amount to pay show getLessonCost, while the course price
        // line above shows getLessonPrice.
        pt_price_tv.setText(getString(R.string.rmb)+orderDetail.getLessonCost());
        real_payment_tv.setText(getString(R.string.rmb)+orderDetail.getLessonCost());
        student_name_tv.setText(orderDetail.getStudentName());
        contact_tv.setText(orderDetail.getStudentPhone());
    }

    /**
     * 获取被选中的支付方式
     */
    private String getSelectPayment(){
        // Starts empty, so the result is the empty string when the list is empty or nothing is
        // checked; otherwise it is the code of the last checked entry.
        String payment="";
        for (int i=0;i<paymentList.size();i++){
            if (paymentList.get(i).isCheck()){
                payment=paymentList.get(i).getPayCode();
            }
        }
        return payment;
    }

    private void confirmPay(){
        // An empty code, as before the detail has loaded, only shows a toast asking the user to
        // choose a method.
        if (getSelectPayment().isEmpty()){
            ToastUtils.showShort("请选择支付方式");
        }else {
            // For the ali_pay code the user id and order number are sent to get the order string
            // that the SDK needs.
            if (TextUtils.equals(getSelectPayment(),"ali_pay")) {
                Map<String, Object> map = new HashMap<>();
                map.put("orderUserId", SharedUtils.getUserId());
                map.put("orderCode", order_no);
                RetrofitManager.getIGSPithy().alipay(RetrofitUtils.createRequestBody(map))
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            // showProgress runs when the request is subscribed, and both onNext
                            // and onError dismiss it.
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
                            public void onNext(Object result) {
                                // The progress indicator is dismissed as soon as the order string
                                // arrives, before the SDK is called.
                                dismissProgress();
                                final AliPayInfo aliPayInfo = (AliPayInfo) result;
                                // payV2 blocks until the Alipay flow ends, so it runs on a
                                // separate thread, and its result map is passed back to the main
                                // thread through mHandler.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            PayTask alipay = new PayTask(ConfirmPayActivity.this);
                                            Map<String, String> result = alipay.payV2(aliPayInfo.getOrderString(), true);
                                            // The message carries the result map under
                                            // SDK_PAY_FLAG so handleMessage can recognise it.
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        } catch (Exception e) {

                                        }

                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgress();
                                ApiException exception = (ApiException) e;
                                ToastUtils.showLong(exception.getDisplayMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * 获取支付宝支付状态
     */

    private void getAlipayState(){
        // Sends the user id and order number to the pay-state endpoint, showing progress while it
        // runs and the server's display message on error.
        Map<String,Object> map=new HashMap<>();
        map.put("orderUserId",SharedUtils.getUserId());
        map.put("orderCode",order_no);
        RetrofitManager.getIGSPithy().getPayState(RetrofitUtils.createRequestBody(map))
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
                    public void onNext(Object result) {
                        dismissProgress();

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        ApiException exception= (ApiException) e;
                        ToastUtils.showLong(exception.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 支付失败返回订单状态至s02
     */

    private void rollBackOrderState(){
        // Called from handleMessage for any status other than the success code; it sends only the
        // order number and shows progress while the request runs.
        Map<String,Object> map=new HashMap<>();
        map.put("orderCode",order_no);
        RetrofitManager.getIGSPithy().rollBackOrderStatusByS02(RetrofitUtils.createRequestBody(map))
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
                    public void onNext(Object result) {
                        dismissProgress();

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        ApiException exception= (ApiException) e;
                        ToastUtils.showLong(exception.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 返回键
     */
    private void onBack() {
        // With no order number the screen closes at once; otherwise leaving goes through the
        // confirmation dialog.
        if (order_no==null||order_no.isEmpty()){
            finish();
        }else {
            PopupUtils.showAlertDialog(ConfirmPayActivity.this, back_rl, "确认放弃支付?", "", new PopupUtils.OnConfirmClickListener() {
                @Override
                public void onConfirmClickListener() {
                    // On confirm, an UpdateData event is posted on the default EventBus, then the
                    // order detail screen opens for the same order number and this one finishes.
                    EventBus.getDefault().post(new UpdateData("PinkeCourseDetailActivity_All_Data"));
                    Intent intent = new Intent(ConfirmPayActivity.this, OrderDetailActivity.class);
                    intent.putExtra("my_order_no", order_no);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops its tick and finish callbacks from writing to views of a
        // destroyed activity.
        super.onDestroy();
        if (countDownTimerUtils1!=null){
            countDownTimerUtils1.cancel();
        }

    }

    private void setListener(){
        back_rl.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes the back bar to onBack and the confirm button to confirmPay; other ids are
        // ignored.
        switch (view.getId()){
            case R.id.common_bar_back:
                onBack();
                break;
            case R.id.confirm_pay_confirm_button:
                confirmPay();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first key-down of the back key is handled, so holding the key does not open
            // several dialogs; returning true stops the default handling that would finish the
            // activity without asking.
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
