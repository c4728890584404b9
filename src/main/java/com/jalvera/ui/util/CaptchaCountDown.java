/*
 * Drives the countdown on a captcha button. While the timer ticks, the button is disabled, grey
 * and shows the remaining whole seconds. When the timer finishes, the button is re-enabled with
 * its normal shape and prompt text. Nothing runs until the caller calls CountDownTimer's start().
 */
package com.jalvera.ui.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.jalvera.ui.R;
import com.jalvera.ui.constants.Constants;

/**
 * 验证码 倒数计时器
 */
public class CaptchaCountDown extends CountDownTimer {
    private Button view;
    private Context context;
    public CaptchaCountDown(Button view,Context context) {
        super(Constants.COUNT_DOWN_TOTAL, Constants.COUNT_DOWN_CHANGE);
        this.view=view;
        this.context=context;
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_shape));
        view.setText("获取验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_shape_gray));
        // Integer division drops the fraction, so 59400 ms left shows as 59.
        view.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }
}
