/*
 * Shows the user's own help orders in a list placed in the header of a second, recommended-course
 * list, and lets each order be shared. `onViewCreated` finds the views and builds both adapters.
 * It then loads page 1 of the orders through `loadShareData`. Each tap on the "view more" row
 * raises `sharePage` and appends the next page to `shareList`. Tapping an order's button builds a
 * share link and opens a popup: WeChat session and timeline go through `shareToWechat`, and
 * another option copies the link to the clipboard. Tapping the order row opens its detail screen.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.MyHelpOrder;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder.ZLOrderDetailActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.MyUtils;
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
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeOrderMineFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView rv ;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper ;
    /**
     * Backs the outer recommend adapter. That adapter's `convert` ignores the string item and
     * fills every row with fixed text and a bundled drawable, so only the list's size affects what
     * is shown.
     */
    private List<String> recommendList = new ArrayList<>() ;
    private View headerView ;
    private RecyclerView shareRv ;
    private CommonAdapter shareAdapter ;
    /**
     * Backs `shareAdapter` inside the header. Pages accumulate here, and page 1 replaces the
     * contents.
     */
    private List<MyHelpOrder.MyHelpFreeOrdersListBean> shareList = new ArrayList<>() ;
    /**
     * `sharePage` is sent as the "page" field, and the value 1 is what makes `onNext` clear the
     * list first.
     */
    private int sharePage = 1 , recommendPage = 1 ;
    private LinearLayout view_more_ll ;
    /**
     * WeChat scene constants: `mTargetScene1` sends to a chat session and `mTargetScene2` posts to
     * the timeline.
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession ;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline ;
    private IWXAPI wxApi ;
    /**
     * Switches between the list, an empty state and an error state with a retry button.
     */
    private EmptyLayout emptyLayout ;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_order_mine,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // `initView` runs first because `initRv`, `initHeader` and `setListener` all use the
        // fields it fills. `loadShareData` runs after `initHeader` so that `shareAdapter` already
        // exists when a response arrives.
        initView(view);
        initRv();
        initHeader();
        loadShareData();
        setListener();
    }

    private void initView(View view) {
        rv = view.findViewById(R.id.fg_free_order_mine_rv) ;
        // The header is inflated with no parent, so it is not attached here; the wrapper in
        // `initRv` inserts it as the first row of `rv`. `shareRv` and `view_more_ll` live inside
        // this header, so they are looked up in `headerView` rather than in the fragment view.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.free_order_mine_header_layout,null) ;
        shareRv = headerView.findViewById(R.id.free_order_mine_header_rv) ;
        view_more_ll = headerView.findViewById(R.id.free_order_mine_header_ll_1) ;
        emptyLayout = view.findViewById(R.id.emptyLayout) ;
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0,0,0,0,30));

        CommonAdapter recommendAdapter = new CommonAdapter<String>(getContext(),R.layout.course_2_item_layout,recommendList) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                RatioImageView course_image = holder.getView(R.id.course_2_item_image) ;
                ImageUtils.setCircleAngle(course_image,R.drawable.test, AdaptScreenUtils.pt2Px(5));
                holder.setText(R.id.course_2_item_name,"祈福新村0-6岁英语语感启蒙系统课祈福新村0-6岁英语语感启蒙系统课");
                holder.setText(R.id.course_2_item_get_number,"已领取10个人");
                TextView operate_tv = holder.getView(R.id.course_2_item_operate) ;
                operate_tv.setText("好友助力");
            }
        };

        // The wrapper puts `headerView` at position 0 above the recommend rows, and it is the
        // wrapper, not `recommendAdapter`, that `rv` holds.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(recommendAdapter) ;
        mHeaderAndFooterWrapper.addHeaderView(headerView) ;
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void initHeader() {
        shareRv.setLayoutManager(new LinearLayoutManager(getContext()));
        shareRv.addItemDecoration(new CommonItemDecoration(0,0,0,30,0));
        // The inner adapter draws one card per `shareList` entry inside the header's own
        // `RecyclerView`.
        shareAdapter = new CommonAdapter<MyHelpOrder.MyHelpFreeOrdersListBean>(getContext(),R.layout.mine_free_order_share_item_layout,shareList) {
            @Override
            protected void convert(ViewHolder holder, MyHelpOrder.MyHelpFreeOrdersListBean item, int position) {
                RatioImageView course_image = holder.getView(R.id.mine_free_order_share_item_image) ;
                // The image address is the server prefix joined to the item's lesson image path.
                ImageUtils.setCircleAngle(course_image,"http://app.example/imageServer" + item.getLessonImg(), AdaptScreenUtils.pt2Px(5));
                holder.setText(R.id.mine_free_order_share_item_name,item.getLessonName());
                holder.setText(R.id.mine_free_order_share_item_price,item.getLessonPrice());
                // Shows how many more helpers the order still needs, taken from `getNumber`.
                holder.setText(R.id.mine_free_order_share_item_number,"还差"+item.getNumber()+"人");
                TextView operate_tv = holder.getView(R.id.mine_free_order_share_item_operate) ;
                operate_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share link is built by passing the item's URL and a map of `helpId`
                        // and `lessonId` to `MyUtils.getUrl`. The result is handed to `toShare`,
                        // which opens the popup.
                        Map<String , Object> map = new HashMap<>() ;
                        map.put("helpId",item.getHelpId()) ;
                        map.put("lessonId",item.getLessonId()) ;
                        String url = MyUtils.getUrl(item.getUrl(),map) ;
                        toShare(url);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),ZLOrderDetailActivity.class) ;
                        // The detail screen receives the order's help id under the `help_id` key.
                        intent.putExtra("help_id",item.getHelpId()) ;
                        startActivity(intent);
                    }
                });
            }
        };
        shareRv.setAdapter(shareAdapter);
    }

    private void loadShareData(){
        Map<String , Object> map = new HashMap<>() ;
        // The request body carries only the page number.
        map.put("page", sharePage);
        // `bindToLifecycle` ties the subscription to the fragment's lifecycle. `handleResult`
        // turns the raw response into the object that `onNext` casts to `MyHelpOrder`, and
        // `applySchedulers` sets the threads used.
        RetrofitManager.getIGSPithy().getMyFreeList(RetrofitUtils.createRequestBody(map)).compose(bindToLifecycle()).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        MyHelpOrder helpOrder = (MyHelpOrder)o ;
                        // With `sharePage` at 1 the new page replaces the list; otherwise it is
                        // appended. For example, after one "view more" tap, `sharePage` is 2 and
                        // the second page's orders are added after the first page's.
                        if(sharePage == 1){
                            shareList.clear();
                        }
                        shareList.addAll(helpOrder.getMyHelpFreeOrdersList()) ;
                        // Only the inner adapter is notified, because the orders live in `shareRv`
                        // inside the header, not in the outer wrapper's rows.
                        shareAdapter.notifyDataSetChanged();
                        // The empty view is shown when the accumulated list is still empty
                        // after this page, and hidden otherwise.
                        if(shareList.size() == 0){
                            emptyLayout.showEmpty();
                        } else {
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = (ApiException) e ;
                        // The error toast appears only when a stored user id is present.
                        if(!SharedUtils.getUserId().isEmpty()){
                            ToastUtils.showLong(apiException.getDisplayMessage());
                        }
                        // Only network and timeout errors switch to the error view with a retry
                        // button; other errors leave the current view as it is.
                        if(TextUtils.equals(apiException.getCode(),CustomException.NETWORK_ERROR) || TextUtils.equals(apiException.getCode(),CustomException.TIMEOUT_ERROR)){
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry resets to page 1, so the response replaces the list
                                    // instead of appending to it.
                                    sharePage = 1 ;
                                    loadShareData();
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

    private void loadRecommendData(){

    }

    private void toShare(String link){
        // wxApi is created every time the popup opens. shareToWechat relies on this field, so it
        // only works after toShare has run.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_share_layout,null);
        // The popup is anchored to the bottom of `rv` at full screen width and wraps its content's
        // height.
        CommonPopupWindow popupWindow = new CommonPopupWindow(getContext(),contentView, R.id.popup_share_root);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(rv,Gravity.BOTTOM,0,0);
        // Dims the activity window behind the popup while it is open.
        SystemUtils.setWindowBgToDim(getActivity(),popupWindow);
        LinearLayout wechat_friend_ll = contentView.findViewById(R.id.popup_share_wechat_friend_ll) ;
        LinearLayout friend_circle_ll = contentView.findViewById(R.id.popup_share_friend_circle_ll) ;
        LinearLayout generate_cover_ll = contentView.findViewById(R.id.popup_share_generate_cover_ll) ;
        LinearLayout copy_link_ll = contentView.findViewById(R.id.popup_share_copy_link_ll) ;
        Button cancle_btn = contentView.findViewById(R.id.popup_share_cancle_button) ;

        wechat_friend_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option acts first and then dismisses the popup; this one shares to a chat
                // session.
                shareToWechat(mTargetScene1,link);
                popupWindow.dismiss();
            }
        });

        friend_circle_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the same link to the WeChat timeline.
                shareToWechat(mTargetScene2,link);
                popupWindow.dismiss();
            }
        });

        generate_cover_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover option only closes the popup.
                popupWindow.dismiss();
            }
        });

        copy_link_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the share link to the clipboard.
                SystemUtils.copyToClipBoard(getActivity(),link);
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

    private void shareToWechat(int scene,String url) {
        // Wraps the link in a webpage message with a fixed title and description and a thumbnail
        // made from the app logo.
        WXWebpageObject webpage = new WXWebpageObject() ;
        webpage.webpageUrl = url ;
        WXMediaMessage msg = new WXMediaMessage(webpage) ;
        msg.title = "0元领课" ;
        msg.description = "我正在领取免费课程，就差你帮我助力啦！" ;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.logo) ;
        msg.thumbData = ImageUtils.bmpToByteArray(thumb,true) ;

        SendMessageToWX.Req req = new SendMessageToWX.Req() ;
        // In the WeChat SDK the transaction string is echoed back in the response, so the reply
        // can be matched to this request.
        req.transaction = "wx_action_webpage" ;
        req.message = msg ;
        req.scene = scene ;

        wxApi.sendReq(req) ;
    }

    private void setListener() {
        // The "view more" row is the only view routed to the fragment's `onClick`.
        view_more_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.free_order_mine_header_ll_1:
                // The page is raised before the request, so the next page is fetched. If that
                // request fails, `sharePage` keeps the raised value until the retry button resets
                // it to 1.
                sharePage += 1  ;
                loadShareData();
                break ;
        }
    }
}
