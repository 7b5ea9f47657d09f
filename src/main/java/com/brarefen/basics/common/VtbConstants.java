/*
 * Static factories that each build a new list of item models from fixed drawables or colours,
 * ready for an adapter's addAllAndClear. Frames get item type 222. Stickers keep item type 0 and
 * take the caller's view type. Colours get item type 444 and no image.
 */
package com.brarefen.basics.common;

import android.graphics.Color;

import com.brarefen.basics.R;
import com.brarefen.basics.bean.SimpleRecycleItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames, stickers and text colours that the watermark editors offer.
 */
public class VtbConstants {

    public static List<SimpleRecycleItemModel> getHuaKuangBgBeans() {
        List<SimpleRecycleItemModel> list = new ArrayList<>();
        for (int res : new int[]{R.drawable.huakuang_red, R.drawable.huakuang_blue}) {
            // The same drawable fills both the shown and the placed image.
            list.add(new SimpleRecycleItemModel(222, 0, res, res, 0));
        }
        return list;
    }

    public static List<SimpleRecycleItemModel> getTieZhiBeans(int viewType) {
        List<SimpleRecycleItemModel> list = new ArrayList<>();
        for (int res : new int[]{R.drawable.tiezhi_circle, R.drawable.tiezhi_square, R.drawable.tiezhi_diamond}) {
            list.add(new SimpleRecycleItemModel(0, viewType, res, res, 0));
        }
        return list;
    }

    public static List<SimpleRecycleItemModel> getTextColorBeans() {
        List<SimpleRecycleItemModel> list = new ArrayList<>();
        for (int color : new int[]{Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE}) {
            // Image resource 0 is what makes RecyclerModelAdapter draw a colour swatch instead of
            // an image.
            list.add(new SimpleRecycleItemModel(444, 0, 0, 0, color));
        }
        return list;
    }
}
