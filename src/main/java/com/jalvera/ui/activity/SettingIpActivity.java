/*
 * Lets the user view and edit three host settings held in GlobalConfig: the TCP host, the portal
 * URL and the phone control URL. onCreate fills the three fields from GlobalConfig's current
 * values. The two preset buttons only overwrite the field texts and save nothing. Only the
 * function_introduction click writes the field texts back through GlobalConfig.setHost.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.GlobalConfig;

/****
 * 设置IP
 * 
 */
public class SettingIpActivity extends BaseActivity {
	private Context mContext;
	private static final String phoneappceshi = "http://192.168.6.52:2302/phone/control";
	private static final String portalCeshi = "http://192.168.6.52:8080";
	private static final String tcpceshi = "192.168.6.52";

	// 配置基本信息
	@ViewInject(R.id.tcp)
	EditText tcp;
	@ViewInject(R.id.portal)
	EditText portal;
	@ViewInject(R.id.phoneApp)
	EditText phoneApp;

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.back_text)
	TextView backText;

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		this.finish();
	}

	@OnClick(R.id.function_introduction)
	public void functionIntroductionClick(View v) {
		// setHost takes portal first, then tcp, then phoneApp, which is not the order the fields
		// are filled in onCreate. Each text is trimmed so that spaces typed around a value are not
		// stored.
		GlobalConfig.setHost(portal.getText().toString().trim(), tcp.getText().toString().trim(), phoneApp.getText().toString().trim());
		ToastUtil.show(mContext, "修改配置成功");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ip);
		// Injection must come after setContentView and before titleText or the EditTexts are used,
		// because the annotated fields stay null until this call.
		ViewUtils.inject(this);
		titleText.setText("配置");
		mContext = this;

		tcp.setText(GlobalConfig.HOST_TCP);
		portal.setText(GlobalConfig.HOST_HTTP);
		phoneApp.setText(GlobalConfig.CONTROL_HTTP);
	}

	@OnClick(R.id.function_introduction_ceshi)
	public void functionIntroductionCeshiClick(View v) {
		tcp.setText(tcpceshi);
		portal.setText(portalCeshi);
		phoneApp.setText(phoneappceshi);
	}

	@OnClick(R.id.function_introduction_shangyong)
	public void functionIntroductionShangyongClick(View v) {
		tcp.setText("203.0.113.5");
		portal.setText("http://203.0.113.5");
		phoneApp.setText("http://203.0.113.246:2302/phone/control");
	}
}
