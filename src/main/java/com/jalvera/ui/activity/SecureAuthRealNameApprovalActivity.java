package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.M;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.StringUtils;

/**
 * Shows the real-name approval state of the current customer, taken from the intent extra "state".
 */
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
        // getExtras() must not be null here. A missing "state" key gives 0, which matches neither
        // branch and leaves the layout as inflated.
        strApprovalState = getIntent().getExtras().getInt("state");
        // State 2 only changes the tip text. State 3 hides the read-only name and ID views and
        // shows edit fields in their place.
        if (2 == strApprovalState) {
            passTips.setText(R.string.please_auth_doing);
        } else if (3 == strApprovalState) {
            passTips.setText(R.string.please_auth_again);
            idCard.setVisibility(View.GONE);
            realName.setVisibility(View.GONE);
            idCardEditText.setVisibility(View.VISIBLE);
            realNameEditText.setVisibility(View.VISIBLE);
        }
    }

    private void authRealName() {
        if (!hasNetWork()) {
            ToastUtil.show(this, R.string.network_error);
        }
    }
}
