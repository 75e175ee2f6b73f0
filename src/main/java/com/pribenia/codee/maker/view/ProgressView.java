package com.pribenia.codee.maker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressView extends View {
    private int progress;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;

    public ProgressView(Context context) {
        this(context, null);
    }


    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //构造函数

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 创建画笔
        mPaint = new Paint(); //建立画笔
        mPaint.setDither(true); //防抖动
        mPaint.setAntiAlias(true); //设置抗锯齿
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
        //设置画笔颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, progress * mWidth / 100f, mHeight, mPaint);
        super.onDraw(canvas);
    }

    /**
     * 该方法用于获取视图自身大小
     *
     * @param w    The current width of this view.
     * @param h    The current height of this view.
     * @param oldw The old width of this view.
     * @param oldh The old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }


    /**
     * 对外提供设置方法
     *
     * @param progress 进度 0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate(); //重绘
    }
}
