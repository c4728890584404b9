/*
 * Shows the real-name authentication state passed in the launching intent and, when that state is
 * 3, lets the user resubmit. onCreate fills a read-only name view and a masked ID view from
 * M.basic.getCustomer(). initView picks the tip from the "state" extra: 2 shows the in-progress
 * tip, while 3 shows the retry tip and swaps the read-only views for edit fields. The finish
 * button sends whatever the edit fields hold through authRealName.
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

public class SecureAuthRealNameApprovalActivity extends BaseActivity {

    @ViewInject(R.id.pass_tips)
    TextView passTips;
    @ViewInject(R.id.real_name)
    TextView realName;
    @ViewInject(R.id.real_name_edit_text)
    EditText realNameEditText;
    @ViewInject(R.id.id_card)
    TextView idCard;
    @ViewInject(R.id.id_card_edit_text)
    EditText idCardEditText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.back_text)
    TextView backText;
    private Context mContext;
    /**
     * Read from the "state" int extra. Any value other than 2 or 3 leaves the layout's default tip
     * and view visibility.
     */
    private Integer strApprovalState;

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
        setContentView(R.layout.activity_secure_auth_real_name_approval);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.auth_name));
        mContext = this;
        initView();
        realName.setText(M.basic.getCustomer().getName());
        idCard.setText(StringUtils.getMaskID(M.basic.getCustomer().getCustomerIDNumber()));
    }

    private void initView() {
        // getExtras() must not be null here, so the activity has to be started with a Bundle. If
        // the "state" key is missing, getInt returns 0, which matches neither branch.
        strApprovalState = getIntent().getExtras().getInt("state");
        if (2 == strApprovalState) {
            passTips.setText(R.string.please_auth_doing);
        } else if (3 == strApprovalState) {
            passTips.setText(R.string.please_auth_again);
            // Hides the read-only views and shows the edit fields so the rejected data can be
            // re-entered. The edit fields are not filled from the stored customer.
            idCard.setVisibility(View.GONE);
            realName.setVisibility(View.GONE);
            idCardEditText.setVisibility(View.VISIBLE);
            realNameEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resubmits the two edit fields shown after a rejection, checked and answered as
     * SecureAuthRealNameActivity does.
     */
    private void authRealName() {
        // Unlike SecureAuthRealNameActivity, there is no mask to swap back, because the ID edit
        // field is never prefilled here. Both edit fields are read even while they are hidden, for
        // example in state 2.
        String strRealName = realNameEditText.getText().toString().trim();
        String strIdCard = idCardEditText.getText().toString().trim();
        if (com.jalvera.ui.util.StringUtils.isEmpty(strRealName)) {
            ToastUtil.show(mContext, R.string.real_name_tips_null);
        } else if (com.jalvera.ui.util.StringUtils.isEmpty(strIdCard)) {
            ToastUtil.show(mContext, R.string.tips_id_card_null);
        } else if (!hasNetWork()) {
            ToastUtil.show(this, R.string.network_error);
        } else {
            ProgressDialogUtil.showProgressDialog(mContext);
            M.security.submitRealAuthentication(strRealName, strIdCard, new IInvokeCallBack() {
                @Override
                public void callback(Result r) throws Exception {
                    ProgressDialogUtil.dismissProgressDialog();
                    ToastUtil.show(mContext, r.getResultMessage());
                    if (r.isSucc()) {
                        M.basic.refreshCustomer();
                    }
                }
            });
        }
    }
}
