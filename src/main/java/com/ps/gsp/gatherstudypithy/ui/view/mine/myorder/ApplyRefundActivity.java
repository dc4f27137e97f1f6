/*
 * Loads one order's lesson image, name and cost by the order number passed in the intent, lets the
 * user choose a refund reason from a popup list and write an explanation, then posts a refund
 * request for that order. onCreate binds the views, starts the detail request and wires the
 * clicks. The detail response fills the screen through setOrderInfo. onClick routes the reason row
 * to showReasonPicker and the button to applyRefund, which checks the filled fields before
 * sending. A successful request returns RESULT_OK to the caller and closes the screen.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.myorder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.OrderDetail;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SoftKeyboardUtil;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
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

/**
 * 申请退款 Activity
 */

public class ApplyRefundActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private RatioImageView lesson_image;
    private TextView lesson_name_tv;
    private RelativeLayout refund_reason_rl;
    private TextView refund_reason_tv;
    /**
     * Shows the amount that applyRefund checks for emptiness; setOrderInfo fills it with the
     * lesson cost, and the amount itself is not sent with the request.
     */
    private TextView refund_amount_edit;
    private EditText refund_explain_edit;
    private Button apply_refund_btn;

    /**
     * Read from the "my_order_no" extra; when it is missing or empty, applyRefund returns without
     * any message.
     */
    private String order_no;
    /**
     * Assigned only by a successful detail response and read only by setOrderInfo, which that same
     * response triggers.
     */
    private OrderDetail orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        order_no = getIntent().getStringExtra("my_order_no");
        // initView must run first because loadData's callbacks and setListener use the view fields
        // it assigns; loadData only starts the request, so the screen fills in later.
        initView();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView text = findViewById(R.id.common_bar_title);
        text.setText(R.string.apply_refund);
        lesson_image = findViewById(R.id.apply_refund_course_image);
        lesson_name_tv = findViewById(R.id.apply_refund_course_name);
        refund_reason_rl = findViewById(R.id.apply_refund_refund_reason_rl);
        refund_reason_tv = findViewById(R.id.apply_refund_refund_reason_tv);
        refund_amount_edit = findViewById(R.id.apply_refund_refund_amount_edit);
        refund_explain_edit = findViewById(R.id.apply_refund_apply_refund_edit);
        apply_refund_btn = findViewById(R.id.apply_refund_apply_button);
    }

    /**
     * Sends the order number as "orderCode" and, on success, stores the returned OrderDetail and
     * copies it onto the screen; a failure shows a long toast and leaves the fields as they were.
     */
    private void loadData() {
        Map<String, Object> data = new HashMap<>();
        data.put("orderCode", order_no);
        // bindToLifecycle ties the request to this activity's lifecycle, and the OrderDetail type
        // given to handleResult is what lets onNext cast its value.
        RetrofitManager.getIGSPithy()
                .getOrderDetail(RetrofitUtils.createRequestBody(data))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.<OrderDetail>handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        orderDetail = (OrderDetail) o;
                        setOrderInfo();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Shows the display message of the ApiException delivered here.
                        ApiException te = (ApiException) e;
                        ToastUtils.showLong(te.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setOrderInfo() {
        // The detail holds a relative image path, which is appended to a fixed server base to form
        // the URL that is loaded.
        ImageUtils.loadImage(lesson_image, "http://app.example/imageServer" + orderDetail.getLessonImg());
        lesson_name_tv.setText(orderDetail.getLessonName());
        // After this, the amount check in applyRefund sees the lesson cost as text.
        refund_amount_edit.setText(orderDetail.getLessonCost());
    }

    /**
     * Runs four checks in order and stops at the first that fails, so only one toast appears per
     * tap; only the order number, explanation and reason are sent.
     */
    private void applyRefund() {
        if (order_no == null || order_no.isEmpty()) {
            return;
        }
        // The amount is tested as-is, without stripping spaces.
        if (refund_amount_edit.getText().toString().isEmpty()) {
            ToastUtils.showShort("退款金额不能为空");
            return;
        }
        // Removing spaces makes a text of only spaces count as empty: "  " becomes "" and is
        // rejected. Other whitespace such as tabs or newlines is not removed.
        if (refund_reason_tv.getText().toString().replace(" ", "").isEmpty()) {
            ToastUtils.showShort("请选择退款原因");
            return;
        }
        if (refund_explain_edit.getText().toString().replace(" ", "").isEmpty()) {
            ToastUtils.showShort("请您详细填写申请说明");
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("orderCode", order_no);
        // The typed explanation goes under "subject" and the chosen reason under "body".
        data.put("subject", refund_explain_edit.getText().toString());
        data.put("body", refund_reason_tv.getText().toString());
        RetrofitManager.getIGSPithy()
                .applyRefund(RetrofitUtils.createRequestBody(data))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // The progress indicator appears when the request is subscribed, and both
                        // onNext and onError dismiss it.
                        showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        dismissProgress();
                        ToastUtils.showShort(R.string.apply_refund_success);
                        // The result is set before finish so the calling screen receives
                        // RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissProgress();
                        ApiException te = (ApiException) e;
                        ToastUtils.showLong(te.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens a centred popup listing three fixed reasons; tapping one copies it into
     * refund_reason_tv, which applyRefund checks, and closes the popup.
     */
    private void showReasonPicker() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the popup window provides the layout container.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.popup_refund_reason_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, view, R.id.popup_refund_reason_root);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division runs first: a width of 1080 gives 1080 / 4 = 270, then 270 * 3 = 810; a
        // width of 1081 also gives 810.
        popupWindow.setWidth(SystemUtils.getScreenWidth() / 4 * 3);
        popupWindow.setAnimationStyle(R.style.mypopwindow_translation_no_anim_style);
        // back_rl only supplies a window to attach to; Gravity.CENTER with zero offsets centres
        // the popup on the screen.
        popupWindow.showAtLocation(back_rl, Gravity.CENTER, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);

        RecyclerView rv = view.findViewById(R.id.popup_refund_reason_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        List<String> data = new ArrayList<>();
        data.add("买错了");
        data.add("不合适");
        data.add("其他");
        final CommonAdapter<String> adapter = new CommonAdapter<String>(this, R.layout.popup_refund_reason_item_layout, data) {
            @Override
            protected void convert(ViewHolder holder, final String name, int position) {
                holder.setText(R.id.popup_refund_reason_item_tv, name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped item's own name is captured in the listener, so each row
                        // writes its own reason.
                        refund_reason_tv.setText(name);
                        popupWindow.dismiss();
                    }
                });
            }
        };
        rv.setAdapter(adapter);

    }


    private void setListener() {
        back_rl.setOnClickListener(this);
        refund_reason_rl.setOnClickListener(this);
        apply_refund_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.apply_refund_refund_reason_rl:
                // The keyboard is hidden before the popup opens, so it does not stay up over the
                // reason list.
                SoftKeyboardUtil.hideSoftKeyboard(this);
                showReasonPicker();
                break;
            case R.id.apply_refund_apply_button:
                applyRefund();
                break;
        }
    }
}
