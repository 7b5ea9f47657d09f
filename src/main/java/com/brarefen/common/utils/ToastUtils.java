/*
 * Shows a short toast by handing the text to utilcode's ToastUtils.
 */
package com.brarefen.common.utils;

public class ToastUtils {

    public static void showShort(String text) {
        com.blankj.utilcode.util.ToastUtils.showShort(text);
    }
}
