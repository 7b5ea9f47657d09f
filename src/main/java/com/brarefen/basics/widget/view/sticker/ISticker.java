package com.brarefen.basics.widget.view.sticker;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Something placed on the image editor: an image and where it stands, in the editor's pixels.
 */
public interface ISticker {

    Bitmap getmBitmap();

    RectF getmDstRect();
}
