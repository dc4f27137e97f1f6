/*
 * Span that keeps everything it needs from construction: onClick builds the intent from the stored
 * context and target class, and updateDrawState restyles the link text each time it is drawn.
 */
package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 指定颜色、无下划线的文字链接，点击打开 target 页面（key 非空时带上 key/value）
 */
public class CommentClickableSpan extends ClickableSpan {

    private final Context context;
    private final int color;
    private final Class<?> target;
    private final String key, value;

    public CommentClickableSpan(Context context, int color, Class<?> target, String key, String value) {
        this.context = context;
        this.color = color;
        this.target = target;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, target);
        // An empty or null key sends no extra, but once the key is set the value is put even when
        // it is null.
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra(key, value);
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
