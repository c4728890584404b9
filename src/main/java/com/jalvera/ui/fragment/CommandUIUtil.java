/*
 * Runs a vehicle control command chosen by the user, from guard checks through confirmation to
 * dispatch. doCommand rejects invalid vehicles and accounts bound to another phone, then asks for
 * the control password or a plain confirmation, and both dialogs end in postCommand. postCommand
 * sends by SMS when the command utility requires it. Otherwise it uses Bluetooth when the shared
 * SDK is connected, or else a network call. A progress dialog is shown before Bluetooth or network
 * dispatch and dismissed when their result arrives.
 */
package com.jalvera.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.renvoza.vehicle.SRBleSDK;
import com.renvoza.vehicle.dataModel.BleData;
import com.renvoza.vehicle.framework.MsgResult;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.core.ToastUtil;
import com.jalvera.ui.util.NetworkUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.widget.SRConfirmDialog;
import com.jalvera.ui.widget.SRContentDialog;
import com.jalvera.ui.widget.SRDialog;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;
import com.jalvera.util.sms.SMSUtil;

import rx.functions.Action1;

public class CommandUIUtil {
    /**
     * Read afresh from IndexActivity on each dispatch, so it reflects the Bluetooth connection at
     * that moment.
     */
    private SRBleSDK bleSDK;
    private int vehicleID = 0;
    private Context context = null;

    /**
     * Reset at the start of each postCommand so that only the first network result callback for
     * that dispatch shows a message.
     */
    boolean callbacked=false;

