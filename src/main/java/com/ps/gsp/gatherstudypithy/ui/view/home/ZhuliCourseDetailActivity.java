/*
 * Shows the detail page of one assisted course whose id arrives as the int extra lesson_id.
 * onCreate binds the views and wires a RecyclerView whose single header holds a square banner, the
 * price and the title. It then fetches the detail over Retrofit and RxJava, and setData fills the
 * header, appends two text-and-image sections to the list and starts the banner. courseDetail
 * stays null until the first successful response, and every click except back is ignored until
 * then. commitOrder submits an order and passes the returned link to toShare, whose popup entries
 * call shareToWechat with the IWXAPI that toShare created.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.pridelix.banner.BannerGravity;
import com.pridelix.banner.HBanner;
import com.pridelix.banner.Transformer;
import com.pridelix.banner.listener.OnBannerListener;
import com.pridelix.banner.loader.ViewItemBean;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.CourseDetail;
import com.ps.gsp.gatherstudypithy.bean.CourseDetailItem;
import com.ps.gsp.gatherstudypithy.bean.SubmitOrderBack;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.MyUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.ps.gsp.gatherstudypithy.widget.videoplay.BannerImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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

/**
 * Handles its own title-bar and bottom-bar clicks in onClick, registered in setListener.
 */
public class ZhuliCourseDetailActivity extends NoActionBarActivity implements View.OnClickListener{

    // title
    private RelativeLayout back_rl;

    private EmptyLayout emptyLayout;
    private RecyclerView detailRv;

    private Button bottom_btn;
    private RelativeLayout telephone_rl;
    private RelativeLayout institution_rl;

    //header_one
    private View headerView1;
    private TextView number_tv;
    private HBanner banner;
    private TextView course_value_tv;
    private TextView course_title_tv;

    /**
     * Backing list of detailAdapter. setData appends to it, so each successful load adds two rows
     * rather than replacing them. Every change must be followed by a notify on
     * mHeaderAndFooterWrapper, the adapter the RecyclerView actually holds, because its positions
     * are shifted by the header.
     */
    private List<CourseDetailItem> detailList=new ArrayList<>();
    private CommonAdapter detailAdapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * Null until loadData's onNext stores the response; onClick, commitOrder's onNext and the
     * phone dialog all read through it.
     */
    private CourseDetail courseDetail;

    /**
     * Banner sources, taken from the lesson's image list in setData; initBanner builds nothing
     * while this list is empty.
     */
    private List<CourseDetail.HelpLessonBean.ImageListBean> imageUrls=new ArrayList<>();

