/*
 * Shows the list of free courses available through help. The header row sits above the course rows
 * through `HeaderAndFooterWrapper`. `onViewCreated` finds the views, builds the adapter and calls
 * `loadData` once. `loadData` fills `dataList` from the network. Tapping a row or its button opens
 * the course detail screen with the lesson id. Network and timeout errors show an error view whose
 * retry button reloads from page 1.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ps.gsp.gatherstudypithy.bean.HelpFreeOrderBean;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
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

public class FreeOrderZoneFragment extends BaseFragment {

    private RecyclerView rv ;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper ;
    /**
     * Backs the course adapter, which the wrapper holds behind the header row.
     */
    private List<HelpFreeOrderBean.LessonHelpListBean> dataList = new ArrayList<>() ;
    private View headerView ;
    /**
     * Only ever set to 1 here, so every response replaces `dataList` instead of appending to it.
     */
    private int page = 1 ;
    private EmptyLayout emptyLayout ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_order_zone,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initRv();
        loadData();
    }

    private void initView(View view) {
        rv = view.findViewById(R.id.fg_free_order_zone_rv) ;
        // Inflated with no parent; `initRv` hands it to the wrapper, which adds it as the first
        // row of `rv`.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.free_order_zone_header_layout,null) ;
        emptyLayout = view.findViewById(R.id.emptyLayout) ;
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.addItemDecoration(new CommonItemDecoration(0,0,0,0, 30));
        CommonAdapter adapter = new CommonAdapter<HelpFreeOrderBean.LessonHelpListBean>(getContext(),R.layout.course_2_item_layout,dataList) {
            @Override
            protected void convert(ViewHolder holder, HelpFreeOrderBean.LessonHelpListBean item, int position) {
                RatioImageView course_image = holder.getView(R.id.course_2_item_image) ;
                // The image address is the server prefix joined to the lesson image path.
                ImageUtils.setCircleAngle(course_image,"http://app.example/imageServer" + item.getLessonImg(), AdaptScreenUtils.pt2Px(5));
                holder.setText(R.id.course_2_item_name,item.getLessonName());
                // Shows how many people have claimed the course, from `getDrawNumber`.
                holder.setText(R.id.course_2_item_get_number,item.getDrawNumber() + "人已领取");
                TextView operate_tv = holder.getView(R.id.course_2_item_operate) ;
                operate_tv.setText(R.string.get_free);
                // The button and the whole row both open the same detail screen, passing the
                // lesson id under the `lesson_id` key.
                operate_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),ZhuliCourseDetailActivity.class) ;
                        intent.putExtra("lesson_id",item.getLessonId()) ;
                        startActivity(intent);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(),ZhuliCourseDetailActivity.class) ;
                        intent.putExtra("lesson_id",item.getLessonId()) ;
                        startActivity(intent);
                    }
                });
            }
        };
        // `rv` holds the wrapper rather than the adapter, so data changes must be reported to the
        // wrapper so that positions account for the header row.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter) ;
        mHeaderAndFooterWrapper.addHeaderView(headerView) ;
        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void loadData(){
        Map<String , Object> map = new HashMap<>() ;
        // The request body is built from an empty map, so no page number is sent.
        RetrofitManager.getIGSPithy().getHelpZoneList(RetrofitUtils.createRequestBody(map)).compose(bindToLifecycle()).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        HelpFreeOrderBean helpFreeOrderBean = (HelpFreeOrderBean)o ;
                        // Since `page` stays at 1, this branch always runs and each load shows
                        // exactly the latest response.
                        if(page == 1){
                            dataList.clear();
                        }
                        dataList.addAll(helpFreeOrderBean.getLessonHelpList()) ;
                        // The wrapper is notified here because it is the adapter that `rv` holds.
                        mHeaderAndFooterWrapper.notifyDataSetChanged();
                        if(dataList.size() == 0){
                            emptyLayout.showEmpty();
                        }else{
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = (ApiException) e ;
                        // The error message is shown as a toast for every error.
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        // Only timeout and network errors show the error view. Its retry button
                        // sets `page` to 1 and calls `loadData` again; other errors leave the
                        // current view as it is.
                        if(TextUtils.equals(apiException.getCode(),CustomException.TIMEOUT_ERROR) || TextUtils.equals(apiException.getCode(),CustomException.NETWORK_ERROR)){
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    page = 1 ;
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
    }
}
