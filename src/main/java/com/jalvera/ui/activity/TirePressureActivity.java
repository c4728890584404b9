/*
 * Tire pressure screen with a fixed title. Tapping the adjusting row opens
 * TirePressureAjustingActivity, and the back row finishes the activity.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

public class TirePressureActivity extends BaseActivity {

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    private Context mContext;

    @OnClick(R.id.back_layout)
    public void backClick(View v) {
        this.finish();
    }

    @OnClick(R.id.adjusting_layout)
    public void adjustingClick(View v) {
        this.goAdjustingActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tire_pressure);

        // Binds the annotated views and click handlers, so it must come before the titleText call
        // below.
        ViewUtils.inject(this);
        mContext = this;

        titleText.setText("胎压");
    }

    /**
     * Uses mContext, which onCreate sets, as the Intent source.
     */
    private void goAdjustingActivity() {
        Intent intent = new Intent(mContext, TirePressureAjustingActivity.class);
        startActivity(intent);
    }
}
