/*
 * Shows a form where the user picks one course category and one price from two tag grids, enters a
 * contact, and submits them to the server. onCreate binds the views and builds both grids over the
 * courseList and priceList fields. It then requests the options and wires the clicks; the response
 * fills both lists with the first entry of each preselected. Clicks in either grid keep one item
 * selected, and commit reads that choice back through getSelectPrice and getSelectCourseId. A
 * network or timeout failure while loading shows the empty layout's error state, whose button
 * calls loadData again.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.NeedCourse;
import com.ps.gsp.gatherstudypithy.bean.SingleSelect;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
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
 * @Package: com.ps.gsp.gatherstudypithy.ui.view.home
 * @Description: 需要的课程
 */
public class NeedCourseActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;

    private RecyclerView course_rv;

    private RecyclerView price_rv;

    private EditText contact_edit;

    private Button commit_btn;

    private EmptyLayout emptyLayout;

    private CommonAdapter course_adapter;

    private CommonAdapter price_adapter;

    /**
     * Course category options bound to course_adapter; each item holds a category name and its
     * server id, and the select flag marks the current choice.
     */
    private List<SingleSelect> courseList = new ArrayList<>();

    /**
     * Price options bound to price_adapter; onNext builds each item with the price text as name
     * and an id of 0, so only the name matters here.
     */
    private List<SingleSelect> priceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_course);
        // The order matters: init uses the views that initView looks up, and loadData's onNext
        // notifies the adapters that init creates.
        initView();
        init();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        ((TextView) findViewById(R.id.common_bar_title)).setText(R.string.the_course_i_need);
        course_rv = findViewById(R.id.need_course_course_rv);
        price_rv = findViewById(R.id.need_course_price_rv);
        contact_edit = findViewById(R.id.need_course_contact_way_edit);
        commit_btn = findViewById(R.id.need_course_commit_button);
        emptyLayout = findViewById(R.id.emptyLayout);
    }

    private void init() {
        // Five tags per row, laid out top to bottom.
        GridLayoutManager glm1 = new GridLayoutManager(this, 5);
        glm1.setOrientation(GridLayoutManager.VERTICAL);
        course_rv.setLayoutManager(glm1);
        course_rv.addItemDecoration(new CommonItemDecoration(0, 20, 20, 0, 24));
        course_adapter = new CommonAdapter<SingleSelect>(this, R.layout.tag_style_one_item_layout, courseList) {
            @Override
            protected void convert(ViewHolder holder, SingleSelect o, int position) {
                TextView tv = holder.getView(R.id.tag_style_one_item_tv);
                tv.setText(o.getName());
                // Both branches set the color and the background, because a recycled holder may
                // still carry the other style from an earlier item.
                if (o.isSelect()) {
                    tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.color_1F1D22));
                    tv.setBackground(ContextCompat.getDrawable(tv.getContext(), R.drawable.solid_ffce01_radius_6_shape));
                } else {
                    tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.color_757575));
                    tv.setBackground(ContextCompat.getDrawable(tv.getContext(), R.drawable.solid_white_stroke_a8a8a8_radius_3_shape));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the item that is already selected does nothing; otherwise the
                        // loop sets the flag only on the tapped index. For example, with item 0
                        // selected, tapping item 3 clears 0 and sets 3, then the whole grid is
                        // rebound to redraw both.
                        if (!courseList.get(position).isSelect()) {
                            for (int i = 0; i < courseList.size(); i++) {
                                if (i == position) {
                                    courseList.get(i).setSelect(true);
                                } else {
                                    courseList.get(i).setSelect(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        course_rv.setAdapter(course_adapter);

        GridLayoutManager glm2 = new GridLayoutManager(this, 5);
        glm2.setOrientation(GridLayoutManager.VERTICAL);
        price_rv.setLayoutManager(glm2);
        price_rv.addItemDecoration(new CommonItemDecoration(0, 20, 20, 0, 24));
        // Same single-choice behavior as the course grid, applied to priceList.
        price_adapter = new CommonAdapter<SingleSelect>(this, R.layout.tag_style_one_item_layout, priceList) {
            @Override
            protected void convert(ViewHolder holder, SingleSelect o, int position) {
                TextView tv = holder.getView(R.id.tag_style_one_item_tv);
                tv.setText(o.getName());
                if (o.isSelect()) {
                    tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.color_1F1D22));
                    tv.setBackground(ContextCompat.getDrawable(tv.getContext(), R.drawable.solid_ffce01_radius_6_shape));
                } else {
                    tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.color_757575));
                    tv.setBackground(ContextCompat.getDrawable(tv.getContext(), R.drawable.solid_white_stroke_a8a8a8_radius_3_shape));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!priceList.get(position).isSelect()) {
                            for (int i = 0; i < priceList.size(); i++) {
                                if (i == position) {
                                    priceList.get(i).setSelect(true);
                                } else {
                                    priceList.get(i).setSelect(false);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        price_rv.setAdapter(price_adapter);
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        // The request for the options sends an empty parameter map.
        Map<String, Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy().getBackNeedCourse(RetrofitUtils.createRequestBody(map))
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
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        dismissProgress();
                        emptyLayout.hide();
                        // The result is cast to NeedCourse, so the response must carry that type.
                        NeedCourse needCourse = (NeedCourse) obj;
                        // Index 0 is preselected so a price is chosen even if the user taps
                        // nothing; for prices A, B, C, only A starts selected.
                        for (int i = 0; i < needCourse.getPriceList().size(); i++) {
                            if (i == 0) {
                                priceList.add(new SingleSelect(needCourse.getPriceList().get(i), 0, true));
                            } else {
                                priceList.add(new SingleSelect(needCourse.getPriceList().get(i), 0, false));
                            }
                        }

                        // Categories are built the same way but keep their server id, which
                        // getSelectCourseId later returns.
                        for (int i = 0; i < needCourse.getLessonCategoryList().size(); i++) {
                            if (i == 0) {
                                courseList.add(new SingleSelect(needCourse.getLessonCategoryList().get(i).getCategoryName(),
                                        needCourse.getLessonCategoryList().get(i).getId(), true));
                            } else {
                                courseList.add(new SingleSelect(needCourse.getLessonCategoryList().get(i).getCategoryName(),
                                        needCourse.getLessonCategoryList().get(i).getId(), false));
                            }
                        }
                        // Both adapters are notified once, after both lists are filled.
                        price_adapter.notifyDataSetChanged();
                        course_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        // The error is cast to ApiException and its message toasted. Only network
                        // and timeout codes switch the page to the error state; any other code
                        // leaves just the toast.
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        if (TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR) ||
                                TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR)) { //页面错误
                            // The retry button reruns loadData, which appends to the lists only if
                            // that request succeeds.
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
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
     * Returns the name of the selected price, or "0" when nothing is selected, for example while
     * the list is still empty. If several were selected, the last one wins.
     */
    private String getSelectPrice() {
        String price = "0";
        for (int i = 0; i < priceList.size(); i++) {
            if (priceList.get(i).isSelect()) {
                price = priceList.get(i).getName();
            }
        }
        return price;
    }

    /**
     * Returns the id of the selected category, or -1 when none is selected.
     */
    private int getSelectCourseId() {
        int id = -1;
        for (int i = 0; i < courseList.size(); i++) {
            if (courseList.get(i).isSelect()) {
                id = courseList.get(i).getId();
            }
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    private void commit() {
        // The submitted body holds the category id, the price text and the contact text.
        Map<String, Object> map = new HashMap<>();
        map.put("lessonCategoryId", getSelectCourseId());
        map.put("price", getSelectPrice());
        // The contact is sent as typed; spaces are stripped only for the emptiness check in
        // onClick.
        map.put("phone", contact_edit.getText().toString());
        RetrofitManager.getIGSPithy().submitBackNeedCourse(RetrofitUtils.createRequestBody(map))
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
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        // On success the activity closes right after the toast.
                        dismissProgress();
                        ToastUtils.showShort(R.string.submit_succeed);
                        finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        // On failure the form stays open with its selections, so the user can
                        // submit again.
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.need_course_commit_button:
                // Removing spaces only for this check rejects input made only of spaces. For
                // example, "   " shows the prompt, while " 123 " passes and is sent unchanged.
                if (!contact_edit.getText().toString().replace(" ", "").isEmpty()) {
                    commit();
                } else {
                    ToastUtils.showShort(R.string.please_enter_contact_payment);
                }
                break;
            case R.id.common_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
