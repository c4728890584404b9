/*
 * A dialog with a title, content text, an edit field and a confirm button, inflated from
 * dialog_add_view in onCreate. The close button dismisses it, and the confirm action is whatever
 * listener the caller passes to setOnClickListener. The views are looked up in onCreate, so the
 * setters and getEditText work only after the dialog has been created, for example after show().
 */
package com.jalvera.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.ui.R;

public class SRAddContentDialog extends Dialog {
	private LinearLayout closeView = null;
	public TextView titleTextView = null;
	private TextView contentTextView = null;
	public EditText editView = null;
	private LinearLayout confirm;
	private TextView confirmTextView;

	public SRAddContentDialog(Context context) {
		super(context);
	}

	public SRAddContentDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_view);
		initViews();
		initListeners();
	}

	private void initViews() {
		closeView = (LinearLayout) findViewById(R.id.close);
		titleTextView = (TextView) findViewById(R.id.title);
		contentTextView = (TextView) findViewById(R.id.content);
		editView = (EditText) findViewById(R.id.editView);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		// The back key can't dismiss the dialog; only the close button or the caller's code can.
		setCancelable(false);
	}

	private void initListeners() {
		closeView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SRAddContentDialog.this.dismiss();

		}
	};

	public void setContentTitle(String title, String content) {
		contentTextView.setText(content);
		setTitleText(title);
	}

	public void setContent(String content) {
		contentTextView.setText(content);
	}

	public void setTitleText(String title) {
		titleTextView.setText(title);
	}

	public void setConfirmText(String title) {
		confirmTextView.setText(title);
	}

	/**
	 * Sets the listener for the confirm button, not for the dialog, so the caller's listener must
	 * dismiss the dialog itself if needed.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.confirm.setOnClickListener(onClickListener);
	}

	/**
	 * Input is trimmed, so text made only of spaces returns "".
	 */
	public String getEditText() {
		return editView.getText().toString().trim();
	}
}
