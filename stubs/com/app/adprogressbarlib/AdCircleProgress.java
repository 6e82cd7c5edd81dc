// Stand-in for adprogressbarlib's AdCircleProgress, which no registry serves: a plain circular progress view with the members the app calls.
package com.app.adprogressbarlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a ring, the part of it given by the progress (0-100) in the finished colour, and a text
 * in its centre.
 */
public class AdCircleProgress extends View {

    private static final int MAX = 100;

    private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private String mText = "";
    private int mProgress = 0;

    public AdCircleProgress(Context context) {
        this(context, null);
    }

    public AdCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mUnfinishedPaint.setStyle(Paint.Style.STROKE);
        mUnfinishedPaint.setStrokeWidth(4 * density);
        mUnfinishedPaint.setColor(Color.LTGRAY);
        mFinishedPaint.setStyle(Paint.Style.STROKE);
        mFinishedPaint.setStrokeWidth(4 * density);
        mFinishedPaint.setColor(Color.BLUE);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        mFinishedPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mFinishedPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mArcBounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(mArcBounds, 0, 360, false, mUnfinishedPaint);
        canvas.drawArc(mArcBounds, -90, 360f * mProgress / MAX, false, mFinishedPaint);
        float textY = size / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, size / 2, textY, mTextPaint);
    }
}
