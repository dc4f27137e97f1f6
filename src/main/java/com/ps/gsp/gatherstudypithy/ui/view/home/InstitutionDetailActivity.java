/*
 * Shows one institution's detail page: it reads the "institution_id" extra, posts it to the
 * institution detail endpoint and fills a header view with the returned fields. The header is put
 * above a RecyclerView of institution images through a HeaderAndFooterWrapper, and the image
 * adapter keeps a reference to imageList. A progress indicator is shown when the request is
 * subscribed and hidden on success or failure. setData appends image URLs to imageList in place
 * and then notifies the wrapper, so the list must not be replaced.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.InstitutionDetail;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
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

public class InstitutionDetailActivity extends NoActionBarActivity implements View.OnClickListener {
    private RelativeLayout back_rl;
    private TextView title_tv, institution_name, institution_introduce, teacher_power_tv, contact_tv, address_tv;
    private RatioImageView institution_cover_image;
    private View headerView;
    /**
     * Holds the last response; it stays null until onNext, and setData does nothing while it is
     * null.
     */
    private InstitutionDetail institutionDetail;

    private RecyclerView rv;
    /**
     * Backing list of the image adapter; URLs are appended here in setData.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Collects teacher image URLs built the same way as imageList in setData.
     */
    private List<String> teacherImageList = new ArrayList<>();

    /**
     * Passed to every image item's RatioImageView through setRatio.
     */
    private float IMAGE_RATIO = 2.0f;

    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_detail);
        // initView must run before initRv because the wrapper takes the header view inflated
        // there; loadData runs after both so setData has views and an adapter to fill.
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        title_tv = findViewById(R.id.common_bar_title);
        title_tv.setText("机构详情");

        rv = findViewById(R.id.institution_detail_rv);

        // Inflated without a parent because the wrapper places it as the list's first row.
        headerView = LayoutInflater.from(this).inflate(R.layout.institution_detail_header_layout, null);
        institution_cover_image = headerView.findViewById(R.id.institution_detail_header_avatar);
        institution_name = headerView.findViewById(R.id.institution_detail_header_name);
        institution_introduce = headerView.findViewById(R.id.institution_detail_header_intro_tv);
        teacher_power_tv = headerView.findViewById(R.id.institution_detail_header_teachers_tv);
        contact_tv = headerView.findViewById(R.id.institution_detail_header_contact_tv);
        address_tv = headerView.findViewById(R.id.institution_detail_header_address_tv);
    }

    private void initRv() {

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(LinearLayout.VERTICAL, 36, 36, 0, 24));

        // The adapter keeps the imageList reference, so later additions show up once the wrapper
        // is notified.
        CommonAdapter adapter = new CommonAdapter<String>(this, R.layout.course_detail_image_item_layout, imageList) {
            @Override
            protected void convert(ViewHolder holder, String imageUrl, int position) {

                RatioImageView image = holder.getView(R.id.course_detail_image_item_image);
                image.setRatio(IMAGE_RATIO);

                ImageUtils.loadImage(image, imageUrl);
            }
        };

        // The wrapper puts the header in front of the image rows; notifications must go to the
        // wrapper, which the RecyclerView uses.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        mHeaderAndFooterWrapper.addHeaderView(headerView);

        rv.setAdapter(mHeaderAndFooterWrapper);
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        // The default -1 marks a missing extra; in that case agencyId is left out of the request
        // body.
        int agencyId = getIntent().getIntExtra("institution_id", -1);
        if (agencyId != -1) {
            map.put("agencyId", agencyId);
        }

        RetrofitManager.getIGSPithy()
                .getInstitutionDetail(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.<InstitutionDetail>handleResult())
                .compose(SchedulerProvider.getInstance().<InstitutionDetail>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Progress shows on subscription; both onNext and onError hide it, and
                    // onComplete does not.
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
                    public void onNext(Object obj) {
                        dismissProgress();
                        institutionDetail = (InstitutionDetail) obj;
                        setData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        // The cast assumes ResponseTransformer delivers failures as ApiException;
                        // only a toast is shown and the header stays empty.
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void setData() {
        // Guards against a null response body so no field is read from a missing object.
        if (institutionDetail != null) {

            // Image paths from the server are relative, so each is joined to the same image-server
            // prefix before loading, for example prefix plus "/a.jpg".
            ImageUtils.setCircleImage(institution_cover_image, "http://images.example/imageServer" + institutionDetail.getAgencyBannerImgUrl());
            institution_name.setText(institutionDetail.getAgencyName());
            institution_introduce.setText(institutionDetail.getAgencyDesc());
            teacher_power_tv.setText(institutionDetail.getAgencyTeacherDesc());
            contact_tv.setText(institutionDetail.getPhone());
            address_tv.setText(institutionDetail.getAddress());

            // Each agency image path becomes a full URL appended to imageList, keeping server
            // order.
            for (int i = 0; i < institutionDetail.getAgencyImageList().size(); i++) {
                imageList.add("http://images.example/imageServer" + institutionDetail.getAgencyImageList().get(i).getBannerImgUrl());
            }
            for (int i = 0; i < institutionDetail.getAgencyTeacherImageList().size(); i++) {
                teacherImageList.add("http://images.example/imageServer" + institutionDetail.getAgencyTeacherImageList().get(i).getBannerImgUrl());
            }

            // One notify after all additions redraws the header fields and the new image rows
            // together.
            mHeaderAndFooterWrapper.notifyDataSetChanged();
        }
    }

    private void setListener() {
        back_rl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                // The back button closes the screen and returns to the previous one.
                finish();
                break;
            default:
                break;
        }
    }
}
