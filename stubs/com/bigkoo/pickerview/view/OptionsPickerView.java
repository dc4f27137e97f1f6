// Stand-in for the picker library's OptionsPickerView (com.bigkoo.pickerview.view): a dialog with
// three linked lists (items shown by toString()); the second and third follow the items picked
// above them, and OK reports the three picked indexes.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int dividerColor, textColorCenter, textSize;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private Column c1, c2, c3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int dividerColor, int textColorCenter, int textSize) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.dividerColor = dividerColor;
        this.textColorCenter = textColorCenter;
        this.textSize = textSize;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
    }

    /**
     * Shows a plain AlertDialog of three ListViews and builds them again on every call, so each
     * show starts at the first item of every column; the library shows scrolling wheels rather
     * than lists.
     */
    public void show() {
        final LinearLayout row = new LinearLayout(context);
        c1 = column(row, 1);
        c2 = column(row, 2);
        c3 = column(row, 3);
        c1.set(items1);
        follow(1);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOptionsSelect(c1.sel, c2.sel, c3.sel, row);
                    }
                })
                .show();
    }

    private Column column(LinearLayout row, final int level) {
        final Column col = new Column();
        ListView lv = new ListView(context);
        lv.setAdapter(col);
        lv.setDivider(new ColorDrawable(dividerColor));
        lv.setDividerHeight(1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                col.sel = position;
                col.notifyDataSetChanged();
                if (level < 3) {
                    follow(level);
                }
            }
        });
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 220, context.getResources().getDisplayMetrics());
        row.addView(lv, new LinearLayout.LayoutParams(0, height, 1));
        return col;
    }

    // refills the columns below the given level from the picks above them
    private void follow(int level) {
        if (level == 1) {
            c2.set(at(items2, c1.sel));
        }
        c3.set(at(at(items3, c1.sel), c2.sel));
    }

    private static <E> E at(List<E> list, int i) {
        return list != null && i < list.size() ? list.get(i) : null;
    }

    private class Column extends ArrayAdapter<Object> {
        int sel;

        Column() {
            super(context, android.R.layout.simple_list_item_1, new ArrayList<Object>());
        }

        void set(List<?> items) {
            sel = 0;
            clear();
            if (items != null) {
                addAll(items);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);
            tv.setTextColor(position == sel ? textColorCenter : 0xFF999999);
            return tv;
        }
    }
}
