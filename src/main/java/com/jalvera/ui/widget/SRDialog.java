/*
 * Shows a non-cancelable tip dialog with a title, a message, a text field and confirm/cancel
 * labels from dialog_tip_view. Both labels start with a listener that only dismisses;
 * setOnClickListener and setCancelListener replace it. Views are bound in onCreate, so the setters
 * work only after show(), which is why showAlert shows the dialog before setting its text.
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

public class SRDialog extends Dialog {

	private LinearLayout confirm;

	private TextView confirmTextView;
	
	private TextView cancelTextView;

	public TextView titleTextView = null;

	private TextView contentTextView = null;

	public EditText editView = null;

	public SRDialog(Context context, int theme) {
		super(context, theme);
	}

	public SRDialog(Context context) {
		// Without an explicit theme, the common_dialog style is applied.
		super(context, R.style.common_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_tip_view);

		initViews();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.title);
		contentTextView = (TextView) findViewById(R.id.content);
		editView = (EditText) findViewById(R.id.editView);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);
		cancelTextView = (TextView) findViewById(R.id.cancelTextView);
		// By default either label just closes the dialog until a caller replaces its listener.
		confirmTextView.setOnClickListener(clickListener);
		cancelTextView.setOnClickListener(clickListener);
		setCancelable(false);
	}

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

	public void setOnClickListener(final View.OnClickListener onClickListener) {
		// Dismisses before delegating, so the caller's handler runs while the dialog is already
		// closing.
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SRDialog.this.dismiss();
				onClickListener.onClick(arg0);
			}
		});
	}

	public String getEditText() {
		// The text is trimmed, so input made only of spaces yields an empty string.
		return editView.getText().toString().trim();
	}

	public void showCanle() {
		cancelTextView.setVisibility(View.VISIBLE);
	}

	public void setCancelListener(final View.OnClickListener onClickListener) {
		// Replaces the default dismissing listener outright, so the given listener must dismiss
		// the dialog itself if it should close.
		cancelTextView.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public static void showAlert(Context context, String titile,String msg){
		SRDialog dia = new SRDialog(context);
		dia.show();
		dia.setTitleText(titile);
		dia.setContent(msg);
	}
}
