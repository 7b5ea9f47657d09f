package com.brarefen.basics.widget.view;

import android.content.Context;

import xyz.doikki.videocontroller.StandardVideoController;

/**
 * The embedded players' controller.
 */
public class MyStandardVideoController extends StandardVideoController {

    public MyStandardVideoController(Context context) {
        super(context);
    }

    /**
     * Adds the standard components: prepare, complete, error, title, the play/pause and seek bar
     * with the full-screen button, and gestures.
     */
    public void setfullScreen() {
        addDefaultControlComponent("", false);
    }
}
