/*
 * Main screen holding two fragment tabs in a bottom bar. onCreate sets up the tab host, adds one
 * tab per entry of the parallel title, icon and fragment arrays, then installs the change
 * listener, so selecting tab 0 during setup never fires it. On each change the listener recolors
 * the labels. Tab 0 uploads an activity record unless today's date is already stored, and tab 1
 * sends a user with no saved id to LoginActivity.
 */
package com.ps.gsp.gatherstudypithy.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.base.LucencyNoActionBarActivity;
import com.ps.gsp.gatherstudypithy.ui.view.home.HomeFragment;
import com.ps.gsp.gatherstudypithy.ui.view.mine.MineFragment;
import com.ps.gsp.gatherstudypithy.utils.RetrofitManager;
import com.ps.gsp.gatherstudypithy.utils.RetrofitUtils;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.utils.SystemUtils;
import com.ps.gsp.gatherstudypithy.widget.MyFragmentTabHost;
import com.ps.gsp.gatherstudypithy.widget.network.ApiException;
import com.ps.gsp.gatherstudypithy.widget.network.ResponseTransformer;
import com.ps.gsp.gatherstudypithy.widget.network.SchedulerProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends LucencyNoActionBarActivity {

    private MyFragmentTabHost tabHost;
    private LayoutInflater inflater;
    /**
     * Read by the same index: tab i gets titles[i], images[i] and fragments[i], so the three
     * arrays must keep the same length and order.
     */
    int[] titles = new int[]{R.string.home, R.string.mine};
    int[] images = new int[]{R.drawable.main_bottom_navigation_home_selector, R.drawable.main_bottom_navigation_mine_selector};
    Class fragments[] = {HomeFragment.class, MineFragment.class};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initTab();
        setListener();
    }


    private void initView() {
        tabHost = findViewById(R.id.tabhost);
        // Runs before initTab adds any tab, giving the host the fragment manager and the
        // main_framlayout container its fragments are shown in.
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_framlayout);
    }

    /**
     * 设置选中的tab
     *
     * @param index
     */
    public void setTab(int index) {
        tabHost.setCurrentTab(index);
    }

    /**
     * 初始化标签
     */
    private void initTab() {
        for (int i = 0; i < titles.length; i++) {
            //每一个TabSpec是一个tab布局，每个布局包含一个图标（ImageView）和文本（TextView）
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(i + "");
            // Each tab's tag is its index as a string, "0" or "1", which onTabChanged switches on.
            tabSpec.setIndicator(setTabView(i));
            tabHost.addTab(tabSpec, fragments[i], null);
            tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));//設置背景透明
        }
        // Colors the labels once here, since the change listener is not installed yet.
        tabColor();
    }

    private View setTabView(int index) {

        // Created on the first call and reused; each item is inflated without a parent because the
        // tab host attaches it as the indicator.
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        //获取TabSpec对应的布局
        View view = inflater.inflate(R.layout.main_tab_item_layout, null);
        ImageView imageView = view.findViewById(R.id.label_image);
        imageView.setImageResource(images[index]);
        TextView textView = view.findViewById(R.id.label_text);
        textView.setText(titles[index]);
        return view;
    }

    /**
     * 设置所有链接来的Tab的文字颜色
     */
    private void tabColor() {
        // With tab 1 current, label 1 gets color_ffce01 and label 0 gets color_666666; the loop
        // covers every tab view.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView textView = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.label_text);
            if (tabHost.getCurrentTab() == i) {
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_ffce01));
            } else {
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_666666));
            }
        }
    }

    /**
     * 上传用户活跃度
     */
    private void recordUserActive(String date) {
        // Sends an empty field map. Only a successful response stores the date, so after a failure
        // the old date remains and the upload is retried on the next switch to tab 0.
        Map<String, Object> map = new HashMap<>();
        RetrofitManager.getIGSPithy().recordUserActiveNumber(RetrofitUtils.createRequestBody(map))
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
                        SharedUtils.saveRecentUserActiveDate(date);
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
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // TabWidget选中项发生变化时
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                tabColor();
                switch (tabId) {
                    case "0":
                        // The current time in whole seconds, as a string, plus a yyyy-MM-dd
                        // pattern give today's date, which is compared with the last stored one.
                        String currDate = SystemUtils.getSimpleDateTime(System.currentTimeMillis() / 1000 + "", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
                        String recordDate = SharedUtils.getRecentUserActiveDate();
                        if (!TextUtils.equals(currDate, recordDate)) {
                            recordUserActive(currDate);
                        }
                        break;
                    case "1":
                        // An empty saved user id counts as not logged in; LoginActivity saves the
                        // id after a successful login.
                        if (SharedUtils.getUserId().isEmpty()) {
                            Intent targetIntent = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(targetIntent);
                            // Switching back fires this listener again with "0", which recolors
                            // the labels and may run the activity upload, while LoginActivity
                            // opens on top.
                            tabHost.setCurrentTab(0);
                        }
                        break;
                }
            }
        });
    }


}
