/*
 * Shows the bundled help page from the app's assets in a WebView under a "function introduction"
 * title, and the back button finishes the screen.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

public class FunctionIntroduceActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.back_text)
	TextView backText;
	@ViewInject(R.id.webView)
	WebView webView;

	private Context mContext;
	private ImageLoader imageLoader;

	@OnClick(R.id.back_text)
	public void backClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_introduce);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(
				R.string.function_introduction));
		mContext = this;
		// The page loads with the WebView's default settings, so JavaScript stays disabled here,
		// unlike in ExtendActivity.
		webView.loadUrl("file:///android_asset/html/help.html");
	}
}
