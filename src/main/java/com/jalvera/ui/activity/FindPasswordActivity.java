/*
 * Password-recovery menu: each of three options (account bound, account not bound, manual
 * complaint) starts its own activity from the application context and passes no data. Back simply
 * finishes the screen, and this activity keeps no state of its own.
 */
package com.jalvera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

public class FindPasswordActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	TextView titleText;


	@OnClick(R.id.back_text)
	public void backClick(View view) {
		finish();
	}
	@OnClick(R.id.accountBind)
	public void accountBindClick(View view) {
		goAccountBind();
	}
	@OnClick(R.id.accountNotBind)
	public void accountNotBindClick(View view) {
		goAccountNotBind();
	}
	@OnClick(R.id.accountManual)
	public void accountManualClick(View view) {
		goManualComplain();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		ViewUtils.inject(this);
		// Only the title is set here; the three option views are wired to their handlers by the
		// @OnClick annotations through ViewUtils.inject.
		titleText.setText(getResources().getString(R.string.find_password));
	}
	/**
	 * 账号已绑定
	 */
	private void goAccountBind(){
		startActivity(new Intent(getApplicationContext(), AccountBindActivity.class));
	}
	
	/**
	 * 账号未绑定
	 */
	private  void goAccountNotBind(){
		startActivity(new Intent(getApplicationContext(), AccountNotBindActivity.class));
	}
	/**
	 * 手动投诉
	 */
	private void goManualComplain(){
		startActivity(new Intent(getApplicationContext(), ManualComplainActivity.class));
	}
}
