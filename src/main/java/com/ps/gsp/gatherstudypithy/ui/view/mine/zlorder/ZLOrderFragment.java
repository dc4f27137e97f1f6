/*
 * Shows the user's assistance orders of one status in a pull-to-refresh list, with an action
 * button on each row chosen by the order's status. onViewCreated finds the views, builds the
 * adapter over the shared zlList, starts the first load and then wires pull-to-refresh. loadData
 * asks the server for orders matching the "my_order_status" argument, refills zlList and switches
 * the empty layout. Row actions open a share popup (WeChat chat, WeChat timeline or clipboard),
 * dial the agency after confirmation, or delete the order after confirmation and then reload the
 * list. The fragment arguments must carry "my_order_status" before the view is created, because
 * loadData reads it on the first load.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.ps.gsp.gatherstudypithy.bean.HelpOrder;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.ui.view.home.ZhuliCourseDetailActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.MyUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZLOrderFragment extends BaseFragment {

    private RecyclerView zlRv;
    private SmartRefreshLayout refresh;
    private EmptyLayout emptyLayout;

    /**
     * Backing list handed to the adapter in initRv; loadData clears and appends to this same
     * instance instead of replacing it, so the adapter keeps showing it after
     * notifyDataSetChanged.
     */
    private List<HelpOrder.HelpOrderListBean> zlList = new ArrayList<>();

    private CommonAdapter adapter;

    /**
     * Set back to 1 by pull-to-refresh and by the error retry; loadData clears zlList only when it
     * receives 1.
     */
    private int page = 1;

    /**
     * WeChat target scenes: the first sends to a chat session, the second to the timeline; the two
     * share buttons in toShare pass one of them to shareToWechat.
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Created in toShare each time the popup opens and used by shareToWechat, so shareToWechat
     * needs toShare to have run first.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework.
        return inflater.inflate(R.layout.fragment_zl_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since initRv, loadData and setListener all use the views it
        // looks up.
        initView(view);
        initRv();
        loadData(page);
        setListener();
    }

    private void initView(View view) {
        zlRv = view.findViewById(R.id.fg_zl_order_rv);
        refresh = view.findViewById(R.id.fg_zl_order_refresh);
        emptyLayout = view.findViewById(R.id.emptyLayout);
    }

    private void initRv() {
        zlRv.setLayoutManager(new LinearLayoutManager(getContext()));
        zlRv.addItemDecoration(new CommonItemDecoration(Color.TRANSPARENT, 20, 20, 16, 0));
        // Rows are recycled, so every view whose look depends on the order is set again on each
        // bind rather than only once.
        adapter = new CommonAdapter<HelpOrder.HelpOrderListBean>(getContext(), R.layout.zl_order_item_layout, zlList) {
            @Override
            protected void convert(ViewHolder holder, HelpOrder.HelpOrderListBean bean, int position) {
                holder.setText(R.id.zl_order_item_place_on_order_time, bean.getOrderDate());
                TextView order_status = holder.getView(R.id.zl_order_item_order_type);
                holder.setText(R.id.zl_order_item_course_name, bean.getLessonName());
                holder.setText(R.id.zl_order_item_price, ZLOrderFragment.this.getString(R.string.rmb) + bean.getLessonCost());
                RatioImageView course_image = holder.getView(R.id.zl_order_item_course_image);
                // The image path from the bean is appended to a fixed server prefix.
                ImageUtils.loadImage(course_image, "http://app.example/imageServer" + bean.getLessonImg());
                Button operate_left = holder.getView(R.id.zl_order_item_operate_left_button);
                Button operate_right = holder.getView(R.id.zl_order_item_operate_right_button);
                // Tapping the course area opens the course detail screen with this row's lesson
                // id.
                holder.setOnClickListener(R.id.zl_order_item_course_info_rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ZhuliCourseDetailActivity.class);
                        intent.putExtra("lesson_id", bean.getLessonId());
                        ZLOrderFragment.this.startActivity(intent);
                    }
                });
                // Picks labels and button styling from the status; an unknown status hits the
                // empty default, leaving whatever the recycled row last showed.
                switch (bean.getStatus()) {
                    case "S01":
                        order_status.setText(R.string.wait_share);
                        operate_right.setText(R.string.continue_share);
                        // The bean's number is placed between a fixed prefix and suffix, so a
                        // number of 3 yields that label with 3 in the middle.
                        operate_left.setText("还差" + bean.getNumber() + "人");
                        // A recycled row may come from S0A or S00, so the left button and the
                        // right button's background are set back to the layout's.
                        operate_left.setVisibility(View.VISIBLE);
                        operate_right.setBackground(ContextCompat.getDrawable(ZLOrderFragment.this.getContext(), R.drawable.bg_ffce01_radius_20));
                        break;
                    case "S0A":
                        order_status.setText(R.string.completed);
                        // Hidden rather than blanked, so that the right button has the row to
                        // itself for completed orders.
                        operate_left.setVisibility(View.GONE);
                        operate_right.setText(R.string.contact_agency);
                        operate_right.setTextColor(ContextCompat.getColor(ZLOrderFragment.this.getContext(), R.color.color_333333));
                        operate_right.setBackground(ContextCompat.getDrawable(ZLOrderFragment.this.getContext(), R.drawable.solid_white_stroke_333333_radius_10_shape));
                        break;
                    case "S00":
                        order_status.setText(R.string.lose_efficacy);
                        operate_left.setVisibility(View.GONE);
                        operate_right.setText(R.string.delete_order);
                        operate_right.setTextColor(ContextCompat.getColor(ZLOrderFragment.this.getContext(), R.color.color_333333));
                        operate_right.setBackground(ContextCompat.getDrawable(ZLOrderFragment.this.getContext(), R.drawable.solid_white_stroke_333333_radius_10_shape));
                        break;
                    default:
                        break;
                }
                // The listener is replaced on every bind, so it always refers to the bean of this
                // bind, and it reads the status again at click time.
                operate_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (bean.getStatus()) {
                            case "S01":
                                // The share link is built from the bean's URL together with its
                                // helpId and lessonId by MyUtils.getUrl.
                                Map<String, Object> map = new HashMap<>();
                                map.put("helpId", bean.getHelpId());
                                map.put("lessonId", bean.getLessonId());
                                ZLOrderFragment.this.toShare(MyUtils.getUrl(bean.getUrl(), map));
                                break;
                            case "S0A":
                                // Shows a confirmation dialog anchored to the list; the call is
                                // only placed from its confirm callback.
                                PopupUtils.showCallPhoneDialog(v.getContext(), zlRv, bean.getAgencyPhone(), new PopupUtils.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClickListener() {
                                        SystemUtils.callPhone(v.getContext(), bean.getAgencyPhone());
                                    }
                                });
                                break;
                            case "S00":
                                // Deletion goes through a confirmation dialog first; concatenating
                                // with "" turns the order id into the string deleteOrder sends.
                                PopupUtils.showAlertDialog(v.getContext(), zlRv, "确认删除订单?", "删除后不可恢复", new PopupUtils.OnConfirmClickListener() {
                                    @Override
                                    public void onConfirmClickListener() {
                                        deleteOrder(bean.getOrderId() + "");
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Nested horizontal list showing the head image of each entry in the order's
                // parentDetailList.
                RecyclerView rv = holder.getView(R.id.zl_order_item_rv);
                LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv.setLayoutManager(llm);
                // A recycled row keeps the decorations it already has, so one is added only on the
                // first bind; adding one on every bind would stack their offsets.
                if (rv.getItemDecorationCount() == 0) {
                    // Its horizontal offset is 4pt converted to pixels and negated.
                    rv.addItemDecoration(new CommonItemDecoration(1, -AdaptScreenUtils.pt2Px(4), 0, 0, 0));
                }
                // A new inner adapter over this bean's list is set on each bind, so a recycled row
                // never shows the previous order's images.
                CommonAdapter<HelpOrder.HelpOrderListBean.ParentDetailListBean> adapter = new CommonAdapter<HelpOrder.HelpOrderListBean.ParentDetailListBean>(rv.getContext(), R.layout.zl_order_item_rv_item_layout, bean.getParentDetailList()) {
                    @Override
                    protected void convert(ViewHolder holder, HelpOrder.HelpOrderListBean.ParentDetailListBean listBean, int position) {
                        RatioImageView image = holder.getView(R.id.zl_order_item_rv_item_image);
                        ImageUtils.setCircleImage(image, "http://app.example/imageServer" + listBean.getHeadImgUrl());
                    }
                };
                rv.setAdapter(adapter);
                // Tapping the detail area opens the order detail screen with this row's help id.
                holder.setOnClickListener(R.id.zl_order_item_view_detail_rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ZLOrderDetailActivity.class);
                        intent.putExtra("help_id", bean.getHelpId());
                        ZLOrderFragment.this.startActivity(intent);
                    }
                });
            }
        };
        zlRv.setAdapter(adapter);
    }

    /**
     * The request body carries only the status from the arguments; mPage only decides whether the
     * old rows are dropped before the new ones are appended.
     */
    public void loadData (final int mPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", getArguments().getString("my_order_status"));
        // The response passes through bindToLifecycle, ResponseTransformer.handleResult and the
        // shared scheduler setup before reaching the observer below.
        RetrofitManager.getIGSPithy().getMyZlOrderList(RetrofitUtils.createRequestBody(map))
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
                        // Ends the refresh indicator as successful; this also runs on the first
                        // load, when no pull was made.
                        refresh.finishRefresh(true);
                        HelpOrder helpOrder = (HelpOrder) obj;
                        // Page 1 replaces the whole list; for any other page the results are
                        // appended to the current rows.
                        if (mPage == 1) {
                            zlList.clear();
                        }
                        zlList.addAll(helpOrder.getHelpOrderList());
                        adapter.notifyDataSetChanged();
                        // The empty view depends on the merged list, not on this response alone,
                        // so an empty later page keeps the existing rows visible.
                        if (zlList.size() == 0) {
                            emptyLayout.showEmpty();
                        } else {
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Ends the refresh indicator as failed so the user can pull again.
                        refresh.finishRefresh(false);
                        // Every error is handled as an ApiException, whose display message is
                        // always toasted.
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        // Only network and timeout errors switch to the error view with a retry
                        // button; any other error just toasts and leaves the list and empty layout
                        // unchanged.
                        if (TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR) || TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR)) {
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry starts again from page 1, so a successful retry
                                    // replaces the list.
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
     * Sends the order id to the delete endpoint; on failure the server's display message is
     * toasted and the list is left as it was.
     */
    private void deleteOrder (String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        RetrofitManager.getIGSPithy().deleteOrder(RetrofitUtils.createRequestBody(map))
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
                        ToastUtils.showShort(R.string.delete_success);
                        // Reloads with the current page so that the deleted order drops out of the
                        // list; with page at 1 the list is rebuilt from scratch.
                        loadData(page);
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

    private void toShare(final String link) {
        // Creates the WeChat API object here and keeps it in wxApi, where shareToWechat picks it
        // up.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_share_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(
                getContext(),
                contentView,
                R.id.popup_share_root);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is anchored to the list at the bottom of the screen and spans its full width,
        // and the window background is dimmed once it is showing.
        popupWindow.showAtLocation(zlRv, Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(getActivity(), popupWindow);
        LinearLayout wechat_friend_ll = contentView.findViewById(R.id.popup_share_wechat_friend_ll);
        LinearLayout friend_circle_ll = contentView.findViewById(R.id.popup_share_friend_circle_ll);
        LinearLayout generate_cover_ll = contentView.findViewById(R.id.popup_share_generate_cover_ll);
        LinearLayout copy_link_ll = contentView.findViewById(R.id.popup_share_copy_link_ll);
        Button cancle_btn = contentView.findViewById(R.id.popup_share_cancle_button);
        // Each share choice passes the same link, then dismisses the popup.
        wechat_friend_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene1, link);
                popupWindow.dismiss();
            }
        });
        friend_circle_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat(mTargetScene2, link);
                popupWindow.dismiss();
            }
        });
        // This choice only closes the popup.
        generate_cover_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        copy_link_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the share link on the clipboard through the hosting activity.
                SystemUtils.copyToClipBoard(getActivity(), link);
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
     * Wraps the URL in a WeChat web page message with a fixed title, a fixed description and the
     * app logo as thumbnail, then sends it to the given scene.
     */
    private void shareToWechat(int scene, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "0元领课";
        msg.description = "我正在领取免费课程，就差你帮我助力啦！";
        msg.thumbData = ImageUtils.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.logo), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string travels with the request so that WeChat's reply to it can be
        // recognised.
        req.transaction = "wx_action_webpage";
        req.message = msg;
        req.scene = scene;
        // Uses the wxApi built by the most recent toShare call.
        wxApi.sendReq(req);
    }

    private void setListener() {
        // A pull resets page to 1, ends any load-more state and clears the no-more-data flag
        // before reloading, so the list is rebuilt from the first page.
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                refresh.finishLoadMore(false);
                refresh.setNoMoreData(false);
                loadData(page);
            }
        });
    }
}
