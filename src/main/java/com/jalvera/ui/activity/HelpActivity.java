/*
 * Shows the bundled help page in a WebView under a fixed title, and the back button finishes the
 * activity.
 */
package com.jalvera.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

/**
 * 新手帮助: the help page bundled in assets, on FunctionIntroduceActivity's layout.
 */
public class HelpActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.webView)
	WebView webView;

	@OnClick(R.id.back_text)
	public void backClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_introduce);
		// Injection must come after setContentView so the @ViewInject fields can find their views;
		// before this call titleText and webView are null.
		ViewUtils.inject(this);
		titleText.setText("新手帮助");
		webView.loadUrl("file:///android_asset/html/help.html");
	}
}
