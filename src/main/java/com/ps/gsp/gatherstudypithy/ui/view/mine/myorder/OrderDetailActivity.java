/*
 * Shows one order's detail: the order code arrives in the intent, loadData posts it to the
 * order-detail API, and the reply is kept in orderDetail and drawn by setData. setData picks the
 * status text, the pay-way row and the bottom button from the order's status code. A pending order
 * with time left gets a per-second countdown on the button that fetches the order again when it
 * ends. Clicks go through onClick: back closes the screen, the contact row opens a confirm dialog
 * that calls the agency, and the bottom button opens ConfirmPayActivity with the same order code.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.myorder;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.OrderDetail;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.ConfirmPayActivity;
import com.ps.gsp.gatherstudypithy.utils.CountDownTimerUtils;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.utils.TimeUtils;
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

/**
 * 我的订单详情
 */
public class OrderDetailActivity extends NoActionBarActivity implements View.OnClickListener {

    //返回
    private RelativeLayout back_rl;
    //支付方式
    private RelativeLayout pay_way_rl;
    private TextView order_state_tv, payment_tv, institution_name_tv, institution_tel_tv, course_name_tv, course_cost_tv, course_original_price_tv, amount_tv,
            remark_tv, order_no_tv, create_time_tv;
    private RatioImageView course_image;
    private Button bottom_btn;
    private LinearLayout call_agency_tel_ll;

    /**
     * Created only for an unpaid order with a nonzero pay time and null otherwise, which is why
     * onDestroy checks it before cancelling.
     */
    private CountDownTimerUtils countDownTimerUtils;

    /**
     * Order code from the "my_order_no" extra; it is sent as "orderCode" in every fetch and passed
     * unchanged to the pay screen.
     */
    private String order_no;
    /**
     * Stays null until the first fetch succeeds and is replaced on each later fetch; onClick reads
     * it for the agency phone.
     */
    private OrderDetail orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        order_no = getIntent().getStringExtra("my_order_no");
        // Views must be bound before loadData, because its reply calls setData, which writes into
        // them.
        initView();
        loadData();
        // Listeners are attached while the fetch is still running, so a click can arrive before
        // orderDetail is set.
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title = findViewById(R.id.common_bar_title);
        title.setText(R.string.order_detail);

