/*
 * Shows one help order, looked up by the "help_id" intent extra, and lets the user invite friends
 * to help with it. loadData fetches the order through Retrofit and RxJava, and initDetail fills
 * the views from the reply. initDetail also starts a per-second countdown: a java.util.Timer posts
 * ticks to a Handler, which updates the shared day, hour, minute and second fields and the labels.
 * The invite button opens a share popup (WeChat chat, WeChat timeline or clipboard), and the call
 * area dials the order's phone number after a confirmation dialog.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.HelpOrderDetail;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.MyUtils;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks as the OnClickListener for the back area, the call area and the invite
 * button; setListener registers them.
 */
public class ZLOrderDetailActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView order_status;
    private TextView distance_number;
    private RatioImageView course_image;
    private TextView course_name;
    private TextView course_price;
    private LinearLayout remaining_time_ll;
    private TextView remaining_day;
    private TextView remaining_hour;
    private TextView remaining_minute;
    private TextView remaining_second;
    private RecyclerView offeredRv;
    private Button invite_friend_btn;
    private RelativeLayout call_rl;

    /**
     * The adapter holds this same list, so initDetail only appends to it and then notifies the
     * adapter. It holds the helpers returned by the server, followed by blank placeholder entries.
     */
    private List<HelpOrderDetail.ParentDetailListBean> offeredList = new ArrayList<>();
    private CommonAdapter adapter;
    private HelpOrderDetail helpOrderDetail;
    private IWXAPI wxApi;


    /**
     * The remaining time split into its units. computeTime and the Handler change these fields
     * only on the main thread.
     */
    private long mDay = 0;
    private long mHour = 0;
    private long mMin = 0;
    private long mSecond = 0;
    /**
     * There is a single Timer for the whole screen. After cancel() a java.util.Timer rejects new
     * schedule calls, so startRun cannot run again once this timer is stopped.
     */
    private Timer mTimer = new Timer();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: views must be found and the adapter built before loadData,
        // because the reply is written straight into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zl_order_detail);
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView common_title = findViewById(R.id.common_bar_title);
        common_title.setText(R.string.order_detail);
        order_status = findViewById(R.id.zl_order_detail_status);
        distance_number = findViewById(R.id.zl_order_detail_distance_number);
        course_image = findViewById(R.id.zl_order_detail_course_image);
        course_name = findViewById(R.id.zl_order_detail_course_name);
        course_price = findViewById(R.id.zl_order_detail_course_price);
        remaining_time_ll = findViewById(R.id.zl_order_detail_remaining_time_ll);
        remaining_day = findViewById(R.id.zl_order_detail_remaining_day);
        remaining_hour = findViewById(R.id.zl_order_detail_remaining_hours);
        remaining_minute = findViewById(R.id.zl_order_detail_remaining_minute);
        remaining_second = findViewById(R.id.zl_order_detail_remaining_seconds);
        offeredRv = findViewById(R.id.zl_order_detail_offered_rv);
        invite_friend_btn = findViewById(R.id.zl_order_detail_invite_friend_button);
        call_rl = findViewById(R.id.zl_order_detail_bottom_call_rl);
    }


    private void initRv() {
        // Five columns, so each row shows five helper avatars.
        GridLayoutManager glm = new GridLayoutManager(this, 5);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        offeredRv.setLayoutManager(glm);
        adapter = new CommonAdapter<HelpOrderDetail.ParentDetailListBean>(this,R.layout.offered_item_layout, offeredList) {
            @Override
            protected void convert(ViewHolder holder, HelpOrderDetail.ParentDetailListBean bean, int position) {
                RatioImageView head_image = holder.getView(R.id.offered_item_image);

                // An empty URL means the slot has no helper yet; this includes the placeholders
                // initDetail appends, which get the default avatar. The URL is expected to be
                // non-null.
                if (!bean.getHeadImgUrl().isEmpty()) {
                    ImageUtils.setCircleImage(head_image, "http://app.example/imageServer" + bean.getHeadImgUrl());
                } else {
                    ImageUtils.setCircleImage(head_image, R.drawable.unknow_avatar_icon);
                }
            }
        };
        offeredRv.setAdapter(adapter);
    }

    /**
     * Fetches the order detail for the id passed in the intent and hands it to initDetail.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        int helpId = getIntent().getIntExtra("help_id", -1);
        // -1 is the default when the extra is missing; in that case no request is sent and the
        // screen keeps its layout defaults.
        if (helpId != -1) {
            map.put("helpId", helpId);
            RetrofitManager.getIGSPithy().getHelpOrderDetail(RetrofitUtils.createRequestBody(map))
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
                            // The cast assumes handleResult emits the unwrapped HelpOrderDetail.
                            helpOrderDetail = (HelpOrderDetail) o;
                            initDetail();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
                            // Any error that is not an ApiException would fail this cast with a
                            // ClassCastException instead of showing a toast.
                            ApiException apiException = (ApiException) e;
                            ToastUtils.showLong(apiException.getDisplayMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * Sets the views from the loaded order. A status code outside the three handled cases leaves
     * the status views as the layout defines them, but the lesson fields and the avatar grid are
     * still filled.
     */
    private void initDetail() {
        if (helpOrderDetail != null) {
            switch (helpOrderDetail.getStatus()) {
                case "S0A"://S0A 订单已完成
                    order_status.setText(R.string.completed);
                    distance_number.setVisibility(View.GONE);
                    remaining_time_ll.setVisibility(View.GONE);
                    invite_friend_btn.setVisibility(View.GONE);
                    break;
                case "S01"://S01 待分享
                    order_status.setText(R.string.wait_share);
                    distance_number.setVisibility(View.VISIBLE);
                    // The message tells the user how many more people (getNumber) are needed to
                    // get the course free.
                    distance_number.setText("还差" + helpOrderDetail.getNumber() + "人，即可免费领取课程哦~");
                    remaining_time_ll.setVisibility(View.VISIBLE);
                    invite_friend_btn.setVisibility(View.VISIBLE);
                    long surplusTime = helpOrderDetail.getSurplusTime();//剩余时间
                    if (surplusTime > 0) {
                        // surplusTime is split as seconds. For example, 90061 gives 1 day
                        // (90061/86400), 1 hour (3661/3600), 1 minute (61/60) and 1 second, shown
                        // as 1 day 01:01:01.
                        mDay = surplusTime / 86400;
                        mHour = (surplusTime % 86400) / 3600;
                        mMin = (surplusTime % 3600) / 60;
                        mSecond = surplusTime % 60;
                        // With surplusTime of 0 or less, no timer starts and the labels keep their
                        // layout values.
                        startRun();
                    }
                    break;
                case "S00"://S00 助力失效
                    order_status.setText(R.string.lose_efficacy);
                    distance_number.setVisibility(View.GONE);
                    remaining_time_ll.setVisibility(View.GONE);
                    invite_friend_btn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            ImageUtils.setCircleAngle(course_image, "http://app.example/imageServer"+helpOrderDetail.getLessonImg(),
                    AdaptScreenUtils.pt2Px(5));
            course_name.setText(helpOrderDetail.getLessonName());
            course_price.setText(helpOrderDetail.getLessonCost());
            offeredList.addAll(helpOrderDetail.getParentDetailList());
            // One blank entry is added per missing helper so the grid also shows the empty slots.
            // For example, 2 helpers and getNumber 3 give 5 cells, which is one full row.
            for (int i = 0; i < helpOrderDetail.getNumber(); i++) {
                HelpOrderDetail.ParentDetailListBean parentDetailListBean = new HelpOrderDetail.ParentDetailListBean();
                parentDetailListBean.setHeadImgUrl("");
                parentDetailListBean.setParentId(0);
                offeredList.add(parentDetailListBean);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pads the hour, minute and second labels to two digits: 7 becomes "07" and 12 stays "12".
     * Days are shown without padding.
     */
    private String padTwoDigits(long time) {
        return time >= 10 ? time + "" : "0" + time;
    }

    /**
     * Created during construction on the main thread, so its messages are handled there. That
     * keeps every view update off the Timer thread.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The count is decreased before it is displayed. The first tick fires at once, so
                // 1 day 01:01:01 shows up as 1 day 01:01:00.
                computeTime();

                remaining_day.setText(mDay + "");
                remaining_hour.setText(padTwoDigits(mHour));
                remaining_minute.setText(padTwoDigits(mMin));
                remaining_second.setText(padTwoDigits(mSecond));

                // Stops the timer once every unit reaches zero. computeTime then clamps the count,
                // so it never shows negative values.
                if (mSecond == 0 && mDay==0 && mHour==0 && mMin==0) {
                    mTimer.cancel();
                }
            }
        }
    };


    /**
     * The TimerTask runs on the Timer's own background thread and only posts message 1 to
     * timeHandler. It starts with no delay and repeats every 1000 ms.
     */
    private void startRun() {
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeHandler.sendMessage(message);
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }


    /**
     * Counts down one second, borrowing from the next larger unit when a unit goes below zero. For
     * example, 1 day 00:00:00 becomes 0 days 23:59:59. If the days go below zero, every unit is
     * set to zero.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                    if (mDay < 0) {
                        // 倒计时结束
                        mDay = 0;
                        mHour = 0;
                        mMin = 0;
                        mSecond = 0;
                    }
                }
            }
        }
    }


    /**
     * The two WeChat targets: a chat with one friend, and the timeline.
     */
    private int mTargetScene1 = SendMessageToWX.Req.WXSceneSession;
    private int mTargetScene2 = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Opens the share popup for the given link and wires its four options. wxApi is created here,
     * and shareToWechat needs it, so it must be called through this popup.
     */
    private void toShare(final String link) {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_share_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(this, contentView, R.id.popup_share_root);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // back_rl is used only to reach the window token; Gravity.BOTTOM puts the popup at the
        // bottom of the screen at full width.
        popupWindow.showAtLocation(back_rl, Gravity.BOTTOM, 0, 0);
        SystemUtils.setWindowBgToDim(this, popupWindow);
        LinearLayout wechat_friend_ll = contentView.findViewById(R.id.popup_share_wechat_friend_ll);
        LinearLayout friend_circle_ll = contentView.findViewById(R.id.popup_share_friend_circle_ll);
        LinearLayout generate_cover_ll = contentView.findViewById(R.id.popup_share_generate_cover_ll);
        LinearLayout copy_link_ll = contentView.findViewById(R.id.popup_share_copy_link_ll);
        Button cancle_btn = contentView.findViewById(R.id.popup_share_cancle_button);

        wechat_friend_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享给微信好友
                shareToWechat(mTargetScene1, link);
                popupWindow.dismiss();
            }
        });

        friend_circle_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享到朋友圈
                shareToWechat(mTargetScene2, link);
                popupWindow.dismiss();
            }
        });

        // The poster option only closes the popup.
        generate_cover_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //生成海报
                popupWindow.dismiss();
            }
        });

        copy_link_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制链接
                SystemUtils.copyToClipBoard(ZLOrderDetailActivity.this, link);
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
     * 分享网页到微信
     *
     * @param targetScene 分享场景（好友或朋友圈）
     * @param url 分享链接
     */
    private void shareToWechat(int targetScene, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "0元领课";
        msg.description = "我正在领取免费课程，就差你帮我助力啦！";
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        // The app logo is compressed into the thumbnail bytes that the WeChat message carries.
        msg.thumbData = ImageUtils.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wx_action_webpage";
        req.message = msg;
        req.scene = targetScene;
        // Uses the wxApi that toShare created. Calling this method before toShare would meet a
        // null wxApi.
        wxApi.sendReq(req);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        call_rl.setOnClickListener(this);
        invite_friend_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id for the three views registered in setListener.
        switch (v.getId()) {
            case R.id.common_bar_back:
                // The timer is cancelled before finish so no tick is posted while the screen
                // closes.
                mTimer.cancel();
                finish();
                break;
            case R.id.zl_order_detail_bottom_call_rl:
                // A phone number is needed. If the detail has not loaded or has no phone, only a
                // toast is shown.
                if (helpOrderDetail!=null && helpOrderDetail.getPhone()!=null) {
                    PopupUtils.showCallPhoneDialog(ZLOrderDetailActivity.this, back_rl, helpOrderDetail.getPhone(),
                            new PopupUtils.OnConfirmClickListener() {
                                @Override
                                public void onConfirmClickListener() {
                                    SystemUtils.callPhone(ZLOrderDetailActivity.this, helpOrderDetail.getPhone());
                                }
                            });
                } else {
                    ToastUtils.showShort("电话不存在");
                }
                break;
            case R.id.zl_order_detail_invite_friend_button:
                if (helpOrderDetail != null) {
                    // The share link is the order's URL with helpId and lessonId added by
                    // MyUtils.getUrl. Nothing happens before the detail has loaded.
                    Map<String, Object> shareMap = new HashMap<>();
                    shareMap.put("helpId", helpOrderDetail.getHelpId());
                    shareMap.put("lessonId", helpOrderDetail.getLessonId());
                    toShare(MyUtils.getUrl(helpOrderDetail.getUrl(), shareMap));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The back button may already have cancelled the timer; calling cancel() on a
        // java.util.Timer a second time has no effect.
        super.onDestroy();
        // However the screen is left, the timer stops posting ticks to it.
        mTimer.cancel();
    }
}
