/*
 * Shows the user's orders for one status in a pull-to-refresh list, where each row's labels and
 * buttons depend on the order's status code. onViewCreated reads the status from the arguments,
 * binds the views, builds the adapter over the shared orderList, loads the first page and then
 * attaches the refresh listener. loadData posts the status to the server and fills orderList,
 * which the adapter renders. Rows waiting for payment with a nonzero pay time run a countdown on
 * their first button, tracked in countDownTimers, and the list reloads when one ends. Cancelling,
 * deleting, a returned refund request and the retry button also reload through loadData.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.myorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.MyOrder;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.ui.view.home.ConfirmPayActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.PinkeCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.CountDownTimerUtils;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.utils.TimeUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderFragment extends BaseFragment {

    /**
     * Backing list passed to the adapter by reference, so loadData changes it in place and then
     * notifies the adapter; putting a new list in this field would leave the adapter showing the
     * old one.
     */
    private List<MyOrder.OrderListBean> orderList = new ArrayList<>();
    /**
     * Only ever set to 1 in this class, so every reload goes through the page-1 branch of loadData
     * and replaces the whole list.
     */
    private int page = 1;
    private RecyclerView orderRv;
    private CommonAdapter orderAdapter;
    private SmartRefreshLayout refresh;
    private EmptyLayout emptyLayout;
    /**
     * Status filter read from the "my_order_status" argument and sent as "status" in every list
     * request.
     */
    private String order_status;
    /** The running pay countdown of each row's pay button, keyed by that button. */
    private Map<View, CountDownTimerUtils> countDownTimers = new HashMap<>();

    /**
     * Inflated without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    /**
     * The order of calls matters: loadData uses the views found by initView and the adapter built
     * by initRv, so it has to run after both.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs an arguments bundle; if the fragment was created without one, getArguments()
        // returns null and this line throws.
        order_status = getArguments().getString("my_order_status");
        initView(view);
        initRv();
        loadData(page);
        setListener();
    }

    private void initView(View view) {
        orderRv = view.findViewById(R.id.fg_my_order_rv);
        refresh = view.findViewById(R.id.fg_my_order_refresh);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    /**
     * Sets a vertical list layout and an item spacing decoration, then builds an adapter that
     * binds each order row and its click handlers.
     */
    private void initRv() {
        orderRv.setLayoutManager(new LinearLayoutManager(getContext()));
        orderRv.addItemDecoration(new CommonItemDecoration(0, 20, 20, 16, 0));
        orderAdapter = new CommonAdapter<MyOrder.OrderListBean>(getContext(), R.layout.my_order_item_layout, orderList) {
            @Override
            protected void convert(ViewHolder holder, MyOrder.OrderListBean bean, int position) {
                // Runs on every bind of a recycled row, so each view whose state depends on the
                // order has to be set again here, or it keeps what the row showed before.
                holder.setText(R.id.my_order_item_place_on_order_time, bean.getOrderDate());
                holder.setText(R.id.my_order_item_course_name, bean.getLessonName());
                // Student name and phone share one text view, separated by spaces.
                holder.setText(R.id.my_order_item_student_info, bean.getStudentName() + "       " + bean.getStudentPhone());
                holder.setText(R.id.my_order_item_price, getString(R.string.rmb) + bean.getLessonCost());
                TextView course_original_tv = holder.getView(R.id.my_order_item_original_price);
                course_original_tv.setText(getString(R.string.rmb) + bean.getLessonPrice());
                // The strike-through flag is ORed into the paint's existing flags, so the other
                // flags are kept and the original price shows crossed out.
                course_original_tv.getPaint().setFlags(course_original_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The total shows the cost without the currency sign that the price line above
                // adds.
                holder.setText(R.id.my_order_item_total_price, bean.getLessonCost());
                RatioImageView course_image = holder.getView(R.id.my_order_item_course_image);
                // Loads the lesson image with rounded corners, converting the corner size from pt
                // to px for the current screen.
                ImageUtils.setCircleAngle(course_image, "http://app.example/imageServer" + bean.getLessonImg(), AdaptScreenUtils.pt2Px(5));
                TextView type_tv = holder.getView(R.id.my_order_item_order_type);
                TextView operate_one = holder.getView(R.id.my_order_item_operate_1);
                // A recycled row may still run the countdown of the order it showed before, so
                // that countdown is stopped before the row shows this order.
                CountDownTimerUtils oldTimer = countDownTimers.remove(operate_one);
                if (oldTimer != null) {
                    oldTimer.cancel();
                }
                // Reset to visible because the R01 and R0A cases hide this button, and a recycled
                // row may still carry that state.
                operate_one.setVisibility(View.VISIBLE);
                TextView operate_two = holder.getView(R.id.my_order_item_operate_2);
                // Sets the status label and both button texts by status code, using the string
                // resources each case names. A code not listed here leaves the texts as the
                // previous bind set them.
                switch (bean.getStatus()) {
                    case "S02":
                        type_tv.setText(getString(R.string.paying));
                        operate_one.setText(getString(R.string.paying));
                        operate_two.setText(getString(R.string.contact_institution));
                        break;
                    case "S01":
                        type_tv.setText(getString(R.string.wait_pay));
                        operate_two.setText(getString(R.string.cancle_order));
                        if (bean.getPayTime() != 0) {
                            // Pay time is multiplied by 1000 to give milliseconds, with a tick
                            // every 1000 ms. For a pay time of 90, the timer runs 90000 ms, and
                            // the first tick passes 90000 / 1000 = 90 seconds to TimeUtils.getMS
                            // for the button text.
                            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(operate_one, bean.getPayTime() * 1000, 1000, new CountDownTimerUtils.OnTickListener() {
                                @Override
                                public void onTickListener(View v, long millisUntilFinished, long countDownInterval) {
                                    TextView tv = (TextView) v;
                                    tv.setText("还剩" + TimeUtils.getMS((millisUntilFinished / countDownInterval)) + "去支付");
                                }
                            }, new CountDownTimerUtils.OnFinishListener() {
                                @Override
                                public void onFinishListener(View v) {
                                    // When the countdown ends, the list is reloaded so the row
                                    // shows the status the server now reports. Because page is 1,
                                    // that reload also cancels and clears every other running
                                    // countdown.
                                    loadData(page);
                                }
                            });
                            // Stored under its button so a later bind of this row, a page-1 reload
                            // or onDestroyView can cancel it.
                            countDownTimers.put(operate_one, countDownTimerUtils);
                            countDownTimerUtils.start();
                        } else {
                            // With a pay time of zero no countdown runs, so the pay button shows
                            // no text rather than what a recycled row showed before.
                            operate_one.setText("");
                        }
                        break;
                    case "S00":
                        type_tv.setText(getString(R.string.lose_efficacy));
                        operate_one.setText(getString(R.string.again_place_order));
                        operate_two.setText(getString(R.string.delete));
                        break;
                    case "S0A":
                        type_tv.setText(getString(R.string.completed));
                        operate_one.setText(getString(R.string.apply_refund));
                        operate_two.setText(getString(R.string.contact_institution));
                        break;
                    case "R01":
                        type_tv.setText(R.string.refund_loading);
                        operate_one.setVisibility(View.GONE);
                        operate_two.setText(R.string.contact_agency);
                        break;
                    case "R0A":
                        type_tv.setText(R.string.refund_complete);
                        operate_one.setVisibility(View.GONE);
                        operate_two.setText(R.string.contact_agency);
                        break;
                }
                // The status is read at click time, and each case opens a different screen: course
                // detail for S00, payment for S01, refund request for S0A. Other statuses do
                // nothing on this button.
                operate_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.getStatus()) {
                            case "S00":
                                Intent intent = new Intent(getContext(), PinkeCourseDetailActivity.class);
                                intent.putExtra("lesson_id", bean.getLessonId());
                                startActivity(intent);
                                break;
                            case "S01":
                                Intent i = new Intent(getContext(), ConfirmPayActivity.class);
                                i.putExtra("my_order_no", bean.getOrderCode());
                                startActivity(i);
                                break;
                            case "S0A":
                                Intent intent1 = new Intent(v.getContext(), ApplyRefundActivity.class);
                                intent1.putExtra("my_order_no", bean.getOrderCode());
                                // Started for a result so that onActivityResult reloads the list
                                // when the refund screen returns RESULT_OK.
                                startActivityForResult(intent1, Constant.REQUEST_CODE_APPLY_REFUND);
                                break;
                        }
                    }
                });
                // S00 and S01 ask for confirmation before deleting or cancelling. The S0A, R0A and
                // R01 cases offer a call to the agency, and S02 does nothing.
                operate_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.getStatus()) {
                            case "S00":
                                PopupUtils.showAlertDialog(v.getContext(), orderRv, "确认删除订单?", "删除后不可恢复", new PopupUtils.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClickListener() {
                                        // The order id is turned into a string by concatenation,
                                        // because deleteOrder sends it as a string field.
                                        deleteOrder(bean.getOrderId() + "");
                                    }
                                });
                                break;
                            case "S01":
                                PopupUtils.showAlertDialog(v.getContext(), orderRv, "取消订单?", "取消后此订单将失效", new PopupUtils.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClickListener() {
                                        cancleOrder(bean.getOrderCode());
                                    }
                                });
                                break;
                            case "S02":
                                break;
                            case "S0A":
                                // Only a non-empty agency phone opens the call dialog; an empty
                                // one makes the click do nothing.
                                if (!bean.getAgencyPhone().isEmpty()) {
                                    contactInstitution(bean.getAgencyPhone());
                                }
                                break;
                            case "R0A":
                                if (!bean.getAgencyPhone().isEmpty()) {
                                    contactInstitution(bean.getAgencyPhone());
                                }
                                break;
                            case "R01":
                                if (!bean.getAgencyPhone().isEmpty()) {
                                    contactInstitution(bean.getAgencyPhone());
                                }
                                break;
                        }
                    }
                });
                // Tapping anywhere else on the row opens the order detail for this order code.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        intent.putExtra("my_order_no", bean.getOrderCode());
                        startActivity(intent);
                    }
                });
            }

        };
        orderRv.setAdapter(orderAdapter);
    }

    /**
     * Requests the orders for order_status, sending only the status. mPage only decides whether
     * the result replaces the list (1) or is appended to it. The request is composed with the
     * fragment's lifecycle binding, and its results are handled on the callbacks below.
     */
    public void loadData(int mPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", order_status);
        RetrofitManager.getIGSPithy().getMyOrderList(RetrofitUtils.createRequestBody(map)).compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult()).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        // Ends the pull-to-refresh animation as successful, including for loads
                        // not started by a pull.
                        refresh.finishRefresh(true);
                        // The cast requires the transformed response to be a MyOrder.
                        MyOrder myOrder = (MyOrder) obj;
                        // Page 1 replaces the list and stops the running pay countdowns. Other
                        // pages append to what is already shown.
                        if (mPage == 1) {
                            orderList.clear();
                            for (CountDownTimerUtils countDownTimerUtils : countDownTimers.values())
                                countDownTimerUtils.cancel();
                            countDownTimers.clear();
                        }
                        orderList.addAll(myOrder.getOrderList());
                        orderAdapter.notifyDataSetChanged();
                        // The empty view depends on the merged list, so an empty page-1 result
                        // shows it and any rows hide it.
                        if (orderList.size() == 0) {
                            emptyLayout.showEmpty();
                        } else {
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh.finishRefresh(false);
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        // Only timeout and network errors switch to the error view with a retry
                        // button. Other errors only show the toast and leave the current list
                        // shown.
                        if (TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR) ||
                                TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR)) {
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry resets page to 1 so the reload replaces the list
                                    // instead of appending to it.
                                    page = 1;
                                    loadData(page);
                                }
                            });
                            emptyLayout.showError();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the order code to cancel the order. On success, shows a toast and reloads the list so
     * the row shows its new status; a failure only shows the error message.
     */
    private void cancleOrder(String orderNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderCode", orderNo);
        RetrofitManager.getIGSPithy().cancleOrder(RetrofitUtils.createRequestBody(map)).compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult()).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        ToastUtils.showShort(R.string.cancle_success);
                        loadData(page);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the order id to delete the order. On success, shows a toast and reloads so the row
     * disappears; a failure only shows the error message and the list stays as it is.
     */
    private void deleteOrder(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        RetrofitManager.getIGSPithy().deleteOrder(RetrofitUtils.createRequestBody(map)).compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult()).compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        ToastUtils.showShort(R.string.delete_success);
                        loadData(page);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the number in a dialog, and the call is placed only when the user confirms.
     */
    private void contactInstitution(String phoneNum) {
        PopupUtils.showCallPhoneDialog(getContext(),orderRv,phoneNum, new PopupUtils.OnConfirmClickListener() {
            @Override
            public void onConfirmClickListener() {
                SystemUtils.callPhone(getContext(),phoneNum);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending countdowns are stopped so they do not keep ticking or trigger a reload after
        // the view is gone.
        for (CountDownTimerUtils countDownTimerUtils : countDownTimers.values()) {
            countDownTimerUtils.cancel();
        }
        // Clearing also releases the map's references to the destroyed row views.
        countDownTimers.clear();
    }

    /**
     * Registers only a refresh listener: a pull resets the load-more state and reloads from page
     * 1.
     */
    private void setListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                // Load-more is ended and its no-more-data flag cleared before the reload, so an
                // earlier load-more state does not carry over into the new list.
                refresh.finishLoadMore(false);
                refresh.setNoMoreData(false);
                loadData(page);
            }
        });
    }

    /**
     * Only a RESULT_OK return for the refund request code reloads the list; any other request or
     * result leaves it as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK) {
            switch (requestCode) {
                // returned from ApplyRefundActivity
                case Constant.REQUEST_CODE_APPLY_REFUND:
                    loadData(page);
                    break;
            }
        }
    }
}
