/*
 * Text view whose constructor centers its text and starts it hidden, so callers only toggle its
 * visibility and set the letter.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 触摸字母索引栏时居中显示的大字母，初始隐藏；大小、字号和背景由布局指定
 */
public class LetterView extends AppCompatTextView {

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }
}
