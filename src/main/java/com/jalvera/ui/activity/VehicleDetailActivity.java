/*
 * Shows a vehicle's detail page in a pull-to-refresh WebView. onCreate reads "vehicleID" from the
 * intent extras. findViewsById builds the page URL from that ID through GlobalConfig, enables
 * JavaScript, attaches SampleWebViewClient and loads the page; pulling down loads the same URL
 * again. The client shows and hides a progress dialog around each load, and on an error swaps in a
 * bundled error page with a toast.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.util.GlobalConfig;

public class VehicleDetailActivity extends BaseActivity {

    private static final String TAG = "VehicleDetailActivity";
    // 返回
    @OnClick(R.id.back_text)
    public void backClick(View v) {
        finish();
    }
    @ViewInject(R.id.back_text)
    TextView backText;

    @ViewInject(R.id.title_text)
    TextView titleText;

    PullToRefreshWebView mPullRefreshWebView;

    Context mContext;

    private int vehicleID;
    private WebView webView;

    /**
     * Shared by the first load and the refresh listener.
     */
    String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        ViewUtils.inject(this);
        mContext = this;
        titleText.setText(getResources().getString(R.string.vehicle_detail));
        vehicleID = getIntent().getExtras().getInt("vehicleID");
        // Must run after vehicleID is read, since the URL is built from it.
        findViewsById();
    }

    private void findViewsById() {
        mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webView);
        webView = mPullRefreshWebView.getRefreshableView();

        // If building the URL throws, the stack trace is printed and url keeps its initial value.
        try {
            url = GlobalConfig.getVehicleDetailPageURL(vehicleID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SampleWebViewClient());
        webView.loadUrl(url);

        mPullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Each pull reloads the same URL rather than the page currently shown.
                webView.loadUrl(url);
            }
        });
    }


    /**
     * Shows a loading dialog while a page loads and an error page when loading fails.
     */
    private static class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressDialogUtil.dismissProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is shown with the application context, since this static class holds no
            // activity reference.
            ProgressDialogUtil.showProgressDialog(JalveraApplication.getInstance(), "正在加载");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself, and nothing here
            // loads it, so links tapped in the page do not navigate.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            ProgressDialogUtil.dismissProgressDialog();
            // Loading the asset page starts a new load, so onPageStarted shows the dialog again
            // until onPageFinished hides it.
            view.loadUrl("file:///android_asset/html/error.html");
            Toast toast = Toast.makeText(JalveraApplication.getInstance(), "请求超时，请稍后再试", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

}
