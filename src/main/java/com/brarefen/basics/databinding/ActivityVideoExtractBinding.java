/*
 * Finds three views by id. Unlike the other bindings, it uses no shared title bar and has a back
 * arrow of its own.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.EditText;

import com.brarefen.basics.R;

/**
 * Binding of activity_video_extract: the listener goes on the back arrow and the play button.
 */
public class ActivityVideoExtractBinding {

    public final View ivLeftBack;
    public final View ivExtract;
    public final EditText editVideoPath;

    public ActivityVideoExtractBinding(View root) {
        ivLeftBack = root.findViewById(R.id.iv_left_back);
        ivExtract = root.findViewById(R.id.iv_extract);
        editVideoPath = root.findViewById(R.id.edit_video_path);
    }

    /**
     * Only these two views get the listener; the path field takes typed input.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        ivLeftBack.setOnClickListener(onClickListener);
        ivExtract.setOnClickListener(onClickListener);
    }
}
