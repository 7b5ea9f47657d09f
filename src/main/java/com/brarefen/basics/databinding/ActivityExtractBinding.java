/*
 * Looks up each view once by id from the inflated root and keeps it in a public final field, and
 * wraps the included title bar in its own LayoutTitleBinding. ActivityFormatBinding extends this
 * class, so these fields are already set when its constructor goes on.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.TextView;

import com.brarefen.basics.R;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Binding of activity_extract: a player, a video to pick (con_01) and a container (con_05).
 */
public class ActivityExtractBinding {

    public final LayoutTitleBinding includeTitle;
    public final VideoView player;
    public final View con01;
    public final View con05;
    public final TextView tv01;
    public final TextView tv05;
    public final TextView tvSave;

    public ActivityExtractBinding(View root) {
        // The include_title view must exist in the layout, because the wrapper calls findViewById
        // on it at once.
        includeTitle = new LayoutTitleBinding(root.findViewById(R.id.include_title));
        player = root.findViewById(R.id.player);
        con01 = root.findViewById(R.id.con_01);
        con05 = root.findViewById(R.id.con_05);
        tv01 = root.findViewById(R.id.tv_01);
        tv05 = root.findViewById(R.id.tv_05);
        tvSave = root.findViewById(R.id.tv_save);
    }
}
