package com.brarefen.basecore;

import android.app.Activity;

/**
 * Stand-in for the maker's ad and statistics module, which is not rebuilt here: it records
 * nothing and lets every guarded action go on at once.
 */
public class VTBEventMgr {

    private static final VTBEventMgr INSTANCE = new VTBEventMgr();

    public interface EventCallback {
        void eventFinish();
    }

    public static VTBEventMgr getInstance() {
        return INSTANCE;
    }

    public void statEventActivity(Activity activity) {
    }

    public void statEventCommon(Activity activity, EventCallback callback) {
        callback.eventFinish();
    }
}
