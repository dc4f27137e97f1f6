/*
 * Shows a searchable, pull-to-refresh list of institutions loaded from the server, where tapping a
 * row opens that institution's store page. onCreate finds the views, builds an adapter over
 * insList and fires the first request with an empty name before any listener is installed. Each
 * response either replaces or extends insList according to page, then refreshes the adapter and
 * the empty-state layout. Pressing Enter in the search box reloads with the typed name minus
 * spaces. Clearing the box, pulling to refresh or pressing the error retry button reloads with no
 * name.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.InstitutionBean;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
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
 * 机构列表页
 */

public class InstitutionListActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private EditText search_edit;
    private SmartRefreshLayout refresh;
    private RatioImageView map_image;
    private RecyclerView rv;
    private EmptyLayout emptyLayout;

    /**
     * Backing list shared with the adapter; it is changed in place (clear, addAll) so the adapter
     * keeps seeing the same list and only needs notifyDataSetChanged.
     */
    private List<InstitutionBean.ParentAgencyListBean> insList = new ArrayList<>();
    private CommonAdapter adapter;


    /**
     * Page counter read in onNext: a value of 1 makes the next response replace insList instead of
     * appending to it; refresh and retry set it back to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_list);
        initView();
        initRv();
        // An empty agencyName is sent as the first load, so the list starts without a name filter.
        loadData("");
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.institution_list_back);
        search_edit = findViewById(R.id.institution_list_search_edit);
        refresh = findViewById(R.id.refresh);
        map_image = findViewById(R.id.institution_list_map);
        rv = findViewById(R.id.institution_list_rv);
        emptyLayout = findViewById(R.id.emptyLayout);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<InstitutionBean.ParentAgencyListBean>(this, R.layout.institution_item_layout, insList) {
            @Override
            protected void convert(ViewHolder holder, InstitutionBean.ParentAgencyListBean bean, int position) {
                RatioImageView image = holder.getView(R.id.institution_item_image);
                // A missing or empty image path falls back to the bundled default cover; otherwise
                // the relative path from the server is appended to the image server base URL.
                if (bean.getAgencyImg() != null && !bean.getAgencyImg().isEmpty()) {
                    ImageUtils.loadImage(image, "http://img.example/imageServer" + bean.getAgencyImg());
                }else{
                    ImageUtils.loadImage(image,R.drawable.default_agency_cover_icon);
                }
                holder.setText(R.id.institution_item_type, "书法培训");
                holder.setText(R.id.institution_item_name, bean.getAgencyName());
                // Null or empty descriptions are replaced by the fixed placeholder text so the row
                // never shows blank.
                holder.setText(R.id.institution_item_introduce, bean.getAgencyDesc() == null || bean.getAgencyDesc().isEmpty() ? "什么介绍也没有" : bean.getAgencyDesc());
                holder.setText(R.id.institution_item_distance, "1.2km");
                LinearLayout tag_ll = holder.getView(R.id.institution_item_tag_ll);
                TextView tag_1 = holder.getView(R.id.institution_item_tag_1);
                TextView tag_2 = holder.getView(R.id.institution_item_tag_2);
                TextView tag_3 = holder.getView(R.id.institution_item_tag_3);
                // recycled item views may still have tags hidden from a previous binding
                tag_ll.setVisibility(View.VISIBLE);
                tag_2.setVisibility(View.VISIBLE);
                tag_3.setVisibility(View.VISIBLE);
                List<InstitutionBean.ParentAgencyListBean.AgencyLabelListBean> tagList = bean.getAgencyLabelList();
                // Shows one tag view per label, up to three: 0 labels hides the whole row, 1 label
                // shows tag_1 only, 2 labels hides tag_3, and 3 or more fills all three (e.g. 5
                // labels shows the first three and drops the rest).
                switch (tagList.size()) {
                    case 0:
                        tag_ll.setVisibility(View.GONE);
                        break;
                    case 1:
                        tag_1.setText(tagList.get(0).getLabelName());
                        tag_2.setVisibility(View.GONE);
                        tag_3.setVisibility(View.GONE);
                        break;
                    case 2:
                        tag_1.setText(tagList.get(0).getLabelName());
                        tag_2.setText(tagList.get(1).getLabelName());
                        tag_3.setVisibility(View.GONE);
                        break;
                    default:
                        tag_1.setText(tagList.get(0).getLabelName());
                        tag_2.setText(tagList.get(1).getLabelName());
                        tag_3.setText(tagList.get(2).getLabelName());
                        break;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), InstitutionStoreActivity.class);
                        // InstitutionStoreActivity reads this extra with getIntExtra and a default
                        // of -1, so the agency id is passed under the key "agency_id".
                        intent.putExtra("agency_id",bean.getAgencyId());
                        startActivity(intent);
                    }
                });
            }
        };
        rv.setAdapter(adapter);

    }

    private void loadData(String agencyName) {
        Map<String, Object> map = new HashMap<>();
        map.put("labelStr", "");
        map.put("agencyName", agencyName);
        // The request body carries an empty labelStr plus the name filter; the chain is tied to
        // the activity lifecycle, passed through handleResult and the shared schedulers, and shows
        // the progress dialog on subscribe.
        RetrofitManager.getIGSPithy().getInstitutionList(RetrofitUtils.createRequestBody(map))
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
                    public void onNext(Object obj) {
                        // Both onNext and onError end the refresh animation and dismiss the
                        // progress shown in doOnSubscribe, so neither can stay visible after a
                        // load finishes.
                        refresh.finishRefresh(true);
                        dismissProgress();
                        InstitutionBean institutionBean = (InstitutionBean) obj;
                        // When page is 1 the old rows are dropped first; otherwise new rows are
                        // appended to the current list.
                        if (page == 1) {
                            insList.clear();
                        }
                        insList.addAll(institutionBean.getParentAgencyList());
                        adapter.notifyDataSetChanged();
                        // The empty state is decided after merging, so a reload that returns no
                        // institutions shows the empty view while any rows hide it.
                        if (insList.size() == 0) {
                            emptyLayout.showEmpty();
                        } else {
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refresh.finishRefresh(false);
                        dismissProgress();
                        // The throwable is cast to ApiException; only timeout and network error
                        // codes swap in the error layout with a retry button, while every other
                        // error shows just the toast.
                        ApiException apiException = (ApiException) throwable;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        if (TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR) || TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR)) {
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry resets to the first page and reloads without the
                                    // search text, not with whatever the box currently holds.
                                    page = 1;
                                    loadData("");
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

    private void search(String keyword) {

    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-up of Enter, so one press triggers one load; spaces are
                // stripped before sending, e.g. "a b" becomes "ab", and returning true consumes
                // the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    loadData(search_edit.getText().toString().replace(" ", ""));
                    return true;
                }
                return false;
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing does not search by itself; only when the box becomes empty after removing
                // spaces is the full list reloaded, and non-empty text waits for Enter.
                String key = search_edit.getText().toString().replace(" ", "");
                if (key.isEmpty()) {
                    loadData("");
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh resets paging and the load-more state, then reloads the full
                // list; finishRefresh is called from onNext or onError.
                page = 1;
                refresh.finishLoadMore(false);
                refresh.setNoMoreData(false);
                page = 1;
                loadData("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the page.
        switch (v.getId()) {
            case R.id.institution_list_back:
                finish();
                break;
        }
    }
}
