/*
 * A confirmation dialog pinned to the bottom of the screen at full width, showing a message and a
 * confirm button whose action the caller supplies. The views are looked up in onCreate, so the
 * setters work only once the dialog has been created. The close button dismisses it, and the back
 * key does not cancel it.
 */
package com.jalvera.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.ui.R;

public class SRConfirmDialog extends Dialog {
	private LinearLayout closeView;
	private TextView contentTextView;
	private LinearLayout confirm;
	private TextView confirmTextView;

	private View.OnClickListener imageOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public SRConfirmDialog(Context context) {
		// This constructor applies the common_dialog style; the other one takes the caller's
		// theme.
		super(context, R.style.common_dialog);
	}

	public SRConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_confirm);
		initViews();
		initListeners();

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width with a height that follows the content, so the dialog sits as a strip along
		// the bottom edge.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

	private void initViews() {
		closeView = (LinearLayout) findViewById(R.id.close);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		contentTextView = (TextView) findViewById(R.id.content);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);

		setCancelable(false);
	}

	private void initListeners() {
		closeView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SRConfirmDialog.this.dismiss();

		}
	};

	/**
	 * Writes into the content text view, since this layout has no separate title view.
	 */
	public void setTitleText(String title) {
		contentTextView.setText(title);
	}

	public void setConfirmText(String title) {
		confirmTextView.setText(title);
	}

	/**
	 * Attaches to the confirm button, and the dialog stays open unless the caller's listener
	 * dismisses it.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.confirm.setOnClickListener(onClickListener);
	}
}
