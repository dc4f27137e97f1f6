/*
 * Shows one institution's store page: a header with cover, name, description and course-type radio
 * buttons above a two-column grid of its courses. The page needs an int "agency_id" extra; when it
 * is absent no views, adapter, requests or listeners are set up. Two independent requests run: one
 * fills the header from the institution detail, the other fills courseList. That list sits behind
 * a HeaderAndFooterWrapper that puts the header view first. Changing the radio selection sets
 * lesson_type, resets page and reloads only the course list. Tapping a course opens a detail page
 * chosen by its type, and tapping the header opens InstitutionDetailActivity.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.adapter.Course3ItemDecoration;
import com.ps.gsp.gatherstudypithy.bean.InstitutionCourseBean;
import com.ps.gsp.gatherstudypithy.bean.InstitutionDetail;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.widget.CornerTransform;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构店铺
 */

public class InstitutionStoreActivity extends NoActionBarActivity implements View.OnClickListener {

    /**
     * Institution id taken from the launching intent; -1 means the extra was missing.
     */
    private int agencyId;

    private RelativeLayout back_rl;
    private TextView title_tv;
    private RatioImageView share_image;
    private RecyclerView rv;

    private View headerView;
    private RatioImageView banned_image;
    private RadioGroup switch_rg;
    private RelativeLayout switch_rl;
    private RatioImageView institution_cover_image;
    private TextView institution_name;
    private TextView institution_introduce;
    private RelativeLayout header_rl;

