package com.ps.gsp.gatherstudypithy.mine;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ps.gsp.gatherstudypithy.AppTest;

/** Helpers of the mine-tab tests: the tab fragments and their tab bars. */
abstract class MineBase extends AppTest {

    /** The list of the tab fragment that carries this status, or null before it is created. */
    static RecyclerView list(FragmentActivity a, int rvId, String status) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && status.equals(f.getArguments().getString("my_order_status")) && f.getView() != null) return f.getView().findViewById(rvId);
        return null;
    }

    /** Clicks the i-th tab of a tab bar. */
    static void tab(Activity a, int tabsId, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(tabsId)).getChildAt(0)).getChildAt(i).performClick();
    }
}
