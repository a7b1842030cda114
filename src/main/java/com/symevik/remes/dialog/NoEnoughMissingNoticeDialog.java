/*
 * Tells the user a balance is too low and offers two choices. Cancel only dismisses; the exchange
 * button dismisses and then starts ChargeActivity from the stored context.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.ui.functions.ChargeActivity;

public class NoEnoughMissingNoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * Only the two-argument constructor sets the context; the exchange handler uses it to start
     * ChargeActivity.
     */
    private Context context;
    private TextView text_cancel,text_exchange;

    public NoEnoughMissingNoticeDialog(Context context) {
        super(context);
    }

    public NoEnoughMissingNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected NoEnoughMissingNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_enough_missing_notice);

        text_cancel = (TextView)findViewById(R.id.text_cancel);
        text_exchange = (TextView)findViewById(R.id.text_exchange);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoEnoughMissingNoticeDialog.this.dismiss();
            }
        });


        text_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the charge screen opens, so it is not shown again on
                // return.
                NoEnoughMissingNoticeDialog.this.dismiss();

                Intent intent_charge = new Intent(context, ChargeActivity.class);

                context.startActivity(intent_charge);

            }
        });


    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
