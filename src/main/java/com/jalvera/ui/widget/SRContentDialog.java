/*
 * Shows a non-cancelable dialog with a title, a message, a masked input field and an option row
 * whose on/off state is kept on an image view. Views are looked up and listeners wired in
 * onCreate, so the public setters and the public titleTextView/editView fields work only after
 * show() has run onCreate; before that they are null. The eye icon toggles masking through
 * isPressed. The select row passes imageView to ViewUtil.changeSwift, and getIsCanceled reads that
 * same imageView back through ViewUtil.getSelected, so the row and the query share that view as
 * their state.
 */
package com.jalvera.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.ui.R;
import com.jalvera.ui.util.ViewUtil;

public class SRContentDialog extends Dialog {

	private LinearLayout closeView = null;

	public TextView titleTextView = null;

	private TextView contentTextView = null;

	public EditText editView = null;
	
	private LinearLayout select = null;

	private ImageView showPassword;

	/**
	 * True while the input is shown as plain text and false while it is masked, which is the
	 * starting state; only changePasswordDrawable flips it.
	 */
	private Boolean isPressed = false;

	/**
	 * Carries the option's state that the select row changes and getIsCanceled reads;
	 * showCancelPasswordSelection shows or hides it.
	 */
	private ImageView imageView;

	private TextView tvCode;

	private LinearLayout llCodeIcon;

	public SRContentDialog(Context context, int theme) {
		super(context, theme);
	}

	public SRContentDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_view);

		initViews();
		initListeners();
	}

	/**
	 * @param b
	 *            显示解除密码选项
	 */
	public void showCancelPasswordSelection(boolean b) {
		// GONE rather than INVISIBLE, so the hidden image also gives up its layout space.
		if (b) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		tvCode = (TextView) findViewById(R.id.tv_dialog_cancle_code);
		llCodeIcon = (LinearLayout) findViewById(R.id.ll_dialog_code);
		closeView = (LinearLayout) findViewById(R.id.close);

		titleTextView = (TextView) findViewById(R.id.title);
		contentTextView = (TextView) findViewById(R.id.content);
		editView = (EditText) findViewById(R.id.editView);
		select = (LinearLayout) findViewById(R.id.select);
		

		showPassword = (ImageView) findViewById(R.id.show_password);
		imageView = (ImageView) findViewById(R.id.imageView);
		// The back key does not dismiss the dialog; closing goes through the close view's
		// listener.
		setCancelable(false);
	}

	/**
	 * Must follow initViews, because it attaches listeners to the views that method looked up.
	 */
	private void initListeners() {
		closeView.setOnClickListener(clickListener);
		showPassword.setOnClickListener(imageOnclickListener);
		select.setOnClickListener(selectOnclickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener imageOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			changePasswordDrawable();
		}
	};

	private View.OnClickListener selectOnclickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Leaves editView and isPressed alone; only the shared imageView state changes, and
			// getIsCanceled reads it later.
			ViewUtil.changeSwift(imageView);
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

	/**
	 * 是对象是否是数字
	 * 
	 * @param isNumber
	 */
	public void setIsNumber(boolean isNumber) {
		// Masking is re-applied after the input type is set, whichever class is chosen, so the
		// entered text starts hidden.
		if (isNumber) {
			editView.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			editView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		editView.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	/**
	 * 设置文本监听
	 * 
	 * @param textChangeListener
	 */
	public void setTextChangeListener(TextWatcher textChangeListener) {
		// Adds rather than replaces, so calling this twice leaves both watchers active.
		editView.addTextChangedListener(textChangeListener);
	}

	private void changePasswordDrawable() {
		// Example: the first tap finds false, sets true, swaps to the show icon and reveals the
		// text; a second tap restores the mask and the hide icon.
		if (isPressed) {
			isPressed = false;
			showPassword.setImageResource(R.drawable.password_hide);
			editView.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			isPressed = true;
			showPassword.setImageResource(R.drawable.password_show);
			editView.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
		// Puts the cursor at the end.
		editView.setSelection(editView.getText().length());
	}

	/**
	 * 获取当前选择状态
	 * 
	 * @return true 选择状态
	 */
	public boolean getIsCanceled() {
		// True only when ViewUtil.getSelected reports 1 for imageView; any other value gives
		// false.
		if (ViewUtil.getSelected(imageView) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Hides both the code label and its icon row, so the dialog shows without them.
	 */
	public void setGoneView() {
		tvCode.setVisibility(View.GONE);
		llCodeIcon.setVisibility(View.GONE);
	}
}
