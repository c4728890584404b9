/*
 * Submits the user's real name and ID number for real-name authentication. onCreate prefills the
 * ID field with the masked form of the stored number from M.basic.getCustomer(). authRealName
 * checks the name, swaps an unchanged mask back to the stored number, then checks the ID and the
 * network before calling M.security.submitRealAuthentication. Its callback closes the progress
 * dialog, shows the server's message and refreshes the customer on success.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.StringUtils;

public class SecureAuthRealNameActivity extends BaseActivity {

    @ViewInject(R.id.real_name)
    EditText realName;
    @ViewInject(R.id.id_card)
    EditText idCard;
    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    private Context mContext;
    private String strRealName;
    private String strIdCard;
    private String strIdCardAgain;


    @OnClick(R.id.finish_text)
    public void finishClick(View view) {
        authRealName();
    }

    @OnClick(R.id.back_text)
    public void backClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_auth_real_name);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.auth_name));
        mContext = this;
        // Only the masked number is shown. authRealName compares the field against the same
        // getMaskID result to tell whether the user left it unchanged.
        idCard.setText(StringUtils.getMaskID(M.basic.getCustomer().getCustomerIDNumber()));


    }

    /**
     * Checks run in the order name, ID, network, and each failure shows one toast and stops. The
     * ID emptiness test comes after the mask swap, so it applies to the value actually sent.
     */
    private void authRealName() {
        strRealName = realName.getText().toString().trim();
        if (com.jalvera.ui.util.StringUtils.isEmpty(strRealName)) {
            ToastUtil.show(mContext, R.string.real_name_tips_null);
        } else {
            strIdCard = idCard.getText().toString().trim();
            // The prefilled mask left as it is stands for the stored number, which is sent instead.
            String storedIdCard = M.basic.getCustomer().getCustomerIDNumber();
            if (strIdCard.equals(StringUtils.getMaskID(storedIdCard))) {
                strIdCard = storedIdCard;
            }
            if (com.jalvera.ui.util.StringUtils.isEmpty(strIdCard)) {
                ToastUtil.show(mContext, R.string.tips_id_card_null);
            } else {
                if (!hasNetWork()) {
                    ToastUtil.show(this, R.string.network_error);
                } else {
                    ProgressDialogUtil.showProgressDialog(mContext);
                    M.security.submitRealAuthentication(strRealName,strIdCard,authRealNameCallBack);
                }
            }
        }
    }

    IInvokeCallBack authRealNameCallBack = new IInvokeCallBack() {
        @Override
        public void callback(Result r) throws Exception {
            // The server message is shown on both success and failure, and the activity stays open
            // either way. SecureChangePasswordActivity, by contrast, finishes on success.
            ProgressDialogUtil.dismissProgressDialog();
            ToastUtil.show(mContext,r.getResultMessage());
            if(r.isSucc()){
                M.basic.refreshCustomer();
            }
        }
    };
}
