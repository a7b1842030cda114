/*
 * Delete confirmation that uses the same layout as DeleteNoticeDialog but reports both buttons.
 * Cancel dismisses the dialog and calls OnCancelClickListener, and delete dismisses it and calls
 * OnDeleteClickListener. Neither call is null-checked, so callers must register both listeners
 * before either button can be tapped. setDeleteText works only after onCreate has bound the views.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class DeleteNoticeDialog2 extends Dialog implements View.OnClickListener {

	private String content;
	private TextView text_content;
	private TextView text_cancel;
	private TextView text_delete;
	private OnDeleteClickListener onDeleteClickListener;
	private OnCancelClickListener onCancelClickListener;

	public DeleteNoticeDialog2(Context context) {
		super(context);
	}

	public DeleteNoticeDialog2(Context context, String content, int theme) {
		super(context, theme);
		this.content = content;
	}

	protected DeleteNoticeDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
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
				DeleteNoticeDialog2.this.dismiss();
				// Unlike DeleteNoticeDialog, cancelling is reported, so registering only the
				// delete listener makes a tap on cancel fail here.
				onCancelClickListener.onCancelClick();
			}
		});
		text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteNoticeDialog2.this.dismiss();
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

	public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public interface OnDeleteClickListener {
		public void onDeleteClick();
	}

	/**
	 * A separate interface from OnDeleteClickListener, so each button's handler is registered on
	 * its own.
	 */
	public interface OnCancelClickListener {
		public void onCancelClick();
	}
}
