/*
 * Single-button notice dialog with a main content line and a description line, set through
 * setContent and setDesc. The finish button only dismisses it. Both setters write to views found
 * in onCreate, so they are called after the dialog has been shown.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class ChargeSuccessNoticeDialog extends Dialog implements View.OnClickListener {

	private TextView text_content;
	private TextView text_desc;
	private TextView text_finish;

	public ChargeSuccessNoticeDialog(Context context) {
		super(context);
	}

	public ChargeSuccessNoticeDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ChargeSuccessNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_charge_success_notice);
		text_finish = (TextView) findViewById(R.id.text_finish);
		text_desc = (TextView) findViewById(R.id.text_desc);
		text_content = (TextView) findViewById(R.id.text_content);
		text_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChargeSuccessNoticeDialog.this.dismiss();
			}
		});
	}

	public void setContent(String content) {
		text_content.setText(content);
	}

	/**
	 * Sets the secondary description line; like setContent, it needs onCreate to have run.
	 */
	public void setDesc(String desc) {
		text_desc.setText(desc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
