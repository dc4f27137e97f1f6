/*
 * Overlay frame that inflates one layout holding an empty-data view and an error view, and shows
 * at most one of them. showEmpty and showError each switch the pair and make the whole overlay
 * visible, while hide takes it out of layout. The message text and the retry listener can be set
 * at any time after construction.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ps.gsp.gatherstudypithy.R;

/**
 * 空数据 / 网络错误页，盖在列表上方；初始隐藏
 */
public class EmptyLayout extends FrameLayout {

    private final View emptyView, errorView;
    private final TextView emptyTv;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_layout, this);
        emptyView = findViewById(R.id.empty_layout_empty);
        errorView = findViewById(R.id.empty_layout_error);
        emptyTv = findViewById(R.id.empty_layout_empty_tv);
        // 可点击，显示时挡住下面的内容
        setClickable(true);
        setVisibility(GONE);
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showError() {
        emptyView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setEmptyMessage(String message) {
        emptyTv.setText(message);
    }

    public void setErrorButtonClickListener(OnClickListener listener) {
        // The retry button is looked up on each call, and a later call replaces the earlier
        // listener.
        findViewById(R.id.empty_layout_retry).setOnClickListener(listener);
    }
}
