/*
 * Pairs a bitmap with the rectangle it is drawn into. The rectangle is the very object passed in,
 * so moving it moves the sticker.
 */
package com.brarefen.basics.widget.view.sticker;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An image sticker on the image editor.
 */
public class EditorImage implements ISticker {

    private final Bitmap mBitmap;
    private final RectF mDstRect;

    public EditorImage(Bitmap bitmap, RectF dstRect) {
        mBitmap = bitmap;
        mDstRect = dstRect;
    }

    @Override
    public Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
    public RectF getmDstRect() {
        return mDstRect;
    }
}
