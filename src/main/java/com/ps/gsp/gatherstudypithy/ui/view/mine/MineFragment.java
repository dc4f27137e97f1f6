/*
 * Builds the "mine" screen: it inflates a layout, finds the avatar, the nickname and a set of
 * clickable rows, asks the server for the user's profile, and sends each row tap to another
 * activity. The profile request runs through an RxJava chain. Its result fills the avatar and
 * nickname and also stores both values through SharedUtils. The header row either opens login or
 * opens the profile screen for a result. When that screen answers RESULT_OK, the profile is
 * requested again so any edits show up.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.UserInfo;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.ui.view.mine.myorder.MyOrderActivity;
import com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder.ZLOrderActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * One click listener, this fragment, serves every row, and onClick tells the rows apart by view
 * id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The avatar and nickname views are the only fields written after setup. The onNext callback
     * in loadUserInfo fills them.
     */
    private RatioImageView avatar_image;
    private TextView nickname_tv;
    private RelativeLayout set_rl;
    private RelativeLayout view_info_rl;
    /**
     * Five rows open MyOrderActivity and four open ZLOrderActivity. Each row passes a position
     * under the same extra key.
     */
    private LinearLayout my_order_all_ll;
    private LinearLayout my_order_wait_pay_ll;
    private LinearLayout my_order_complete_ll;
    private LinearLayout my_order_lose_ll;
    private LinearLayout my_order_dispose_ll;
    private LinearLayout my_zhuli_order_all_ll;
    private LinearLayout my_zhuli_order_share_ll;
    private LinearLayout my_zhuli_order_complete_ll;
    private LinearLayout my_zhuli_order_lose_ll;
    private RelativeLayout my_child_rl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself, so it must not be attached here as well.
        return inflater.inflate(R.layout.fragment_mine,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because the loadUserInfo callback and setListener both read the
        // fields it fills.
        initView(view);
        loadUserInfo();
        setListener();
    }

    private void initView(View view) {
        avatar_image = view.findViewById(R.id.fg_mine_avatar);
        nickname_tv = view.findViewById(R.id.fg_mine_nickname);
        my_order_all_ll = view.findViewById(R.id.fg_mine_order_all_ll);
        my_order_wait_pay_ll = view.findViewById(R.id.fg_mine_order_wait_pay_ll);
        my_order_complete_ll = view.findViewById(R.id.fg_mine_order_complete_ll);
        my_order_lose_ll = view.findViewById(R.id.fg_mine_order_lose_ll);
        my_order_dispose_ll = view.findViewById(R.id.fg_mine_order_pending_ll);

        my_zhuli_order_all_ll = view.findViewById(R.id.fg_mine_zhuli_order_all_ll);
        my_zhuli_order_share_ll = view.findViewById(R.id.fg_mine_zhuli_order_wait_share_ll);
        my_zhuli_order_complete_ll = view.findViewById(R.id.fg_mine_zhuli_order_complete_ll);
        my_zhuli_order_lose_ll = view.findViewById(R.id.fg_mine_zhuli_order_loser_ll);

        my_child_rl = view.findViewById(R.id.fg_mine_my_child_rl);
        set_rl = view.findViewById(R.id.fg_mine_set_rl);
        view_info_rl = view.findViewById(R.id.fg_mine_rl_1);
    }

    /**
     * Sends an empty parameter map, so the request body carries no fields of its own. The stream
     * goes through the lifecycle binding, then ResponseTransformer.handleResult, which yields the
     * UserInfo, then the scheduler transformer, before the Observer gets it. This runs when the
     * view is created and again after the profile screen returns RESULT_OK.
     */
    private void loadUserInfo() {
        Map<String, Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy()
                .getUserInfo(RetrofitUtils.createRequestBody(map))
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.<UserInfo>handleResult())
                .compose(SchedulerProvider.getInstance().<UserInfo>applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast relies on handleResult emitting UserInfo objects for this
                        // stream.
                        UserInfo userInfo = (UserInfo)o;
                        // The avatar path and nickname are saved before the views change. The
                        // nickname shown comes from the parent-name field.
                        SharedUtils.saveUserAvatar(userInfo.getHeadImgUrl());
                        SharedUtils.saveUserNickname(userInfo.getParentName());
                        // The profile carries only an image path, so the image server prefix is
                        // put in front of it to form the URL loaded into the circular image.
                        ImageUtils.setCircleImage(MineFragment.this.avatar_image, "http://app.example/imageServer" + userInfo.getHeadImgUrl());
                        MineFragment.this.nickname_tv.setText(userInfo.getParentName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load clears nothing, so the avatar and nickname keep whatever
                        // they showed before.
                        ApiException apiException = (ApiException) e;
                        // Only logged-in users get the error message
                        if (!SharedUtils.getUserId().isEmpty()){
                            ToastUtils.showLong(apiException.getDisplayMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The avatar and nickname views get no listener of their own, so only the rows found in
     * initView react to taps here.
     */
    private void setListener() {
        my_child_rl.setOnClickListener(this);
        set_rl.setOnClickListener(this);
        view_info_rl.setOnClickListener(this);
        my_order_all_ll.setOnClickListener(this);
        my_order_wait_pay_ll.setOnClickListener(this);
        my_order_complete_ll.setOnClickListener(this);
        my_order_lose_ll.setOnClickListener(this);
        my_order_dispose_ll.setOnClickListener(this);

        my_zhuli_order_all_ll.setOnClickListener(this);
        my_zhuli_order_share_ll.setOnClickListener(this);
        my_zhuli_order_lose_ll.setOnClickListener(this);
        my_zhuli_order_complete_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case assigns the intent it needs. The default branch leaves it null and starts
        // nothing.
        Intent intent = null;
        switch (v.getId()){
            case R.id.fg_mine_rl_1:
                // An empty stored user id means no one is logged in. Login is started without a
                // result, so onActivityResult never sees it and does not reload the profile when
                // login ends.
                if (SharedUtils.getUserId().isEmpty()){
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }else {
                    // A logged-in user gets the profile screen under VIEW_USER_INFO_REQUEST_CODE,
                    // the code onActivityResult checks before reloading.
                    intent = new Intent(getContext(), UserInfoActivity.class);
                    startActivityForResult(intent, Constant.VIEW_USER_INFO_REQUEST_CODE);
                }
                break;
            case R.id.fg_mine_order_all_ll:
                intent = new Intent(getContext(), MyOrderActivity.class);
                // The five ordinary order rows pass 0 to 4 in this order: all, waiting payment,
                // completed, lost, pending. For example, tapping the waiting-payment row passes 1.
                intent.putExtra("my_order_index",0);
                startActivity(intent);
                break;
            case R.id.fg_mine_order_wait_pay_ll:
                intent = new Intent(getContext(), MyOrderActivity.class);
                intent.putExtra("my_order_index",1);
                startActivity(intent);
                break;
            case R.id.fg_mine_order_complete_ll:
                intent = new Intent(getContext(), MyOrderActivity.class);
                intent.putExtra("my_order_index",2);
                startActivity(intent);
                break;
            case R.id.fg_mine_order_lose_ll:
                intent = new Intent(getContext(), MyOrderActivity.class);
                intent.putExtra("my_order_index",3);
                startActivity(intent);
                break;
            case R.id.fg_mine_order_pending_ll:
                intent = new Intent(getContext(), MyOrderActivity.class);
                intent.putExtra("my_order_index",4);
                startActivity(intent);
                break;
            case R.id.fg_mine_zhuli_order_all_ll:
                intent = new Intent(getContext(), ZLOrderActivity.class);
                // The ZLOrderActivity rows reuse the same extra key with 0 to 3 in this order:
                // all, waiting share, completed, loser.
                intent.putExtra("my_order_index",0);
                startActivity(intent);
                break;
            case R.id.fg_mine_zhuli_order_wait_share_ll:
                intent = new Intent(getContext(), ZLOrderActivity.class);
                intent.putExtra("my_order_index",1);
                startActivity(intent);
                break;
            case R.id.fg_mine_zhuli_order_complete_ll:
                intent = new Intent(getContext(), ZLOrderActivity.class);
                intent.putExtra("my_order_index",2);
                startActivity(intent);
                break;
            case R.id.fg_mine_zhuli_order_loser_ll:
                intent = new Intent(getContext(), ZLOrderActivity.class);
                intent.putExtra("my_order_index",3);
                startActivity(intent);
                break;
            case R.id.fg_mine_my_child_rl:
                intent = new Intent(getContext(), MyChildActivity.class);
                startActivity(intent);
                break;
            case R.id.fg_mine_set_rl:
                intent = new Intent(getContext(), SetActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code together with RESULT_OK triggers a reload. A cancel or any other
        // result keeps the values already shown.
        if (requestCode == Constant.VIEW_USER_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            loadUserInfo();
        }
    }
}