    public CommandUIUtil(int vehicleID,  Context context) {
        this.vehicleID = vehicleID;
        this.context = context;
    }
    public void doCommand(int commandID) {
        if(!JalveraApplication.checkIsValidVehicle(context, vehicleID)){return;}
        // A binding status of 2 stops the command with a notice that the account is bound to
        // another phone.
        if(2==BasicDBModule.instance.detailCustomer().getBindingStatus()){
            SRDialog dia = new SRDialog(context);
            dia.show();
            dia.setContentTitle("提示","账号已被其他手机绑定");
             return ;
        }
        if (CommandUtil.needInputPassword()) {
            doCommandNeedPassword(commandID);
        } else {
            doCommandNoneedPassword(commandID);
        }
    }
    private void doCommandNeedPassword(final int commandID) {
        String tip = getTip(commandID);
        final SRContentDialog srDialog = new SRContentDialog(context, R.style.common_dialog);
        srDialog.show();
        //延迟100ms显示键盘，因为dialog需要时间实例化
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showInputMethod();
            }
        }, 100);
        srDialog.setIsNumber(CommandUtil.isPasswordAllNumber());
        srDialog.setTitleText("请输入密码");
        srDialog.setContent(tip);
        srDialog.setTextChangeListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e("==============onTextChanged========");
                srDialog.getIsCanceled();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                LogUtils.e("==============afterTextChanged========");
                // Checked after every edit, so the command fires as soon as the typed text matches
                // the password, with no submit button.
                if (CommandUtil.isRightPassword(s.toString())) {
                    srDialog.dismiss();
                    // If the dialog's cancel flag is set, later commands skip the password prompt.
                    if(srDialog.getIsCanceled()){
                        CommandUtil.setNeedInputPassword(false);
                    }

                    // Records when the password was last accepted, under the key InSercTime.
                    PrefUtil.instance().setLongPref("InSercTime",System.currentTimeMillis());
                    postCommand(commandID);
                }
                // Once the input reaches the stored password's length, the title switches to a
                // wrong-password message. With a six-character password, that happens at the sixth
                // character typed.
                if(s.length()>=CustomerAppData.instance.getPassword().length()){
                    srDialog.setTitleText("密码错误");
                }
            }
        });
    }

    private void showInputMethod() {
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than forcing it open.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void postCommand(int commandID) {

        Log.d("CommandID___" , ""+commandID);
        callbacked=false;

        String target = CommandUtil.getSMSTargetPhone(vehicleID);
        String content = CommandUtil.getSMSContent(vehicleID, commandID);
        boolean throughSMS = CommandUtil.canExecuteCommandThoughSMS(commandID,commandID) && !NetworkUtil.isNetworkAvailable();
        if (throughSMS && !StringUtils.isEmpty(target) && !StringUtils.isEmpty(content)) {
        }
        // SMS dispatch shows no progress dialog and gets no result callback here. The target and
        // content used were resolved above.
        if (CommandUtil.needSendSMS(vehicleID, commandID)) {
            Log.d("M____BLE", "4894498");
            sendSMS(target, content);
        } else {
			//蓝牙已连接时通过蓝牙发送指令，否则通过网络发送
			JalveraApplication.showProgressDialog();
			bleSDK = IndexActivity.srBleSDK;
			if (bleSDK != null && bleSDK.isConnected()) {
				Log.d("M____BLE", "" + commandID);
				bleCommand(commandID);
			} else {
				Log.d("M____BLE", "蓝牙没有连接");
				httpCommand(commandID);
			}
		}
	}

	/**
	 * 蓝牙指令发送
	 */
	private void bleCommand(int commandID) {
		// The app command ID is mapped to the Bluetooth command code before being sent for this
		// vehicle.
		int bleCommand = ControlReqEvent.getBleCommand(commandID);
		bleSDK.command(vehicleID,bleCommand ).subscribe(new Action1<MsgResult<BleData>>(){
			@Override
			public void call(MsgResult<BleData> bleDataMsgResult) {
				// Both outcomes dismiss the progress dialog. A failure shows the SDK's message and
				// logs its result code.
				if(bleDataMsgResult.isSucc()){
					Toast.makeText(context,"指令发送成功",Toast.LENGTH_LONG).show();
					JalveraApplication.dismissProgressDialog();
				}else{
					Toast.makeText(context,bleDataMsgResult.getMsg(),Toast.LENGTH_LONG).show();
					JalveraApplication.dismissProgressDialog();
					LogUtils.ble("发送失败"+bleDataMsgResult.getResultCode());
				}
			}
		});
	}

	/**
	 * 网络控制
	 */
	private void httpCommand(int commandID) {
		M.vehicle.command(vehicleID, commandID, new IInvokeCallBack(){
			@Override
			public void callback(final Result r) throws Exception {
				// The progress dialog is dismissed on every callback, even those the flag below
				// suppresses.
				JalveraApplication.dismissProgressDialog();
				if(!callbacked){
					callbacked=true;
					// The message is shown on the current activity's UI thread, which also clears
					// IndexActivity.isFirstOnclick whether the command succeeded or failed.
					AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (!r.isSucc()) {
								SRDialog.showAlert(context, "提示", r.getResultMessage());

							} else {
								ToastUtil.show(context, r.getResultMessage());
							}
							IndexActivity.isFirstOnclick=false;
						}
					});
				}
			}
		});
	}

	public void postCommand(int commandID, String u, String p) {
		//如果当前没有激活的客户则设置
		if (!GlobalConfig.isLogin()) {
			CustomerAppData.instance.setUserName(u);
			CustomerAppData.instance.setPassword(p);
		}

		postCommand(commandID);

		//如果当前没有激活的客户，则清空之前设置的值
		if (!GlobalConfig.isLogin()) {
			CustomerAppData.clear();
		}

	}

	private void sendSMS(String target, String content) {
        SMSUtil.sendSMS(context, target, content);
	}


	private void doCommandNoneedPassword(final int commandID) {
		String tip = getTip(commandID);
		final SRConfirmDialog srConfirmDialog = new SRConfirmDialog(context, R.style.common_dialog);
		srConfirmDialog.show();
		srConfirmDialog.setTitleText(tip);
		srConfirmDialog.setConfirmText("确认");
		srConfirmDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtils.e("=============confirm click==============");
				srConfirmDialog.dismiss();
				postCommand(commandID);
			}
		});

	}


	private String getTip(int comamndID) {
		String tip = CommandUtil.getCommandTip(comamndID);

		// When the command goes by SMS, the tip adds a notice that SMS control works only from the
		// owner's phone, shown in masked form.
		if (CommandUtil.needSendSMS(vehicleID, comamndID)) {
			//如果通过短信控制车机，tip需要变化一下，以便用户知悉
			tip += "\n\r注意:当手机无网络或车辆离线的情况下，将通过短信下发控制指令，短信控制只支持车主手机" + StringUtils.getMaskPhone(M.basic.getCustomer().getCustomerPhone());
		}

		return tip;
	}

}
