/*
 * Abstract adapter that keeps a reference to the caller's list, so edits to that list appear after
 * notifyDataChanged; the layout field is set by TagFlowLayout.setAdapter, and until then
 * notifyDataChanged does nothing.
 */
package com.ps.gsp.gatherstudypithy.widget.flow;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器，持有调用方的列表；数据变化后调用 notifyDataChanged 重建标签
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;
    TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (layout != null) {
            layout.refresh();
        }
    }
}
