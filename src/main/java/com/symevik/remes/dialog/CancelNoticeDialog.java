/*
 * Two-button confirmation dialog. It shows the message passed to the constructor; cancel only
 * dismisses it, while delete dismisses it and then notifies an OnDeleteClickListener. The caller
 * registers that listener with setOnDeleteClickListener before the user can tap delete. The caller
 * can relabel the delete button with setDeleteContent once onCreate has looked up the views.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class CancelNoticeDialog extends Dialog implements View.OnClickListener {

	private String content;
	private TextView text_content;
	private TextView text_cancel;
	private TextView text_delete;

	private OnDeleteClickListener onDeleteClickListener;

	/**
	 * Callback for the delete button; it runs after the dialog has been dismissed.
	 */
	public interface OnDeleteClickListener {
		public void onDeleteClick();
	}

	public CancelNoticeDialog(Context context) {
		super(context);
	}

	public CancelNoticeDialog(Context context, String content, int theme) {
		super(context, theme);
		this.content = content;
	}

	protected CancelNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cancel_notice);
		text_content = (TextView) findViewById(R.id.text_content);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_delete = (TextView) findViewById(R.id.text_delete);
		text_content.setText(content);
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelNoticeDialog.this.dismiss();
			}
		});
		text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelNoticeDialog.this.dismiss();
				// There is no null check, so a listener must be registered before this button is
				// tapped.
				onDeleteClickListener.onDeleteClick();
			}
		});
	}

	/**
	 * text_delete is assigned in onCreate, so this must be called after the dialog has been
	 * created, which happens when it is first shown.
	 */
	public void setDeleteContent(String content) {
		text_delete.setText(content);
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