    //微信分享
    private IWXAPI wxApi;
    private int mTargetScene1=SendMessageToWX.Req.WXSceneSession;//微信好友
    private int mTargetScene2=SendMessageToWX.Req.WXSceneTimeline;//朋友圈

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuli_course_detail);

        // initView must run first so the header view and banner exist before init wraps the
        // adapter around them; setListener comes last, after the request has been started.
        initView();
        init();
        loadData();
        setListener();

    }

    private void initView(){
        back_rl = findViewById(R.id.common_bar_back);

        TextView title=findViewById(R.id.common_bar_title);
        title.setText(R.string.course_detail);

        emptyLayout = findViewById(R.id.emptyLayout);

        detailRv=findViewById(R.id.zhuli_course_detail_rv);

        bottom_btn = findViewById(R.id.zhuli_course_detail_bottom_button);
        telephone_rl = findViewById(R.id.zhuli_course_detail_bottom_telephone_rl);
        institution_rl = findViewById(R.id.zhuli_course_detail_bottom_institution_rl);

        //headerView1
        headerView1= LayoutInflater.from(this).inflate(R.layout.zhuli_course_detail_header_one_layout,null);
        number_tv = headerView1.findViewById(R.id.zhuli_course_detail_header_one_number);
        banner = headerView1.findViewById(R.id.zhuli_course_detail_header_one_banner);
        // Makes the banner square at the full screen width, so a 1080-pixel-wide screen gives 1080
        // by 1080. The cast requires the banner's parent in the header layout to be a
        // LinearLayout, otherwise it throws ClassCastException.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) banner.getLayoutParams();
        lp.width= SystemUtils.getScreenWidth();
        lp.height=SystemUtils.getScreenWidth();
        banner.setLayoutParams(lp);
        course_value_tv = headerView1.findViewById(R.id.zhuli_course_detail_header_one_value);
        course_title_tv = headerView1.findViewById(R.id.zhuli_course_detail_header_one_course_title);

    }

    private void init(){
        detailRv.setLayoutManager(new LinearLayoutManager(this));
        detailRv.addItemDecoration(new CommonItemDecoration(0, 0,0, 0, 14));
        // Each row binds a section name, an introduction and a nested vertical list of images. The
        // nested list gets a fresh layout manager and adapter on every bind, so a recycled row
        // always shows the images of its current item.
        detailAdapter=new CommonAdapter<CourseDetailItem>(this, R.layout.course_detail_item_layout, detailList) {
            @Override
            protected void convert(ViewHolder holder, CourseDetailItem courseDetailItem, int position) {
                holder.setText(R.id.course_detail_item_name,courseDetailItem.getItemName());
                holder.setText(R.id.course_detail_item_introduce_tv,courseDetailItem.getIntroduce());
                RecyclerView rv=holder.getView(R.id.course_detail_item_introduce_rv);
                rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
                // A recycled row keeps its decoration, so only a new list gets one.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(new CommonItemDecoration(0, 0,0, 0, 36));
                }
                CommonAdapter imgAdapter=new CommonAdapter<CourseDetail.HelpLessonBean.ImageListBean>(rv.getContext(),R.layout.course_detail_image_item_layout,courseDetailItem.getImageList()) {
                    @Override
                    protected void convert(ViewHolder holder, CourseDetail.HelpLessonBean.ImageListBean imageBean, int position) {
                        RatioImageView image=holder.getView(R.id.course_detail_image_item_image);
                        // Image paths from the server are relative and are appended to the fixed
                        // image-server base, so /x.jpg becomes the base followed by /x.jpg.
                        ImageUtils.loadImage(image,"http://app.course-host.example/imageServer"+imageBean.getImageUrl());
                    }
                };
                rv.setAdapter(imgAdapter);
            }
        };

        // The RecyclerView gets the wrapper, not detailAdapter, so the header sits at position 0
        // and the detail rows follow it.
        mHeaderAndFooterWrapper=new HeaderAndFooterWrapper(detailAdapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView1);
        detailRv.setAdapter(mHeaderAndFooterWrapper);

        // imageUrls is still empty at this point, so this call builds nothing; setData calls
        // initBanner again once the images are known.
        initBanner();
    }

    /**
     * 初始化banner
     */
    private void initBanner(){
        if(imageUrls.size()!=0){
            List<ViewItemBean> list=new ArrayList<>();
            for(int i=0;i<imageUrls.size();i++){
                // Any path containing mp4 anywhere is treated as a video, prefixed with the
                // video-server base and built with 0 and 30000. Every other path goes to the
                // image-server base with 1 and 2000. For example, /v/a.mp4 becomes a video entry
                // and /i/b.png an image entry.
                if(imageUrls.get(i).getImageUrl().contains("mp4")){
                    Uri uri=Uri.parse("http://app.course-host.example/videoServer"+imageUrls.get(i).getImageUrl());
                    list.add(new ViewItemBean(0,"",uri,30000));
                }else{
                    Uri uri=Uri.parse("http://app.course-host.example/imageServer"+imageUrls.get(i).getImageUrl());
                    list.add(new ViewItemBean(1,"",uri,2000));
                }
            }

            // Auto-play is off, so the user pages manually; caching is disabled and titles are
            // hidden, and each bean is given an empty title.
            banner.setViews(list)
                    .setBannerAnimation(Transformer.Accordion)
                    .setBannerStyle(1)
                    .setCache(false)
                    .setViewGravity(BannerGravity.CENTER)
                    .setImageLoader(new BannerImageLoader(BannerGravity.FULL_SCREEN))
                    .setShowTitle(false)
                    .isAutoPlay(false)
                    .setViewPagerIsScroll(true).start();
            // The click listener has an empty body, so tapping a slide does nothing.
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {

                }
            });
        }
    }

    private void loadData(){
        Map<String, Object> map=new HashMap<>();

        // A missing extra reads as the -1 default. The method then only shows a toast and returns
        // without sending any request, leaving the empty layout as it is.
        int lessonId=getIntent().getIntExtra("lesson_id",-1);
        if(lessonId!=-1){
            map.put("lessonId",lessonId);
        }else{
            ToastUtils.showShort(R.string.lesson_id_no_exist);
            return;
        }
        // The request body carries only lessonId. The progress dialog opens in doOnSubscribe, so
        // onNext and onError each dismiss it.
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
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        dismissProgress();
                        // Success hides the empty layout, which may still be showing an earlier
                        // error, before setData fills the page.
                        emptyLayout.hide();
                        courseDetail= (CourseDetail) o;
                        setData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        // Every error is cast to ApiException, so this handler relies on errors
                        // reaching it in that type. The code is parsed as an int for the 400 check
                        // and compared as a string for the network checks.
                        ApiException apiException= (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        if (Integer.parseInt(apiException.getCode()) == Constant.ERROR_CODE_400) {
                            //暂无课程
                            emptyLayout.setEmptyMessage(getString(R.string.course_is_no));
                            emptyLayout.showEmpty();
                        }
                        // Only network and timeout errors get a retry button. It calls loadData
                        // again, which rereads lesson_id and starts a fresh request with its own
                        // progress dialog. Any other code besides 400 leaves just the toast.
                        if (TextUtils.equals(apiException.getCode(),CustomException.NETWORK_ERROR) || TextUtils.equals(apiException.getCode(),CustomException.TIMEOUT_ERROR)) {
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
        // This runs right after subscribing, not when the data arrives. setData notifies
        // the wrapper again once the response is in.
        mHeaderAndFooterWrapper.notifyDataSetChanged();


    }

    private void setData(){
        // A response without helpLesson closes the page with a toast instead of showing partial
        // data.
        if(courseDetail.getHelpLesson()!=null){
            course_title_tv.setText(courseDetail.getHelpLesson().getLessonName());
            number_tv.setText(courseDetail.getHelpLesson().getNumber());
            // The price is wrapped in a fixed prefix and suffix, so a price of 99 displays as
            // 价值99元.
            course_value_tv.setText("价值"+courseDetail.getHelpLesson().getLessonPrice()+"元");
            // The bottom button is clickable only when isPress is 0, and its label comes from the
            // server message in either state.
            bottom_btn.setEnabled(courseDetail.getHelpLesson().getIsPress()==0);
            bottom_btn.setText(courseDetail.getHelpLesson().getMessage());

            CourseDetailItem activityItem=new CourseDetailItem();
            activityItem.setItemName("活动介绍");
            activityItem.setIntroduce(courseDetail.getHelpLesson().getLessonDesc());
            activityItem.setImageList(courseDetail.getHelpLesson().getDescImageList());

            CourseDetailItem institutionItem=new CourseDetailItem();
            institutionItem.setItemName("机构介绍");
            institutionItem.setIntroduce(courseDetail.getHelpLesson().getAgencyDesc());
            // The institution section gets an empty image list, so its nested RecyclerView renders
            // no images while its adapter still has a list to bind.
            institutionItem.setImageList(new ArrayList<CourseDetail.HelpLessonBean.ImageListBean>());

            detailList.add(activityItem);
            detailList.add(institutionItem);
            mHeaderAndFooterWrapper.notifyDataSetChanged();

            // The banner list is filled only here; initBanner then builds the slides from it.
            imageUrls.addAll(courseDetail.getHelpLesson().getImageList());

            initBanner();

        }else{
            finish();
            ToastUtils.showShort("该助力课程详情不存在");
        }
    }

    /**
     * Creates the IWXAPI that shareToWechat uses, so a share must go through this popup first. The
     * popup spans the screen width at the bottom of the window and the window behind it is dimmed.
     * Each entry dismisses the popup after acting, and the cover entry only dismisses it.
     */
    private void toShare(final String link){
        wxApi= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        View contentView= LayoutInflater.from(this).inflate(R.layout.popup_share_layout,null);
        final CommonPopupWindow popupWindow=new CommonPopupWindow(this,contentView, R.id.popup_share_root);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(detailRv, Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this,popupWindow);

        LinearLayout wechat_friend_ll=contentView.findViewById(R.id.popup_share_wechat_friend_ll);
        LinearLayout friend_circle_ll=contentView.findViewById(R.id.popup_share_friend_circle_ll);
        LinearLayout generate_cover_ll=contentView.findViewById(R.id.popup_share_generate_cover_ll);
        LinearLayout copy_link_ll=contentView.findViewById(R.id.popup_share_copy_link_ll);
        Button cancle_btn=contentView.findViewById(R.id.popup_share_cancle_button);

        wechat_friend_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTargetScene1 sends to a single chat and mTargetScene2 below sends to the
                // timeline; both share the same link.
                shareToWechat(mTargetScene1,link);
                popupWindow.dismiss();
            }
        });
        friend_circle_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene2,link);
                popupWindow.dismiss();
            }
        });
        generate_cover_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        copy_link_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.copyToClipBoard(ZhuliCourseDetailActivity.this,link);
                popupWindow.dismiss();
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Wraps the link in a webpage message with a fixed title and description and the app logo as
     * thumbnail, then sends it to the given scene through wxApi. wxApi is null until toShare has
     * run.
     */
    private void shareToWechat(int scene, String url){

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "0元领课";
        msg.description = "我正在领取免费课程，就差你帮我助力啦！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wx_action_webpage";
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * lessonId is put even when the extra is missing, in which case -1 is sent; type is the fixed
     * value T002.
     */
    private void commitOrder(){
        Map<String, Object> map=new HashMap<>();
        map.put("lessonId", getIntent().getIntExtra("lesson_id",-1));
        map.put("type","T002");
        RetrofitManager.getIGSPithy().submitOrder(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The share link is built by MyUtils.getUrl from the server url and a map
                        // of helpId and lessonId. lessonId here comes from courseDetail, so this
                        // step needs a loaded detail.
                        SubmitOrderBack submitOrderBack= (SubmitOrderBack) o;
                        Map<String, Object> map=new HashMap<>();
                        map.put("helpId",submitOrderBack.getHelpId());
                        map.put("lessonId",courseDetail.getHelpLesson().getLessonId());
                        toShare(MyUtils.getUrl(submitOrderBack.getUrl(),map));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException= (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void setListener(){
        back_rl.setOnClickListener(this);
        bottom_btn.setOnClickListener(this);
        telephone_rl.setOnClickListener(this);
        institution_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Until the detail has loaded, only the back button responds; the other three clicks
        // return early.
        if(v.getId()!=R.id.common_bar_back){
            if(courseDetail==null){
                return;
            }
        }
        switch (v.getId()){
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.zhuli_course_detail_bottom_button:
                // A user with no stored id is sent to LoginActivity; a logged-in user only gets a
                // short toast.
                if(SharedUtils.getUserId().isEmpty()){
                    Intent loginIntent=new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }else{
                    ToastUtils.showShort("功能正在开发中");
                }
                break;
            case R.id.zhuli_course_detail_bottom_telephone_rl:
                // The dialog appears only when the lesson has a phone number, and the call is
                // placed only after the user confirms.
                if(courseDetail!=null&&courseDetail.getHelpLesson().getPhone()!=null){
                    PopupUtils.showCallPhoneDialog(this, detailRv, courseDetail.getHelpLesson().getPhone(), new PopupUtils.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClickListener() {
                            SystemUtils.callPhone(ZhuliCourseDetailActivity.this,courseDetail.getHelpLesson().getPhone());
                        }
                    });

                }
                break;
            case R.id.zhuli_course_detail_bottom_institution_rl:
                Intent intent=new Intent(this,InstitutionStoreActivity.class);
                // Opens the institution page with the lesson's agency id as the agency_id extra.
                intent.putExtra("agency_id",courseDetail.getHelpLesson().getAgencyId());
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the page is destroyed; the null check skips the release when
        // banner is null.
        if(banner!=null){
            banner.releaseBanner();
        }
    }
}
