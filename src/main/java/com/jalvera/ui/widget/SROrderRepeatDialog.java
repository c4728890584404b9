/*
 * Lets the user pick weekdays for a repeat schedule, stored as seven booleans in array, with index
 * 0 for Monday through 6 for Sunday. setRepeatType fills array from a digit string, a day-button
 * click flips that button's selected state and copies it into array, and getRepeatType encodes
 * array back into a string. updateButtons pushes array onto the buttons; it runs in onCreate and
 * after setRepeatType, so a type set before show() is applied once the views exist. The sure and
 * cancel labels both dismiss by default, and setSureListener and setCancelListener replace that.
 */
package com.jalvera.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.ui.R;

public class SROrderRepeatDialog extends Dialog {

	private TextView tipTitleView = null;

	private TextView cancelTextView = null;

	public TextView sureTextView = null;

	private Button bt_Mon;
	private Button bt_Tues;
	private Button bt_Wed;
	private Button bt_Thur;
	private Button bt_Fri;
	private Button bt_Sat;
	private Button bt_Sun;

	/**
	 * Source of truth for the selection; it starts all false, so getRepeatType returns "0000000"
	 * until something is set.
	 */
	private boolean[] array = new boolean[7];

	public SROrderRepeatDialog(Context context, int theme) {
		super(context, theme);
	}

	public SROrderRepeatDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_repeat_picker);

		initViews();
		initListeners();
		// Must run after initViews so the buttons exist; it applies any array contents set before
		// the dialog was shown.
		updateButtons();
	}

	private void initViews() {
		bt_Mon = (Button) findViewById(R.id.bt_Mon);
		bt_Tues = (Button) findViewById(R.id.bt_Tues);
		bt_Wed = (Button) findViewById(R.id.bt_Wed);
		bt_Thur = (Button) findViewById(R.id.bt_Thur);
		bt_Fri = (Button) findViewById(R.id.bt_Fri);
		bt_Sat = (Button) findViewById(R.id.bt_Sat);
		bt_Sun = (Button) findViewById(R.id.bt_Sun);

		tipTitleView = (TextView) findViewById(R.id.tv_title);
		cancelTextView = (TextView) findViewById(R.id.cancel_textview);
		sureTextView = (TextView) findViewById(R.id.sure_textview);
		// The back key does not close this dialog; only the two labels do.
		setCancelable(false);
	}

	private void initListeners() {
		bt_Mon.setOnClickListener(buttonClickListener);
		bt_Tues.setOnClickListener(buttonClickListener);
		bt_Wed.setOnClickListener(buttonClickListener);
		bt_Thur.setOnClickListener(buttonClickListener);
		bt_Fri.setOnClickListener(buttonClickListener);
		bt_Sat.setOnClickListener(buttonClickListener);
		bt_Sun.setOnClickListener(buttonClickListener);

		sureTextView.setOnClickListener(clickListener);
		cancelTextView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public void setTipText(String title) {
		tipTitleView.setText(title);
	}

	/**
	 * Same effect as setTipText; both write the single title view.
	 */
	public void setTitleText(String title) {
		tipTitleView.setText(title);
	}

	/**
	 * Replaces the default dismiss, so the dialog stays open unless the listener closes it.
	 */
	public void setCancelListener(final View.OnClickListener onClickListener) {
		cancelTextView.setOnClickListener(onClickListener);
	}

	public void setSureListener(final View.OnClickListener onClickListener) {
		sureTextView.setOnClickListener(onClickListener);
	}

	public void setCancelBtnVisible() {
		cancelTextView.setVisibility(View.VISIBLE);
	}

	public void setCancelBtnGone() {
		cancelTextView.setVisibility(View.GONE);
	}

	public void setCancelBtnText(String cancel) {
		cancelTextView.setText(cancel);

	}

	public void setSureBtnText(String sure) {
		sureTextView.setText(sure);

	}

	/**
	 * @param repeatType
	 *            重复类型
	 */
	public void setRepeatType(String repeatType) {		
		// Takes one character per day, Monday first, at most seven. Each character is parsed as a
		// digit: "1" selects the day, any other digit clears it, and a non-digit throws
		// NumberFormatException. A shorter string leaves the later days unchanged; for example,
		// "101" sets Monday and Wednesday, clears Tuesday and keeps Thursday through Sunday.
		for (int i = 0; i < repeatType.length(); i++) {
			array[i] = 1 == Integer.parseInt(repeatType.substring(i, i + 1));
		}
		// Before show() the buttons are null and updateButtons returns early; onCreate applies
		// array later.
		updateButtons();
	}
	/**
	 * @return 重复类型
	 */
	public String getRepeatType(){
		String repeatType = "";
		for(int i =0; i<array.length; i++){
			// Example: Monday and Sunday selected give "1000001". The result always has seven
			// characters, in the format setRepeatType reads.
			repeatType = repeatType+(array[i]?"1":"0");
		}
		return repeatType;
	}
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the clicked button and copies its new selected state into the matching array
			// slot, so array and the buttons stay in step.
			switch (v.getId()) {
			case R.id.bt_Mon:
				bt_Mon.setSelected(!bt_Mon.isSelected());
				array[0] = bt_Mon.isSelected();
				Log.e("TAG", "星期1");
				break;
			case R.id.bt_Tues:
				bt_Tues.setSelected(!bt_Tues.isSelected());
				array[1] = bt_Tues.isSelected();
				Log.e("TAG", "星期2");
				break;
			case R.id.bt_Wed:
				bt_Wed.setSelected(!bt_Wed.isSelected());
				array[2] = bt_Wed.isSelected();
				Log.e("TAG", "星期3");
				break;
			case R.id.bt_Thur:
				bt_Thur.setSelected(!bt_Thur.isSelected());
				array[3] = bt_Thur.isSelected();
				Log.e("TAG", "星期4");
				break;
			case R.id.bt_Fri:
				bt_Fri.setSelected(!bt_Fri.isSelected());
				array[4] = bt_Fri.isSelected();
				Log.e("TAG", "星期5");
				break;
			case R.id.bt_Sat:
				bt_Sat.setSelected(!bt_Sat.isSelected());
				array[5] = bt_Sat.isSelected();
				Log.e("TAG", "星期6");
				break;
			case R.id.bt_Sun:
				bt_Sun.setSelected(!bt_Sun.isSelected());
				array[6] = bt_Sun.isSelected();
				Log.e("TAG", "星期7");
				break;
			}
		}
	};

	private void updateButtons() {
		// The buttons stay null until onCreate's initViews runs; returning here lets setRepeatType
		// be called before show().
		if (bt_Mon == null || bt_Tues == null || bt_Wed == null
				|| bt_Thur == null || bt_Fri == null || bt_Sat == null
				|| bt_Sun == null) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			// Maps each index to its button in the same Monday-first order that the click handler
			// and the string format use.
			switch (i) {
			case 0:
				bt_Mon.setSelected(array[i]);
				break;
			case 1:
				bt_Tues.setSelected(array[i]);
				break;
			case 2:
				bt_Wed.setSelected(array[i]);
				break;
			case 3:
				bt_Thur.setSelected(array[i]);
				break;
			case 4:
				bt_Fri.setSelected(array[i]);
				break;
			case 5:
				bt_Sat.setSelected(array[i]);
				break;
			case 6:
				bt_Sun.setSelected(array[i]);
				break;
			}
		}
	}
}
