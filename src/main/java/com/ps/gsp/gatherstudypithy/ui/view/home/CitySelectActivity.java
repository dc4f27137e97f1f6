/*
 * Shows a city picker: a sticky-header list of cities grouped by initial, under a header that
 * holds the stored city's districts, a location row and hot cities. onCreate must bind views,
 * build adapters and then load data, because the network callback and the location listener change
 * the lists the adapters hold and then notify them. Network data fills the hot, city, letter and
 * district lists. A Baidu LocationClient fills slot 0 of the location list, which loadData seeds
 * with a placeholder whose code is 0. Each selection path saves name, code and entry through
 * SharedUtils, then finishes with RESULT_OK.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.adapter.CityAdapter;
import com.ps.gsp.gatherstudypithy.bean.CityBean;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonItemDecoration;
import com.ps.gsp.gatherstudypithy.widget.LetterListView;
import com.ps.gsp.gatherstudypithy.widget.LetterView;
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
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @Desc: Activity 选择城市界面
 */

public class CitySelectActivity extends NoActionBarActivity implements View.OnClickListener
{

    private RecyclerView hotRv;
    private RecyclerView locationRv;
    private RecyclerView disRv;
    private StickyListHeadersListView cityLv;
    private RelativeLayout back_rl;
    private View headerView;
    /**
     * These lists are handed to the adapters by reference in initList, so they must be filled in
     * place and followed by a notify call; reassigning a field would leave its adapter on the old
     * list.
     */
    private List<CityBean.ResultListBean.ListBean> cityList = new ArrayList<>();
    private List<CityBean.ResultListBean.ListBean> hotList = new ArrayList<>();
    private List<CityBean.ResultListBean.ListBean> locList = new ArrayList<>();
    private List<CityBean.ResultListBean.ListBean.AreaListBean> disList = new ArrayList<>();
    /**
     * Holds one initial per network group after the first and is shared by CityAdapter and the
     * letter bar.
     */
    private List<String> letterList = new ArrayList<>();
    private LetterListView letterListView;
    private CheckBox switch_cb;
    private LinearLayout switch_ll;
    private CommonAdapter hotAdapter;
    private CommonAdapter locationAdapter;
    private CommonAdapter disAdapter;
    private CityAdapter cityAdapter;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener = new MyLocationListener();
    private RelativeLayout root;
    private LetterView letterView;
    /**
     * All six are requested together when any one is missing; the request code below is the one
     * onRequestPermissionsResult matches.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    private static int REQUEST_PERMISSION_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order matters: views must exist before adapters attach to them, adapters must exist
        // before loadData notifies them, and loadData seeds location slot 0 before the location
        // client is started.
        setContentView(R.layout.activity_city_select);
        initView();
        initList();
        loadData();
        initLocation();
        setListener();

    }

    private void initView()
    {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title = findViewById(R.id.common_bar_title);
        title.setText(R.string.select_city);
        TextView current_location_tv = findViewById(R.id.city_select_current_location_tv);
        current_location_tv.setText(SharedUtils.getUserLocationName().isEmpty() ? "无" : SharedUtils.getUserLocationName());
        switch_ll = findViewById(R.id.city_select_ll_1);
        switch_cb = findViewById(R.id.city_select_district_checkbox);
        cityLv = findViewById(R.id.city_select_lv);
        letterListView = findViewById(R.id.city_select_letter_list);
        root = findViewById(R.id.city_select_letter_list_rl);
        letterView = findViewById(R.id.city_select_letterview);
        // Inflated without a parent so it can be added as the list header in initList; the
        // district, hot and location grids live inside it, not in the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.city_select_header_layout, null);
        disRv = headerView.findViewById(R.id.city_select_header_district_rv);
        hotRv = headerView.findViewById(R.id.city_select_header_rv);
        locationRv = headerView.findViewById(R.id.city_select_header_location_rv);
    }


    private void initList()
    {
        //正文列表adapter
        cityAdapter = new CityAdapter(this, cityList, letterList);
        // pos is used directly as an index into cityList, the same list CityAdapter was built on.
        cityAdapter.setOnItemClickListener(new CityAdapter.OnItemClickListener()
        {
            @Override
            public void onItemCliclListener(int pos)
            {
                // A selection saves the name, the code as a string and the entry into the stored
                // list, then returns RESULT_OK to the caller and closes.
                SharedUtils.saveUserLocationName(cityList.get(pos).getName());
                SharedUtils.saveUserLocationCode(cityList.get(pos).getCode() + "");
                SharedUtils.saveLocationToList(cityList.get(pos));
                setResult(RESULT_OK);
                finish();
            }
        });
        cityLv.setAdapter(cityAdapter);
        // The header counts as list position 0, which is why the letter bar adds
        // getHeaderViewsCount when scrolling.
        cityLv.addHeaderView(headerView);
        //区划列表适配器
        GridLayoutManager glm1 = new GridLayoutManager(this, 3);
        glm1.setOrientation(GridLayoutManager.VERTICAL);
        disRv.setLayoutManager(glm1);
        disRv.addItemDecoration(new CommonItemDecoration(0, 24, 0, 0, 24));
        disAdapter = new CommonAdapter<CityBean.ResultListBean.ListBean.AreaListBean>(this, R.layout.city_select_hot_item_layout, disList)
        {
            @Override
            protected void convert(ViewHolder holder, CityBean.ResultListBean.ListBean.AreaListBean aListBean, int position)
            {
                TextView city_tv = holder.getView(R.id.city_select_hot_item_tv);
                city_tv.setText(aListBean.getFullName());
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SharedUtils.saveUserLocationName(aListBean.getName());
                        SharedUtils.saveUserLocationCode(aListBean.getCode() + "");
                        //手动创建ListBean对象并赋值,存入存储列表
                        CityBean.ResultListBean.ListBean bean = new CityBean.ResultListBean.ListBean();
                        // saveLocationToList takes a ListBean, so the district is copied with only
                        // its code and name set; the copy's other fields keep their defaults.
                        bean.setCode(aListBean.getCode());
                        bean.setName(aListBean.getName());
                        SharedUtils.saveLocationToList(bean);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        };
        disRv.setAdapter(disAdapter);

        //定位列表适配器
        GridLayoutManager glm2 = new GridLayoutManager(this, 3);
        glm2.setOrientation(GridLayoutManager.VERTICAL);
        locationRv.setLayoutManager(glm2);
        locationRv.addItemDecoration(new CommonItemDecoration(0, 24, 0, 0, 24));
        locationAdapter = new CommonAdapter<CityBean.ResultListBean.ListBean>(this, R.layout.city_select_recently_item_layout, locList)
        {
            @Override
            protected void convert(ViewHolder holder, CityBean.ResultListBean.ListBean listBean, int position)
            {
                TextView city_tv = holder.getView(R.id.city_select_recently_item_tv);
                city_tv.setText(listBean.getName());
                // The icon marks only slot 0, the live-location entry seeded in loadData and
                // updated by MyLocationListener.
                holder.getView(R.id.city_select_recently_item_image).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Slot 0 keeps code 0 while locating and after a failed fix, so taps there
                        // do nothing until a real area code arrives; stored entries at later
                        // positions are selected directly.
                        if (position == 0)
                        {
                            if (listBean.getCode() != 0)
                            {
                                SharedUtils.saveUserLocationName(listBean.getName());
                                SharedUtils.saveUserLocationCode(listBean.getCode() + "");
                                SharedUtils.saveLocationToList(listBean);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                        else
                        {
                            SharedUtils.saveUserLocationName(listBean.getName());
                            SharedUtils.saveUserLocationCode(listBean.getCode() + "");
                            SharedUtils.saveLocationToList(listBean);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        };
        locationRv.setAdapter(locationAdapter);
        //热门城市条目
        GridLayoutManager glm3 = new GridLayoutManager(this, 3);
        glm3.setOrientation(GridLayoutManager.VERTICAL);
        hotRv.setLayoutManager(glm3);
        hotRv.addItemDecoration(new CommonItemDecoration(0, 24, 0, 0, 24));
        hotAdapter = new CommonAdapter<CityBean.ResultListBean.ListBean>(this, R.layout.city_select_hot_item_layout, hotList)
        {
            @Override
            protected void convert(ViewHolder holder, CityBean.ResultListBean.ListBean listBean, int position)
            {
                TextView city_tv = holder.getView(R.id.city_select_hot_item_tv);
                city_tv.setText(listBean.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SharedUtils.saveUserLocationName(listBean.getName());
                        SharedUtils.saveUserLocationCode(listBean.getCode() + "");
                        SharedUtils.saveLocationToList(listBean);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        };
        hotRv.setAdapter(hotAdapter);

    }

    private void initLocation()
    {
        // The listener is registered before requestLocation may start the client, so it is in
        // place when start is called.
        mLocationClient = new LocationClient(this);
        LocationClientOption options = new LocationClientOption();
        //设置需要地址信息
        options.setIsNeedAddress(true);
        // Address data is what MyLocationListener reads from each fix.
        mLocationClient.setLocOption(options);
        mLocationClient.registerLocationListener(mLocationListener);
        requestLocation();
    }

    private void requestLocation()
    {
        //判断是否打开GPS定位开关
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, only a toast is shown and the client is never started, so slot 0 keeps its
        // placeholder text.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            // On API 23 and up, if any of the six permissions is missing, all of them are
            // requested and starting is left to onRequestPermissionsResult; below API 23, or with
            // all granted, the client starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_WIFI_STATE")
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE")
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, "android.permission.CHANGE_WIFI_STATE")
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED))
            {
                requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
            else
            {
                mLocationClient.start();
            }
        }
        else
        {
            ToastUtils.showLong("请打开GPS定位开关，不打开可能会导致定位失败");
        }
    }

    private void loadData()
    {
        // The chain is bound to this activity's lifecycle, so RxLifecycle disposes it at the
        // matching end event (onDestroy for a subscription made in onCreate) and onNext cannot
        // reach a destroyed screen.
        RetrofitManager.getIGSPithy().
                getCity().compose(this.bindToLifecycle())
                .compose(ResponseTransformer.<CityBean>handleResult()).compose(SchedulerProvider.getInstance().<CityBean>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>()
                {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception
                    {
                        showProgress();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<Object>()
                {
                    @Override
                    public void accept(@NonNull Object o) throws Exception
                    {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>()
                {
                    @Override
                    public void onSubscribe(Disposable disposable)
                    {

                    }

                    // Runs on the main thread because of the last observeOn in the chain, which
                    // the adapter and view updates below need.
                    @Override
                    public void onNext(Object obj)
                    {
                        // Hides the dialog opened when the subscription began, before the lists
                        // are filled.
                        dismissProgress();
                        CityBean cityBean = (CityBean) obj;
                        // Group 0 of resultList is the hot-city list; each later group adds its
                        // initial to letterList and its cities to cityList, keeping the two
                        // aligned for CityAdapter and the letter bar.
                        for (int i = 0; i < cityBean.getResultList().size(); i++)
                        {
                            if (i == 0)
                                hotList.addAll(cityBean.getResultList().get(i).getList());
                            else
                            {
                                letterList.add(cityBean.getResultList().get(i).getInitial());
                                for (int j = 0; j < cityBean.getResultList().get(i).getList().size(); j++)
                                {
                                    cityList.add(cityBean.getResultList().get(i).getList().get(j));
                                    //判断当前城市code
                                    String curCityCode = SharedUtils.getUserLocationCode();
                                    String code = cityBean.getResultList().get(i).getList().get(j).getCode() + "";
                                    // District rows are built only when the stored code has six
                                    // characters; a city matches when its first four characters
                                    // equal the stored code's. For example, stored "440305" and a
                                    // city code 440300 both start with "4403", so that city's
                                    // whole-city entry and its areas are added.
                                    if (curCityCode.length() == 6)
                                    {
                                        if (code.substring(0, 4).equals(curCityCode.substring(0, 4)))
                                        {
                                            // The synthetic first entry carries the city's own
                                            // code and name under the whole-city label, so picking
                                            // it saves the city itself; each matching city appends
                                            // its own block to disList.
                                            CityBean.ResultListBean.ListBean.AreaListBean areaListBean = new CityBean.ResultListBean.ListBean.AreaListBean();
                                            areaListBean.setCode(cityBean.getResultList().get(i).getList().get(j).getCode());
                                            areaListBean.setFullName("全城");
                                            areaListBean.setName(cityBean.getResultList().get(i).getList().get(j).getName());
                                            disList.add(areaListBean);
                                            disList.addAll(cityBean.getResultList().get(i).getList().get(j).getAreaList());
                                            disAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                        // Letters are pushed and adapters notified only after all groups are
                        // processed; disAdapter was already notified inside the loop for each
                        // match.
                        letterListView.setLetters(letterList);
                        hotAdapter.notifyDataSetChanged();
                        cityAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        // On failure the lists stay empty and only the mapped display message is
                        // shown.
                        dismissProgress();
                        ApiException e = CustomException.handleException(throwable);
                        ToastUtils.showLong(e.getDisplayMessage());
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
        //定位列表首项为自动定位占位

        CityBean.ResultListBean.ListBean locBean = new CityBean.ResultListBean.ListBean();
        locBean.setFullName("正在定位..");
        locBean.setName("正在定位..");
        // Code 0 marks the slot as not yet located; the location click handler ignores taps on it
        // until MyLocationListener writes a real code.
        locBean.setCode(0);
        locList.add(locBean);
        //获取本地存储的定位城市列表
        // Recently stored cities follow the placeholder in the order SharedUtils returns them.
        locList.addAll(SharedUtils.getLocationList());
        // Notified here because locationAdapter already exists from initList; this list does not
        // wait for the network.
        locationAdapter.notifyDataSetChanged();
    }


    private void setListener()
    {
        back_rl.setOnClickListener(this);
        switch_ll.setOnClickListener(this);
        //字母索引栏的滑动事件
        letterListView.setOnSlideClick(new LetterListView.SlideClick()
        {
            @Override
            public void slideOnClick(int position, String str)
            {
                letterView.setVisibility(View.VISIBLE);
                letterView.setText(str);
                // Scrolls to the first city whose initial equals the touched letter, adding the
                // header offset because the header occupies list position 0. With one header and
                // the first matching city at index 5, setSelection gets 6. If no city matches,
                // only the displayed letter changes.
                for (int i = 0; i < cityList.size(); i++)
                {
                    if (cityList.get(i).getInitial().equals(str))
                    {
                        cityLv.setSelection(i + cityLv.getHeaderViewsCount());
                        break;
                    }
                }

            }

            @Override
            public void slideUp()
            {
                // Releasing the letter bar hides the letter view shown during the slide.
                letterView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.city_select_ll_1:
                // The checkbox state and the district grid's visibility are flipped together, so
                // the checkbox mirrors whether districts are shown; the whole row is the click
                // target.
                if (switch_cb.isChecked())
                {
                    switch_cb.setChecked(false);
                    disRv.setVisibility(View.GONE);
                }
                else
                {
                    switch_cb.setChecked(true);
                    disRv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.common_bar_back:
                finish();
                break;
        }
    }


    /**
     * Receives fixes from the client started in requestLocation or onRequestPermissionsResult and
     * writes the result into location slot 0.
     */
    private class MyLocationListener extends BDAbstractLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            String city = location.getCity();
            String adCode = location.getAdCode();
            // Guards against a fix arriving before loadData has seeded slot 0.
            if (locList.size() != 0)
            {
                // A null adCode counts as failure: slot 0 shows the failure string and keeps code
                // 0, so it stays unselectable; otherwise the city name and the parsed area code
                // are written, making the slot selectable.
                if (adCode == null)
                {
                    locList.get(0).setName(getString(R.string.FAIL_TO_GET));
                    locList.get(0).setCode(0);
                }
                else
                {
                    locList.get(0).setName(city);
                    locList.get(0).setCode(Integer.parseInt(adCode));
                }
                locationAdapter.notifyDataSetChanged();
                // Stopping after the first fix means slot 0 is updated once per start.
                mLocationClient.stop();
            }

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A result that arrives after this is dropped, so the finished screen is not written to.
        mLocationClient.stop();
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is checked; the client is started without reading grantResults.
        if (requestCode == REQUEST_PERMISSION_CODE)
        {
            mLocationClient.start();
        }
    }


}
