/*
 * Runs a search screen for institution courses. On creation it binds the views, builds adapters
 * over four shared lists, starts two independent requests that fill the category grid and the
 * hot-search tags, and reads the search history from the disk cache. Any keyword source, whether a
 * category item, a hot or history tag, or the Enter key in the edit box, goes through search().
 * That method posts the keyword, replaces the result list, and then rewrites the history. The
 * history is stored as one JSON array with the oldest entry first, and it is reversed on every
 * read so the newest entry is shown first.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.HotSearch;
import com.ps.gsp.gatherstudypithy.bean.InstitutionTag;
import com.ps.gsp.gatherstudypithy.bean.SearchHomeBean;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.ImageUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.CustomDialog;
import com.ps.gsp.gatherstudypithy.widget.RatioImageView;
import com.ps.gsp.gatherstudypithy.widget.flow.FlowLayout;
import com.ps.gsp.gatherstudypithy.widget.flow.TagAdapter;
import com.ps.gsp.gatherstudypithy.widget.flow.TagFlowLayout;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构课程页面搜索
 */
public class SearchInstitutionCourseActivity extends NoActionBarActivity implements View.OnClickListener {
    private static final String TAG = "SearchInstitutionCourse";
    /**
     * Disk-cache key for the history. Its value is a JSON array of strings, appended in search
     * order; an absent or empty value means no history.
     */
    private static final String HISTORY_SEARCH_RECORD_KEY = "history_search_record_list";

    private TextView cancle_tv;
    private EditText search_edit;
    private RelativeLayout switch_rl;
    private RatioImageView switch_image;
    private RecyclerView classRv;
    private LinearLayout no_class_root;
    private TagFlowLayout hot_tagFlowLayout;
    private TagFlowLayout history_tagFlowLayout;
    private TextView no_his_tv;
    private RatioImageView del_image;
    private RecyclerView searchRv;

    /**
     * Raw-typed adapter over classList. It is kept as a field because the category request's
     * onNext refreshes it after adding items.
     */
    private CommonAdapter classAdapter;
    private TagAdapter hot_tagAdapter, history_tagAdapter;
    /**
     * Tracks whether the category grid is shown. It starts false, so the first toggle expands the
     * grid.
     */
    private boolean isExpand = false;

