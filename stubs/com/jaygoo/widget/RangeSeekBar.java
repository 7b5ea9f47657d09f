/*
 * The view's XML attributes reach only the View constructor, so mode, colours and range come only
 * from the setters here, unlike the library widget, which reads its styled attributes. A touch
 * maps its x, less one thumb radius at each end, onto the range; for example, with width 220 and
 * radius 10, x 110 gives the middle value.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Stand-in for the RangeSeekBar slider (not served here): a range whose max is above its min; one
 * thumb after setProgress(value), two after setProgress(left, right); a drag moves the nearer thumb
 * within the range, shows its value above it, and reports start, changes and stop to the listener.
 */
public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar();
    private final SeekBar rightSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float min = 0;
    private float max = 100;
    private boolean twoThumbs;
    private DecimalFormat indicatorFormat = new DecimalFormat("0.0");
    private OnRangeChangedListener listener;
    private SeekBar dragged;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRange(float min, float max) {
        if (max <= min) {
            throw new IllegalArgumentException("setRange: max " + max + " must be greater than min " + min);
        }
        this.min = min;
        this.max = max;
        leftSeekBar.progress = clamp(leftSeekBar.progress, min, max);
        rightSeekBar.progress = clamp(rightSeekBar.progress, min, max);
        invalidate();
    }

    public void setProgress(float value) {
        twoThumbs = false;
        leftSeekBar.progress = clamp(value, min, max);
        invalidate();
    }

    public void setProgress(float leftValue, float rightValue) {
        twoThumbs = true;
        leftSeekBar.progress = clamp(leftValue, min, max);
        rightSeekBar.progress = clamp(rightValue, leftSeekBar.progress, max);
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = min + (max - min) * clamp((event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius), 0, 1);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean left = !twoThumbs || Math.abs(value - leftSeekBar.progress) <= Math.abs(value - rightSeekBar.progress);
            dragged = left ? leftSeekBar : rightSeekBar;
            if (listener != null) {
                listener.onStartTrackingTouch(this, left);
            }
        }
        if (dragged == null) {
            return false;
        }
        dragged.progress = !twoThumbs ? value : dragged == leftSeekBar
                ? clamp(value, min, rightSeekBar.progress) : clamp(value, leftSeekBar.progress, max);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, rightSeekBar.progress, true);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onStopTrackingTouch(this, dragged == leftSeekBar);
            }
            dragged = null;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 2 / 3f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(63, 81, 181));
        canvas.drawLine(twoThumbs ? xOf(leftSeekBar.progress) : thumbRadius, y, xOf(twoThumbs ? rightSeekBar.progress : leftSeekBar.progress), y, paint);
        for (SeekBar seekBar : twoThumbs ? new SeekBar[]{leftSeekBar, rightSeekBar} : new SeekBar[]{leftSeekBar}) {
            float x = xOf(seekBar.progress);
            paint.setColor(Color.rgb(63, 81, 181));
            canvas.drawCircle(x, y, thumbRadius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(indicatorFormat.format(seekBar.progress), x, y - thumbRadius * 1.5f, paint);
        }
    }

    private float xOf(float value) {
        float fraction = max > min ? (value - min) / (max - min) : 0;
        return thumbRadius + fraction * (getWidth() - 2 * thumbRadius);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
