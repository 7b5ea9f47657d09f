/*
 * Holds one rectangle in view pixels and draws it as a green outline while shown. The rectangle
 * resets to the middle quarter whenever the view's size changes. A press stores the anchor point,
 * and every later event of the gesture makes the rectangle span from that anchor to the finger,
 * clamped to the view. Callers read the result through the four getters, which are in view pixels,
 * not video pixels.
 */
package com.brarefen.basics.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rectangle over the video that the user drags out, from where the finger goes down to where it
 * is; it starts as the middle quarter of the view. Hidden, it neither draws nor takes touches.
 */
public class CropView extends View {

    private final RectF crop = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showCrop;
    private float downX;
    private float downY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    public void setShowCrop(boolean showCrop) {
        this.showCrop = showCrop;
        invalidate();
    }

    public float getCropX() {
        return crop.left;
    }

    public float getCropY() {
        return crop.top;
    }

    public float getCropW() {
        return crop.width();
    }

    public float getCropH() {
        return crop.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For an 800x600 view this gives left 200, top 150, right 600, bottom 450, a 400x300 box.
        // Any rectangle drawn earlier is lost on resize.
        crop.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showCrop) {
            // Returning false leaves the whole gesture to other views.
            return false;
        }
        // Clamping keeps the rectangle inside the view even when the finger slides past an edge.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        } else {
            // min and max let the drag go in any direction. Down at (300,200) with the finger at
            // (100,50) gives left 100, top 50, right 300, bottom 200.
            crop.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showCrop) {
            canvas.drawRect(crop, paint);
        }
    }
}
