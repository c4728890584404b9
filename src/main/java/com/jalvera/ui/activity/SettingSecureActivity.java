/*
 * Shows the customer's account and security state and routes to the screens that change it.
 * onCreate sets the title and the login label, and hides the password-check row in exhibition
 * mode. onResume refreshes vehicles, fills in the masked phone, the user name and the real-name
 * status text, and brings the password-check and phone-bind switches in line with CommandUtil and
 * M.basic. Most click handlers pass through JalveraApplication.forceGoLoginWithoutLogin before
 * opening a screen, and path management and terminal diagnosis also need at least one vehicle.
 * Each switch hands its toggle to SwiftUtil.SwitchSwift, which calls back into a handler defined
 * here.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.module.imp.BasicModuleImp;
import com.jalvera.domain.module.imp.LoginModuleImp;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.SwiftUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.util.ViewUtil;
import com.jalvera.ui.widget.SRContentDialog;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/***
 * 安全设置
 */
public class SettingSecureActivity extends BaseActivity {
	private Context mContext;

	// 基本信息
	@ViewInject(R.id.text_custPhone)
	TextView custPhone;
	@ViewInject(R.id.text_custUserName)
	TextView custUserName;
	@ViewInject(R.id.rl_pwd_check)
	RelativeLayout rlPwdCheck;
	@ViewInject(R.id.tv_pwd_check)
	TextView tvPwdCheck;

