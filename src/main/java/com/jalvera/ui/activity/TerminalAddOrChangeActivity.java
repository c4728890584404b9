/*
 * Binds a terminal number to a vehicle. The vehicle starts as M.vehicle's current one and can be
 * switched through a wheel picker of vehicles that have a nonzero ID and a plate number. The
 * terminal number can be typed or filled in from a QR scan returned through onActivityResult. On
 * finish, updateTerminal checks both values and sends M.vehicle.changeDevice. On success it logs
 * in again with the saved credentials, which leads to the index screen, and requests the vehicle
 * list.
 */
package com.jalvera.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.ui.R;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.qrcode.activity.CaptureActivity;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.wheel.ArrayWheelAdapter;
import com.jalvera.ui.widget.wheel.WheelView;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 终端添加或更换
 */
public class TerminalAddOrChangeActivity extends BaseActivity {
	private Context mContext;

	// 基本信息
	@ViewInject(R.id.plateNumber)
	TextView plateNumber;
	@ViewInject(R.id.terminalNumber)
	EditText terminalNumber;
	/**
	 * Holds the trimmed text from the last finish attempt; only updateTerminal sets and reads it.
	 */
	private String strTerminalNumber;

	// 标题
	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.back_text)
	TextView backText;

	/**
	 * Starts as the current vehicle's ID and is replaced by the picker's choice. updateTerminal
	 * rejects zero or negative values.
	 */
	private int vehicleID;

	@OnClick(R.id.finish)
	public void finishClick(View v) {
		updateTerminal();
	}

	@OnClick(R.id.back_text)
	public void backClick(View v) {
		this.finish();
	}

	@OnClick(R.id.scan_qrcode)
	public void scanQrcodeClick(View v) {
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		// The SCAN_TERMINAL request code lets onActivityResult recognise this scan's result.
		intent.putExtra("type", Constants.SCAN_TYPE_TERMINAL);
		startActivityForResult(intent, Constants.SCAN_TERMINAL);
	}

	@OnClick(R.id.select_car)
	public void selectCarClick(View v) {
		showVehiclePicker();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_add_change);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.terminal_add_change));
		mContext = this;

		plateNumber.setText(M.vehicle.currentVehicle().getPlateNumber());
		vehicleID = M.vehicle.currentVehicle().getVehicleID();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.SCAN_TERMINAL) {
			if (RESULT_OK == resultCode) {
				// Only an OK result with a non-empty resultString fills the field, and the cursor
				// is then moved to its end.
				String resultString = data.getStringExtra("resultString");
				if (!StringUtils.isEmpty(resultString)) {
					terminalNumber.setText(resultString);
					terminalNumber.setSelection(resultString.length());
				}
			}
		}
	}

	/**
	 * 车辆选择器
	 */
	AlertDialog dialogVehicle = null;

	private void showVehiclePicker() {
		// A new dialog is built only if none exists or the previous one is no longer showing, so
		// repeated taps do not stack pickers. The vehicle list is read again each time.
		if (null == dialogVehicle || !dialogVehicle.isShowing()) {

			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_store_picker, null);
			final WheelView wheelView = (WheelView) view.findViewById(R.id.store);
			wheelView.setCyclic(false);
			final List<Vehicle> vehicleList = M.vehicle.listVehicles();
			LogUtils.e("=========vehicleList============" + JSONUtil.toJson(vehicleList));
			List<String> pns = new ArrayList<String>();
			// 与 pns 一一对应的车辆
			final List<Vehicle> pickVehicles = new ArrayList<Vehicle>();
			for (Vehicle v : vehicleList) {
				// A vehicle with ID 0 or no plate is left out of both lists together, which keeps
				// wheel position i aligned with pickVehicles index i. For example, three vehicles
				// where the second has ID 0 give a two-item wheel.
				if (v.getVehicleID() != 0 && !StringUtils.isEmpty(v.getPlateNumber())) {
					pns.add(v.getPlateNumber());
					pickVehicles.add(v);
				}
			}
			final String[] plateNumbers = new String[pns.size()];
			for (int i = 0; i < plateNumbers.length; i++) {
				plateNumbers[i] = pns.get(i);
			}
			wheelView.setVisibleItems(8);
			LogUtils.e("=========plateNumbers============" + plateNumbers.length);
			wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, plateNumbers));
			dialogVehicle = new AlertDialog.Builder(mContext).setTitle("请选择车辆").setCancelable(true).create();
			dialogVehicle.setButton2("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialogVehicle.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no eligible vehicles the wheel is empty and confirming changes nothing,
					// so the previous plate and vehicleID stay.
					if (plateNumbers.length > 0) {
						plateNumber.setText(plateNumbers[wheelView.getCurrentItem()]);
						vehicleID = pickVehicles.get(wheelView.getCurrentItem()).getVehicleID();
					}
				}
			});
			dialogVehicle.setView(view);
			dialogVehicle.show();
		}
	}

	private void updateTerminal() {
		// A true checkExperienceLogin stops the request before any check of the input.
		if (checkExperienceLogin()) {
			return;
		}
		strTerminalNumber = terminalNumber.getText().toString().trim();
		if (StringUtils.isEmpty(strTerminalNumber)) {
			ToastUtil.show(mContext, R.string.terminal_number_tips_null);
			return;
		}else if (vehicleID <= 0) {
			ToastUtil.show(mContext, R.string.car_tips_error);
			return;
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		M.vehicle.changeDevice(vehicleID, strTerminalNumber, new IInvokeCallBack() {
			@Override
			public void callback(Result r) throws Exception {
				ProgressDialogUtil.dismissProgressDialog();
				// The result message is shown for both success and failure.
				ToastUtil.show(mContext, r.getResultMessage());
				if (r.isSucc()) {
					doLogin();
					// The list callback is empty, so the returned vehicles are not used on this
					// screen.
					M.basic.listVehicle(new IListResultCallBack<Vehicle>() {
						@Override
						public void callback(Result r, List<Vehicle> list) throws Exception {
						}
					});
				}
			}
		});
	}

	private void doLogin() {
		String strUsername = CustomerAppData.instance.getUserName();
		String strPassword = CustomerAppData.instance.getPassword();
		M.login.login(strUsername, strPassword, new IEntityCallBack<LoginResult>() {
			@Override
			public void callback(Result r, LoginResult entity) throws Exception {
				// goIndex runs whatever the login result, so a failed re-login still moves on to
				// the index screen.
				goIndex();
			}
		});
	}
}
