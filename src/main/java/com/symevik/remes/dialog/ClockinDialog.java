/*
 * Fixed-content dialog whose layout supplies all of its text; its confirm button dismisses it, and
 * it has no setters or callbacks.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class ClockinDialog extends Dialog implements View.OnClickListener {

	private TextView text_confirm;

	public ClockinDialog(Context context) {
		super(context);
	}

	public ClockinDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ClockinDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clockin);
		text_confirm = (TextView) findViewById(R.id.text_confirm);
		text_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClockinDialog.this.dismiss();
			}
		});
	}

	/**
	 * Button handling is done by the anonymous listener in onCreate, so this switch has no cases.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
