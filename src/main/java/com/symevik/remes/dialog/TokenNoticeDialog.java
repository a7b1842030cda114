/*
 * Shows a notice with a content line and one action button; tapping the button dismisses the
 * dialog and then calls the caller's OnDeleteClickListener. The views are bound in onCreate, so
 * setContent and setDeleteText take effect only after the dialog has been created.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class TokenNoticeDialog extends Dialog implements View.OnClickListener {

    private TextView text_content;
    private TextView text_delete;
    private OnDeleteClickListener onDeleteClickListener;

    public TokenNoticeDialog(Context context) {
        super(context);
    }

    public TokenNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TokenNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_token_notice);

        text_content = (TextView) findViewById(R.id.text_content);
        text_delete = (TextView) findViewById(R.id.text_delete);

        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The dialog is already dismissed when the callback runs, and the listener must be
                // registered before the tap.
                onDeleteClickListener.onDeleteClick();
            }
        });
    }

    public void setContent(String content){
        text_content.setText(content);
    }

    /**
     * Lets the caller relabel the action button; what a tap does stays the same.
     */
    public void setDeleteText(String str){
        text_delete.setText(str);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Raised once for each tap on the action button, with no arguments.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

}
