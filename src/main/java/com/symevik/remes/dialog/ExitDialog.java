/*
 * Exit confirmation dialog: it shows the message given to the constructor and dismisses on cancel.
 * On OK it dismisses and then calls OnExitListener.onExit. The listener must be set before OK is
 * tapped. setExitText, which relabels the OK button, works only after onCreate.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnExitListener;

/**
 * 退出对话框
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String content;
	private TextView text_cancel;
	private TextView text_ok;
	private TextView text_content;

	public OnExitListener onExitListener;

	public ExitDialog(Context context) {
		super(context);
	}

	public ExitDialog(Context mContext, String content, int theme) {
		super(mContext, theme);
		this.mContext = mContext;
		this.content = content;
	}

	protected ExitDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_notice);
		text_content = (TextView) findViewById(R.id.text_content);
		// content is null if the one-argument constructor was used, since only the three-argument
		// constructor stores it.
		text_content.setText(content);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_ok = (TextView) findViewById(R.id.text_ok);
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitDialog.this.dismiss();
			}
		});
		text_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitDialog.this.dismiss();
				// dismiss() runs first, so the dialog is already closing when the exit action
				// starts; onExitListener is not null-checked.
				onExitListener.onExit();
			}
		});
	}

	/**
	 * Writes into text_ok, which is only assigned in onCreate.
	 */
	public void setExitText(String text) {
		text_ok.setText(text);
	}

	public void setOnExitListener(OnExitListener onExitListener) {
		this.onExitListener = onExitListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
