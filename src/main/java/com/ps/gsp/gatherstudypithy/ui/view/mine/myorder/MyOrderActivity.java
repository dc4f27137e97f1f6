/*
 * Shows the user's orders as five tabbed pages, each a MyOrderFragment whose arguments carry a
 * status string chosen by page position, and opens on the page given by the "my_order_index"
 * extra. The fragments list is shared by the pager adapter and the tab listener. instantiateItem
 * keeps it pointing at the live instances, so selecting a tab calls loadData(1) on the fragment
 * actually on screen.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.myorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单 Activity
 */

public class MyOrderActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentPagerAdapter adapter;
    /**
     * Array order fixes page order, and the status each page gets in initTab depends on this same
     * position.
     */
    private int[] titles = {R.string.all, R.string.wait_pay, R.string.completed, R.string.invalid, R.string.refunding};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Defaults to 0, the first page, when the extra is absent.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        index = getIntent().getIntExtra("my_order_index", 0);
        initView();
        initTab();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView text = findViewById(R.id.common_bar_title);
        text.setText(R.string.my_order);
        tabLayout = findViewById(R.id.my_order_tablayout);
        viewPager = findViewById(R.id.my_order_viewpager);
    }

    private void initTab() {
        for (int i = 0; i < titles.length; i++) {
            MyOrderFragment fragment = new MyOrderFragment();
            Bundle bundle = new Bundle();
            // Position 0 matches no case below, so the first page's fragment keeps this initial
            // value.
            String status = "";
            switch (i) {
                case 1:
                    status = "S01";
                    break;
                case 2:
                    status = "S0A";
                    break;
                case 3:
                    status = "S00";
                    break;
                case 4:
                    status = "S0R";
                    break;
            }
            bundle.putString("my_order_status", status);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // getItem hands back the instances built above, so each position always maps to the
        // fragment carrying that position's status. After a recreation the pager reuses the
        // restored fragments instead, so instantiateItem puts the one shown back into the list.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        };
        // Keeps one page on each side of the current one alive when swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs are built from getPageTitle, one per page.
        tabLayout.setupWithViewPager(viewPager);
        // Set after linking the tabs, so the selected tab follows the chosen page.
        viewPager.setCurrentItem(index);
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        // initTab has already selected the starting page before this listener is added, so that
        // first selection does not reach it; later selections reload the chosen page by calling
        // loadData(1).
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                ((MyOrderFragment)fragments.get(tab.getPosition())).loadData(1);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bar_back:
                finish();
                break;
        }
    }
}
