/*
 * Shows the courses of one category, taken from the fragment arguments, under a header holding a
 * two-column recommend grid. onViewCreated binds the views, and wraps the course adapter so the
 * header sits above the courses. It then builds the header grid, loads data and wires
 * pull-to-refresh; update() and a pull both call loadData again. loadData sends category, grade
 * and location code to the server, replaces courseList while page is 1, and switches the empty
 * layout between empty, error and hidden. Tapping a course, or its action button, opens a detail
 * screen chosen by the lesson type.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.ps.gsp.gatherstudypithy.bean.CourseBean;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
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
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Package: com.ps.gsp.gatherstudypithy.ui.view.home
 * @Description: 其他课程
 */
public class OtherCourseFragment extends BaseFragment {

    private SmartRefreshLayout refresh;

    private RecyclerView rv;

    private View headerView;

    private RecyclerView recommend_rv;

    /**
     * Courses bound to the inner list adapter; onNext refills it.
     */
    private List<CourseBean.LessonListBean> courseList = new ArrayList<>();

    /**
     * Read in onNext: while it is 1, a response replaces the list instead of appending to it.
     */
    private int page = 1; // 页码

    private EmptyLayout emptyLayout;

    /**
     * Items for the header's recommend grid, reset on each loadData.
     */
    private List<String> recommendList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_course, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because the later steps use its views. initRv and initHeader
        // must set both adapters before loadData, whose code calls getAdapter() on both recycler
        // views.
        initView(view);
        initRv();
        initHeader();
        loadData();
        setListener();
    }

    @Override
    public void update() {
        super.update();
        loadData();
    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        rv = view.findViewById(R.id.fg_other_course_rv);
        refresh = view.findViewById(R.id.fg_other_course_refresh);
        // The header is inflated without a parent, because the wrapper adds it to the list later;
        // its recommend grid is found inside it.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fg_other_course_header_layout, null);
        recommend_rv = headerView.findViewById(R.id.fg_other_course_header_recommend_course_rv);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    /**
     * 初始化课程列表
     */
    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 15, 15));
        CommonAdapter adapter = new CommonAdapter<CourseBean.LessonListBean>(getContext(), R.layout.course_item_layout, courseList) {
            @Override
            protected void convert(ViewHolder holder, CourseBean.LessonListBean listBean, int position) {
                RatioImageView course_image = holder.getView(R.id.course_item_image);
                // The image URL is a fixed server prefix followed by the lesson's image path,
                // drawn with corners of 5 pt converted to pixels.
                ImageUtils.setCircleAngle(course_image, "http://media.example/imageServer" + listBean.getLessonImg(), AdaptScreenUtils.pt2Px(5));
                holder.setText(R.id.course_item_name, listBean.getLessonName());
                holder.setText(R.id.course_item_price, listBean.getPrice());
                holder.setText(R.id.course_item_focus_on_number, listBean.getBrowseNumber());
                TextView operate_tv = holder.getView(R.id.course_item_operate);
                TextView type_tv = holder.getView(R.id.course_item_type);
                // The lesson type picks the labels: T001 shows the group-buy action with its
                // participant count, and T002 shows the free-claim action. Any other type leaves
                // both text views unchanged.
                switch (listBean.getLessonType()) {
                    case "T001":
                        operate_tv.setText("去拼团");
                        type_tv.setText(listBean.getCollageNumber() + "人拼团");
                        break;
                    case "T002":
                        operate_tv.setText("免费领");
                        type_tv.setText("助力免单");
                        break;
                    default:
                        break;
                }
                // The button and the whole row route the same way. T001 opens
                // PinkeCourseDetailActivity and T002 opens ZhuliCourseDetailActivity, each with
                // the lesson id as "lesson_id"; other types do nothing.
                operate_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (listBean.getLessonType()) {
                            case "T001":
                                Intent intent = new Intent(v.getContext(), PinkeCourseDetailActivity.class);
                                intent.putExtra("lesson_id", listBean.getLessonId());
                                startActivity(intent);
                                break;
                            case "T002":
                                Intent zhuli_intent = new Intent(v.getContext(), ZhuliCourseDetailActivity.class);
                                zhuli_intent.putExtra("lesson_id", listBean.getLessonId());
                                startActivity(zhuli_intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (listBean.getLessonType()) {
                            case "T001":
                                Intent intent = new Intent(v.getContext(), PinkeCourseDetailActivity.class);
                                intent.putExtra("lesson_id", listBean.getLessonId());
                                startActivity(intent);
                                break;
                            case "T002":
                                Intent zhuli_intent = new Intent(v.getContext(), ZhuliCourseDetailActivity.class);
                                zhuli_intent.putExtra("lesson_id", listBean.getLessonId());
                                startActivity(zhuli_intent);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
        // The wrapper puts headerView at position 0 ahead of the courses, so rv.getAdapter() later
        // returns this wrapper rather than the inner adapter.
        HeaderAndFooterWrapper mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * 初始化header
     */
    private void initHeader() {
        GridLayoutManager glm2 = new GridLayoutManager(getContext(), 2);
        glm2.setOrientation(GridLayoutManager.VERTICAL);
        recommend_rv.setLayoutManager(glm2);

        // convert binds nothing, so each recommend item shows its layout as inflated.
        CommonAdapter<String> recommendAdapter = new CommonAdapter<String>(getContext(),
                R.layout.fg_recommend_recom_course_item_layout, recommendList) {
            @Override
            protected void convert(ViewHolder holder, String o, int position) {

            }
        };
        recommend_rv.setAdapter(recommendAdapter);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        final Map<String, Object> map = new HashMap<>();
        // Needs arguments set on the fragment; the category id defaults to 0 when the key is
        // missing.
        map.put("lessonCategoryId", getArguments().getInt("course_category_id", 0));
        map.put("grade", SharedUtils.getUserGradeId());
        map.put("code", SharedUtils.getUserLocationCode());
        RetrofitManager.getIGSPithy().getHomeCourseList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        // Ends the pull indicator as successful; onError ends it as failed.
                        refresh.finishRefresh(true);
                        CourseBean courseBean = (CourseBean) obj;
                        // Clearing only while page is 1 makes a first-page response replace the
                        // list, while other pages would append.
                        if (page == 1 && courseList.size() > 0) {
                            courseList.clear();
                        }
                        courseList.addAll(courseBean.getLessonList());
                        rv.getAdapter().notifyDataSetChanged();
                        // The empty view is shown when the list is still empty after the update,
                        // and hidden otherwise.
                        if (courseList.size() == 0) {
                            emptyLayout.showEmpty();
                        } else {
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refresh.finishRefresh(false);
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        if (TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR) ||
                                TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR)) { //页面错误
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry resets page to 1, so the reload replaces the list
                                    // rather than appending.
                                    page=1;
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
        // This runs right after the request starts, not when it finishes. The header grid is reset
        // to two items on every load, whatever the request returns.
        if (recommendList.size() > 0) {
            recommendList.clear();
        }
        recommendList.add("");
        recommendList.add("");
        recommend_rv.getAdapter().notifyDataSetChanged();
    }

    private void setListener() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull resets to the first page and clears the load-more state before reloading.
                page = 1;
                refresh.finishLoadMore(false);
                refresh.setNoMoreData(false);
                loadData();
            }
        });
    }

}
