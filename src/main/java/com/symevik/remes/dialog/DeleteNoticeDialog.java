/*
 * Delete confirmation dialog: it shows the constructor's message, closes on cancel, and on delete
 * closes and then calls the OnDeleteClickListener. setDeleteText relabels the delete button once
 * the dialog has been created. The listener must be set before delete is tapped.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class DeleteNoticeDialog extends Dialog implements View.OnClickListener {

	private String content;
	private TextView text_content;
	private TextView text_cancel;
	private TextView text_delete;
	private OnDeleteClickListener onDeleteClickListener;

	public interface OnDeleteClickListener {
		public void onDeleteClick();
	}

	public DeleteNoticeDialog(Context context) {
		super(context);
	}

	/**
	 * This is the only constructor that stores the message; with the other constructors, content
	 * stays null when onCreate puts it into text_content.
	 */
	public DeleteNoticeDialog(Context context, String content, int theme) {
		super(context, theme);
		this.content = content;
	}

	protected DeleteNoticeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_notice);
		text_content = (TextView) findViewById(R.id.text_content);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_delete = (TextView) findViewById(R.id.text_delete);
		text_content.setText(content);
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteNoticeDialog.this.dismiss();
			}
		});
		text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteNoticeDialog.this.dismiss();
				// Runs after dismiss(), so the dialog is already closing when the caller's action
				// starts; without a registered listener, this call fails.
				onDeleteClickListener.onDeleteClick();
			}
		});
	}

	public void setDeleteText(String text) {
		text_delete.setText(text);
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
