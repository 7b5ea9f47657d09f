/*
 * The layout dialog_confirm is filled in onCreate from the title, message and listener kept by the
 * constructor. Each button dismisses first, so the dialog is closed by the time confirm or cancel
 * runs.
 */
package com.brarefen.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brarefen.basics.R;

/**
 * Shows a title and a message with cancel and confirm buttons; either button closes the dialog
 * and calls its callback.
 */
public class ConfirmDialog extends Dialog {

    private final String title;
    private final String content;
    /**
     * Must not be null: both button handlers call it without a check.
     */
    private final OnDialogClickListener listener;

    public interface OnDialogClickListener {
        void confirm();

        void cancel();
    }

    public ConfirmDialog(Context context, String title, String content, OnDialogClickListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up only after setContentView, because they belong to
        // dialog_confirm.
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        // dismiss comes before the callback, so the dialog is gone even if the callback throws or
        // opens another dialog.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.cancel();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            listener.confirm();
        });
    }
}
