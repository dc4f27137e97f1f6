/*
 * Hosts two tabs in a fragment tab host, the free-order zone and the user's own free orders, each
 * shown with an icon and a label inflated from a shared layout. The tab host must be set up with
 * the fragment manager and container in initView before initTab adds the tabs. On every tab change
 * the labels are recoloured and the title bar copies the selected label; choosing the second tab
 * with no stored user id opens the login screen and switches back to the first tab.
 */
package com.ps.gsp.gatherstudypithy.ui.view.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.ui.activity.LoginActivity;
import com.ps.gsp.gatherstudypithy.ui.base.NoActionBarActivity;
import com.ps.gsp.gatherstudypithy.utils.SharedUtils;
import com.ps.gsp.gatherstudypithy.widget.MyFragmentTabHost;

public class FreeOrderActivity extends NoActionBarActivity {

    private RelativeLayout back_rl;
    private TextView title_tv;
    private MyFragmentTabHost tabHost;
    private LayoutInflater inflater;
    /**
     * titles, images and fragments are parallel arrays indexed by tab position; initTab loops over
     * the length of titles, so all three must have the same length.
     */
    int[] titles={R.string.free_order_zone,R.string.my_free_order};
    int[] images = {R.drawable.free_order_zone_selector,R.drawable.free_order_mine_selector};
    Class[] fragments={FreeOrderZoneFragment.class,FreeOrderMineFragment.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_order);
        initView();
        initTab();
        setListener();
    }

    private void initView() {
        back_rl=findViewById(R.id.common_bar_back);
        title_tv=findViewById(R.id.common_bar_title);
        tabHost=findViewById(R.id.free_order_tabhost);
        // setup must come before addTab so each tab's fragment is placed into the
        // free_order_framlayout container.
        tabHost.setup(this,getSupportFragmentManager(),R.id.free_order_framlayout);


    }

    /**
     * Switching to a different index fires the tab change listener set in setListener.
     */
    public void setTab(int index){
        tabHost.setCurrentTab(index);
    }

    private void initTab() {
        for(int i = 0; i< titles.length; i++){
            // Each tab's tag is its position as a string, which is what onTabChanged switches on.
            TabHost.TabSpec tabSpec=tabHost.newTabSpec(""+i);
            tabSpec.setIndicator(setTabView(i));
            tabHost.addTab(tabSpec,fragments[i],null);
            tabHost.getTabWidget().setDividerDrawable(new ColorDrawable(0)); //去除分割线
        }
        // Called once after all tabs exist, so the first tab is coloured and its label becomes the
        // title.
        tabColor();
    }

    private View setTabView(int position){
        //得到main_tab_item_layout页面
        if (inflater==null){
            inflater=LayoutInflater.from(this);
        }
        View view=inflater.inflate(R.layout.main_tab_item_layout,null);
        ImageView iv=view.findViewById(R.id.label_image);
        iv.setImageResource(images[position]);
        TextView tv=view.findViewById(R.id.label_text);
        tv.setText(titles[position]);
        return view;
    }

    /**
     * 切换底部tab的颜色
     */
    private void tabColor() {
        // Child i of the tab widget matches tab i because tabs were added in order; only the
        // current tab gets the highlight colour and sets the title.
        for(int i = 0; i< tabHost.getTabWidget().getChildCount(); i++){
            TextView tv= tabHost.getTabWidget().getChildAt(i).findViewById(R.id.label_text);
            if(tabHost.getCurrentTab()==i){
                tv.setTextColor(ContextCompat.getColor(this,R.color.color_ffce01));
                title_tv.setText(tv.getText().toString());
            }else{
                tv.setTextColor(ContextCompat.getColor(this,R.color.color_666666));
            }
        }
    }

    private void setListener() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                tabColor();
                switch (s) {
                    case "0":

                        break;
                    case "1":
                        // The check runs after the switch, so the second tab is already selected;
                        // setTab(0) then fires this listener again with tag "0", which recolours
                        // the labels back.
                        if (SharedUtils.getUserId().isEmpty()) {
                            Intent intent = new Intent(FreeOrderActivity.this, LoginActivity.class);
                            startActivity(intent);
                            setTab(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
