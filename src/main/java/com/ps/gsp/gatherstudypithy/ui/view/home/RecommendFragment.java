/*
 * Builds a pull-to-refresh course list whose header holds an auto-playing banner, a four-column
 * menu grid and a two-column recommend grid. onViewCreated finds the views, sets up the list and
 * header adapters, then starts the course and banner requests. Their callbacks refill the shared
 * courseList and bannerList and redraw. Course rows and banner slides route to detail, store or
 * web screens by type code. Pull-to-refresh, update() and the error view's retry button all
 * re-enter loadData, and the page field decides whether a finished load closes the refresh
 * indicator or the load-more indicator.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.net.Uri;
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
import com.pridelix.banner.BannerGravity;
import com.pridelix.banner.HBanner;
import com.pridelix.banner.Transformer;
import com.pridelix.banner.listener.OnBannerListener;
import com.pridelix.banner.loader.ViewItemBean;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.CourseBean;
import com.ps.gsp.gatherstudypithy.bean.HomeBannerBean;
import com.ps.gsp.gatherstudypithy.bean.SingleImageText;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.activity.WebActivity;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.ps.gsp.gatherstudypithy.widget.videoplay.BannerImageLoader;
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
 * 推荐
 */
public class RecommendFragment extends BaseFragment {

    private RecyclerView rv;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private CommonAdapter adapter;
    private View headerView;

    private SmartRefreshLayout refresh;
    /**
     * Shown on a network or timeout failure, and hidden after any successful course load.
     */
    private EmptyLayout emptyLayout;

    /**
     * Backing list for the course adapter. loadData replaces its contents when page is 1 and
     * appends to it otherwise.
     */
    private List<CourseBean.LessonListBean> courseList = new ArrayList<>();
    /**
     * Filled by loadBannerData and read by initBanner. The banner click listener also reads it at
     * click time.
     */
    private List<HomeBannerBean.BannerListBean> bannerList = new ArrayList<>();
    private List<String> recommendList = new ArrayList<>();
    /**
     * Rebuilt with four fixed entries on every loadData call.
     */
    private List<SingleImageText> menuList = new ArrayList<>();
    private RecyclerView menu_rv;
    private RecyclerView recommend_rv;
    private HBanner banner;
    /**
     * 1 means a fresh load whose result replaces the list; any other value means an append. This
     * class only ever sets it to 1.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend,container,false);
    }

    /**
     * initView must run first because every later step uses the views it finds. initHeader must
     * come before loadData, which calls menu_rv.getAdapter() and needs the adapter already set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRv();
        initHeader();
        loadData();
        loadBannerData();
        setListener();
    }

    /**
     * The header is inflated on its own and handed to the list wrapper in initRv, so its views are
     * found through headerView, not the fragment's view.
     */
    private void initView(View view){
        rv = view.findViewById(R.id.fg_recommend_rv);
        refresh = view.findViewById(R.id.fg_recommend_refresh);
        //Header here
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fg_recommend_header_layout,null);
        banner = headerView.findViewById(R.id.fg_recommend_header_banner);
        // The banner is sized to the full screen width and half that height, keeping a 2:1 shape.
        // For example, a 1080 px wide screen gives a 1080 x 540 banner.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = SystemUtils.getScreenWidth();
        layoutParams.height = SystemUtils.getScreenWidth()/2;
        banner.setLayoutParams(layoutParams);

        menu_rv = headerView.findViewById(R.id.fg_recommend_header_menu_rv);

