/*
 * Single-button notice dialog: it shows text supplied through setContent and closes when the
 * finish button is tapped, with no callback to the caller. setContent writes into a view looked up
 * in onCreate, so the dialog must be shown before its text is set.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class ChargeFailureNoticeDialog extends Dialog implements View.OnClickListener {

	private TextView text_content;
	private TextView text_finish;

	public ChargeFailureNoticeDialog(Context context) {
		super(context);
	}

	public ChargeFailureNoticeDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ChargeFailureNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_charge_failure_notice);
		text_finish = (TextView) findViewById(R.id.text_finish);
		text_content = (TextView) findViewById(R.id.text_content);
		text_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChargeFailureNoticeDialog.this.dismiss();
			}
		});
	}

	/**
	 * Works only after onCreate has assigned text_content.
	 */
	public void setContent(String content) {
		text_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
