/*
 * Feeds a sticky-header list with one row per city and one header per initial letter. getView
 * fills a row with the city name and routes taps by position to the optional listener.
 * getHeaderView and getHeaderId group rows by each city's initial, using its index in letters as
 * the group id. Both inflate a layout only when no recycled view is offered.
 */
package com.ps.gsp.gatherstudypithy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;
import com.ps.gsp.gatherstudypithy.bean.CityBean;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 城市列表：每行一个城市名，按首字母分组显示吸顶字母头
 */
public class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private final List<CityBean.ResultListBean.ListBean> cities;
    /**
     * 按分组顺序排列的首字母
     */
    private final List<String> letters;
    /**
     * Optional; while it is null, taps are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemCliclListener(int pos);
    }

    public CityAdapter(Context context, List<CityBean.ResultListBean.ListBean> cities, List<String> letters) {
        this.context = context;
        this.cities = cities;
        this.letters = letters;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item_layout, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.city_item_tv);
        tv.setText(cities.get(position).getName());
        // Rebound on every call, recycled rows included, so the captured position is always the
        // row's current one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemCliclListener(position);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.city_header_layout, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.city_header_tv);
        // The text comes from the row's own initial, which matches the grouping in getHeaderId.
        tv.setText(cities.get(position).getInitial());
        return convertView;
    }

    /**
     * indexOf gives -1 for an initial missing from letters, so all such rows share one header;
     * with letters A, B, C, a city with initial B gets id 1.
     */
    @Override
    public long getHeaderId(int position) {
        // 同一首字母的城市同一个头，id 为该字母在分组中的序号
        return letters.indexOf(cities.get(position).getInitial());
    }
}