    /**
     * Backing list of the inner course adapter; changes are announced through
     * mHeaderAndFooterWrapper so positions include the header row.
     */
    private List<InstitutionCourseBean.LessonListBean> courseList = new ArrayList<>();
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    private String lesson_type = "T000";     //T000 全部  T001 拼课  T002 助力课程
    /**
     * A value of 1 makes the next course response replace courseList instead of appending; every
     * radio change sets it back to 1.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_store);
        // Without a valid id the method returns after setContentView, so even the back button is
        // left without a listener.
        agencyId = getIntent().getIntExtra("agency_id", -1);
        if (agencyId != -1) {
            initView();
            initRv();
            loadAgencyData();
            loadAgencyLessonList();
            setListener();
        }
    }

    private void initView() {
        back_rl = findViewById(R.id.institution_store_back);
        title_tv = findViewById(R.id.institution_store_title);
        title_tv.setText("机构店铺");
        share_image = findViewById(R.id.institution_store_share);
        rv = findViewById(R.id.institution_store_rv);

        // The header is inflated with no parent and its child views are looked up here, because
        // initRv later adds this same view to the wrapper as its header row.
        headerView = LayoutInflater.from(this).inflate(R.layout.institution_store_header_layout, null);
        banned_image = headerView.findViewById(R.id.institution_store_header_banned_image);
        switch_rl = headerView.findViewById(R.id.institution_store_header_swithc_rl);
        switch_rg = headerView.findViewById(R.id.institution_store_header_rg);
        institution_cover_image = headerView.findViewById(R.id.institution_store_header_avatar);
        institution_name = headerView.findViewById(R.id.institution_store_header_name);
        institution_introduce = headerView.findViewById(R.id.institution_store_header_introduce);
        header_rl = headerView.findViewById(R.id.institution_store_header_rl_1);

    }

    private void initRv() {
        // Two columns in a vertical grid, with spacing supplied by Course3ItemDecoration.
        GridLayoutManager glm = new GridLayoutManager(this, 2);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);
        rv.addItemDecoration(new Course3ItemDecoration(1));

        // The inner adapter is kept only as a local; the RecyclerView gets the wrapper, and later
        // updates go through mHeaderAndFooterWrapper.
        CommonAdapter adapter = new CommonAdapter<InstitutionCourseBean.LessonListBean>(this, R.layout.course_3_item_layout, courseList) {
            @Override
            protected void convert(ViewHolder holder, InstitutionCourseBean.LessonListBean bean, int position) {
                RatioImageView image = holder.getView(R.id.course_3_item_image);
                // Each bind builds a 6.0F corner transform, configures it with setExceptCorner and
                // loads the lesson image through it from the image server base URL plus the lesson
                // path.
                CornerTransform cornerTransform = new CornerTransform(image.getContext(), 6.0F);
                cornerTransform.setExceptCorner(false, false, true, true);
                ImageUtils.setCustomTransformation(image, "http://img.example/imageServer" + bean.getLessonImg(), cornerTransform);
                holder.setText(R.id.course_3_item_tv, bean.getLessonName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a course picks the detail screen from its type: "T001" opens
                        // PinkeCourseDetailActivity, "T002" opens ZhuliCourseDetailActivity, and
                        // any other type does nothing; both pass the id as "lesson_id".
                        switch (bean.getType()) {
                            case "T001":
                                Intent intent = new Intent(v.getContext(), PinkeCourseDetailActivity.class);
                                intent.putExtra("lesson_id", bean.getLessonId());
                                startActivity(intent);
                                break;
                            case "T002":
                                intent = new Intent(v.getContext(), ZhuliCourseDetailActivity.class);
                                intent.putExtra("lesson_id", bean.getLessonId());
                                startActivity(intent);
                                break;
                        }
                    }
                });

            }
        };
        // Wrapping shifts every course down by one position, because the header is added as the
        // first row.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<InstitutionCourseBean.LessonListBean>(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void loadAgencyData() {
        Map<String, Object> map = new HashMap<>();
        // The detail request sends only the agency id; its result goes straight to setAgencyInfo,
        // and a failure only shows a toast.
        map.put("agencyId", agencyId);
        RetrofitManager.getIGSPithy()
                .getInstitutionDetail(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        InstitutionDetail detail = (InstitutionDetail) obj;
                        setAgencyInfo(detail);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void loadAgencyLessonList() {
        Map<String, Object> map = new HashMap<>();
        map.put("agencyId", agencyId);
        // The course request is keyed by both the agency id and the currently selected lesson
        // type, so each radio change fetches a different filtered list.
        map.put("lessonType", lesson_type);
        RetrofitManager.getIGSPithy()
                .getInstitutionCourseList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        InstitutionCourseBean institutionCourseBean = (InstitutionCourseBean) obj;
                        // When page is 1 the previous courses are removed before adding the new
                        // ones, so switching type replaces the grid rather than mixing types.
                        if (page == 1) {
                            if (courseList.size() > 0) {
                                courseList.clear();
                            }
                        }
                        courseList.addAll(institutionCourseBean.getLessonList());
                        // The wrapper is notified rather than the inner adapter, so the header row
                        // and the course rows are redrawn together.
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills the header from the detail response: the banner image URL is shown as a circular
     * cover, and a status equal to "S00" shows banned_image and hides switch_rl.
     */
    private void setAgencyInfo(InstitutionDetail detail) {
        ImageUtils.setCircleImage(institution_cover_image, "http://img.example/imageServer" + detail.getAgencyBannerImgUrl());
        institution_name.setText(detail.getAgencyName());
        institution_introduce.setText(detail.getAgencyDesc());
        if (detail.getStatus().equals("S00")) {
            banned_image.setVisibility(View.VISIBLE);
            switch_rl.setVisibility(View.GONE);
        }
    }

    private void popupShare() {

    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        share_image.setOnClickListener(this);
        header_rl.setOnClickListener(this);
        // Each of the three radio buttons sets its lesson type, resets page to 1 and requests the
        // course list again; unknown ids are ignored.
        switch_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.institution_store_header_all_rb:
                        lesson_type = "T000";
                        page = 1;
                        loadAgencyLessonList();
                        break;
                    case R.id.institution_store_header_pk_rb:
                        lesson_type = "T001";
                        page = 1;
                        loadAgencyLessonList();
                        break;
                    case R.id.institution_store_header_help_rb:
                        lesson_type = "T002";
                        page = 1;
                        loadAgencyLessonList();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header row opens InstitutionDetailActivity with the same agency id under the
        // different key "institution_id".
        switch (v.getId()) {
            case R.id.institution_store_back:
                finish();
                break;
            case R.id.institution_store_share:
                popupShare();
                break;
            case R.id.institution_store_header_rl_1:
                Intent intent = new Intent(this, InstitutionDetailActivity.class);
                intent.putExtra("institution_id", agencyId);
                startActivity(intent);
                break;
        }
    }
}
