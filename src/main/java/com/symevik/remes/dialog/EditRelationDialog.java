/*
 * Text-entry dialog: cancel just dismisses it, while OK reads the EditText's current text and
 * passes it to an OnAddRelationConfirmClickListener. OK does not dismiss the dialog, so closing it
 * after an entry is left to the listener. The listener can also leave the dialog open so the user
 * can change the text. The listener field is public and can also be set through
 * setOnAddRelationConfirmClickListener.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnAddRelationConfirmClickListener;

public class EditRelationDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView text_cancel;
	private TextView text_ok;
	private EditText edit_relation;
	public OnAddRelationConfirmClickListener onAddRelationConfirmClickListener;

	public EditRelationDialog(Context context) {
		super(context);
	}

	public EditRelationDialog(Context mContext, int theme) {
		super(mContext, theme);
		this.mContext = mContext;
	}

	protected EditRelationDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_relation);
		text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_ok = (TextView) findViewById(R.id.text_ok);
		edit_relation = (EditText) findViewById(R.id.edit_relation);
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditRelationDialog.this.dismiss();
			}
		});
		text_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed, with no trimming or empty check, so an
				// empty field delivers "" to the listener.
				String string = edit_relation.getText().toString();
				onAddRelationConfirmClickListener.OnAddRelationConfirmClick(string);
			}
		});
	}

	public void setOnAddRelationConfirmClickListener(OnAddRelationConfirmClickListener onAddRelationConfirmClickListener) {
		this.onAddRelationConfirmClickListener = onAddRelationConfirmClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
