/*
 * Lets a user recover a password by phone. The number is checked locally, an SMS code is requested
 * for it, and the code the user types is checked by the server before ChangePasswordActivity
 * opens. Clicks bound through xUtils annotations drive both steps. The two M.login calls report
 * back through callbacks that run the next UI step. strMobile and strCaptcha are shared between
 * the click handlers and those callbacks.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.CaptchaCountDown;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

public class AccountNotBindActivity extends BaseActivity {

    private Context mContext;

    private ImageLoader imageLoader;
    private DisplayImageOptions contentImageOptions;


    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;

    @ViewInject(R.id.mobile)
    EditText mobile;
    @ViewInject(R.id.imageView)
    ImageView imageView;
    @ViewInject(R.id.captcha)
    EditText captcha;


    @ViewInject(R.id.get_captcha)
    Button getCaptchaText;

    @OnClick(R.id.back)
    public void backClick(View v){
        finish();
    }

    @OnClick(R.id.get_captcha)
    public void getCaptchaClick(View v){
        getCaptcha();
    }

    @OnClick(R.id.next_step)
    public void nextStepClick(View v){
        goChangePassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_not_bind);
        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so it must
        // run after setContentView and before titleText is used.
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.find_password));
        mContext = this;

    }

    /**
     * These hold the last values read from the inputs. The validation callback in goChangePassword
     * reads them when it runs, so they reach the next screen as they stand at that moment.
     */
    private String strMobile;
    private String strCaptcha;

    /**
     * The checks run in order: empty, then mobile format, then connectivity. The first failure
     * shows its toast and stops. Only a number that passes all three triggers the request, with a
     * progress dialog shown until the callback dismisses it.
     */
    private void getCaptcha(){
        strMobile = mobile.getText().toString().trim();
        if(StringUtils.isEmpty(strMobile)){
            ToastUtil.show(mContext, R.string.tips_mobile_null);
        }else if(!StringUtils.isMobile(strMobile)){
            ToastUtil.show(mContext, R.string.tips_mobile_error);
        }else if(!hasNetWork()){
            ToastUtil.show(this, R.string.network_error);
        }else{
            ProgressDialogUtil.showProgressDialog(mContext);
            M.login.sendForgetPasswordAuthCode(strMobile,"",forgetPasswordAuthCodeCallBack);
        }
    }

    /**
     * The progress dialog is dismissed on every reply. On success a CaptchaCountDown starts on the
     * get-code button; otherwise the server's message is shown and the button is left as it was.
     */
    IEntityCallBack<SendAuthCodeResult> forgetPasswordAuthCodeCallBack = new IEntityCallBack<SendAuthCodeResult>() {
        @Override
        public void callback(Result r, SendAuthCodeResult entity) throws Exception {
            ProgressDialogUtil.dismissProgressDialog();
            if(r.isSucc()){
                new CaptchaCountDown(getCaptchaText,mContext).start();
            }else{
                ToastUtil.show(mContext, r.getResultMessage());
            }
        }
    };

    /**
     * Repeats the phone checks of getCaptcha, without the network check, then requires a non-empty
     * code. The server validates the pair, and only on success is ChangePasswordActivity started,
     * receiving the values under the keys mobile and authCode.
     */
    private void goChangePassword(){
        strMobile = mobile.getText().toString().trim();
        if(StringUtils.isEmpty(strMobile)){
            ToastUtil.show(mContext, R.string.tips_mobile_null);
        }else if(!StringUtils.isMobile(strMobile)){
            ToastUtil.show(mContext, R.string.tips_mobile_error);
        }else{
            strCaptcha = captcha.getText().toString().trim();
            if(StringUtils.isEmpty(strCaptcha)){
                ToastUtil.show(mContext, R.string.tips_auth_code_null);
            }else{
                M.login.validateSMSAuthCode(strMobile, strCaptcha, new IInvokeCallBack() {
                    @Override
                    public void callback(Result r) throws Exception {
                        if(r.isSucc()){
                            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                            Bundle b = new Bundle();
                            b.putString("mobile",strMobile);
                            b.putString("authCode",strCaptcha);
                            intent.putExtras(b);
                            startActivity(intent);
                        }else{
                            ToastUtil.show(mContext, r.getResultMessage());
                        }
                    }
                });
            }
        }

    }

    private void initImageLoader() {
        contentImageOptions = new DisplayImageOptions.Builder().
                showStubImage(R.drawable.ic_launcher).
                showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }
}
