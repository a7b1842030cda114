/*
 * Shows a no-network message passed to the constructor, with a single exit button. The button
 * dismisses the dialog and then finishes the hosting activity.
 */
package com.symevik.remes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class NoNetNoticeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView text_exit;
    private TextView text_content;
    /**
     * Text placed in text_content; only the three-argument constructor sets it.
     */
    private String content;

    public NoNetNoticeDialog(Context context) {
        super(context);
    }

    public NoNetNoticeDialog(Context context, String content, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.content = content;
    }

    protected NoNetNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_network_notice);

        text_exit = (TextView)findViewById(R.id.text_exit);
        text_content = (TextView)findViewById(R.id.text_content);
        // The message is set in onCreate, so it is fixed when the dialog is first shown.
        text_content.setText(content);

        text_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the context is cast to Activity and finished, so
                // the dialog has to be built with an Activity context or the cast throws
                // ClassCastException.
                NoNetNoticeDialog.this.dismiss();
                ((Activity)context).finish();
            }
        });


    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
