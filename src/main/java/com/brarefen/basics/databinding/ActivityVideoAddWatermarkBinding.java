/*
 * Finds the watermark editor's views and groups them into two arrays. The seven clickable views
 * share one listener. The four tabs have a selected state that follows the function index. The
 * caller chooses a tab through setFuncationIndex and tells the clicks apart by which view arrives
 * in its listener.
 */
package com.brarefen.basics.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarefen.basics.R;
import com.brarefen.basics.widget.view.CropView;
import com.brarefen.basics.widget.view.MyVideoView;
import com.brarefen.basics.widget.view.sticker.ImageEditorView;

/**
 * Binding of activity_video_add_watermark: the listener goes on the back arrow, the export, the
 * four tabs and the add-text button; the function index marks the selected tab.
 */
public class ActivityVideoAddWatermarkBinding {

    public final TextView tvTitle;
    public final MyVideoView videoView;
    public final ImageEditorView imageEditor;
    public final CropView cropView;
    public final RecyclerView recyclerview;
    public final View layoutTextImport;
    public final EditText editText;
    /**
     * Its last four entries are the tab views themselves, so each tab is given the listener
     * exactly once.
     */
    private final View[] clickable;
    private final View[] tabs;
    /**
     * Starts at 0, but no tab is marked selected until setFuncationIndex is first called.
     */
    private int funcationIndex;

    public ActivityVideoAddWatermarkBinding(View root) {
        tvTitle = root.findViewById(R.id.tv_title);
        videoView = root.findViewById(R.id.video_view);
        imageEditor = root.findViewById(R.id.image_editor);
        cropView = root.findViewById(R.id.crop_view);
        recyclerview = root.findViewById(R.id.recyclerview);
        layoutTextImport = root.findViewById(R.id.layout_text_import);
        editText = root.findViewById(R.id.edit_text);
        // Order matters: position i in this array is the tab that setFuncationIndex(i) selects.
        tabs = new View[]{root.findViewById(R.id.tv_one), root.findViewById(R.id.tv_two),
                root.findViewById(R.id.tv_three), root.findViewById(R.id.tv_four)};
        clickable = new View[]{root.findViewById(R.id.iv_left_back), root.findViewById(R.id.tv_title_right),
                root.findViewById(R.id.btn_add_text), tabs[0], tabs[1], tabs[2], tabs[3]};
        tvTitle.setText("视频添加水印");
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        for (View view : clickable) {
            view.setOnClickListener(onClickListener);
        }
    }

    public int getFuncationIndex() {
        return funcationIndex;
    }

    public void setFuncationIndex(int funcationIndex) {
        this.funcationIndex = funcationIndex;
        // Any index from 0 to 3 selects exactly one tab. Any other index deselects all four, yet
        // is still stored and returned.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == funcationIndex);
        }
    }
}
