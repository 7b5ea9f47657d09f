/*
 * Builds each list cell in code as a square ImageView and fills it from the model that the base
 * adapter passes to bind. An item with a nonzero image resource shows that image on a light grey
 * ground. An item with zero shows a solid fill of its colour int, and its ground turns dark grey
 * while its selected flag is set. Because of the padding, that ground shows as a ring.
 */
package com.brarefen.basics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.basics.base.adapter.BaseRecyclerAdapter;
import com.brarefen.basics.bean.SimpleRecycleItemModel;

/**
 * Shows each item as a square: its image, or its text colour with a dark ring when selected.
 */
public class RecyclerModelAdapter<T extends SimpleRecycleItemModel> extends BaseRecyclerAdapter<T> {

    private final Context context;

    public RecyclerModelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 56 dp in pixels. At density 3.0 this is 168 px, and the padding of size/8, 21 px on each
        // side, leaves a 126 px square for the image.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    protected void bind(View view, T item) {
        ImageView imageView = (ImageView) view;
        // Image items never read selected, so their ground stays light grey whether or not they
        // are chosen.
        if (item.getImgRes() != 0) {
            imageView.setImageResource(item.getImgRes());
            imageView.setBackgroundColor(Color.LTGRAY);
        } else {
            imageView.setImageDrawable(new ColorDrawable(item.getTextColorInt()));
            imageView.setBackgroundColor(item.selected.get() ? Color.DKGRAY : Color.LTGRAY);
        }
    }
}