	// 安全信息
	@ViewInject(R.id.text_realNameAuthStatus)
	TextView text_realNameAuthStatus;
	@ViewInject(R.id.auth_password_swift)
	ImageView authPasswordSwift;
	@ViewInject(R.id.phone_bind_swift)
	ImageView phoneBindSwift;

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.back_text)
	TextView backText;
	@ViewInject(R.id.logOutText)
	TextView logOutText;
	@ViewInject(R.id.setting)
	View setting;

	@ViewInject(R.id.change_username)
	View change_username;
	@ViewInject(R.id.change_phone)
	View change_phone;
	@ViewInject(R.id.change_password)
	View change_password;

	/**
	 * Cached by onResume from the customer record and passed as the "state" extra to the approval
	 * screen. goAuthRealName reads the status again itself to choose which screen to open.
	 */
	private int realNameAuthStatus;

	/**
	 * Maps real-name status codes 0 to 4 to display labels and is refilled on each logged-in
	 * onResume. A code outside 0..4 gets null from the map, so no label is shown.
	 */
	Map<Integer, String> textMap = new HashMap<Integer, String>();

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		this.finish();
	}

	@OnClick(R.id.change_phone)
	public void changePhoneClick(View v) {
		goChangePhone();
	}

	@OnClick(R.id.change_username)
	public void changeUsernameClick(View v) {
		goChangeUsername();
	}

	@OnClick(R.id.change_password)
	public void changePasswordClick(View v) {
		goChangePassword();
	}

	private boolean hasCar;

	@OnClick(R.id.auth_real_name)
	public void authRealNameClick(View v) {
		goAuthRealName();
	}

	@OnClick(R.id.auth_password_swift)
	public void authPasswordSwiftClick(View v) {
		changeAuthPassword(authPasswordSwift);
	}

	@OnClick(R.id.phone_bind_swift)
	public void phoneBindSwiftClick(View v) {
		changePhoneBindState(phoneBindSwift);
	}

	@OnClick(R.id.path_manage)
	public void pathManageClick(View v) {
		if (checkHasCar()) {
			pathManage();
		}
	}

	@OnClick(R.id.terminal_diagnosis)
	public void terminalDiagnosisClick(View v) {
		if (checkHasCar()) {
			terminalDiagnosis();
		}
	}

	@OnClick(R.id.logOut)
	public void logOutClick(View v) {
		LoginModuleImp.getIntance().cancelHandler_1();
		logOut();
	}

	@OnClick(R.id.setting)
	public void settingClick(View v) {
		goSetting();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_setting);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.secure_setting));
		mContext = this;

		// When not logged in, the logout row is relabelled as login/register, but tapping it still
		// runs logOutClick.
		if (!GlobalConfig.isLogin()) {
			logOutText.setText(R.string.login_register);
		}
		hasCar = true;

		// The isExhibition preference hides both the password-check row and its label. logOut
		// clears this preference after a successful logout.
		if (PrefUtil.instance().getBooleanPref("isExhibition")) {
			rlPwdCheck.setVisibility(View.GONE);
			tvPwdCheck.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, whether or not the user is logged in.
		M.basic.refreshVehicles();
		if (!GlobalConfig.isLogin()) {
			logOutText.setText(R.string.login_register);
		} else {
			textMap.put(0, "未认证");
			textMap.put(1, "已提交");
			textMap.put(2, "审核通过");
			textMap.put(3, "审核不通过");
			textMap.put(4, "未知");

			// 基本信息
			custPhone.setText(StringUtils.getMaskPhone(M.basic.getCustomer().getCustomerPhone()));
			custUserName.setText(M.basic.getCustomer().getCustomerUserName());

			// 安全信息
			realNameAuthStatus = BasicModuleImp.instance.getCustomer().getRealNameAuthentication();
			text_realNameAuthStatus.setText(textMap.get(realNameAuthStatus));

			// Flips the switch only when it disagrees with the stored setting, so repeated resumes
			// do not toggle it back and forth. Here, selected state 0 matches ignorePassword()
			// being true. For example, ignorePassword true with state 1 leads to one changeSwift.
			if (CommandUtil.ignorePassword() != (ViewUtil.getSelected(authPasswordSwift) == 0)) {
				ViewUtil.changeSwift(authPasswordSwift);
			}

			// Unlike the password switch, selected state 1 here matches isCustomerBind() being
			// true.
			if (M.basic.isCustomerBind() != (1 == ViewUtil.getSelected(phoneBindSwift))) {
				ViewUtil.changeSwift(phoneBindSwift);
			}
			// These rows are only ever made visible here and are never hidden again in this class,
			// so the layout default decides their state when a check fails.
			if (BasicDBModule.instance.canChangePhone()) {
				change_phone.setVisibility(View.VISIBLE);
			}
			if (BasicDBModule.instance.canChangeUandP()) {
				change_username.setVisibility(View.VISIBLE);
				change_password.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * An empty vehicle list shows a toast and returns false, so the caller opens nothing.
	 */
	private boolean checkHasCar() {
		boolean haveCar = true;
		if (M.vehicle.listVehicles().size() <= 0) {
			haveCar = false;
			ToastUtil.show(this, "请先绑定车辆");
		}
		return haveCar;
	}

	private void goChangePhone() {
		// The change-phone screen opens only when forceGoLoginWithoutLogin returns false. The same
		// guard comes before each secure screen opened below.
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(mContext, SecureChangePhoneActivity.class));
		}
	}

	private void goChangeUsername() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(mContext, SecureChangeUsernameActivity.class));
		}
	}

	private void goChangePassword() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(mContext, SecureChangePasswordActivity.class));
		}
	}

	private void pathManage() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(mContext, SecurePathManageActivity.class));
		}
	}

	private void goAuthRealName() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			// The status is read fresh instead of taken from realNameAuthStatus. Code 0 opens the
			// submission screen, and any other code, for example 1 or 3, opens the approval
			// screen.
			int status = BasicModuleImp.instance.getCustomer().getRealNameAuthentication();
			if (status == 0) {
				// 未认证
				startActivity(new Intent(mContext, SecureAuthRealNameActivity.class));
			} else {
				// 进查看审批
				Intent intent = new Intent(mContext, SecureAuthRealNameApprovalActivity.class);
				Bundle b = new Bundle();
				// The approval screen gets the status cached by the last onResume, not the value
				// just read into status.
				b.putInt("state", realNameAuthStatus);
				b.putString("", "");
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	private void changePhoneBindState(View view) {
		// A true result from checkExperienceLogin ends the toggle here, before the login guard;
		// the password switch has no such check.
		if (checkExperienceLogin()) {
			return;
		}
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			SwiftUtil.SwitchSwift(SettingSecureActivity.this, view, new SwiftUtil.SwitchHandler() {
				@Override
				public void doSwitch(boolean nowIsOpen, IInvokeCallBack callBack) {
					// nowIsOpen true means the switch is currently on, so the request does the
					// opposite: unbind when open, bind when closed. SwiftUtil's callback is passed
					// along to receive the result.
					if (nowIsOpen) {
						M.security.unBindCustomerAndPhone(callBack);
					} else {
						M.security.bindCustomerAndPhone(callBack);
					}
				}
			}, "手机绑定已开启", "手机绑定已关闭");
		}
	}

	private void changeAuthPassword(View view) {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			SwiftUtil.SwitchSwift(0, SettingSecureActivity.this, view, new SwiftUtil.SwitchHandler() {
				@Override
				public void doSwitch(boolean nowIsOpen, final IInvokeCallBack callBack) {
					// Turning password checking off requires typing the current password first,
					// and the callback fires only once the typed text matches.
					if (nowIsOpen) {
						final SRContentDialog srDialog = new SRContentDialog(mContext, R.style.common_dialog);
						srDialog.show();
						srDialog.setIsNumber(CommandUtil.isPasswordAllNumber());
						srDialog.setContentTitle("提示", "请输入密码");
						srDialog.setGoneView();
						srDialog.showCancelPasswordSelection(false);
						srDialog.setTextChangeListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
								LogUtils.e("==============onTextChanged========");
								// Checked on every keystroke. As soon as the text matches, the
								// password requirement is cleared, the dialog closes and the
								// switch callback reports success.
								if (CommandUtil.isRightPassword(s.toString())) {
									CommandUtil
											.setNeedInputPassword(false);
									srDialog.dismiss();
									try {
										callBack.callback(Result.R_SUCC);
									} catch (Exception e1) {
									}
								}
								// Once the text is longer than the stored password it can no
								// longer match, so the title changes to a wrong-password notice.
								// For example, a 6-character password shows it at the 7th
								// character.
								if (s.length() > CustomerAppData.instance.getPassword().length()) {
									srDialog.setTitleText("密码错误");
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								LogUtils.e("==============afterTextChanged========");
							}
						});
					} else {
						// Turning checking back on needs no password and reports success at once.
						CommandUtil.setNeedInputPassword(true);
						try {
							callBack.callback(Result.R_SUCC);
						} catch (Exception e) {
						}
					}
				}
			}, "密码验证已开启", "密码验证已关闭");
		}
	}

	private void terminalDiagnosis() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(mContext, SecureTerminalDiagnosisActivity.class));
		}
	}

	private void logOut() {
		M.login.logOut(new IInvokeCallBack() {
			@Override
			public void callback(Result r) throws Exception {
				// The progress dialog is dismissed whatever the result. On failure the user stays
				// on this screen.
				ProgressDialogUtil.dismissProgressDialog();
				if (r.isSucc()) {
					PrefUtil.instance().setBooleanPref("isExhibition", false);
					goLogin();
				}
			}
		});
	}

	private void showSetting() {
		if (GlobalConfig.isRelease) {
			setting.setVisibility(View.GONE);
		} else {
			setting.setVisibility(View.VISIBLE);
		}
	}

	private void goSetting() {
		startActivity(new Intent(mContext, SettingIpActivity.class));
	}
}
