/*
 * Binds a terminal number to a vehicle model through M.vehicle.bindTerminal2Vehicle. The number
 * can be typed or filled from the QR scanner. The model id comes either from the scanner's result
 * or from BrandActivity. Both results arrive in onActivityResult and end up in the terminalNumber
 * field and in modelId. The finish button validates both, submits them, and moves to the index
 * screen on success.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.ui.R;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.qrcode.activity.CaptureActivity;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

import java.util.List;

public class BindActivity extends BaseActivity {

    private Context mContext;

    @ViewInject(R.id.brand)
    EditText brand;

    /**
     * 0 means no model has been chosen yet; bindTerminal refuses to submit while it is 0.
     */
    private int modelId;

    @ViewInject(R.id.terminalNumber)
    EditText terminalNumber;

    private String strBrand;
    private String strTerminalNumber;

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;


    @OnClick(R.id.finish)
    public void finishClick(View v){
        bindTerminal();
    }
    @OnClick(R.id.back)
    public void backClick(View v){
        finish();
    }

    @OnClick(R.id.scanQrcode)
    public void scanQrcodeClick(View v){
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        intent.putExtra("type", Constants.SCAN_TYPE_TERMINAL);
        // Constants.SCAN_TERMINAL is the request code that onActivityResult matches to read the
        // scan extras.
        startActivityForResult(intent, Constants.SCAN_TERMINAL);
    }

    @OnClick(R.id.scanBrand)
    public void scanBrandClick(View v){
        Intent intent = new Intent(mContext, BrandActivity.class);
        startActivityForResult(intent, Constants.REQUEST_SELECT_BRAND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.terminal_bind));
        mContext = this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan result may carry a model as well as the terminal number. The brand text and
        // modelId change only when vmname is non-empty or vmid is non-zero, so a scan without them
        // keeps an earlier brand pick. The other extras read here are discarded.
        if (requestCode == Constants.SCAN_TERMINAL && RESULT_OK == resultCode) {
            String resultString = data.getStringExtra("resultString");
            data.getStringExtra("bname");
            String vmname = data.getStringExtra("vmname");
            data.getStringExtra("sname");
            data.getIntExtra("bid", 0);
            data.getIntExtra("sid", 0);

            if (vmname!=null && !vmname.isEmpty()) {
                brand.setText(vmname);
            }

            if (data.getIntExtra("vmid", 0)!=0) {
                modelId = data.getIntExtra("vmid", 0);
            }

            if (!StringUtils.isEmpty(resultString)) {
                terminalNumber.setText(resultString);
                terminalNumber.setSelection(resultString.length());
            }

        }

        // BrandActivity answers with the custom code BACK_SELECT_BRAND, not RESULT_OK. modelId is
        // overwritten even when the extra is missing, which resets it to 0, and bindTerminal then
        // refuses until another model is picked.
        if (requestCode == Constants.REQUEST_SELECT_BRAND && Constants.BACK_SELECT_BRAND == resultCode) {
            String resultString = data.getStringExtra("brand_model_name");
            modelId = data.getIntExtra("vehicle_modle_id", 0);
            if (!StringUtils.isEmpty(resultString)) {
                brand.setText(resultString);
                brand.setSelection(resultString.length());
            }

        }

    }

    private void bindTerminal(){
        // Submission proceeds only when checkExperienceLogin returns false. The terminal number is
        // checked before the model, so an empty number is reported first.
        if(!checkExperienceLogin()){
            strTerminalNumber = terminalNumber.getText().toString().trim();
            if(StringUtils.isEmpty(strTerminalNumber)){
                ToastUtil.show(mContext, R.string.terminal_number_tips_null);
            } else if(modelId==0){
                ToastUtil.show(mContext,R.string.brand_tips_error);
            } else{
                ProgressDialogUtil.showProgressDialog(mContext);
                M.vehicle.bindTerminal2Vehicle(strTerminalNumber, modelId ,new IInvokeCallBack() {
                    @Override
                    public void callback(Result r) throws Exception {
                        // The progress dialog is dismissed and the server message shown for both
                        // outcomes; only success navigates through goIndex.
                        ProgressDialogUtil.dismissProgressDialog();
                        ToastUtil.show(mContext, r.getResultMessage());
                        if (r.isSucc()) {
                            goIndex();
                            // reload the vehicle list; the result is not used here
                            M.basic.listVehicle(new IListResultCallBack<Vehicle>() {
                                @Override
                                public void callback(Result r, List<Vehicle> list) throws Exception {
                                }
                            });
                        }
                    }
                });
            }
        }
    }

}
