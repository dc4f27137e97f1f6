/*
 * Shows the user's children in a RecyclerView and lets the user open an add form, or an edit form
 * for one entry, both in NewAddChildActivity with a mode extra. loadData fetches the student list,
 * shows progress while waiting, and then switches between the list, an empty state or an error
 * state. The adapter reads straight from childList, so each change to that list is followed by
 * notifyDataSetChanged. onActivityResult uses the request code and result code to decide whether
 * the list must be fetched again.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.MyChildList;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChildActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout new_add_rl;
    private RelativeLayout back_rl;
    private RecyclerView rv;
    /**
     * The raw adapter holds the same childList instance, so rows change by mutating that list,
     * never by replacing it.
     */
    private CommonAdapter adapter;
    private EmptyLayout emptyLayout;

    /**
     * Shared with the adapter, which was built with this reference, so it must be changed in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    private List<MyChildList.MyChildListBean> childList = new ArrayList<>();
    /**
     * page is only ever set to 1 in this class, so every successful load clears the list before
     * adding the new results.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_child);

        // initView and initRv must run before loadData, because the response callbacks use the
        // adapter and empty layout they set up.
        initView();
        initRv();
        loadData();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title_tv = findViewById(R.id.common_bar_title);
        title_tv.setText(getString(R.string.my_child));
        new_add_rl = findViewById(R.id.my_child_bottom_rl);
        rv = findViewById(R.id.my_child_rv);
        emptyLayout = findViewById(R.id.emptyLayout);
    }

    private void initRv() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new CommonItemDecoration(0, 40, 40, 0, 22));

        adapter = new CommonAdapter<MyChildList.MyChildListBean>(this,R.layout.my_child_item_layout,childList) {
            @Override
            protected void convert(ViewHolder holder, final MyChildList.MyChildListBean bean, int position) {
                holder.setText(R.id.my_child_item_name, bean.getStudentName());
                holder.setText(R.id.my_child_item_tel, bean.getPhone());
                CheckBox checkBox = holder.getView(R.id.my_child_item_cb);
                // Both branches set the checkbox because row views are recycled, and a checked
                // state left over from another child would show otherwise. Putting the literal
                // first also makes a null isDefault count as not default.
                if ("1".equals(bean.getIsDefault())){
                    checkBox.setChecked(true);
                }else {
                    checkBox.setChecked(false);
                }
                RatioImageView write_image = holder.getView(R.id.my_child_item_write);

                // A new listener is attached on every bind so it captures this row's bean. The
                // edit form gets update mode and this child's student id.
                write_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), NewAddChildActivity.class);
                        intent.putExtra("go_to_new_add_intent", Constant.UPDATE_MY_CHILD_INFO);
                        intent.putExtra("student_id",bean.getStudentId());
                        // Called from inside the adapter, this resolves to the activity's
                        // startActivityForResult, so the answer reaches onActivityResult under
                        // UPDATE_CHILD_INFO_REQUEST_CODE.
                        startActivityForResult(intent, Constant.UPDATE_CHILD_INFO_REQUEST_CODE);
                    }
                });
            }
        };

        rv.setAdapter(adapter);
    }

    /**
     * Requests the whole student list with an empty parameter map. The chain is bound to the
     * activity lifecycle and unwrapped by handleResult into a MyChildList.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy().getStudentList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.<MyChildList>handleResult())
                .compose(SchedulerProvider.getInstance().<MyChildList>applySchedulers())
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
                                   MyChildList myChildList = (MyChildList) o;
                                   // On page 1 the old rows are dropped, so a reload replaces the
                                   // list instead of adding to it. For example, 3 rows followed by
                                   // a reload that returns 2 leaves 2 rows, not 5.
                                   if (page == 1){
                                       childList.clear();
                                   }
                                   childList.addAll(myChildList.getMyChildList());
                                   adapter.notifyDataSetChanged();

                                   // The empty state is checked after the merge, so it reflects
                                   // the whole list and not just this response.
                                   if (childList.size() == 0) {
                                       emptyLayout.showEmpty();
                                   } else {
                                       emptyLayout.hide();
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   dismissProgress();
                                   ApiException apiException = (ApiException) e;
                                   ToastUtils.showLong(apiException.getDisplayMessage());
                                   // Only network and timeout failures switch to the error view
                                   // with a retry button. Any other error shows only the toast and
                                   // leaves the current list or empty state as it was.
                                   if (TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR) || TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR)) {
                                       emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Retry resets page to 1 so the next result replaces
                                               // the list.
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
                           }
                );
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        new_add_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_child_bottom_rl:
                Intent intent1 = new Intent(this, NewAddChildActivity.class);
                intent1.putExtra("go_to_new_add_intent", Constant.NEW_ADD_CHILD);
                // Add mode uses its own request code so onActivityResult can tell an add apart
                // from an edit.
                startActivityForResult(intent1, Constant.NEW_ADD_CHILD_REQUEST_CODE);
                break;
            case R.id.common_bar_back:
                // Back just finishes and sets no result for the caller.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload after an add or edit that returned RESULT_OK, and after an edit that ended with
        // result 1007. Other results leave the list unchanged. Clearing first drops the stale rows
        // before the new ones arrive, and the adapter is told so the list never shows rows that
        // are gone.
        if (requestCode == Constant.NEW_ADD_CHILD_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if (childList.size() > 0){
                childList.clear();
                adapter.notifyDataSetChanged();
            }
            loadData();
        }
        if (requestCode == Constant.UPDATE_CHILD_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if (childList.size() > 0){
                childList.clear();
                adapter.notifyDataSetChanged();
            }
            loadData();
        }
        if (requestCode == Constant.UPDATE_CHILD_INFO_REQUEST_CODE && resultCode == Constant.DELETE_MY_CHILD_SUCCESS){
            if (childList.size() > 0){
                childList.clear();
                adapter.notifyDataSetChanged();
            }
            loadData();
        }
    }
}
