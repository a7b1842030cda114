/*
 * Asks the user about location access with cancel and confirm buttons. Each button dismisses the
 * dialog and then reports the choice to the OnLocationOptionListener: text_ok calls onOpen and
 * text_cancel calls onCancel. The listener field is public, so it can be assigned directly as well
 * as through the setter.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class LocationDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView text_cancel,text_ok;
    /**
     * Has to be non-null before either button is tapped, since both click handlers call it.
     */
    public OnLocationOptionListener onLocationOptionListener;

    public LocationDialog(Context context) {
        super(context);
    }

    public LocationDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected LocationDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location_notice);

        text_cancel = (TextView)findViewById(R.id.text_cancel);
        text_ok = (TextView)findViewById(R.id.text_ok);

        // A View keeps only one click listener, so the later setOnClickListener on text_cancel
        // replaces this one, and a cancel tap therefore also calls onCancel.
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationDialog.this.dismiss();
            }
        });

        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so onOpen runs with the dialog
                // already closed.
                LocationDialog.this.dismiss();
                onLocationOptionListener.onOpen();
            }
        });

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationDialog.this.dismiss();
                onLocationOptionListener.onCancel();
            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setOnLocationOptionListener(OnLocationOptionListener onLocationOptionListener){
        this.onLocationOptionListener = onLocationOptionListener;
    }
    public interface OnLocationOptionListener{
        void onCancel();
        void onOpen();
    }
}
