/*
 * Asks whether to start the vehicle now for a scheduled start, showing the schedule details from a
 * PlanStartEntity in a message whose data parts are colored. Tapping the start view dismisses the
 * dialog and passes the entered text to the callback with Result.R_SUCC. When the user is logged
 * in, typing a password that CommandUtil.isRightPassword accepts does the same. needPassword false
 * hides the password area. Views, the message and all listeners are set up in initViews during
 * onCreate, so the public setters work only after show().
 */
package com.jalvera.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.ui.R;
import com.jalvera.ui.notification.PlanStartEntity;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

public class SR_PlanStartDialog extends Dialog {

	private LinearLayout confirm;

	private TextView confirmTextView;

	private TextView cancelTextView;

	public TextView titleTextView = null;

	private TextView contentTextView = null;

	public EditText editView = null;

	private TextView startTip;
	
	private ImageView showPassword;

	/**
	 * Set only by the four-argument constructor, and initViews reads it without a null check, so
	 * the dialog must be built with that constructor.
	 */
	PlanStartEntity po = null;

	private IEntityCallBack<String> callback;

	/**
	 * Defaults to true; false hides the pwarea view in initViews.
	 */
	boolean needPassword =true;

	public SR_PlanStartDialog(Context context, int theme) {
		super(context, theme);
	}

	public SR_PlanStartDialog(Context context, PlanStartEntity po,boolean needPassword,
			IEntityCallBack<String> callback) {
		super(context, R.style.common_dialog);
		this.po = po;
		this.needPassword=needPassword;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_planstart);

		initViews();
	}

	private void initViews() {
		startTip = (TextView) findViewById(R.id.startTip);
		editView = (EditText) findViewById(R.id.editView);
		// The setters below write to the heading, the tip, the start button and the close view.
		titleTextView = (TextView) findViewById(R.id.title);
		// contentTextView points at startTip, so setContent or setContentTitle replaces the
		// colored message with plain text.
		contentTextView = startTip;
		confirm = (LinearLayout) findViewById(R.id.startIcon);
		confirmTextView = (TextView) findViewById(R.id.confirmTextView);
		cancelTextView = (TextView) findViewById(R.id.close);
		// Cancelable, so the back key dismisses the dialog without calling the callback.
		setCancelable(true);

		/** 拼接提示文字，奇数段（预约数据）着色 */
		String[] s = { "您预约在", po.getSt(), "启动车辆", po.getPn(), ",启动时长",
				po.getStl()+"分钟", "当前车内温度", po.getTemp() + "C", ",是否现在启动?" };
		// index[i] is the end offset of segment i in the joined text, a running sum of segment
		// lengths. Example: "您预约在" has 4 characters, so index[0]=4, and a 5-character start time
		// makes index[1]=9. These offsets match the text only if StringUtils.join concatenates
		// with no separator.
		int[] index = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			if (i == 0) {
				index[0] = s[0].length();
			} else {
				index[i] = index[i-1] + s[i].length();
			}
		}
		SpannableString msp = new SpannableString(StringUtils.join(s));
		int highlightColor = getContext().getResources().getColor(R.color.start_text_color);
		// Steps through i=0,2,4,6 and colors index[i] to index[i+1], which is segment i+1: the
		// values from getSt, getPn, getStl with 分钟, and getTemp with C. With 9 segments, i stops
		// at 6, so index[i+1] stays in range.
		for (int i = 0; i < s.length-1; i += 2) {
			msp.setSpan(
					new ForegroundColorSpan(highlightColor),
					index[i], index[i + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(!needPassword){
			findViewById(R.id.pwarea).setVisibility(View.GONE);
		}
		startTip.setText(msp);

		findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

		findViewById(R.id.startIcon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Dismisses first, then sends the raw, untrimmed text; any exception from
						// the callback, including a null callback, is logged and not rethrown.
						try {
							dismiss();
							callback.callback(Result.R_SUCC, editView
									.getText().toString());
						} catch (Exception e) {
							LogUtils.e(null, e);
						}
					}
				});

		// The password watcher, keyboard type, masking and eye icon are set up only when logged
		// in; otherwise showPassword stays null and the field keeps the layout's settings.
		if (GlobalConfig.isLogin()) {
			/**添加文本改变监听*/
			editView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// Checks the text after every edit, and the first text accepted submits at
					// once, with no tap on the start view needed.
					if (CommandUtil.isRightPassword(editView.getText().toString())){
						try {
							dismiss();
							callback.callback(Result.R_SUCC, editView
									.getText().toString());
						} catch (Exception e) {
							LogUtils.e(null, e);
						}
					}
				}
			});
			/** 设置数字键盘 */
			if (CommandUtil.isPasswordAllNumber()) {
				editView.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				editView.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			editView.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			/** 眼睛 */
			showPassword = (ImageView) findViewById(R.id.show_password);
			showPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePasswordDrawable();
				}
			});
		}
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
		// Replaces the start listener installed in initViews, so tapping the start view no longer
		// calls the callback.
		confirm.setOnClickListener(onClickListener);
	}

	public String getEditText() {
		return editView.getText().toString().trim();
	}

	public void showCanle() {
		cancelTextView.setVisibility(View.VISIBLE);
	}

	public void setCancelListener(final View.OnClickListener onClickListener) {
		cancelTextView.setOnClickListener(onClickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	/**
	 * True while the password is shown as plain text; it starts false to match the masked field.
	 */
	private Boolean isPressed = false;

	private void changePasswordDrawable() {
		// Reached only from the eye icon listener, which exists only when logged in, so
		// showPassword has been looked up by then.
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
}
