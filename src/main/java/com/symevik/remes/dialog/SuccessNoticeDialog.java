/*
 * Shows a notice with a message line and a finish button that only dismisses it. The views are
 * looked up in onCreate, so setContent works only after the dialog has been created, for example
 * after show().
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class SuccessNoticeDialog extends Dialog implements View.OnClickListener {

    private TextView text_finish;
    private TextView text_content;

    public SuccessNoticeDialog(Context context) {
        super(context);
    }

    public SuccessNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SuccessNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success_notice);

        text_finish = (TextView) findViewById(R.id.text_finish);
        text_content = (TextView) findViewById(R.id.text_content);

        // Tapping finish closes the dialog without any callback to the caller.
        text_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Must follow onCreate, since text_content is assigned there.
     */
    public void setContent(String content){
        text_content.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


}
