/*
 * Logs any object at error level; a null message logs "null".
 */
package com.brarefen.common.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
