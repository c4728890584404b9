/*
 * Lists the account's vehicles, each with a switch for hiding that vehicle's trip. initCars adds a
 * row for every vehicle whose tripHidden value is not 2, sets its plate, flips the switch when the
 * value is 1, and colours the icon by list position. Tapping a switch goes through changeCarState
 * to SwiftUtil, whose handler calls hideTrip for that vehicle.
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

public class SecurePathManageActivity extends BaseActivity {
	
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
	
	@ViewInject(R.id.move_track_car_tips)
	TextView moveTrackCarTips;
	
	
	private Context mContext;
	
	private int carNumber ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secure_path_manage);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.path_manage));
		
		mContext = this;
		
		carNumber = 3;
		initCars();
	}
	
	private void initCars(){
		List<Vehicle> vl = BasicModuleImp.instance.getVehicles();
		// The number of vehicles, so the divider of the last vehicle's row is hidden.
		int count = vl.size();
		for(int j = 0; j< vl.size(); j++){
			final Vehicle v = vl.get(j);
			// A tripHidden value of 2 leaves the vehicle out entirely; every other value gets a
			// row.
			if (v.getTripHidden() != 2){
				// Inflating with a parent attaches the row to allCars, so the new row is the last
				// child, which the next line fetches.
				getLayoutInflater().inflate(R.layout.activity_path_manage_car_item,allCars);
				View itemView = allCars.getChildAt(allCars.getChildCount()-1);
				TextView textView = (TextView)itemView.findViewById(R.id.plate_number);
				textView.setText(vl.get(j).getPlateNumber());
				
				// A value of 1 toggles the switch once away from its layout default.
				if (1 == v.getTripHidden()) {
					ViewUtil.changeSwift(itemView.findViewById(R.id.swift_car_path_manage));
				}
				
				itemView.findViewById(R.id.swift_car_path_manage).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v1) {
						// Captures this iteration's vehicle, so each switch acts on its own
						// vehicle ID.
						changeCarState(v.getVehicleID(), v1);
					}
				});
				
				ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
				// The colour follows position in the full vehicle list, not among the shown rows:
				// indices 0 and 3 keep the layout image, 1 and 4 turn red, 2 and 5 turn orange.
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
				
				// Compared against the full list size, so a divider is hidden only when the list's
				// last vehicle has a row.
				if (j == count - 1){
					itemView.findViewById(R.id.divide_line).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void changeCarState(final int vehicleID, View v1){
		// A tap does nothing when checkExperienceLogin returns true.
		if (!checkExperienceLogin()) {
			SwiftUtil.SwitchSwift(this, v1, new SwiftUtil.SwitchHandler() {

				@Override
				public void doSwitch(boolean isOpen, IInvokeCallBack callback) {
						// hideTrip receives the negation of isOpen, together with the tapped
						// vehicle's ID.
						M.vehicle.hideTrip(vehicleID, !isOpen, callback);
				}
			}, "隐藏行踪已开启","隐藏行踪已关闭");
		}
	}
	
}
