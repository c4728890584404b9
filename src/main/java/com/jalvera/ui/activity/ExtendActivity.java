/*
 * Shows an account web page in a WebView. It reads the asset JavaScript/preLoad.html into one
 * string and replaces every "destinationAddress" in it with the URL that GlobalConfig.getExtendURL
 * gives for the current customer ID. The result is loaded with base URL "file", with JavaScript,
 * plugins and script-opened windows enabled.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ExtendActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.back_text)
	TextView backText;
	@ViewInject(R.id.webView)
	WebView webView;

	private Context mContext;

	@OnClick(R.id.back_text)
	public void backClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extend);
		ViewUtils.inject(this);
		mContext = this;

		titleText.setText("账户");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		 WebSettings setting = webView.getSettings();
		 setting.setPluginState(WebSettings.PluginState.ON);
		 setting.setJavaScriptEnabled(true);
		 setting.setJavaScriptCanOpenWindowsAutomatically(true);

		// Returning true after loading the URL itself keeps every link navigation inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		String url = getFromAssets("JavaScript/preLoad.html");
		String extendUrl = GlobalConfig.getExtendURL(CustomerAppData.instance
				.getCustomerID());
		url = url.replaceAll("destinationAddress", extendUrl);
		
		webView.loadDataWithBaseURL("file",url, "text/html", "utf-8", null);  
		
	}

	/**
	 * Reads an asset line by line and joins the lines with no separators, because readLine strips
	 * line endings. Any error while opening or reading returns an empty string, so the page then
	 * loads empty.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try (InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Result = "";
		}
		return Result;
	}
}
