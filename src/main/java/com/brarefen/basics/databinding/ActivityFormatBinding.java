/*
 * Finds three more rows of views on top of the fields the superclass has already set, then titles
 * the shared bar. A subclass constructor runs after this one and can set another title.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.TextView;

import com.brarefen.basics.R;

/**
 * Binding of activity_format: the rows of activity_extract plus resolution (con_02), frame rate
 * (con_03) and bitrate (con_04).
 */
public class ActivityFormatBinding extends ActivityExtractBinding {

    public final View con02;
    public final View con03;
    public final View con04;
    public final TextView tv02;
    public final TextView tv03;
    public final TextView tv04;

    public ActivityFormatBinding(View root) {
        super(root);
        con02 = root.findViewById(R.id.con_02);
        con03 = root.findViewById(R.id.con_03);
        con04 = root.findViewById(R.id.con_04);
        tv02 = root.findViewById(R.id.tv_02);
        tv03 = root.findViewById(R.id.tv_03);
        tv04 = root.findViewById(R.id.tv_04);
        // Runs after super(root), so includeTitle already exists here.
        includeTitle.setTitleStr("格式转换");
    }
}
