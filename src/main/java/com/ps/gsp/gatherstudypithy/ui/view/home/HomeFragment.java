/*
 * Shows the home screen: a row of course-category tabs over a ViewPager, a one-shot city lookup, a
 * grade picker and a search entry. onViewCreated finds the views, starts the location request,
 * loads the category list and then wires the click listeners. When the category response arrives,
 * initTab builds one child page per category, and the pager adapter stays null until then. The
 * saved city and grade live in SharedUtils. Whenever the city or grade changes, whether from a
 * location fix, the city screen or the grade popup, the page now on screen is told to refresh
 * through BaseFragment.update().
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.CourseCategory;
import com.ps.gsp.gatherstudypithy.bean.Grade;
import com.ps.gsp.gatherstudypithy.ui.base.BaseFragment;
import com.ps.gsp.gatherstudypithy.utils.Constant;
import com.ps.gsp.gatherstudypithy.utils.MyUtils;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.CommonPopupWindow;
import com.ps.gsp.gatherstudypithy.widget.EmptyLayout;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.CustomException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The six permissions requested together when any one of them is missing; requestLocation
     * checks the same six by their string names.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to start
     * locating.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout search_rl, select_grade_rl;
    private LinearLayout location_ll;
    private TextView location_tv, grade_tv;
    private EmptyLayout emptyLayout;

    /**
     * Tab entries in display order: index 0 is the local entry with id 0 added in
     * loadCategoryList, and the server categories follow it.
     */
    private List<CourseCategory.LessonCategoryListBean> titles = new ArrayList<>();
    /**
     * Child pages built in initTab; the adapter returns fragments.get(position) while its count
     * comes from titles, so a position is valid only if both lists reach it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Null until the first category response builds it, which is why every refresh path checks it
     * before use.
     */
    private FragmentPagerAdapter fragmentPagerAdapter;

    /**
     * Created with the fragment and registered on the location client in initLocation.
     */
    private MyLocationListener mLocationListener = new MyLocationListener();
    private LocationClient mLocationClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must exist before the location listener or the category callbacks
        // write into location_tv and emptyLayout.
        initView(view);
        initLocation();
        loadCategoryList();
        setListener();
    }

    private void initView(View view) {
        tabLayout = view.findViewById(R.id.fg_home_tablayout);
        viewPager = view.findViewById(R.id.fg_home_viewpager);
        search_rl = view.findViewById(R.id.fg_home_search_rl);
        location_ll = view.findViewById(R.id.fg_home_area_ll);
        location_tv = view.findViewById(R.id.fg_home_area_tv);
        // An empty stored name means no city is known yet, so the select-city prompt is shown
        // instead.
        location_tv.setText(SharedUtils.getUserLocationName().isEmpty() ? getString(R.string.select_city) : SharedUtils.getUserLocationName());

        select_grade_rl = view.findViewById(R.id.fg_home_grade_rl);
        grade_tv = view.findViewById(R.id.fg_home_grade_tv);
        grade_tv.setText(SharedUtils.getUserGradeName());

        emptyLayout = view.findViewById(R.id.emptyLayout);

        View stateView = view.findViewById(R.id.fg_home_view);
        //动态设置状态栏占位高度
        stateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusHeight(getContext())));
    }

    private void initLocation() {
        // The client is set to ask for address details, which the listener needs for its city name
        // and ad code.
        mLocationClient = new LocationClient(getContext());
        LocationClientOption options = new LocationClientOption();
        options.setIsNeedAddress(true);
        mLocationClient.setLocOption(options);
        mLocationClient.registerLocationListener(mLocationListener);
        requestLocation();
    }

    private void loadCategoryList() {
        // Clearing first lets a retry rebuild the list, so the local first entry is never added
        // twice and server categories are not duplicated.
        titles.clear();
        titles.add(new CourseCategory.LessonCategoryListBean(0, "推荐"));
        Map<String, Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy()
                .getCourseCategoryList(RetrofitUtils.createRequestBody(map))
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.<CourseCategory>handleResult())
                .compose(SchedulerProvider.getInstance().<CourseCategory>applySchedulers())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        // The cast relies on the CourseCategory type chosen in the handleResult
                        // and applySchedulers steps above.
                        CourseCategory category = (CourseCategory) obj;
                        // Server categories are appended after the local first entry; for example,
                        // two server categories give three tabs, with the local entry at position
                        // 0.
                        titles.addAll(category.getLessonCategoryList());
                        initTab();

                        if (titles.size() == 0) {
                            emptyLayout.showEmpty();
                        } else {
                            emptyLayout.hide();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast assumes ResponseTransformer delivers every failure as an
                        // ApiException.
                        ApiException apiException = (ApiException) e;
                        ToastUtils.showLong(apiException.getDisplayMessage());
                        // Only network and timeout failures get the error view with a retry
                        // button; other codes only show the toast.
                        if (TextUtils.equals(apiException.getCode(), CustomException.NETWORK_ERROR)
                                || TextUtils.equals(apiException.getCode(), CustomException.TIMEOUT_ERROR)) {
                            emptyLayout.setErrorButtonClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry re-runs the whole load, which starts again from a
                                    // cleared title list.
                                    loadCategoryList();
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

    private void initTab() {

        // Position 0 gets a RecommendFragment and every later position an OtherCourseFragment;
        // each page receives its category id under "course_category_id", and the first page
        // receives id 0.
        for (int i = 0; i < titles.size(); i++) {
            if (i == 0) {
                RecommendFragment recommendFragment = new RecommendFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("course_category_id", titles.get(i).getId());
                recommendFragment.setArguments(bundle);
                fragments.add(recommendFragment);
            } else {
                OtherCourseFragment otherCourseFragment = new OtherCourseFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("course_category_id", titles.get(i).getId());
                otherCourseFragment.setArguments(bundle);
                fragments.add(otherCourseFragment);
            }
        }

        // Pages come from the fragments list and titles from titles; the pager shows getCount()
        // pages.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position).getCategoryName();
            }
        };
        // ViewPager raises limits below 1 to its default of 1, so one neighbouring page on each
        // side is kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Linking after setAdapter makes the tab layout take its tab texts from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(0);
    }

    private void selectGrade() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_list_select_layout, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow(getContext(), contentView, R.id.popup_list_select_root);
        popupWindow.setAnimationStyle(R.style.mypopwindow_translation_no_anim_style);
        RecyclerView popRv = contentView.findViewById(R.id.popup_list_select_rv);
        popRv.setLayoutManager(new LinearLayoutManager(getContext()));
        final CommonAdapter<Grade> popAdapter = new CommonAdapter<Grade>(getContext(), R.layout.popup_list_select_item_layout, MyUtils.getGradeList()) {
            @Override
            protected void convert(ViewHolder holder, final Grade bean, int position) {

                TextView tv = holder.getView(R.id.popup_list_select_item_tv);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                // Each grade cell is a quarter of the screen wide; on a 1080-pixel-wide screen
                // that is 270 pixels.
                params.width = SystemUtils.getScreenWidth() / 4;

                tv.setLayoutParams(params);

                tv.setText(bean.getGradeName());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grade_tv.setText(bean.getGradeName());
                        // The grade name and id are saved together so later reads of the grade
                        // stay consistent.
                        SharedUtils.saveUserGradeName(bean.getGradeName());
                        SharedUtils.saveUserGradeId(bean.getGradeId());

                        // The count check keeps the current index in range; with 3 tabs and page 2
                        // showing, 3 > 2, so page 2 is refreshed. The cast requires both page
                        // classes to extend BaseFragment.
                        if (fragmentPagerAdapter != null && fragmentPagerAdapter.getCount() > viewPager.getCurrentItem()) {
                            BaseFragment fragment = (BaseFragment) fragmentPagerAdapter.getItem(viewPager.getCurrentItem());
                            fragment.update();
                        }
                        popupWindow.dismiss();
                    }
                });
            }
        };

        popRv.setAdapter(popAdapter);
        popupWindow.showAsDropDown(select_grade_rl, 0, 0, Gravity.START);

    }

    private void requestLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off the user is told to switch it on, and the client is not started on this
        // call.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtils.showLong("请打开GPS定位开关，不打开可能会导致定位失败");
        } else {
            // Runtime permission checks apply above Lollipop, so on API 22 and later any missing
            // permission triggers a request; on older systems the client starts at once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), "android.permission.CHANGE_WIFI_STATE") != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {

                    // Locating starts later, in onRequestPermissionsResult.
                    requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                } else {
                    mLocationClient.start();
                }
            } else {
                mLocationClient.start();
            }

        }
    }

    private void setListener() {
        search_rl.setOnClickListener(this);
        location_ll.setOnClickListener(this);
        select_grade_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The clicked view's id selects the action; each handled id belongs to one of the three
        // views wired in setListener.
        switch (v.getId()) {
            case R.id.fg_home_grade_rl:
                selectGrade();
                break;
            case R.id.fg_home_area_ll:
                intent = new Intent(getContext(), CitySelectActivity.class);
                startActivityForResult(intent, Constant.GET_LOCATION_REQUEST_CODE);
                break;
            case R.id.fg_home_search_rl:
                intent = new Intent(getContext(), SearchInstitutionCourseActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A result that arrives after this is dropped, so it never writes into the gone views.
        mLocationClient.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city screen's result is read back from SharedUtils rather than from the Intent, and
        // only when it returns RESULT_OK.
        if (requestCode == Constant.GET_LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            location_tv.setText(SharedUtils.getUserLocationName());

            if (fragmentPagerAdapter != null && fragmentPagerAdapter.getCount() > viewPager.getCurrentItem()) {
                BaseFragment fragment = (BaseFragment) fragmentPagerAdapter.getItem(viewPager.getCurrentItem());
                fragment.update();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The client is started for this request code whatever the grant results are.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            mLocationClient.start();
        }
    }

    /**
     * Handles a location fix by storing and showing the city, refreshing the current page, then
     * stopping the client, so each start yields at most one handled fix.
     */
    private class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            String cityName = location.getCity();
            String cityCode = location.getAdCode();
            // A missing ad code clears both stored values to empty strings, which initView later
            // reads as no city and shows the prompt.
            if (cityCode == null) {
                location_tv.setText(R.string.select_city);
                SharedUtils.saveUserLocationCode("");
                SharedUtils.saveUserLocationName("");
            } else {
                location_tv.setText(cityName);
                SharedUtils.saveUserLocationCode(cityCode);
                SharedUtils.saveUserLocationName(cityName);
            }
            // Same in-range guard as the grade popup: the visible page refreshes with the new
            // city.
            if(fragmentPagerAdapter != null && fragmentPagerAdapter.getCount() > viewPager.getCurrentItem()) {
                BaseFragment fragment = (BaseFragment) fragmentPagerAdapter.getItem(viewPager.getCurrentItem());
                fragment.update();
            }

            // Stopping here makes the lookup one-shot; a new lookup needs another start.
            mLocationClient.stop();
        }
    }
}
