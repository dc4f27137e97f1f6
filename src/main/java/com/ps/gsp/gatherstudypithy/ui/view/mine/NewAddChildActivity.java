/*
 * Screen for adding a new child record, or for editing and deleting an existing one, with the mode
 * taken from an intent extra. onCreate reads the mode, binds the views, requests the region list
 * and, in edit mode, fetches the child's saved details to prefill the form. The region response is
 * expanded into three parallel lists that feed a three-level province/city/area picker, and the
 * picked codes are kept in p_code, c_code and a_code. Save validates the form and sends it through
 * a Retrofit/RxJava chain that shows a progress indicator, toasts any error message, and on
 * success sets an activity result and finishes. The isLoaded flag stops the picker from opening
 * before the region lists exist.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.ChildInfo;
import com.ps.gsp.gatherstudypithy.bean.PcdBean;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.PopupUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SoftKeyboardUtil;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;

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
 * Handles clicks for the back bar, save, delete and district views, routing each by view id in
 * onClick.
 */
public class NewAddChildActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private TextView title_tv;
    private EditText name_edit;
    private EditText mobile_edit;
    private TextView pcd_tv;
    private EditText detail_address_edit;
    private EditText age_edit;
    private CheckBox is_default_cb;
    private Button save_btn;
    private Button del_btn;
    private LinearLayout root;
    private PcdBean pcdBean;
    /**
     * Province code from the picker or from the loaded record; 0 means nothing is chosen yet, and
     * both save paths reject 0.
     */
    private int p_code = 0;
    /**
     * City code; same 0-means-unset rule as p_code.
     */
    private int c_code = 0;
    /**
     * Area code; same 0-means-unset rule as p_code.
     */
    private int a_code = 0;
    /**
     * Mode from the "go_to_new_add_intent" extra, or -1 when absent; with -1 no title is set and
     * the save button does nothing.
     */
    private int action;
    /**
     * Id of the child being edited; read only in edit mode and sent by loadData, updateChildInfo
     * and delMyChild.
     */
    private int studentId = -1;


    /**
     * Picker column one; after initPcdData this is the same list object returned by
     * pcdBean.getResultList().
     */
    private List<PcdBean.ResultListBean> options1Items = new ArrayList<>();
    /**
     * Column two: entry i holds the cities of province i.
     */
    private ArrayList<ArrayList<PcdBean.ResultListBean.ListBeanX>> options2Items = new ArrayList<>();
    /**
     * Column three: entry [i][c] holds the areas of city c in province i, so all three lists must
     * stay index-aligned.
     */
    private ArrayList<ArrayList<ArrayList<PcdBean.ResultListBean.ListBeanX.ListBean>>> options3Items = new ArrayList<>();

    /**
     * Set by initPcdData or by a MSG_LOAD_SUCCESS message; onClick opens the picker only when it
     * is true.
     */
    private boolean isLoaded = false;
    /**
     * Created at most once, because MSG_LOAD_DATA starts a thread only while this is null.
     */
    private Thread thread;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initPcdData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    ToastUtils.showShort("地区数据加载失败，请检查你的网络");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_child);
        // Must be read before initView, which picks the title text from this value.
        action = getIntent().getIntExtra("go_to_new_add_intent", -1);
        initView();
        // The region list is requested in both modes, since editing can also reopen the picker.
        loadPcdList();
        if (action == Constant.UPDATE_MY_CHILD_INFO) {
            // A missing extra leaves studentId at -1, and that value is then what the requests
            // send.
            studentId = getIntent().getIntExtra("student_id", -1);
            del_btn.setVisibility(View.VISIBLE);
            // Runs after initView because setData writes into the bound views.
            loadData();
        } else {
            del_btn.setVisibility(View.GONE);
        }
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        title_tv = findViewById(R.id.common_bar_title);
        if (action == Constant.NEW_ADD_CHILD) {
            title_tv.setText("新增");
        }
        if (action == Constant.UPDATE_MY_CHILD_INFO) {
            title_tv.setText("编辑");
        }
        root = findViewById(R.id.new_add_child_root);
        name_edit = findViewById(R.id.new_add_child_name);
        mobile_edit = findViewById(R.id.new_add_child_tel);
        pcd_tv = findViewById(R.id.new_add_child_district);
        detail_address_edit = findViewById(R.id.new_add_child_detail_address);
        age_edit = findViewById(R.id.new_add_child_age);
        is_default_cb = findViewById(R.id.new_add_child_default_cd);
        save_btn = findViewById(R.id.new_add_child_save_button);
        del_btn = findViewById(R.id.new_add_child_del_button);
    }

    /**
     * Spaces are stripped from name and phone, then the checks run in order and the first failure
     * shows its toast and stops; for example "138 0000 0000" becomes 11 digits and passes the
     * phone check.
     */
    private void newAddChild() {
        Map<String, Object> map = new HashMap<>();
        String child_name = name_edit.getText().toString().replace(" ", "");
        String phone = mobile_edit.getText().toString().replace(" ", "");
        String age = age_edit.getText().toString();
        String detail_address = detail_address_edit.getText().toString();

        if (child_name.isEmpty()) {
            ToastUtils.showShort(R.string.name_connot_empty);
        } else if (phone.isEmpty() || phone.length() != 11) {
            ToastUtils.showShort(R.string.please_enter_the_correct_mobile_phone_number);
        } else if (p_code == 0 || c_code == 0 || a_code == 0) {
            ToastUtils.showShort(R.string.please_select_region);
        } else if (detail_address.isEmpty()) {
            ToastUtils.showShort(R.string.please_enter_detail_address);
        } else if (age.isEmpty() || Integer.parseInt(age) == 0) {
            ToastUtils.showShort(R.string.please_enter_age);
        } else {
            map.put("studentName", child_name);
            map.put("phone", phone);
            map.put("age", age);
            map.put("province", p_code);
            map.put("city", c_code);
            map.put("area", a_code);
            map.put("address", detail_address);
            // The server receives the default flag as 1 or 0, not as a boolean.
            map.put("isDefault", is_default_cb.isChecked() ? 1 : 0);
            // bindToLifecycle ties the request to this activity's lifecycle; doOnSubscribe shows
            // progress, and both onNext and onError dismiss it.
            RetrofitManager.getIGSPithy().addMyChild(RetrofitUtils.createRequestBody(map))
                    .compose(bindToLifecycle()).compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().<Object>applySchedulers())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                            showProgress();
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object model) {
                    dismissProgress();
                    ToastUtils.showShort(R.string.add_success);
                    // RESULT_OK tells the calling screen the add succeeded before this one closes.
                    NewAddChildActivity.this.setResult(Activity.RESULT_OK);
                    NewAddChildActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                    // The error is cast to ApiException so its display message can be toasted.
                    ApiException e1 = (ApiException) e;
                    ToastUtils.showLong(e1.getDisplayMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Runs only after the confirm dialog in onClick and sends just studentId.
     */
    private void delMyChild() {
        Map<String, Object> map = new HashMap<>();
        map.put("studentId", studentId);
        RetrofitManager.getIGSPithy().delMyChild(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle()).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().<Object>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object model) {
                dismissProgress();
                ToastUtils.showShort(R.string.delete_success);
                // The delete result code differs from RESULT_OK, so the caller can tell a deletion
                // from a save.
                NewAddChildActivity.this.setResult(Constant.DELETE_MY_CHILD_SUCCESS);
                NewAddChildActivity.this.finish();

            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                ApiException e1 = (ApiException) e;
                ToastUtils.showLong(e1.getDisplayMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches the saved record for studentId and passes it to setData on success.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("studentId", studentId);
        RetrofitManager.getIGSPithy().getMyChildInfo(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle()).compose(ResponseTransformer.<ChildInfo>handleResult())
                .compose(SchedulerProvider.getInstance().<ChildInfo>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object model) {
                dismissProgress();
                // The observer is typed Object, so the response is cast back to ChildInfo here.
                ChildInfo info = (ChildInfo) model;
                setData(info);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                ApiException e1 = (ApiException) e;
                ToastUtils.showLong(e1.getDisplayMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Copies the saved record into the form, including the three region codes, so a save passes
     * the region check without reopening the picker.
     */
    private void setData(ChildInfo info) {
        name_edit.setText(info.getStudentName());
        mobile_edit.setText(info.getPhone());
        // The district label is the province, city and area names joined with no separator, the
        // same way the picker builds it.
        pcd_tv.setText(info.getProvinceName() + info.getCityName() + info.getAreaName());
        detail_address_edit.setText(info.getAddress());
        // Appending "" turns the age into text for the EditText.
        age_edit.setText(info.getAge() + "");
        // The default flag is compared as the string "1"; any other value leaves the box
        // unchecked.
        is_default_cb.setChecked(info.getIsDefault().equals("1"));
        p_code = info.getProvince();
        c_code = info.getCity();
        a_code = info.getArea();
    }

    /**
     * Uses the same order of checks as newAddChild, but the text is sent as typed (spaces are not
     * removed) and the age check requires only a non-empty field.
     */
    private void updateChildInfo() {
        Map<String, Object> map = new HashMap<>();
        String child_name = name_edit.getText().toString();
        String phone = mobile_edit.getText().toString();
        String age = age_edit.getText().toString();
        String detail_address = detail_address_edit.getText().toString();
        if (child_name.isEmpty()) {
            ToastUtils.showShort(R.string.name_connot_empty);
        } else if (phone.isEmpty() || phone.length() != 11) {
            ToastUtils.showShort(R.string.please_enter_the_correct_mobile_phone_number);
        } else if (p_code == 0 || c_code == 0 || a_code == 0) {
            ToastUtils.showShort(R.string.please_select_region);
        } else if (detail_address.isEmpty()) {
            ToastUtils.showShort(R.string.please_enter_detail_address);
        } else if (age.isEmpty()) {
            ToastUtils.showShort(R.string.please_enter_age);
        } else {
            // Unlike the add request, the update body carries studentId to name the record.
            map.put("studentId", studentId);
            map.put("studentName", child_name);
            map.put("phone", phone);
            map.put("age", age);
            map.put("address", detail_address);
            map.put("province", p_code);
            map.put("city", c_code);
            map.put("area", a_code);
            map.put("isDefault", is_default_cb.isChecked() ? 1 : 0);
            RetrofitManager.getIGSPithy().updateMyChildInfo(RetrofitUtils.createRequestBody(map))
                    .compose(bindToLifecycle()).compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().<Object>applySchedulers())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(@NonNull Disposable disposable) throws Exception {
                            showProgress();
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object model) {
                    dismissProgress();
                    ToastUtils.showShort(R.string.save_success);
                    // Ends with RESULT_OK like an add, so the caller can treat both saves alike.
                    NewAddChildActivity.this.setResult(Activity.RESULT_OK);
                    NewAddChildActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                    ApiException e1 = (ApiException) e;
                    ToastUtils.showLong(e1.getDisplayMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Posts an empty body; on success it stores the response in pcdBean and builds the picker
     * lists at once.
     */
    private void loadPcdList() {
        Map<String, Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy().getPcdList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle()).compose(ResponseTransformer.<PcdBean>handleResult())
                .compose(SchedulerProvider.getInstance().<PcdBean>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showProgress();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object model) {
                dismissProgress();
                pcdBean = (PcdBean) model;
                initPcdData();

            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                ApiException e1 = (ApiException) e;
                ToastUtils.showLong(e1.getDisplayMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Expands pcdBean into the three index-aligned picker lists, padding gaps so every province
     * has at least one city and every city at least one area.
     */
    private void initPcdData() {
        // The province column is taken directly from the response, so each index i matches entry i
        // added to options2Items and options3Items below.
        options1Items = pcdBean.getResultList();

        for (int i = 0; i < options1Items.size(); i++) {

            ArrayList<PcdBean.ResultListBean.ListBeanX> cityList = new ArrayList<>();
            ArrayList<ArrayList<PcdBean.ResultListBean.ListBeanX.ListBean>> province_AreaList = new ArrayList<>();

            // A province with no cities gets one synthetic city and one synthetic area, both
            // carrying the province's own code; for province code P that gives options2Items[i] =
            // [city P] and options3Items[i] = [[area P]].
            if (options1Items.get(i).getList() == null || options1Items.get(i).getList().size() == 0) {
                PcdBean.ResultListBean.ListBeanX cityBean = new PcdBean.ResultListBean.ListBeanX();
                cityBean.setCode(options1Items.get(i).getCode());
                ArrayList<PcdBean.ResultListBean.ListBeanX.ListBean> City_AreaList = new ArrayList<>();
                PcdBean.ResultListBean.ListBeanX.ListBean areaBean = new PcdBean.ResultListBean.ListBeanX.ListBean();
                areaBean.setCode(options1Items.get(i).getCode());
                City_AreaList.add(areaBean);
                cityBean.setList(City_AreaList);
                cityList.add(cityBean);
                province_AreaList.add(City_AreaList);
            } else {
                for (int c = 0; c < options1Items.get(i).getList().size(); c++) {
                    cityList.add(options1Items.get(i).getList().get(c));
                    ArrayList<PcdBean.ResultListBean.ListBeanX.ListBean> city_AreaList = new ArrayList<>();

                    // A city with no areas gets one synthetic area carrying the city's code, so
                    // the third column is never empty for that city.
                    if (options1Items.get(i).getList().get(c).getList() == null || options1Items.get(i).getList().get(c).getList().size() == 0) {
                        PcdBean.ResultListBean.ListBeanX.ListBean areaBean = new PcdBean.ResultListBean.ListBeanX.ListBean();
                        areaBean.setCode(options1Items.get(i).getList().get(c).getCode());
                        city_AreaList.add(areaBean);
                    } else {
                        city_AreaList.addAll(options1Items.get(i).getList().get(c).getList());
                    }

                    // One area list is added per city, in the same order as cityList, which keeps
                    // the [i][c] indexing aligned.
                    province_AreaList.add(city_AreaList);
                }
            }

            options2Items.add(cityList);
            options3Items.add(province_AreaList);
            // Sent once per province; handling it only sets isLoaded, which the line after the
            // loop does directly anyway.
            mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        }
        isLoaded = true;
    }

    /**
     * Builds a fresh three-column picker each time it is opened; the callback receives the
     * selected index in each column.
     */
    private void showPcdSelectPopup() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Every lookup is guarded by a size check that falls back to "" or 0; when a list
                // is empty the code stays 0, so validation still asks for a region.
                String opt1tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getFullName() : "";
                p_code = options1Items.size() > 0 ? options1Items.get(options1).getCode() : 0;
                // Because initPcdData pads empty provinces, options2Items.get(options1) normally
                // holds at least one city.
                String opt2tx = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0
                        ? options2Items.get(options1).get(options2).getFullName() : "";
                c_code = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0
                        ? options2Items.get(options1).get(options2).getCode() : 0;
                // This guard checks the size of options2Items, not options3Items, before indexing
                // options3Items; both are filled together in initPcdData.
                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3).getFullName() : "";
                a_code = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3).getCode() : 0;
                // Joins the three names with no separator, the same format setData uses.
                pcd_tv.setText(opt1tx + opt2tx + opt3tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // The three lists are passed in column order and must keep the index alignment built by
        // initPcdData.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    private void setListener() {
        // All four views share this activity as their click listener, and onClick tells them apart
        // by id.
        back_rl.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        pcd_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
            case R.id.new_add_child_save_button:
                // Only one branch can match, because the two mode constants are compared to the
                // same action value.
                if (action == Constant.NEW_ADD_CHILD) newAddChild();
                if (action == Constant.UPDATE_MY_CHILD_INFO) updateChildInfo();
                break;
            case R.id.new_add_child_del_button:
                // The delete request starts only from the dialog's confirm callback.
                PopupUtils.showAlertDialog(this, root, getString(R.string.confirm_delete), "将当前小孩移除", new PopupUtils.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClickListener() {
                        delMyChild();
                    }
                });
                break;
            case R.id.new_add_child_district:
                // If the region data is not ready, a toast asks the user to wait; otherwise the
                // keyboard is hidden first so it does not cover the picker.
                if (isLoaded) {
                    SoftKeyboardUtil.hideSoftKeyboard(this);
                    showPcdSelectPopup();
                } else {
                    ToastUtils.showShort("城市数据加载中，请稍后");
                }
                break;
            default:
                break;
        }
    }
}
