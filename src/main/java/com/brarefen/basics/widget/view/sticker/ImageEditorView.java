/*
 * Keeps stickers in a list and draws them in insertion order, so later stickers cover earlier
 * ones. At most one sticker is selected, and it is outlined in white. A press selects the topmost
 * sticker under the finger. Later events shift its rectangle by the finger's step since the
 * previous event. getSticks returns the live list itself, so callers see the same rectangles this
 * view moves.
 */
package com.brarefen.basics.widget.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays stickers over the video, on top of its background (the frame preview). A new sticker
 * stands in the middle and is selected; a sticker under the finger is selected and dragged.
 */
public class ImageEditorView extends View {

    private final List<ISticker> stickers = new ArrayList<>();
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ISticker selected;
    private float lastX;
    private float lastY;

    public ImageEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        selectPaint.setColor(Color.WHITE);
    }

    public void addImage(Bitmap bitmap) {
        // Centres the bitmap at its own pixel size: a 200x100 bitmap in a 1000x800 view spans
        // 400,350 to 600,450. Before layout, width and height are 0, so the corners come out
        // negative.
        float left = (getWidth() - bitmap.getWidth()) / 2f;
        float top = (getHeight() - bitmap.getHeight()) / 2f;
        selected = new EditorImage(bitmap, new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
        stickers.add(selected);
        invalidate();
    }

    public List<ISticker> getSticks() {
        return stickers;
    }

    public void clearStickerList() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    /** Drops the selection mark, as before an export. */
    public void clearSelectState() {
        selected = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            selected = null;
            // There is no break: the loop keeps the last match, which is the sticker drawn on top.
            for (ISticker sticker : stickers) {
                if (sticker.getmDstRect().contains(event.getX(), event.getY())) {
                    selected = sticker;
                }
            }
            invalidate();
        } else if (selected != null) {
            // The offset is the change since the previous event, which is why lastX and lastY are
            // updated on every event, the press included.
            selected.getmDstRect().offset(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        // Returning false on a press that hits no sticker gives up the gesture, so the moves that
        // follow do not reach this view.
        return selected != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ISticker sticker : stickers) {
            // A null source rect draws the whole bitmap, scaled into the rectangle.
            canvas.drawBitmap(sticker.getmBitmap(), null, sticker.getmDstRect(), null);
        }
        if (selected != null) {
            canvas.drawRect(selected.getmDstRect(), selectPaint);
        }
    }
}
