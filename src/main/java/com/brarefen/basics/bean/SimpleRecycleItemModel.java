package com.brarefen.basics.bean;

import androidx.databinding.ObservableBoolean;

/**
 * One item of the editors' lists: a frame (item type 222), a sticker (view type 333) or a text
 * colour (item type 444).
 */
public class SimpleRecycleItemModel {

    public final ObservableBoolean selected = new ObservableBoolean();
    private final int itemType;
    private final int mViewType;
    private final int imgRes;
    private final int imgBgRes;
    private final int textColorInt;

    public SimpleRecycleItemModel(int itemType, int mViewType, int imgRes, int imgBgRes, int textColorInt) {
        this.itemType = itemType;
        this.mViewType = mViewType;
        this.imgRes = imgRes;
        this.imgBgRes = imgBgRes;
        this.textColorInt = textColorInt;
    }

    public int getItemType() {
        return itemType;
    }

    public int getmViewType() {
        return mViewType;
    }

    /** What the editor shows. */
    public int getImgRes() {
        return imgRes;
    }

    /** What is placed or exported. */
    public int getImgBgRes() {
        return imgBgRes;
    }

    public int getTextColorInt() {
        return textColorInt;
    }
}
