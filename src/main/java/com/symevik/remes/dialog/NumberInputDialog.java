/*
 * Shows a small dialog with a number field and cancel and confirm buttons, and hands the entered
 * text to a listener the caller supplies. The caller builds it with the theme constructor,
 * registers the listener, then shows it; onCreate inflates the layout and wires both buttons.
 * Cancel and a non-empty confirm both dismiss the dialog and toggle the soft keyboard, but only
 * confirm reports the text.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnDialogConfirmClickListener;
import com.symevik.remes.utils.ToastUtils;

public class NumberInputDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDialogConfirmClickListener onDialogConfirmClickListener;
    private EditText edit_number;

    public NumberInputDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context that the toast and the keyboard handling read.
     */
    public NumberInputDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
    }

    protected NumberInputDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_number_input);

        edit_number= (EditText) findViewById(R.id.edit_number);
        final TextView text_cancel= (TextView) findViewById(R.id.text_cancel);
        final TextView text_ok= (TextView) findViewById(R.id.text_ok);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                hideSoftKeyword(context);
            }
        });

        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number=edit_number.getText().toString();

                // The text is not trimmed, so only a truly empty field lands here, and the dialog
                // stays open after the toast.
                if(TextUtils.isEmpty(number)){
                    ToastUtils.showText(context,"请输入数量");
                }else{
                    dismiss();
                    hideSoftKeyword(context);
                    // The listener receives the raw string, and it must be registered before the
                    // user taps confirm.
                    onDialogConfirmClickListener.onDialogConfirmClick(number);
                }
            }
        });
    }

    private void hideSoftKeyword(Context context) {
        // toggleSoftInput flips the keyboard state, so this hides the keyboard when it is showing
        // and shows it when it is hidden.
        InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setOnDialogConfirmClickListener(OnDialogConfirmClickListener onDialogConfirmClickListener){
        this.onDialogConfirmClickListener= onDialogConfirmClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

}
