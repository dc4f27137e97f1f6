/*
 * Shows one group-purchase lesson, picked by the "lesson_id" intent extra, as a single scrolling
 * list: a banner and price header, an open-groups and steps header, then two text-and-image
 * sections. onCreate binds the views and adapters, then starts two independent requests, one for
 * the course detail and one for the open groups, which may finish in either order and fill
 * separate lists and views. The detail response is stored in courseDetail, and most clicks and the
 * group-join path do nothing or show a toast until it is set. EventBus messages and the end of the
 * payment countdown repeat the requests. onDestroy unregisters from EventBus and stops the banner
 * and the timer.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.pridelix.banner.BannerGravity;
import com.pridelix.banner.HBanner;
import com.pridelix.banner.Transformer;
import com.pridelix.banner.loader.ViewItemBean;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.CourseDetail;
import com.ps.gsp.gatherstudypithy.bean.CourseDetailItem;
import com.ps.gsp.gatherstudypithy.bean.OpenGroupBean;
import com.ps.gsp.gatherstudypithy.bean.PinTuanPreOrderInfo;
import com.ps.gsp.gatherstudypithy.bean.eventbus.UpdateData;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.CountDownTimerUtils;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.utils.TimeUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.ps.gsp.gatherstudypithy.widget.videoplay.BannerImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinkeCourseDetailActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private Button bottom_btn;
    private RelativeLayout telephone_rl;
    private RelativeLayout institution_rl;
    private RecyclerView detailRv;
    private RecyclerView ktRv;
    private RecyclerView stepRv;
    private RelativeLayout ktRl;
    private LinearLayout view_more_ll;
    /**
     * Wraps detailAdapter so headerView1 and headerView4 scroll as the first two rows of detailRv,
     * ahead of the detail items; refreshes go through the wrapper so the header rows are counted
     * in the positions.
     */
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private CommonAdapter detailAdapter;
    private CommonAdapter ktAdapter;
    /**
     * Backing list of detailAdapter; setData replaces its contents with exactly two sections on
     * each successful load.
     */
    private List<CourseDetailItem> detailList = new ArrayList<>();
    /**
     * Every open group, filled only when the server returns more than two; the "view more" popup
     * reads it, and onClick uses its size to decide whether that popup can open.
     */
    private List<OpenGroupBean.OpenGroupListBean> ktAllList = new ArrayList<>();
    /**
     * The at most two groups shown inline; backs ktAdapter and is refilled by loadGroupData.
     */
    private List<OpenGroupBean.OpenGroupListBean> ktList = new ArrayList<>();
    /**
     * Full banner URLs built in setData; initBanner does nothing while this is empty, so its first
     * call from init() shows nothing.
     */
    private List<String> imageUrls = new ArrayList<>();

    private View headerView1;
    private TextView pt_price_tv;
    private TextView original_price_tv;
    private TextView ct_number_tv;
    private TextView course_title_tv;
    private TextView pt_number_1_tv;
    private TextView pt_number_2_tv;
    private TextView pt_number_3_tv;
    private HBanner banner;

    private View headerView2;

    private View headerView4;

    private EmptyLayout emptyLayout;
    /**
     * Null until the first successful detail response; onClick ignores every view but the back
     * button while it is null.
     */
    private CourseDetail courseDetail;

    /**
     * Kept so a reload and onDestroy can cancel the running payment countdown.
     */
    private CountDownTimerUtils countDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinke_course_detail);
        // Registered before any request starts, so refresh events are received from the start;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initView must run first because init, the loaders and setListener all use the views it
        // looks up.
        initView();
        init();
        // The two loads run in parallel and neither waits for the other; each only touches its own
        // views and lists.
        loadCourseData();
        loadGroupData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        ((TextView) findViewById(R.id.common_bar_title)).setText(R.string.course_detail);

        emptyLayout = findViewById(R.id.emptyLayout);
        detailRv = findViewById(R.id.course_detail_rv);
        bottom_btn = findViewById(R.id.course_detail_bottom_button);
        telephone_rl = findViewById(R.id.course_detail_bottom_telephone_rl);
        institution_rl = findViewById(R.id.course_detail_bottom_institution_rl);

        // Header layouts are inflated with no parent and handed to the wrapper, which places them
        // as list rows.
        headerView1 = LayoutInflater.from(this).inflate(R.layout.course_detail_header_one_layout, null);
        pt_price_tv = headerView1.findViewById(R.id.course_detail_header_one_pt_price);
        original_price_tv = headerView1.findViewById(R.id.course_detail_header_one_original_price);
        original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
        ct_number_tv = headerView1.findViewById(R.id.course_detail_header_one_number);
        course_title_tv = headerView1.findViewById(R.id.course_detail_header_one_course_title);
        pt_number_1_tv = headerView1.findViewById(R.id.course_detail_header_one_pt_number_1);
        pt_number_2_tv = headerView1.findViewById(R.id.course_detail_header_one_pt_number_2);
        pt_number_3_tv = headerView1.findViewById(R.id.course_detail_header_one_pt_number_3);
        banner = headerView1.findViewById(R.id.course_detail_header_one_banner);

        // The cast requires the banner's parent in the header layout to be a LinearLayout; width
        // and height both take the screen width, so the banner is a square as wide as the screen.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        params.width = SystemUtils.getScreenWidth();
        params.height = SystemUtils.getScreenWidth();
        banner.setLayoutParams(params);

        headerView2 = LayoutInflater.from(this).inflate(R.layout.course_detail_header_two_layout, null);


        headerView4 = LayoutInflater.from(this).inflate(R.layout.course_detail_header_four_layout, null);
        ktRv = headerView4.findViewById(R.id.course_detail_header_four_kt_rv);
        view_more_ll = headerView4.findViewById(R.id.course_detail_header_four_kt_view_more_ll);
        ktRl = headerView4.findViewById(R.id.course_detail_header_four_kt_rl);

        stepRv = headerView4.findViewById(R.id.course_detail_header_four_rv);
    }

    private void init() {
        detailRv.setLayoutManager(new LinearLayoutManager(this));
        detailRv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 0, 14));
        detailAdapter = new CommonAdapter<CourseDetailItem>(this, R.layout.course_detail_item_layout, detailList) {
            @Override
            protected void convert(ViewHolder holder, CourseDetailItem courseDetailItem, int position) {
                holder.setText(R.id.course_detail_item_name, courseDetailItem.getItemName());
                holder.setText(R.id.course_detail_item_introduce_tv, courseDetailItem.getIntroduce());
                RecyclerView rv = holder.getView(R.id.course_detail_item_introduce_rv);
                // Every bind gives the nested list a new layout manager and a new image adapter
                // over that item's own image list.
                rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
                // A recycled row keeps its decoration, so only a new list gets one.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(new CommonItemDecoration(0, 0, 0, 0, 36));
                }

                // The "course introduction" section gets the lesson's description images, while
                // the "agency introduction" section gets an empty list and so shows only text.
                CommonAdapter<CourseDetail.HelpLessonBean.ImageListBean> imgAdapter = new CommonAdapter<CourseDetail.HelpLessonBean.ImageListBean>(rv.getContext(), R.layout.course_detail_image_item_layout, courseDetailItem.getImageList()) {
                    @Override
                    protected void convert(ViewHolder holder, CourseDetail.HelpLessonBean.ImageListBean imageBean, int position) {
                        RatioImageView image = holder.getView(R.id.course_detail_image_item_image);
                        // The server returns a path that is appended to a fixed image base
                        // address.
                        ImageUtils.loadImage(image, "http://app.example/imageServer" + imageBean.getImageUrl());
                    }
                };
                rv.setAdapter(imgAdapter);
            }
        };

        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(detailAdapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView1);
        mHeaderAndFooterWrapper.addHeaderView(headerView4);
        detailRv.setAdapter(mHeaderAndFooterWrapper);
        initBanner();

        ktRv.setLayoutManager(new LinearLayoutManager(this));
        ktRv.addItemDecoration(new CommonItemDecoration(1, 0, 0, 2, 0));
        // Shows ktList, which loadGroupData fills with at most two groups.
        ktAdapter = new CommonAdapter<OpenGroupBean.OpenGroupListBean>(this, R.layout.course_detail_kt_item_layout, ktList) {
            @Override
            protected void convert(ViewHolder holder, OpenGroupBean.OpenGroupListBean openGroupListBean, int position) {
                RatioImageView image = holder.getView(R.id.course_detail_kt_item_image);
                ImageUtils.setCircleImage(image, "http://app.example/imageServer" + openGroupListBean.getHeadImgUrl());

                String teamName = openGroupListBean.getTeamName();
                // Masks the team name: one character gets a star appended ("A" becomes "A*"),
                // exactly eleven characters keep the first two and last two around three stars
                // ("abcdefghijk" becomes "ab***jk"), and any other length keeps only the first and
                // last character around one star ("Alice" becomes "A*e", "AB" becomes "A*B"). A
                // null or empty name becomes a fixed placeholder label.
                if (teamName != null && !teamName.isEmpty()) {
                    //将中间部分替换成*
                    if (teamName.length() == 1) {
                        teamName = teamName + "*";
                    } else if (teamName.length() == 11) {
                        teamName = teamName.substring(0, 2) + "***" + teamName.substring(teamName.length() - 2, teamName.length());
                    } else {
                        teamName = teamName.substring(0, 1) + "*" + teamName.substring(teamName.length() - 1, teamName.length());
                    }
                } else {
                    teamName = "神秘用户";
                }
                holder.setText(R.id.course_detail_kt_item_name, teamName);
                // Concatenating with an empty string turns the count into text before it is passed
                // to setText.
                holder.setText(R.id.course_detail_kt_item_num, openGroupListBean.getNumber() + "");
                Button button = holder.getView(R.id.course_detail_kt_item_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty stored user id counts as logged out and sends the user to the
                        // login screen instead of joining.
                        if (SharedUtils.getUserId().isEmpty()) {
                            Intent intent = new Intent(PinkeCourseDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // goKaiTuan reads the lesson fields, so it runs only once the
                            // detail has arrived with a lessonCollage.
                            if (courseDetail != null && courseDetail.getLessonCollage() != null) {
                                // Passes this group's own id and order code; goKaiTuan goes to
                                // payment when the code is non-empty and to order creation when it
                                // is empty.
                                goKaiTuan(openGroupListBean.getCollageId(), openGroupListBean.getOrderCode());
                            } else {
                                ToastUtils.showShort("课程信息尚未加载完毕,请稍后");
                            }
                        }
                    }
                });
            }
        };
        ktRv.setAdapter(ktAdapter);


        //初始化流程步骤
        List<String> stepList = new ArrayList<>();
        // Four fixed step labels, each split onto two lines by the newline.
        stepList.add("选择拼团\n商品");
        stepList.add("支付开团\n或者参加");
        stepList.add("等待好友\n参团支付");
        stepList.add("达到人数\n拼团成功");
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Horizontal, so the four steps sit side by side in one row inside headerView4.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        stepRv.setLayoutManager(llm);
        CommonAdapter<String> stepAdapter = new CommonAdapter<String>(this, R.layout.course_detail_pt_step_item_layout, stepList) {
            @Override
            protected void convert(ViewHolder holder, String o, int position) {
                // Numbers come from the position plus one, so the steps read 1 to 4.
                holder.setText(R.id.course_detail_pt_step_item_num, (position + 1) + "");
                holder.setText(R.id.course_detail_pt_step_item_tv, o);
            }
        };
        stepRv.setAdapter(stepAdapter);
    }

    private void initBanner() {
        // An empty list leaves the banner as it is; this is the case at startup, before setData
        // has built any URLs.
        if (imageUrls.size() != 0) {
            List<ViewItemBean> list = new ArrayList<>();
            for (int i = 0; i < imageUrls.size(); i++) {
                Uri uri = Uri.parse(imageUrls.get(i));
                // The test matches "mp4" anywhere in the URL, the same test setData uses to choose
                // the video or image base address, and each kind gets its own type and numeric
                // argument.
                if (imageUrls.get(i).contains("mp4")) {
                    list.add(new ViewItemBean(0, "", uri, 30000));
                } else {
                    list.add(new ViewItemBean(1, "", uri, 2000));
                }
            }
            //添加数据源
            banner.setViews(list)
                    //设置动画
                    .setBannerAnimation(Transformer.Accordion)
                    //设置样式
                    .setBannerStyle(1)
                    .setCache(false)
                    //设置点位置
                    .setViewGravity(BannerGravity.CENTER)
                    //设置加载图片
                    .setImageLoader(new BannerImageLoader(BannerGravity.FULL_SCREEN))
                    //不显示标题
                    .setShowTitle(false)
                    //是否自动轮播
                    .isAutoPlay(false)
                    //设置 viewpager 是否可滚动
                    .setViewPagerIsScroll(true)
                    //开始
                    .start();
        }
    }

    private void loadCourseData() {
        Map<String, Object> map = new HashMap<>();
        // A missing extra reads as -1; loadGroupData reads the same extra, so both requests always
        // ask about the same lesson.
        int lessonId = getIntent().getIntExtra("lesson_id", -1);
        if (lessonId != -1) {
            map.put("lessonId", lessonId);
            // The request body is a map holding only lessonId; progress is shown when the request
            // is subscribed and hidden in onNext or onError.
            RetrofitManager.getIGSPithy().getCourseDetail(RetrofitUtils.createRequestBody(map))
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
                        public void onNext(Object object) {
                            dismissProgress();
                            emptyLayout.hide();
                            // The result is cast to CourseDetail and stored before setData, which
                            // reads it through the field.
                            courseDetail = (CourseDetail) object;
                            setData();
                        }

                        @Override
                        public void onError(Throwable t) {
                            dismissProgress();
                            // Error handling depends on the code: 400 shows an empty state saying
                            // the course is not available, a network or timeout error shows the
                            // error view with a retry button that calls this method again, and any
                            // other code only shows the toast.
                            ApiException apiException = (ApiException) t;
                            ToastUtils.showLong(apiException.getDisplayMessage());
                            if (Integer.parseInt(apiException.getCode()) == Constant.ERROR_CODE_400) {
                                emptyLayout.setEmptyMessage(getString(R.string.course_is_no));
                                emptyLayout.showEmpty();
                            }
                            if (TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR) ||
                                    TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR)) {
                                emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadCourseData();
                                    }
                                });
                                emptyLayout.showError();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
            // Runs right after the request is sent, before any response; the refresh with real
            // data happens in setData.
            mHeaderAndFooterWrapper.notifyDataSetChanged();
        } else {
            // Without a lesson id the screen only shows a toast and stays open with no data.
            ToastUtils.showShort(R.string.lesson_id_no_exist);
        }
    }

    private void loadGroupData() {
        Map<String, Object> map = new HashMap<>();
        int lessonId = getIntent().getIntExtra("lesson_id", -1);
        if (lessonId != -1) {
            map.put("lessonId", lessonId);
            // Unlike the detail load this request shows no progress indicator and does not touch
            // emptyLayout.
            RetrofitManager.getIGSPithy().getOpenGroupList(RetrofitUtils.createRequestBody(map))
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(Object object) {
                            OpenGroupBean openGroupBean = (OpenGroupBean) object;
                            List<OpenGroupBean.OpenGroupListBean> openGroupList = openGroupBean.getOpenGroupList();
                            // Both lists are cleared before refilling, so repeated loads from
                            // EventBus messages do not duplicate groups.
                            if (ktAllList.size() > 0) {
                                ktAllList.clear();
                            }
                            if (ktList.size() > 0) {
                                ktList.clear();
                            }
                            // No open groups hides the whole section, "view more" link included.
                            if (openGroupList.size() == 0) {
                                ktRl.setVisibility(View.GONE);
                            } else {
                                // With more than two groups, the first two are shown inline and
                                // all of them are kept for the popup; for example five groups give
                                // ktList two entries and ktAllList five. With two or fewer,
                                // ktAllList stays empty.
                                if (openGroupList.size() > 2) {
                                    view_more_ll.setVisibility(View.VISIBLE);
                                    ktList.add(openGroupList.get(0));
                                    ktList.add(openGroupList.get(1));
                                    ktAllList.addAll(openGroupList);
                                } else {
                                    view_more_ll.setVisibility(View.GONE);
                                    ktList.addAll(openGroupList);
                                }
                                ktRl.setVisibility(View.VISIBLE);
                                ktAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // A failed group load only shows the toast; the section keeps whatever
                            // it showed before.
                            ApiException apiException = (ApiException) t;
                            ToastUtils.showLong(apiException.getDisplayMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            ToastUtils.showShort(R.string.lesson_id_no_exist);
        }
    }


    private void setData() {
        // A detail with no lessonCollage closes the screen, since every field below is read from
        // it.
        if (courseDetail.getLessonCollage() != null) {
            course_title_tv.setText(courseDetail.getLessonCollage().getLessonName());
            // The group price is shown as received, while the original price gets the currency
            // string prefixed and is drawn struck through.
            pt_price_tv.setText(courseDetail.getLessonCollage().getLessonCost());
            original_price_tv.setText(getString(R.string.rmb) + courseDetail.getLessonCollage().getLessonPrice());
            ct_number_tv.setText(courseDetail.getLessonCollage().getCollageNumber() + "人成团");
            pt_number_1_tv.setText(courseDetail.getLessonCollage().getGroupSpellNumber());
            pt_number_2_tv.setText(courseDetail.getLessonCollage().getGroupActualNumber());
            pt_number_3_tv.setText(courseDetail.getLessonCollage().getOpenGroupNumber());

            // The bottom button is enabled only when isPress is 0, and its label is the server's
            // message.
            bottom_btn.setEnabled(courseDetail.getLessonCollage().getIsPress() == 0);
            bottom_btn.setText(courseDetail.getLessonCollage().getMessage());

            // A reload stops the countdown of the previous load before deciding on a new one.
            if (countDownTimerUtils != null) {
                countDownTimerUtils.cancel();
            }
            //未支付的订单,倒计时显示
            if (!courseDetail.getLessonCollage().getOrderCode().isEmpty() && courseDetail.getLessonCollage().getPayTime() > 0) {
                countDownTimerUtils = new CountDownTimerUtils(bottom_btn,
                        courseDetail.getLessonCollage().getPayTime() * 1000, 1000L,
                        new CountDownTimerUtils.OnTickListener() {
                            @Override
                            public void onTickListener(View v, long millisUntilFinished, long cycle) {
                                Button button = (Button) v;
                                button.setText(TimeUtils.getMS(millisUntilFinished / cycle) + "去支付");
                            }
                        },
                        new CountDownTimerUtils.OnFinishListener() {
                            @Override
                            public void onFinishListener(View v) {
                                // When the countdown ends the course detail is requested again, so
                                // the button state and any new countdown come from the server
                                // afresh.
                                loadCourseData();
                            }
                        });
                countDownTimerUtils.start();
            }

            // Rebuilds the two text sections from the lesson's description and agency description.
            CourseDetailItem courseDetailItem1 = new CourseDetailItem();
            courseDetailItem1.setItemName("课程介绍");
            courseDetailItem1.setIntroduce(courseDetail.getLessonCollage().getLessonDesc());
            courseDetailItem1.setIntroduce(courseDetail.getLessonCollage().getLessonDesc());
            courseDetailItem1.setImageList(courseDetail.getLessonCollage().getDescImageList());
            CourseDetailItem courseDetailItem2 = new CourseDetailItem();
            courseDetailItem2.setItemName("机构介绍");
            courseDetailItem2.setIntroduce(courseDetail.getLessonCollage().getAgencyDesc());
            courseDetailItem2.setImageList(new ArrayList<CourseDetail.HelpLessonBean.ImageListBean>());
            // Clearing first keeps the list at exactly two sections across reloads.
            detailList.clear();
            detailList.add(courseDetailItem1);
            detailList.add(courseDetailItem2);

            // Notified through the wrapper so the header rows stay in place above the refreshed
            // sections.
            mHeaderAndFooterWrapper.notifyDataSetChanged();

            //轮播图对接
            imageUrls.clear();
            for (int i = 0; i < courseDetail.getLessonCollage().getImageList().size(); i++) {
                if (courseDetail.getLessonCollage().getImageList().get(i).getImageUrl().contains("mp4")) {
                    imageUrls.add("http://app.example/videoServer" + courseDetail.getLessonCollage().getImageList().get(i).getImageUrl());
                } else {
                    imageUrls.add("http://app.example/imageServer" + courseDetail.getLessonCollage().getImageList().get(i).getImageUrl());
                }
            }
            initBanner();

        } else {
            // The screen closes and the toast still appears, since the toast is not tied to this
            // activity's window.
            finish();
            ToastUtils.showShort("该拼团课程详情不存在");
        }
    }

    /**
     * Called with -1 from the bottom button and with a listed group's id from a group row; it
     * reads courseDetail's lessonCollage, so callers check that it is loaded first.
     */
    private void goKaiTuan(int collageId, String orderCode) {
        //发起拼团
        //当存在订单号时跳转支付页面
        if (orderCode != null && !orderCode.isEmpty()) {
            // An existing order number skips order creation and goes straight to the payment
            // screen.
            Intent intent = new Intent(PinkeCourseDetailActivity.this, ConfirmPayActivity.class);
            intent.putExtra("my_order_no", orderCode);
            startActivity(intent);
        } else {
            PinTuanPreOrderInfo preOrderInfo = new PinTuanPreOrderInfo();
            // The cover image is set only when the lesson has banner images; otherwise the
            // pre-order info carries no image.
            if (courseDetail.getLessonCollage().getImageList().size() > 0) {
                preOrderInfo.setLessonImg(courseDetail.getLessonCollage().getCoverImageUrl());
            }
            // -1 leaves the collage id unset, so the order screen gets a group id only when the
            // user picked a listed group.
            if (collageId != -1) {
                preOrderInfo.setCollageId(collageId);
            }
            preOrderInfo.setLessonName(courseDetail.getLessonCollage().getLessonName());
            preOrderInfo.setLessonId(courseDetail.getLessonCollage().getLessonId());
            preOrderInfo.setType("T001");
            preOrderInfo.setLessonCost(courseDetail.getLessonCollage().getLessonCost());
            preOrderInfo.setLessonPrice(courseDetail.getLessonCollage().getLessonPrice());
            preOrderInfo.setCollageNumber(courseDetail.getLessonCollage().getCollageNumber());
            preOrderInfo.setAgencyName(courseDetail.getLessonCollage().getAgencyName());
            // The filled pre-order info travels to the order screen as an intent extra.
            Intent intent = new Intent(PinkeCourseDetailActivity.this, CommitOrderActivity.class);
            intent.putExtra("pintuan_pre_order_info", preOrderInfo);
            startActivity(intent);

        }
    }

    private void viewMoreKt() {
        //展示所有的开团
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_kt_list_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.popup_kt_list_root);
        // Width and height are both two-thirds of the screen width, dividing first: 1080 gives
        // 1080 / 3 * 2 = 720, and 1000 gives 333 * 2 = 666 because of integer division.
        popupWindow.setWidth(SystemUtils.getScreenWidth() / 3 * 2);
        popupWindow.setHeight(SystemUtils.getScreenWidth() / 3 * 2);
        popupWindow.setAnimationStyle(R.style.mypopwindow_translation_no_anim_style);
        // back_rl only supplies the window to show in; the popup is centred in that window.
        popupWindow.showAtLocation(back_rl, Gravity.CENTER, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);//背景变暗
        RecyclerView rv = contentView.findViewById(R.id.popup_kt_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(1, 0, 0, 2, 0));
        // Shows every group in ktAllList with the same name masking as the inline rows.
        CommonAdapter<OpenGroupBean.OpenGroupListBean> adapter = new CommonAdapter<OpenGroupBean.OpenGroupListBean>(this, R.layout.course_detail_kt_item_layout, ktAllList) {
            @Override
            protected void convert(ViewHolder holder, OpenGroupBean.OpenGroupListBean openGroupListBean, int position) {
                RatioImageView image = holder.getView(R.id.course_detail_kt_item_image);
                ImageUtils.setCircleImage(image, "http://app.example/imageServer" + openGroupListBean.getHeadImgUrl());

                String teamName = openGroupListBean.getTeamName();
                if (teamName != null && !teamName.isEmpty()) {
                    //将中间部分替换成*
                    if (teamName.length() == 1) {
                        teamName = teamName + "*";
                    } else if (teamName.length() == 11) {
                        teamName = teamName.substring(0, 2) + "***" + teamName.substring(teamName.length() - 2, teamName.length());
                    } else {
                        teamName = teamName.substring(0, 1) + "*" + teamName.substring(teamName.length() - 1, teamName.length());
                    }
                } else {
                    teamName = "神秘用户";
                }
                holder.setText(R.id.course_detail_kt_item_name, teamName);
                holder.setText(R.id.course_detail_kt_item_num, openGroupListBean.getNumber() + "");
                // Popup rows hide this part of the row layout, which inline rows keep visible.
                holder.getView(R.id.course_detail_kt_item_ll).setVisibility(View.GONE);
                Button button = holder.getView(R.id.course_detail_kt_item_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SharedUtils.getUserId().isEmpty()) {
                            Intent intent = new Intent(PinkeCourseDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Reaching this popup already required courseDetail to be set, because
                            // onClick ignores the "view more" link until then.
                            if (courseDetail.getLessonCollage() != null) {
                                goKaiTuan(openGroupListBean.getCollageId(), openGroupListBean.getOrderCode());
                            } else {
                                ToastUtils.showShort("课程信息尚未加载完毕,请稍后");
                            }
                            // The popup closes after any logged-in tap, whether or not a new
                            // screen opens; a logged-out tap leaves it open behind the login
                            // screen.
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        };
        rv.setAdapter(adapter);
        RatioImageView close_image = contentView.findViewById(R.id.popup_kt_list_close);
        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        bottom_btn.setOnClickListener(this);
        telephone_rl.setOnClickListener(this);
        institution_rl.setOnClickListener(this);
        // All five views share this activity's onClick, which tells them apart by view id.
        view_more_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Until the detail arrives only the back button works; every other registered view is
        // ignored.
        if (v.getId() != R.id.common_bar_back && courseDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.course_detail_header_four_kt_view_more_ll:
                // ktAllList holds more than two entries only when the last group load returned
                // more than two groups.
                if (ktAllList.size() > 2) {
                    viewMoreKt();
                } else {
                    ToastUtils.showShort("没有更多了");
                }
                break;
            case R.id.course_detail_bottom_telephone_rl:
                // A non-empty phone number opens a confirmation dialog, and only confirming places
                // the call.
                if (courseDetail != null && courseDetail.getLessonCollage().getPhone().length() > 0) {
                    PopupUtils.showCallPhoneDialog(this, detailRv, courseDetail.getLessonCollage().getPhone(), new PopupUtils.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClickListener() {
                            SystemUtils.callPhone(PinkeCourseDetailActivity.this, courseDetail.getLessonCollage().getPhone());
                        }
                    });
                }
                break;
            case R.id.course_detail_bottom_institution_rl:
                Intent intent1 = new Intent(this, InstitutionStoreActivity.class);
                // Opens the agency page for the agency that offers this lesson.
                intent1.putExtra("agency_id", courseDetail.getLessonCollage().getAgencyId());
                startActivity(intent1);
                break;
            case R.id.course_detail_bottom_button:
                if (SharedUtils.getUserId().isEmpty()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (courseDetail.getLessonCollage() == null) {
                        ToastUtils.showShort("课程加载失败");
                    } else {
                        // -1 means no specific group, and the detail's own order code sends a user
                        // who already has an order to payment.
                        goKaiTuan(-1, courseDetail.getLessonCollage().getOrderCode());
                    }
                }
                break;
        }
    }

    /**
     * MAIN delivers the event on the main thread, where the lists may be touched. The message
     * string chooses which of the two requests to repeat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(UpdateData updateData) {
        // Any other message is ignored; the "all" message repeats both requests, and the other two
        // repeat only one.
        switch (updateData.getMessage()) {
            case "PinkeCourseDetailActivity_All_Data":
                loadCourseData();
                loadGroupData();
                break;
            case "PinkeCourseDetailActivity_group_Data":
                loadGroupData();
                break;
            case "PinkeCourseDetailActivity_course_Data":
                loadCourseData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering refresh events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (banner != null) {
            banner.releaseBanner();
        }
        if (countDownTimerUtils != null) {
            // Cancelling stops the finish callback from calling loadCourseData after the screen is
            // gone.
            countDownTimerUtils.cancel();
        }
    }
}
