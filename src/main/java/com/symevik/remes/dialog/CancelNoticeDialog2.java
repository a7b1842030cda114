/*
 * Confirmation dialog with a message and confirm and cancel buttons. Both buttons dismiss the
 * dialog and then report to one listener: onDeleteClick for the confirm button and onCancel for
 * the cancel button. The message comes from the constructor. Button labels can be changed with
 * setConfirmText or setDeleteContent and with setCanelText, but only after onCreate has bound the
 * views.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;

public class CancelNoticeDialog2 extends Dialog implements View.OnClickListener {

	private String content;
	private TextView text_content;
	private TextView text_cancel;
	private TextView text_delete;

	private OnDeleteClickListener onDeleteClickListener;

	/**
	 * One listener serves both buttons, so an implementer must handle both methods.
	 */
	public interface OnDeleteClickListener {
		public void onDeleteClick();

		public void onCancel();
	}

	public CancelNoticeDialog2(Context context) {
		super(context);
	}

	public CancelNoticeDialog2(Context context, String content, int theme) {
		super(context, theme);
		this.content = content;
	}

	protected CancelNoticeDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cancel_notice2);
		text_content = (TextView) findViewById(R.id.text_content);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_delete = (TextView) findViewById(R.id.text_delete);
		text_content.setText(content);
		// A second listener is set on text_cancel further down and replaces this one, so tapping
		// cancel also calls onCancel.
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelNoticeDialog2.this.dismiss();
			}
		});
		text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelNoticeDialog2.this.dismiss();
				onDeleteClickListener.onDeleteClick();
			}
		});
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelNoticeDialog2.this.dismiss();
				onDeleteClickListener.onCancel();
			}
		});
	}

	public void setDeleteContent(String content) {
		text_delete.setText(content);
	}

	/**
	 * Has the same effect as setDeleteContent: both write the label of the confirm button, which
	 * is the text_delete view.
	 */
	public void setConfirmText(String content) {
		text_delete.setText(content);
	}

	public void setCanelText(String content) {
		text_cancel.setText(content);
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
