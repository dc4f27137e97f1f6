/*
 * Shows the user's orders split into four tabs, each a ZLOrderFragment given a status filter in
 * its arguments. initTab builds the fragments and the adapter, binds the tab bar to the pager and
 * jumps to the tab index passed in the intent. setListener then makes each later tab selection
 * tell that tab's fragment to load again. The back button closes the screen.
 */
package com.ps.gsp.gatherstudypithy.ui.view.mine.zlorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 助力订单界面
 */
public class ZLOrderActivity extends NoActionBarActivity implements View.OnClickListener {

    private RelativeLayout back_rl;
    private XTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Holds one fragment per title, in title order, so a tab position indexes both this list and
     * titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    private int[] titles = new int[]{R.string.all, R.string.wait_share, R.string.completed, R.string.lose_efficacy};
    private int index;  // 初始标签页：0全部(状态"")  1待分享(S01)  2已完成(S0A)  3已失效(S00)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zl_order);
        // Falls back to the first tab when the extra is absent.
        index = getIntent().getIntExtra("my_order_index", 0);
        initView();
        initTab();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title = findViewById(R.id.common_bar_title);
        title.setText(R.string.zhuli_order);
        tabLayout = findViewById(R.id.zl_order_tablayout);
        viewPager = findViewById(R.id.zl_order_viewpager);
    }

    private void initTab() {
        // Position 0 hits the default case and keeps the empty status.
        for (int i = 0; i < titles.length; i++) {
            ZLOrderFragment zlOrderFragment = new ZLOrderFragment();
            Bundle bundle = new Bundle();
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
                default:
                    break;
            }
            // Each fragment reads its filter from this argument.
            bundle.putString("my_order_status", status);
            zlOrderFragment.setArguments(bundle);
            fragments.add(zlOrderFragment);
        }
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // The count comes from titles; it matches fragments because the loop above adds
                // exactly one fragment per title.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        };
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // This runs before setListener adds the tab listener, so the initial jump does not trigger
        // loadData.
        viewPager.setCurrentItem(index); //将原点跳转到第几页
    }

    private void setListener() {
        back_rl.setOnClickListener(ZLOrderActivity.this);
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                ZLOrderFragment fragment = (ZLOrderFragment) fragments.get(tab.getPosition());
                // Each selection makes that tab's fragment load again, passing 1.
                fragment.loadData(1);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            // Tapping the already selected tab does nothing, because this callback is empty.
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
            default:
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