        pay_way_rl = findViewById(R.id.order_detail_rl_8);
        payment_tv = findViewById(R.id.order_detail_pay_way);
        order_state_tv = findViewById(R.id.order_detail_state);
        institution_name_tv = findViewById(R.id.order_detail_user_name);
        call_agency_tel_ll = findViewById(R.id.order_detail_call_telephone_ll);
        institution_tel_tv = findViewById(R.id.order_detail_user_telephone);
        course_name_tv = findViewById(R.id.order_detail_course_name);
        course_cost_tv = findViewById(R.id.order_detail_price);
        course_original_price_tv = findViewById(R.id.order_detail_original_price);
        // The strike-through flag is OR-ed into the existing paint flags so other flags already on
        // the text stay in place.
        course_original_price_tv.getPaint().setFlags(course_original_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间加删除线
        amount_tv = findViewById(R.id.order_detail_total_price);
        remark_tv = findViewById(R.id.order_detail_remark);
        order_no_tv = findViewById(R.id.order_detail_order_sn);
        create_time_tv = findViewById(R.id.order_detail_create_time);

        course_image = findViewById(R.id.order_detail_course_image);

        bottom_btn = findViewById(R.id.order_detail_bottom_btn);
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", order_no);
        // The request body carries only the order code.
        RetrofitManager.getIGSPithy().getOrderDetail(RetrofitUtils.createRequestBody(map))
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
                        // Both success and error hide the spinner, so it never stays up once the
                        // request ends.
                        dismissProgress();
                        // The result is cast to OrderDetail and stored before setData draws it, so
                        // later clicks can read it.
                        orderDetail = (OrderDetail) o;
                        setData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        // Errors are cast to ApiException and only their display message is shown;
                        // the screen keeps whatever it last drew.
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setData() {
        if (orderDetail != null) {
            // S00:已失效 S01:待支付 S0A:已完成 R01:退款中 R0A:已退款
            switch (orderDetail.getStatus()) {
                case "S0A":
                    order_state_tv.setText(getString(R.string.completed));
                    payment_tv.setText(orderDetail.getTradeType());
                    bottom_btn.setVisibility(View.GONE);
                    pay_way_rl.setVisibility(View.VISIBLE);
                    break;
                // Only an unpaid order shows the bottom button and makes it a click target; the
                // pay-way row is hidden because no payment exists yet.
                case "S01":
                    order_state_tv.setText(getString(R.string.wait_pay));
                    bottom_btn.setVisibility(View.VISIBLE);
                    bottom_btn.setOnClickListener(this);
                    pay_way_rl.setVisibility(View.GONE);
                    // Pay time is in seconds and is scaled to milliseconds, e.g. 125 gives a
                    // 125000 ms countdown ticking every 1000 ms; a value of zero starts no
                    // countdown, so the button keeps its layout text.
                    if (orderDetail.getPayTime() != 0) {
                        // 倒计时
                        countDownTimerUtils = new CountDownTimerUtils(bottom_btn, orderDetail.getPayTime() * 1000, 1000L, new CountDownTimerUtils.OnTickListener() {
                            @Override
                            public void onTickListener(View v, long millisUntilFinished, long interval) {
                                Button button = (Button) v;
                                // millisUntilFinished / interval is the whole seconds left, e.g.
                                // 125000 / 1000 = 125.
                                button.setText("还剩下" + TimeUtils.getMS(millisUntilFinished / interval) + "去支付");
                            }
                        }, new CountDownTimerUtils.OnFinishListener() {
                            @Override
                            public void onFinishListener(View v) {
                                // When the countdown reaches zero the order is fetched again, so
                                // the screen redraws with the status the server now reports.
                                loadData();
                            }
                        });
                        countDownTimerUtils.start();
                    }
                    break;
                case "S00":
                    order_state_tv.setText(getString(R.string.lose_efficacy));
                    bottom_btn.setVisibility(View.GONE);
                    pay_way_rl.setVisibility(View.GONE);
                    break;
                case "R01":
                    order_state_tv.setText(getString(R.string.refund_loading));
                    bottom_btn.setVisibility(View.GONE);
                    pay_way_rl.setVisibility(View.VISIBLE);
                    break;
                case "R0A":
                    order_state_tv.setText(getString(R.string.refund_complete));
                    bottom_btn.setVisibility(View.GONE);
                    pay_way_rl.setVisibility(View.VISIBLE);
                    break;
                // An unknown status shows empty state text and hides both the bottom button and
                // the pay-way row.
                default:
                    order_state_tv.setText("");
                    bottom_btn.setVisibility(View.GONE);
                    pay_way_rl.setVisibility(View.GONE);
                    break;
            }
            // 课程图片
            ImageUtils.loadImage(course_image, "http://app.example/imageServer" + orderDetail.getLessonImg());
            // 课机构名称
            String name = orderDetail.getAgencyName().length() > 10 ? orderDetail.getAgencyName().substring(0, 10) + "..." : orderDetail.getAgencyName();
            institution_name_tv.setText(name);
            // 机构联系电话
            institution_tel_tv.setText(orderDetail.getAgencyPhone());
            // LessonName课程名称
            course_name_tv.setText(orderDetail.getLessonName());
            // 课程金额
            course_cost_tv.setText(getString(R.string.rmb) + orderDetail.getLessonCost());
            // 原金额
            course_original_price_tv.setText(getString(R.string.rmb) + orderDetail.getLessonPrice());
            course_original_price_tv.getPaint().setFlags(course_original_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间加删除线
            // 实际金额
            amount_tv.setText(getString(R.string.rmb) + orderDetail.getLessonCost());
            // 备注
            remark_tv.setText(orderDetail.getRemark());
            // 订单编号
            order_no_tv.setText(orderDetail.getOrderCode());
            // 创建时间
            create_time_tv.setText(orderDetail.getOrderDate());
            // 机构联系电话
            institution_tel_tv.setText(orderDetail.getAgencyPhone());
        }
    }

    private void setListener() {
        // The bottom button is not wired here; setData adds its listener only for an unpaid order.
        back_rl.setOnClickListener(OrderDetailActivity.this);
        call_agency_tel_ll.setOnClickListener(OrderDetailActivity.this);
        institution_name_tv.setOnClickListener(OrderDetailActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.order_detail_call_telephone_ll:
                // There is no number to call until the detail has arrived.
                if (orderDetail == null) {
                    break;
                }
                PopupUtils.showAlertDialog(OrderDetailActivity.this, call_agency_tel_ll,
                        getString(R.string.contact_institution),
                        orderDetail.getAgencyPhone(),
                        new PopupUtils.OnConfirmClickListener() {
                            @Override
                            public void onConfirmClickListener() {
                                // The call is placed only after the user confirms in the dialog,
                                // using the phone number from the stored detail.
                                SystemUtils.callPhone(OrderDetailActivity.this, orderDetail.getAgencyPhone());
                            }
                        });
                break;
            case R.id.order_detail_bottom_btn: // 支付
                Intent intent = new Intent(OrderDetailActivity.this, ConfirmPayActivity.class);
                // Only the order code is passed, so the pay screen identifies the order from that
                // code alone.
                intent.putExtra("my_order_no", order_no);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the button and keeps the finish callback from
        // starting a fetch after the screen is gone.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
    }
}
