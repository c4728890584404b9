/*
 * Calibration screen opened from the tire pressure screen. onCreate loads the layout, binds the
 * views and back handler, and sets a fixed title, and the back row finishes it.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

public class TirePressureAjustingActivity extends BaseActivity {

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    private Context mContext;

    @OnClick(R.id.back_layout)
    public void backClick(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tire_pressure_ajusting);

        // Must run after setContentView so the annotated IDs can be found in the loaded layout.
        ViewUtils.inject(this);
        mContext = this;

        titleText.setText("校准");
    }
}
