package com.ps.gsp.gatherstudypithy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ps.gsp.gatherstudypithy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical index bar. Every letter gets an equal-height row, and touching a row highlights it and
 * reports it to the listener.
 */
public class LetterListView extends View{

    public static final String[] defaultLetters = { "#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * The view's own list. setLetters replaces its contents, and getLetter returns this same live
     * list.
     */
    private List<String> letters = new ArrayList<>();//字母

    Paint mPaint;
    /**
     * -1 means no letter is highlighted. It is reset to -1 on ACTION_UP and ACTION_CANCEL.
     */
    int currentPosition = -1;//上一次选中的字母位置

    public interface SlideClick {
        void slideOnClick(int position, String letter);

        void slideUp();
    }

    SlideClick listener;

    public void setOnSlideClick(SlideClick listener) {
        this.listener = listener;
    }

    public LetterListView(Context context) {
        super(context);

        init();
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * @param letters the letters to set
     */
    public void setLetters(List<String> letters) {
        // Clears and refills instead of reassigning, so the list returned by getLetter stays the
        // one being drawn. The copy keeps the letters when that same list is passed back in.
        List<String> newLetters = new ArrayList<>(letters);
        if(this.letters.size() > 0) {
            this.letters.clear();
        }
        this.letters.addAll(newLetters);
        // Measuring again sizes the rows and the text for the new count.
        requestLayout();
        invalidate();
    }

    /**
     * @return the letter
     */
    public List<String> getLetter() {
        return letters;
    }

    private void init(){
        letters.addAll(Arrays.asList(defaultLetters));

        mPaint = new Paint();
        mPaint.setTextSize(40);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mPaint.setAntiAlias(true);
        // Measured at the initial size of 40. onMeasure later replaces textH with the row height.
        textH = mPaint.descent() - mPaint.ascent();
        // The width of the first letter sets the wrap_content width in getMeasureWH.
        textW = mPaint.measureText(letters.get(0));
    }

    float textH;//每个字母的绘制高度
    /**
     * 只有这个方法中才能通过getMeasuredWidth和getMeasuredHeight获取到宽和高
     * @brief After this point, MeasuredWidth and MeasuredHeight are determined
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */

    float textW;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /** 控件大小 */
        setMeasuredDimension(getMeasureWH(widthMeasureSpec,1), getMeasureWH(heightMeasureSpec,2));

        // This is integer division before the float is assigned, so the fraction is lost. For
        // example, 560 px of content over 27 letters gives 20, not 20.74.
        textH = (getMeasuredHeight() - getPaddingBottom() - getPaddingTop()) / letters.size();

        // The text is 5 px smaller than the row so adjacent letters don't touch.
        mPaint.setTextSize(textH - 5);
    }

    /**
     *
     * @param measureSpec
     * @param type 1.width 2.height
     * @return
     */
    private int getMeasureWH(int measureSpec, int type) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                if(type == 1) {
                    // Under AT_MOST only the width shrinks to the letter plus padding. The height
                    // always keeps the size from the spec.
                    size = (int) textW + getPaddingLeft() + getPaddingRight();//padding多给值
                }
                break;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int len = letters.size();
        for (int i = 0; i < len; i++) {
            // Half of this leftover space is used as the x offset, which centres each letter
            // horizontally.
            float dx = getMeasuredWidth() - mPaint.measureText(letters.get(i));
            // Baseline equals row top minus ascent. Because ascent is negative, the glyph top sits
            // at the row top.
            float dy = i * textH - mPaint.ascent() + getPaddingTop();
            if(i == currentPosition) {
                mPaint.setFakeBoldText(true);//已设置突出效果
                mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            } else {
                mPaint.setFakeBoldText(false);
                mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_333333));
            }
            canvas.drawText(letters.get(i), dx / 2, dy, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectLetterAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //还原下
                currentPosition = -1;
                LetterListView.this.invalidate();
                if(listener != null) {
                    listener.slideUp();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP (or CANCEL) coming after DOWN.
        return true;
    }

    private void selectLetterAt(float y) {
        // Maps y to a row. The clamps below let a drag above or below the bar still select the
        // first or last letter.
        int index = (int)((y - getPaddingTop()) / textH);
        if(index < 0) {
            index = 0;
        }
        if(index > letters.size() - 1) {
            index = letters.size() - 1;
        }
        // The listener fires only when the row changes, not on every MOVE inside the same row.
        if(currentPosition != index) {
            currentPosition = index;
            LetterListView.this.invalidate();
            if(listener != null) {
                listener.slideOnClick(index, letters.get(index));
            }
        }
    }

}
