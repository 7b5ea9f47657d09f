package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.TextView;

import com.brarefen.basics.R;

/**
 * Binding of layout_title, the shared title bar: the click listener goes on the back arrow.
 */
public class LayoutTitleBinding {

    public final View ivBack;
    public final TextView tvTitle;

    public LayoutTitleBinding(View root) {
        ivBack = root.findViewById(R.id.iv_back);
        tvTitle = root.findViewById(R.id.tv_title);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        ivBack.setOnClickListener(onClickListener);
    }

    public void setTitleStr(String titleStr) {
        tvTitle.setText(titleStr);
    }
}
