/*
 * Changes the logged-in user's password. changePassword reads the old and new passwords and
 * checks, in order, that the old one is non-empty, the new one is non-empty and digits-only, the
 * network is up, and the two differ. It then calls M.security.changePassword.
 * changePasswordCallBack closes the progress dialog, shows the server's message, and finishes the
 * screen only on success. The eye icon toggles masking of the new-password field only.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

public class SecureChangePasswordActivity extends BaseActivity {
    @ViewInject(R.id.old_password)
    EditText oldPassword;
    @ViewInject(R.id.password)
    EditText password;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.show_password)
    ImageView showPassword;
    private String strOldPassword;
    private String strPassword;
    /**
     * Starts false, so the first tap reveals the new password. The old-password field is never
     * toggled.
     */
    private Boolean isPressed = false;
    private Context mContext;

    @OnClick(R.id.show_password)
    public void showPasswordClick(View view) {
        changePasswordDrawable();
    }

    @OnClick(R.id.back_text)
    public void backClick(View view) {
        finish();
    }

    @OnClick(R.id.finish_text)
    public void finishClick(View view) {
        changePassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_change_password);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.change_password));
        mContext = this;
    }

    /**
     * Each tap flips isPressed. Going from false to true shows the password_show icon and sets
     * HideReturnsTransformationMethod, making the text visible. Going from true to false restores
     * password_hide and PasswordTransformationMethod.
     */
    private void changePasswordDrawable() {
        if (isPressed) {
            isPressed = false;
            showPassword.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.password_hide));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {
            isPressed = true;
            showPassword.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.password_show));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }
    private void changePassword() {
        strOldPassword = oldPassword.getText().toString().trim();
        if (StringUtils.isEmpty(strOldPassword)) {
            ToastUtil.show(mContext,R.string.tips_old_password_null);
        } else {
            strPassword = password.getText().toString().trim();
            if (StringUtils.isEmpty(strPassword)) {
                ToastUtil.show(mContext,R.string.tips_new_password_null);
            }else {
                // Only the new password must be all digits; the old one is sent as typed. For
                // example, an old password "abc" with a new "123456" passes this check.
                if (!TextUtils.isDigitsOnly(strPassword)) {
                    ToastUtil.show(mContext,R.string.tips_new_password_error);
                } else {
                    // The network check comes before the equality check. When offline, a user who
                    // typed identical passwords sees the network error, not the same-password
                    // toast.
                    if (!hasNetWork()) {
                        ToastUtil.show(this,R.string.network_error);
                    } else {
                        if (strPassword.equals(strOldPassword)) {
                            // Both values were trimmed when read, so " 1234" and "1234" count as
                            // equal and are rejected here without a request.
                            ToastUtil.show(this,"新密码和原密码不能相同，请重新输入");
                            
                        }else{
                            ProgressDialogUtil.showProgressDialog(mContext);
                            M.security.changePassword(strOldPassword,strPassword, changePasswordCallBack);
                        }
                    }
                }
            }
        }
    }

    IInvokeCallBack changePasswordCallBack = new IInvokeCallBack() {
        @Override
        public void callback(Result r) throws Exception {
            // On failure the screen stays open with both fields as typed so they can be corrected.
            // On success finish() closes the screen after the toast.
            ProgressDialogUtil.dismissProgressDialog();
            ToastUtil.show(mContext,r.getResultMessage());
            if (r.isSucc()) {
                finish();

            }


        }
    };

}
