/*
 * Shows a group-buy course order for confirmation and submits it once the user picks one of their
 * students. The pre-order data comes in through the launching intent and fills the course summary.
 * The student list is fetched from the server into a shared list, and a drop-down popup reads that
 * list; picking a row fills the contact fields and sets the selected student id. Submitting sends
 * the lesson, type, student, optional group id and remark, then hands the returned order code to
 * the payment screen. Adding a new student through the last popup row reloads the list when that
 * screen returns.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.MyChildList;
import com.ps.gsp.gatherstudypithy.bean.PinTuanPreOrderInfo;
import com.ps.gsp.gatherstudypithy.bean.SubmitOrderBack;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.NewAddChildActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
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

public class CommitOrderActivity extends NoActionBarActivity implements View.OnClickListener {


    private RelativeLayout back_rl;

    private TextView order_type;

    private TextView institution_name;

    private RatioImageView course_image;

    private TextView course_name;

    private TextView course_price;

    private RelativeLayout select_student_rl;

    private TextView name_select_tv;

    private TextView contact_tel_edit;

    private TextView student_name_edit;

    private TextView student_age_edit;

    private EditText remark_edit;

    private Button commit_order_btn;

    /**
     * Pre-order details passed in by the caller; null when the extra is absent, in which case the
     * summary stays blank and submit does nothing.
     */
    private PinTuanPreOrderInfo preOrderInfo;

    /**
     * Backs the popup rows: the server's students followed by one extra "add" entry, which is
     * always last once a load has succeeded.
     */
    private List<MyChildList.MyChildListBean> childList = new ArrayList<>();

    /**
     * Id of the chosen student; -1 means none has been picked yet, and goToSubmit refuses to send
     * the order while it is negative.
     */
    private int studentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order);
        preOrderInfo = (PinTuanPreOrderInfo) getIntent().getSerializableExtra("pintuan_pre_order_info");
        // initView must run first because setData, setListener and the popup all use the view
        // fields it assigns.
        initView();
        setData();
        // The request is asynchronous, so childList stays empty until the response arrives and a
        // popup opened earlier shows no rows.
        loadMyChildData();
        setListener();
    }


    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title_content = findViewById(R.id.common_bar_title);
        title_content.setText(R.string.commit_order);

        order_type = findViewById(R.id.commit_order_order_type);
        institution_name = findViewById(R.id.commit_order_institution_name);
        course_image = findViewById(R.id.commit_order_course_image);
        course_name = findViewById(R.id.commit_order_course_name);
        course_price = findViewById(R.id.commit_order_course_price);
        select_student_rl = findViewById(R.id.commit_order_select_sutdent_rl);
        name_select_tv = findViewById(R.id.commit_order_select_sutdent_tv);
        contact_tel_edit = findViewById(R.id.commit_order_contact_telephone_edit);
        student_name_edit = findViewById(R.id.commit_order_student_name_edit);
        student_age_edit = findViewById(R.id.commit_order_student_age_edit);
        remark_edit = findViewById(R.id.commit_order_remark_edit);
        commit_order_btn = findViewById(R.id.commit_order_commit_order_button);
    }


    private void setData() {
        if (preOrderInfo != null) {
            // The group size from the pre-order info is followed by a fixed suffix, so a group of
            // 3 reads as the number 3 followed by that text.
            order_type.setText(preOrderInfo.getCollageNumber() + "人成团");
            course_name.setText(preOrderInfo.getLessonName());
            // The price is the currency-symbol string resource with the lesson cost appended
            // directly, with no number formatting.
            course_price.setText(getString(R.string.rmb) + preOrderInfo.getLessonCost());
            // The lesson image path is relative, so a fixed image-server prefix is put in front of
            // it before loading.
            ImageUtils.loadImage(course_image, "http://img.example/imageServer" + preOrderInfo.getLessonImg());
            institution_name.setText(preOrderInfo.getAgencyName());
        }
    }

    private void loadMyChildData() {
        // An empty map is sent as the request body, so the call asks for the full student list
        // with no parameters.
        Map<String, Object> map = new HashMap<>();
        // The chain is bound to the activity lifecycle, unwrapped by ResponseTransformer into the
        // payload or an error, and given its threads by the shared scheduler provider.
        RetrofitManager
                .getIGSPithy()
                .getStudentList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {

                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object o) {
                        MyChildList myChildList = (MyChildList) o;
                        // Clearing before adding lets a reload after adding a student replace the
                        // list instead of appending a second copy along with a second "add" entry.
                        if (childList.size() > 0) {
                            childList.clear();
                        }
                        childList.addAll(myChildList.getMyChildList());
                        //列表末尾追加“添加”入口
                        MyChildList.MyChildListBean bean = new MyChildList.MyChildListBean();
                        // This bean carries only a display name; the popup detects it by position,
                        // not by any field.
                        bean.setStudentName("+添加");
                        childList.add(bean);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        // Errors from this chain are treated as ApiException and only shown as a
                        // toast; childList keeps whatever it held before.
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {


                    }
                });

    }

    /**
     * Builds a new popup on each call, so it always shows the current contents of childList,
     * including a reload that finished after the last popup.
     */
    private void selectMyChild() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_select_student_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, popView, R.id.popup_select_student_root);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.mypopwindow_scale_anim_style);
        RecyclerView childRv = popView.findViewById(R.id.popup_select_student_rv);
        childRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given childList itself, and each row shows only the student name.
        CommonAdapter<MyChildList.MyChildListBean> childAdapter = new CommonAdapter<MyChildList.MyChildListBean>(this, R.layout.select_student_item_layout, childList) {

            @Override
            protected void convert(ViewHolder holder, final MyChildList.MyChildListBean bean, final int position) {
                holder.setText(R.id.select_student_item_tv, bean.getStudentName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last position is the "add" entry appended in loadMyChildData, so
                        // tapping it opens the add-student screen for a result instead of
                        // selecting anyone.
                        if (position == childList.size() - 1) {
                            //添加学生
                            Intent intent = new Intent(v.getContext(), NewAddChildActivity.class);
                            intent.putExtra("go_to_new_add_intent", Constant.NEW_ADD_CHILD);
                            startActivityForResult(intent, Constant.NEW_ADD_CHILD_REQUEST_CODE);
                        } else {
                            // Selecting a real student copies their name, phone and age into the
                            // form and stores their id, which is what unlocks submission.
                            name_select_tv.setText(bean.getStudentName());
                            student_name_edit.setText(bean.getStudentName());
                            contact_tel_edit.setText(bean.getPhone());
                            student_age_edit.setText("" + bean.getAge());
                            studentId = bean.getStudentId();
                        }
                        // The popup closes after either branch, both after a selection and before
                        // the add-student screen appears.
                        popupWindow.dismiss();
                    }
                });
            }
        };
        childRv.setAdapter(childAdapter);

        // Anchored under the student selector row with no offset.
        popupWindow.showAsDropDown(select_student_rl, 0, 0);
    }

    /**
     * Sends the order only when pre-order info exists and a student has been chosen; otherwise it
     * shows a prompt or does nothing.
     */
    private void goToSubmit() {

        if (preOrderInfo != null) {
            if (studentId < 0) {
                ToastUtils.showShort(R.string.please_select_student);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("lessonId", preOrderInfo.getLessonId());
                map.put("type", preOrderInfo.getType());
                map.put("studentId", studentId);
                // A group id of -1 means no existing group, so the key is left out of the request
                // entirely.
                if (preOrderInfo.getCollageId() != -1) {
                    map.put("collageId", preOrderInfo.getCollageId());
                }
                // The remark is sent as typed, including an empty string.
                map.put("remark", remark_edit.getText().toString());
                RetrofitManager
                        .getIGSPithy()
                        .submitOrder(RetrofitUtils.createRequestBody(map))
                        .compose(bindToLifecycle())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable disposable) throws Exception {
                                // The progress indicator shows when the request is subscribed to,
                                // and both onNext and onError hide it.
                                showProgress();
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onNext(Object o) {

                                dismissProgress();

                                // The payload is read as a SubmitOrderBack, whose order code is
                                // the only value passed to the payment screen.
                                SubmitOrderBack submitOrderBack = (SubmitOrderBack) o;
                                Intent intent = new Intent(CommitOrderActivity.this, ConfirmPayActivity.class);
                                intent.putExtra("my_order_no", submitOrderBack.getOrderCode());
                                startActivity(intent);
                                // Finishing here removes this screen, so going back from payment
                                // does not return to a form that has already been submitted.
                                finish();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                dismissProgress();
                                ApiException apiException = (ApiException) throwable;
                                ToastUtils.showLong(apiException.getDisplayMessage());
                            }

                            @Override
                            public void onComplete() {


                            }
                        });
            }


        }


    }

    /**
     * All clicks go to this activity's onClick, which tells the views apart by id.
     */
    private void setListener() {
        back_rl.setOnClickListener(this);
        commit_order_btn.setOnClickListener(this);
        select_student_rl.setOnClickListener(this);
        commit_order_btn.setOnClickListener(this);
    }

    /**
     * Routes the student selector to the popup, the commit button to submission, and the title-bar
     * back area to closing the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_order_select_sutdent_rl:
                //弹出学生选择列表
                selectMyChild();
                break;
            case R.id.commit_order_commit_order_button:
                goToSubmit();
                break;
            case R.id.common_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only handles the add-student request code, and only when that screen reports RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.NEW_ADD_CHILD_REQUEST_CODE:
                    // Fetching the list again lets a newly added student appear in the next popup,
                    // because loadMyChildData rebuilds childList.
                    loadMyChildData();
                    break;
            }
        }
    }
}
