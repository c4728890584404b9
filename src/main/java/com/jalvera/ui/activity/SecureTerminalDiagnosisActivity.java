/*
 * Lists the account's vehicles, each with a switch for OBD diagnosis. initCars first inflates one
 * row per vehicle into allCars, then walks the children, pairing child j with vehicle j to set the
 * plate, switch state, icon colour and divider. Tapping a switch goes through changeCarState to
 * SwiftUtil, whose handler calls closeOBD for that vehicle.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.module.imp.BasicModuleImp;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.SwiftUtil;
import com.jalvera.ui.util.ViewUtil;

import java.util.List;

public class SecureTerminalDiagnosisActivity extends BaseActivity {
	
	@OnClick(R.id.back_text)
	public void backClick(View v){
		finish();
	}
	
	@ViewInject(R.id.back_text)
	TextView backText;
	
	@ViewInject(R.id.title_text)
	TextView titleText;
	
	@ViewInject(R.id.all_cars)
	LinearLayout allCars;
	
	private Context mContext;
	
	private int carNumber ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_terminal_diagnosis);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.terminal_diagnosis));
		
		mContext = this;
		
		carNumber = 3;
		initCars();
	}
	
	private void initCars(){
		List<Vehicle> vl = BasicModuleImp.instance.getVehicles();
		// All rows are inflated up front, one per vehicle, so the second loop can match each child
		// index to the same list index.
		for(int i=1; i<=vl.size(); i++){
			getLayoutInflater().inflate(R.layout.activity_path_manage_car_item,allCars);
		}
		int count = allCars.getChildCount();
		for(int j=0; j< count; j++){
			final Vehicle v = vl.get(j);
			View view = allCars.getChildAt(j);
			TextView textView = (TextView)view.findViewById(R.id.plate_number);
			textView.setText(vl.get(j).getPlateNumber());
			
			// Any openObd value other than 2 toggles the switch once away from its layout default.
			if(2 != v.getOpenObd()) {
				ViewUtil.changeSwift(view.findViewById(R.id.swift_car_path_manage));
			}
			view.findViewById(R.id.swift_car_path_manage).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v1) {
					changeCarState(v.getVehicleID(), v1);
				}
			});
			
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
			// Colour cycles with index: 0 and 3 keep the layout image, 1 and 4 turn red, 2 and 5
			// turn orange.
			switch(j % 3){
			case 1:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.car_red));
				break;
			case 2:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.car_orange));
				break;
			default:
				break;
			}
			
			// Only the last row loses its divider line.
			if (j == count - 1){
				view.findViewById(R.id.divide_line).setVisibility(View.GONE);
			}
		}
	}
	
	private void changeCarState(final int vehicleID, View v1){
		if (!checkExperienceLogin()) {
			SwiftUtil.SwitchSwift(this, v1, new SwiftUtil.SwitchHandler() {

				@Override
				public void doSwitch(boolean isOpen, IInvokeCallBack callback) {
					// closeOBD receives the negation of isOpen, together with the tapped vehicle's
					// ID.
					M.vehicle.closeOBD(vehicleID, !isOpen, callback);
				}
			}, "OBD诊断已打开","OBD诊断已关闭");
		}
	}
}
