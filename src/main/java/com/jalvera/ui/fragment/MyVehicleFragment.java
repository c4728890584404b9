/*
 * Shows one vehicle's VIN, brand and model, and its editable plate number, and saves plate
 * changes. newInstance puts the vehicle id in the arguments, onCreate reads it back, and
 * onCreateView loads the vehicle from BasicDBModule and fills the views once injection is done.
 * Saving trims the plate, rejects an empty one, sends it asynchronously, and refreshes the vehicle
 * list on success.
 */
package com.jalvera.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;

public class MyVehicleFragment extends BaseFragment {

	@ViewInject(R.id.vin)
	TextView vin;
	@ViewInject(R.id.brandName)
	TextView brandName;
	@ViewInject(R.id.plateNumber)
	EditText plateNumber;

	@OnClick(R.id.buttonSave)
	public void saveClick(View v) {
		saveVehicle();
	}

	private int vehicleID;

	/**
	 * The id travels in the arguments Bundle, which Android keeps when it recreates the fragment,
	 * so onCreate can read it again.
	 */
	public static MyVehicleFragment newInstance(int vehicleID) {
		MyVehicleFragment fragment = new MyVehicleFragment();
		Bundle args = new Bundle();
		args.putInt("vehicleID", vehicleID);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments only a toast appears and vehicleID stays 0.
		if (getArguments() == null) {
			ToastUtil.show(getActivity(), "参数传递错误");
		} else {
			vehicleID = getArguments().getInt("vehicleID");
		}
	}

	Vehicle v = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_vehicle, null);

		// Loaded before injection, but initView must run after ViewUtils.inject because it writes
		// to the injected views.
		v = BasicDBModule.instance.getVehicle(vehicleID);

		// 依赖注入
		ViewUtils.inject(this, view);

		initView();
		return view;
	}

	private void initView() {
		vin.setText(v.getVin());
		// Brand and model appear only when a brand is present, e.g. brand "X" and model "Y" show
		// as "X Y".
		if (!StringUtils.isEmpty(v.getBrandName())) {
			brandName.setText(v.getBrandName() + " " + v.getVehicleModelName());
		}
		plateNumber.setText(v.getPlateNumber());
	}

	private void saveVehicle() {
		// Experience logins cannot change the plate.
		if(checkExperienceLogin()){
			return;
		}
		String plateNumberStr = plateNumber.getText().toString().trim();
		if (StringUtils.isEmpty(plateNumberStr)) {
			ToastUtil.show(getActivity(), "车牌号不能为空!");
		} else {
			ProgressDialogUtil.showProgressDialog(getActivity());
			M.vehicle.updatePlateNumber(vehicleID, plateNumberStr, new IInvokeCallBack() {

				@Override
				public void callback(Result r) throws Exception {
					ProgressDialogUtil.dismissProgressDialog();
					// The server message is shown whatever the outcome; the vehicle list is
					// refreshed only on success, so other screens see the new plate.
					ToastUtil.show(getActivity(), r.getResultMessage());
					if (r.isSucc()) {
						M.basic.refreshVehicles();
					}
				}

			});
		}
	}

}
