/*
 * Displays a scan result passed in the "result" extra, setting the title to the scan_result string
 * and the body to the text. If the extra is null or empty, it shows an error toast and leaves the
 * views unchanged. The back button closes the screen.
 */
package com.jalvera.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

public class MainActivity extends BaseActivity {
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.textView)
    TextView textView;

    @OnClick(R.id.back_button)
    public void backClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must happen before titleText and textView are used below.
        ViewUtils.inject(this);

        Intent intent = getIntent();
        String result = intent.getStringExtra("result");
        // A missing extra and an empty string are both treated as an error.
        if (result != null && !"".equals(result)) {
            titleText.setText(getResources().getString(R.string.scan_result));
            textView.setText(result);
        } else {
            Toast.makeText(this, "获取参数出错", Toast.LENGTH_SHORT).show();
        }
    }
}