        recommend_rv = headerView.findViewById(R.id.fg_recommend_header_recommend_course_rv);

        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    /**
     * 初始化Rv
     */
    private void initRv(){
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(1,0,0,
                0,50));
        // Binds one course row. The cover URL is an image-server prefix joined to the lesson's
        // relative image path, drawn with rounded corners of 5 pt converted to pixels.
        adapter = new CommonAdapter<CourseBean.LessonListBean>(getContext(), R.layout.course_item_layout,courseList){

            @Override
            protected void convert(ViewHolder holder, final CourseBean.LessonListBean lessonListBean, int position) {
                RatioImageView cover = holder.getView(R.id.course_item_image);
                ImageUtils.setCircleAngle(cover, "http://app.studyapp.example/imageServer" + lessonListBean.getLessonImg(), AdaptScreenUtils.pt2Px(5.0F));

                holder.setText(R.id.course_item_name,lessonListBean.getLessonName());
                holder.setText(R.id.course_item_price,lessonListBean.getPrice());
                holder.setText(R.id.course_item_focus_on_number,lessonListBean.getBrowseNumber());

                final TextView type_tv = holder.getView(R.id.course_item_type);
                final TextView operate_tv = holder.getView(R.id.course_item_operate);
                // Only the two type codes set the labels; a row of any other type sets neither
                // label.
                switch (lessonListBean.getLessonType()){
                    //拼课
                    case "T001":
                        operate_tv.setText("去拼团");
                        // For T001 the type label starts with the group size, e.g. a collageNumber
                        // of 3 gives a label beginning with 3.
                        type_tv.setText(lessonListBean.getCollageNumber()+"人拼团");
                        break;
                    //助力
                    case "T002":
                        operate_tv.setText(R.string.get_free);
                        type_tv.setText("助力免单");
                        break;

                }

                // The operate button and the whole row share the same routing. A tap on either
                // opens the same detail screen with the lesson id as the "lesson_id" extra, and
                // any other type code does nothing.
                operate_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (lessonListBean.getLessonType()){
                            //拼课
                            case "T001":
                                Intent go2PinkeDetail = new Intent(v.getContext(),PinkeCourseDetailActivity.class);
                                go2PinkeDetail.putExtra("lesson_id",lessonListBean.getLessonId());
                                startActivity(go2PinkeDetail);
                                break;
                            //助力
                            case "T002":
                                Intent go2ZhuliDetail = new Intent(v.getContext(),ZhuliCourseDetailActivity.class);
                                go2ZhuliDetail.putExtra("lesson_id",lessonListBean.getLessonId());
                                startActivity(go2ZhuliDetail);
                                break;
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (lessonListBean.getLessonType()){
                            //拼课
                            case "T001":
                                Intent go2PinkeDetail = new Intent(v.getContext(),PinkeCourseDetailActivity.class);
                                go2PinkeDetail.putExtra("lesson_id",lessonListBean.getLessonId());
                                startActivity(go2PinkeDetail);
                                break;
                            //助力
                            case "T002":
                                Intent go2ZhuliDetail = new Intent(v.getContext(),ZhuliCourseDetailActivity.class);
                                go2ZhuliDetail.putExtra("lesson_id",lessonListBean.getLessonId());
                                startActivity(go2ZhuliDetail);
                                break;
                        }
                    }
                });
            }
        };
        // The wrapper puts headerView in front of the course rows. Updates must be notified
        // through the wrapper, which is what the RecyclerView holds, so the header offset is
        // counted.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    /**
     * 初始化Header
     */
    private void initHeader(){
        //用于菜单
        GridLayoutManager glm1 = new GridLayoutManager(getContext(),4);
        // Four columns, so the four menu entries added in loadData fill one row.
        glm1.setOrientation(GridLayoutManager.VERTICAL);
        menu_rv.setLayoutManager(glm1);
        // Menu taps are routed by label text, so each case must match a string added in loadData
        // exactly. A label with no matching case does nothing when tapped.
        CommonAdapter menuAdapter = new CommonAdapter<SingleImageText>(getContext(),R.layout.fg_recommend_menu_item_layout,menuList){
            @Override
            protected void convert(ViewHolder holder, final SingleImageText o, int position) {
                RatioImageView image = holder.getView(R.id.fg_recommend_menu_item_image);
                ImageUtils.loadImage(image,o.getImgId());
                holder.setText(R.id.fg_recommend_menu_item_tv,o.getText());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (o.getText()){
                            //免单
                            case "免单":
                                Intent go2Free = new Intent(v.getContext(),FreeOrderActivity.class);
                                startActivity(go2Free);
                                break;
                            //机构
                            case "机构":
                                Intent go2Agency = new Intent(v.getContext(),InstitutionListActivity.class);
                                startActivity(go2Agency);
                                break;
                            //我想上课
                            case "我想上课":
                                // The third entry needs a signed-in user. An empty stored user id
                                // opens the login screen instead of the course request screen.
                                if (SharedUtils.getUserId().isEmpty()){
                                    Intent go2Login = new Intent(v.getContext(),LoginActivity.class);
                                    startActivity(go2Login);
                                }else {
                                    Intent go2Need = new Intent(v.getContext(),NeedCourseActivity.class);
                                    startActivity(go2Need);
                                }
                                break;
                            case "更多":
                                ToastUtils.showShort("暂无更多");
                                break;
                        }
                    }
                });
            }
        };
        menu_rv.setAdapter(menuAdapter);
        //用于热点推荐
        GridLayoutManager glm2 = new GridLayoutManager(getContext(),2);
        // Two columns for the recommend grid.
        glm2.setOrientation(GridLayoutManager.VERTICAL);
        recommend_rv.setLayoutManager(glm2);
        // Items bind no data of their own. A tap opens PinkeCourseDetailActivity with no
        // "lesson_id" extra.
        CommonAdapter recommendAdapter = new CommonAdapter<String>(getContext(),R.layout.fg_recommend_recom_course_item_layout,recommendList) {
            @Override
            protected void convert(ViewHolder holder, String o, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent go2Pinke = new Intent(v.getContext(),PinkeCourseDetailActivity.class);
                        startActivity(go2Pinke);
                    }
                });
            }
        };
        recommend_rv.setAdapter(recommendAdapter);
    }

    /**
     * 加载课程列表
     */
    private void loadData(){
        // Request filter: grade and location code are read from the stored user settings.
        Map<String,Object> map = new HashMap<>();
        map.put("lessonCategoryId","");
        map.put("grade", SharedUtils.getUserGradeId());
        map.put("code",SharedUtils.getUserLocationCode());
        RetrofitManager.getIGSPithy()
                .getHomeCourseList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // With page 1 the list is cleared before appending, so a refresh replaces
                        // the rows; otherwise rows are appended. For example, with 10 rows shown
                        // and a response of 8, page 1 leaves 8 rows while page 2 would leave 18.
                        CourseBean courseBean = (CourseBean) o;
                        if (page==1){
                            courseList.clear();
                            refresh.finishRefresh(true);
                        }else {
                            refresh.finishLoadMore(true);
                        }
                        courseList.addAll(courseBean.getLessonList());
                        // Notify the wrapper, not the inner adapter, so positions account for the
                        // header row.
                        mHeaderAndFooterWrapper.notifyDataSetChanged();

                        // A successful load hides any error view left by an earlier failure.
                        emptyLayout.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = (ApiException) e;
                        // The toast text is the error code joined directly to the display message,
                        // with no separator.
                        ToastUtils.showLong(exception.getCode()+exception.getDisplayMessage());
                        if (page==1){
                            refresh.finishRefresh(false);
                        }else {
                            refresh.finishLoadMore(false);
                        }

                        // Only network and timeout failures show the error view. Its retry button
                        // resets page to 1 and reruns loadData. Other errors show just the toast
                        // and leave the list as it was.
                        if (TextUtils.equals(exception.getCode(),CustomException.NETWORK_ERROR)
                                || TextUtils.equals(exception.getCode(),CustomException.TIMEOUT_ERROR)){
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    page = 1;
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

        // This menu rebuild runs as soon as the request has been started, not in its callback, so
        // it happens on every call whatever the network result. Clearing first keeps repeated
        // calls from stacking duplicate entries.
        if (menuList.size()>0){
            menuList.clear();
        }
        menuList.add(new SingleImageText(R.drawable.home_menu_md,"免单"));
        menuList.add(new SingleImageText(R.drawable.home_menu_jg,"机构"));
        menuList.add(new SingleImageText(R.drawable.home_menu_fk,"我想上课"));
        menuList.add(new SingleImageText(R.drawable.home_menu_gd,"更多"));

        // Works only after initHeader has set the menu adapter.
        menu_rv.getAdapter().notifyDataSetChanged();
    }

    /**
     * 获取轮播信息
     */
    private void loadBannerData(){
        // The banner request is sent with a body built from an empty map.
        Map<String,Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy()
                .getBannerData(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        HomeBannerBean bannerBean = (HomeBannerBean) o;
                        // Old banners are replaced, not merged, and then the banner view is
                        // rebuilt from the new list.
                        if (bannerList.size()>0){
                            bannerList.clear();
                        }
                        bannerList.addAll(bannerBean.getBannerList());
                        initBanner();
                    }

                    // Failures are silent, and the banner keeps whatever it was showing before.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 初始化Banner
     */
    private void initBanner(){
        // With no banners the view is left untouched and no click listener is set.
        if (bannerList.size()!=0) {

            List<ViewItemBean> data = new ArrayList();
            // One view item per banner, in bannerList order, so a click position matches the list
            // index. Each image URL is an image-server prefix joined to the banner's relative
            // path.
            for (int i = 0; i < bannerList.size(); i++) {
                Uri uri = Uri.parse("http://manage.studyapp.example/imageServer" + bannerList.get(i).getImgUrl());
                data.add(new ViewItemBean(1, "", uri, 5000));
            }

            // The banner is set up and started again on every successful banner load, refreshes
            // included.
            banner
                    .setViews(data)
                    .setBannerAnimation(Transformer.Accordion)
                    .setBannerStyle(1)
                    .setCache(true)
                    .setViewGravity(BannerGravity.CENTER)
                    .setImageLoader(new BannerImageLoader(BannerGravity.FULL_SCREEN))
                    .setShowTitle(false)
                    .isAutoPlay(true)
                    .setViewPagerIsScroll(true)
                    .start();

            // The click handler reads bannerList at click time, so positions refer to the latest
            // loaded banner list.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Routing by type code: T01 opens a web page, T02 an institution store, and
                    // T03 and T04 course detail screens. Any other code does nothing.
                    switch (bannerList.get(position).getBannerType()){
                        //外链
                        case "T01":
                            String url = bannerList.get(position).getBannerUrl().getUrl();
                            // A null or empty link makes the tap do nothing.
                            if (null!=url && !url.isEmpty()){
                                Intent go2WebView = new Intent(getContext(),WebActivity.class);
                                go2WebView.putExtra("web_url",url);
                                startActivity(go2WebView);
                            }
                            break;
                        //机构
                        case "T02":
                            Intent go2Agency = new Intent(getContext(),InstitutionStoreActivity.class);
                            String agency_id = bannerList.get(position).getBannerUrl().getAgencyId();
                            // The id arrives as text and is passed on as an int. Integer.parseInt
                            // throws NumberFormatException for text that is not a decimal number;
                            // the same holds for the lesson ids below.
                            go2Agency.putExtra("agency_id",Integer.parseInt(agency_id));
                            startActivity(go2Agency);
                            break;
                        //拼课
                        case "T03":
                            Intent go2Pinke = new Intent(getContext(),PinkeCourseDetailActivity.class);
                            String pinke_id = bannerList.get(position).getBannerUrl().getLessonId();
                            go2Pinke.putExtra("lesson_id",Integer.parseInt(pinke_id));
                            startActivity(go2Pinke);
                            break;
                        //助力
                        case "T04":
                            Intent go2Zhuli = new Intent(getContext(),ZhuliCourseDetailActivity.class);
                            String zhuli_id = bannerList.get(position).getBannerUrl().getLessonId();
                            go2Zhuli.putExtra("lesson_id",Integer.parseInt(zhuli_id));
                            startActivity(go2Zhuli);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void update() {
        super.update();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner stays null until initView runs, hence the check.
        if (null!=banner){
            banner.isAutoPlay(true);
            // Resumes auto-play from the item currently shown.
            banner.setCurrentItem(banner.getCurrentItem());
            banner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops auto-play while the fragment is stopped, matching the restart in onStart.
        if (null!=banner){
            banner.isAutoPlay(false);
            banner.stopAutoPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the banner when the fragment's view is destroyed. A new view gets a fresh
        // banner from initView.
        if (null!=banner){
            banner.releaseBanner();
        }
    }

    /**
     * 事件监听
     */
    private void setListener(){
        // A pull resets page to 1 so the course callback takes the replace branch. It also closes
        // any pending load-more as failed and re-enables further loading before fetching courses
        // and banners again.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page =1;
                refresh.finishLoadMore(false);
                refresh.setNoMoreData(false);
                loadData();
                loadBannerData();
            }
        });
    }
}
