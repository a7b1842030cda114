/*
 * Confirmation dialog whose message comes entirely from its layout. Cancel dismisses it, and
 * delete dismisses it and then calls the OnDeleteClickListener. The button views are local
 * variables in onCreate, so unlike the other confirmation dialogs here it offers no way to change
 * their labels after creation.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class DeleteAccountDialog extends Dialog implements View.OnClickListener {

	private OnDeleteClickListener onDeleteClickListener;

	public interface OnDeleteClickListener {
		public void onDeleteClick();
	}

	public DeleteAccountDialog(Context context) {
		super(context);
	}

	public DeleteAccountDialog(Context context, int theme) {
		super(context, theme);
	}

	protected DeleteAccountDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_account_notice);
		TextView text_cancel = (TextView) findViewById(R.id.text_cancel);
		TextView text_delete = (TextView) findViewById(R.id.text_delete);
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteAccountDialog.this.dismiss();
			}
		});
		text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteAccountDialog.this.dismiss();
				// setOnDeleteClickListener must have been called beforehand, because there is no
				// null check.
				onDeleteClickListener.onDeleteClick();
			}
		});
	}

	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
