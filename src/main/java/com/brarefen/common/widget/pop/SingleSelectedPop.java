/*
 * The entities' keys become the rows of a single-choice ListView, and the row matching the current
 * entity is checked. The list is shown in a focusable PopupWindow as wide as the anchor, dropping
 * down from it. A tap dismisses the popup and passes the tapped row view, its position and the
 * entity at that position to the callback.
 */
package com.brarefen.common.widget.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brarefen.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.brarefen.common.entitys.SingleSelectedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of choices below an anchor, with the current choice marked; picking one closes it.
 */
public class SingleSelectedPop {

    private final Activity activity;

    public SingleSelectedPop(Activity activity) {
        this.activity = activity;
    }

    public void showPop(View anchor, List<SingleSelectedEntity> list, SingleSelectedEntity current, BaseAdapterOnClick onClick) {
        List<String> keys = new ArrayList<>();
        for (SingleSelectedEntity entity : list) {
            keys.add(entity.getKey());
        }
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, keys));
        // Matching is by key, so current need not be the same object. With duplicate keys, indexOf
        // marks the first match; a null current or an unknown key gives -1 and marks nothing.
        int checked = current == null ? -1 : keys.indexOf(current.getKey());
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        // The last argument makes the popup focusable, so it takes touches and key presses while
        // open.
        PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            // Positions in list and keys line up because keys was built from list in the same
            // order.
            onClick.baseOnClick(view, position, list.get(position));
        });
        popupWindow.showAsDropDown(anchor);
    }
}