    /**
     * Backing lists, each shared by reference with the adapter built over it in initRv. Callers
     * mutate these same list objects and then notify the adapter; swapping in a new list would
     * leave the adapter showing the old one.
     */
    private List<InstitutionTag.LabelListBean> classList = new ArrayList<>();
    private List<HotSearch.HotLabelListBean> hotList = new ArrayList<>();
    private List<String> historyList = new ArrayList<>();
    /**
     * Current search results. Each finished search clears and refills this list.
     */
    private List<SearchHomeBean.ResultListBean> srList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_course_search_layout);

        // The order matters: initRv uses the views found by initView, and loadData's callbacks
        // notify adapters that must already exist.
        initView();
        initRv();
        loadData();

        setListener();
    }

    private void initView() {
        cancle_tv = findViewById(R.id.institution_course_search_cancle);
        search_edit = findViewById(R.id.institution_course_search_edit);
        switch_rl = findViewById(R.id.institution_course_search_switch_rl);
        switch_image = findViewById(R.id.institution_course_search_switch_image);
        classRv = findViewById(R.id.institution_course_search_classification_rv);
        no_class_root = findViewById(R.id.institution_course_search_no_classification_root);
        hot_tagFlowLayout = findViewById(R.id.institution_course_search_hot_tagflowlayout);
        history_tagFlowLayout = findViewById(R.id.institution_course_search_history_tagflowlayout);
        no_his_tv = findViewById(R.id.institution_course_search_history_hint);
        del_image = findViewById(R.id.institution_course_search_del_history);
        searchRv = findViewById(R.id.institution_course_search_data_rv);
    }

    private void initRv() {
        // Five categories per row, laid out vertically.
        GridLayoutManager classLm = new GridLayoutManager(this, 5);
        classLm.setOrientation(LinearLayoutManager.VERTICAL);
        classRv.setLayoutManager(classLm);
        classRv.addItemDecoration(new CommonItemDecoration(0, 14, 14, 0, 28));
        classAdapter = new CommonAdapter<InstitutionTag.LabelListBean>(this, R.layout.institution_classification_item_layout,
                classList) {
            @Override
            protected void convert(ViewHolder holder, InstitutionTag.LabelListBean listBean, int position) {
                holder.setText(R.id.institution_classification_item_tv, listBean.getLabelName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a category runs a search with its label name, which also puts
                        // that name into the edit box and the history.
                        search(listBean.getLabelName());
                    }
                });
            }
        };
        classRv.setAdapter(classAdapter);

        hot_tagAdapter = new TagAdapter<HotSearch.HotLabelListBean>(hotList) {
            @Override
            public View getView(FlowLayout parent, int position, HotSearch.HotLabelListBean hotLabelListBean) {
                // Each tag view is inflated fresh, with no parent, from the shared tag item
                // layout. The history adapter below uses the same layout.
                View view = LayoutInflater.from(SearchInstitutionCourseActivity.this)
                        .inflate(R.layout.search_tag_item_layout, null);
                TextView tv = view.findViewById(R.id.search_tag_item_tv);
                tv.setText(hotLabelListBean.getLabelName());

                return view;
            }
        };
        hot_tagFlowLayout.setAdapter(hot_tagAdapter);

        history_tagAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                View view = LayoutInflater.from(SearchInstitutionCourseActivity.this)
                        .inflate(R.layout.search_tag_item_layout, null);
                TextView tv = view.findViewById(R.id.search_tag_item_tv);
                tv.setText(o);

                return view;
            }
        };
        history_tagFlowLayout.setAdapter(history_tagAdapter);

        searchRv.setLayoutManager(new LinearLayoutManager(this));
        // Kept only as a local variable; search() reaches this adapter later through
        // searchRv.getAdapter().
        CommonAdapter<SearchHomeBean.ResultListBean> searchAdapter =
                new CommonAdapter<SearchHomeBean.ResultListBean>(this, R.layout.search_home_item_layout, srList) {
                    @Override
                    protected void convert(ViewHolder holder, final SearchHomeBean.ResultListBean listBean,
                            int position) {
                        RatioImageView imageView = holder.getView(R.id.search_home_item_image);
                        ImageUtils.loadImage(imageView,
                                "http://server.example/imageServer" + listBean.getImage());
                        holder.setText(R.id.search_home_item_tv, listBean.getName());

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The result type code picks the destination screen. A store ("A")
                                // passes its id as agency_id, while both course types ("Z" and
                                // "P") pass it as lesson_id. Any other code matches no case, so
                                // the tap does nothing.
                                switch (listBean.getType()) {
                                    case "A"://机构门店
                                        Intent intent = new Intent(v.getContext(), InstitutionStoreActivity.class);
                                        intent.putExtra("agency_id", listBean.getId());
                                        startActivity(intent);
                                        break;
                                    case "Z"://助理课程
                                        Intent intent1 = new Intent(v.getContext(), ZhuliCourseDetailActivity.class);
                                        intent1.putExtra("lesson_id", listBean.getId());
                                        startActivity(intent1);
                                        break;
                                    case "P"://拼课
                                        Intent intent2 = new Intent(v.getContext(), PinkeCourseDetailActivity.class);
                                        intent2.putExtra("lesson_id", listBean.getId());
                                        startActivity(intent2);
                                        break;
                                }
                            }
                        });
                    }
                };
        searchRv.setAdapter(searchAdapter);
    }

    private void loadData() {
        // The same empty parameter map serves as the body for both startup requests.
        Map<String, Object> map = new HashMap<>();
        // Loads the category labels. bindToLifecycle ties the request to this activity, and
        // handleResult unwraps the response or turns it into an ApiException, which onError casts
        // to show its message.
        RetrofitManager.getIGSPithy().getInstitutionCategoryTagList(
                RetrofitUtils.createRequestBody(map))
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
                        InstitutionTag institutionTag = (InstitutionTag) o;
                        // Appends rather than replaces, because this runs once per creation into a
                        // list that starts empty.
                        classList.addAll(institutionTag.getLabelList());
                        classAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Loads the hot-search labels independently of the category request, so the two may finish
        // in either order.
        RetrofitManager.getIGSPithy().getHotSearchList(
                RetrofitUtils.createRequestBody(map))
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
                        HotSearch hotSearch = (HotSearch) o;
                        hotList.addAll(hotSearch.getHotLabelList());
                        // TagAdapter uses notifyDataChanged, unlike the RecyclerView adapter's
                        // notifyDataSetChanged, to redraw the flow layout from hotList.
                        hot_tagAdapter.notifyDataChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });


        // History comes from disk synchronously, so it is in place before either network request
        // returns.
        historyList.addAll(getHistorySearchRecordList());
        // With no saved history the flow layout stays empty and the hint text is shown instead.
        if (historyList.size() > 0) {
            history_tagAdapter.notifyDataChanged();
        } else {
            no_his_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the stored JSON array and returns it newest first. An empty or absent value gives an
     * empty list. For example, a stored ["math","art"] is returned as ["art","math"].
     */
    private List<String> getHistorySearchRecordList() {
        List<String> list = new ArrayList<>();
        String array_text = CacheDiskUtils.getInstance().getString(HISTORY_SEARCH_RECORD_KEY, "");
        if (!array_text.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> hisList = gson.fromJson(array_text, type);
            // Storage order is oldest first because saveHistoryRecord appends, so reversing puts
            // the latest search at the front of the tag list.
            Collections.reverse(hisList);

            list.addAll(hisList);
        }

        return list;
    }

    /**
     * The single entry point for running a search. It mirrors the keyword into the edit box, posts
     * it as the "name" field, swaps the results into srList, and then records the keyword in the
     * history.
     */
    private void search(String keywords) {
        // Only plain spaces are stripped before the emptiness check, so "   " is rejected with a
        // toast but a string of tabs is sent.
        if (keywords.replace(" ", "").isEmpty()) {
            ToastUtils.showShort("搜索内容为空");
        } else {
            // Writing the keyword back makes tag and category taps show what was searched. The
            // selection is then moved to the end of the text.
            search_edit.setText(keywords);
            search_edit.setSelection(search_edit.getText().toString().length());

            Map<String, Object> map = new HashMap<>();
            map.put("name", keywords);
            RetrofitManager.getIGSPithy().search(RetrofitUtils.createRequestBody(map))
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                        @Override
                        public void accept(@NonNull io.reactivex.disposables.Disposable disposable) throws Exception {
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

                            SearchHomeBean searchHomeBean = (SearchHomeBean) o;
                            // Both branches replace the old results with the new ones. The
                            // non-empty branch shows the list; the empty branch hides it and shows
                            // a "nothing found" toast.
                            if (searchHomeBean.getResultList().size() > 0) {
                                if (srList.size() > 0) {
                                    srList.clear();
                                }
                                srList.addAll(searchHomeBean.getResultList());

                                searchRv.setVisibility(View.VISIBLE);
                                searchRv.getAdapter().notifyDataSetChanged();
                            } else {
                                if (srList.size() > 0) {
                                    srList.clear();
                                }
                                srList.addAll(searchHomeBean.getResultList());

                                searchRv.setVisibility(View.GONE);
                                searchRv.getAdapter().notifyDataSetChanged();

                                ToastUtils.showShort("未搜索到相关信息");
                            }

                            // History is only written after a response arrives, so a search that
                            // ends in onError is not recorded.
                            saveHistoryRecord(keywords);
                            // The in-memory list is rebuilt from disk rather than patched, so it
                            // takes the deduplicated newest-first order that saveHistoryRecord
                            // stored. The hint is hidden because the history now holds at least
                            // this keyword.
                            historyList.clear();
                            historyList.addAll(getHistorySearchRecordList());
                            history_tagAdapter.notifyDataChanged();
                            no_his_tv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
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
     * Moves the keyword to the end of the stored array, adding it if it was absent. For example,
     * with stored ["a","b","c"], saving "a" gives ["b","c","a"], which is read back as c, b... no:
     * read back newest first as a, c, b.
     */
    private void saveHistoryRecord(String keywords) {
        String array_text = CacheDiskUtils.getInstance().getString(HISTORY_SEARCH_RECORD_KEY, "");
        // With no stored history a new one-element array is written. An empty stored string takes
        // this same path.
        if (array_text.isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(keywords);

            Gson gson = new Gson();
            CacheDiskUtils.getInstance().put(HISTORY_SEARCH_RECORD_KEY, gson.toJson(list));
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> hisList = gson.fromJson(array_text, type);
            // Drops any earlier copy of the keyword so each term appears once, and the re-added
            // copy at the end marks it as the most recent.
            for (int i = 0; i < hisList.size(); i++) {
                if (keywords.equals(hisList.get(i))) {
                    hisList.remove(i);
                }
            }
            hisList.add(keywords);

            CacheDiskUtils.getInstance().put(HISTORY_SEARCH_RECORD_KEY, gson.toJson(hisList));
        }
    }

    /**
     * Flips isExpand and swaps the arrow icon. It also swaps which of the category grid and its
     * placeholder is visible, so exactly one of them shows after each call.
     */
    private void toggleClassification() {
        isExpand = !isExpand;
        if (isExpand) {
            switch_image.setImageResource(R.drawable.gray_arrow_top);
            classRv.setVisibility(View.VISIBLE);
            no_class_root.setVisibility(View.GONE);
        } else {
            switch_image.setImageResource(R.drawable.gray_arrow_bottom);
            classRv.setVisibility(View.GONE);
            no_class_root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation before wiping the whole history. Cancelling only closes the dialog.
     */
    private void delHistoryRecord() {
        CustomDialog customDialog = new CustomDialog(this, R.style.MyDialog);
        customDialog.setTitle("确认删除全部历史记录？");
        customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.setConfirm("确定", new CustomDialog.IOnConfirmListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                // The remove result decides the outcome. The in-memory list and hint are only
                // changed when the cache entry was actually deleted; otherwise a retry toast is
                // shown. The dialog closes in either case.
                boolean isDel = CacheDiskUtils.getInstance().remove(HISTORY_SEARCH_RECORD_KEY);
                if (isDel) {
                    historyList.clear();
                    history_tagAdapter.notifyDataChanged();

                    no_his_tv.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showShort("删除失败，请重试");
                }

                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Cancel, delete-history and the category toggle all share this activity's onClick. Tags, the
     * Enter key and text changes get their own listeners.
     */
    private void setListener() {
        cancle_tv.setOnClickListener(this);
        del_image.setOnClickListener(this);
        hot_tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Position indexes straight into hotList, which backs the hot tag adapter, so the
                // clicked tag and the searched label match.
                search(hotList.get(position).getLabelName());
                return false;
            }
        });
        history_tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Uses the in-memory history, which is newest first, so the position matches the
                // order the tags are displayed in.
                search(historyList.get(position));
                return false;
            }
        });
        switch_rl.setOnClickListener(this);
        search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs one search per Enter press instead of one for the
                // down event and one for the up event. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search(search_edit.getText().toString());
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
                Log.e(TAG, "afterTextChanged: ");
                String text = search_edit.getText().toString();
                // Clearing the box hides the result list, but srList keeps its items until the
                // next search replaces them.
                if (text.isEmpty()) {
                    searchRv.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the three views registered with this listener in
        // setListener.
        switch (v.getId()) {
            case R.id.institution_course_search_cancle:
                finish();
                break;
            case R.id.institution_course_search_switch_rl:
                toggleClassification();
                break;
            case R.id.institution_course_search_del_history:
                delHistoryRecord();
                break;
        }
    }
}
