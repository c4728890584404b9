/*
 * Shows the stored terminal details of one vehicle, chosen by the vehicleID argument set in
 * newInstance. onCreateView loads that vehicle from BasicDBModule, then initView fills the text
 * fields from it. The two click handlers reuse one SRDialog to show one of two string resources.
 */
package com.jalvera.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.SRDialog;

public class MyCarFragment extends BaseFragment
{
	@ViewInject(R.id.msisdn) TextView msisdn;
	@ViewInject(R.id.barcode) TextView barcode;
	@ViewInject(R.id.ble) TextView ble;
	@ViewInject(R.id.serialNumber) TextView serialNumber;
	@ViewInject(R.id.balance) TextView balance;

	private int vehicleID;
	Vehicle v = null;

	private SRDialog srDialog;

	@OnClick(R.id.balance_mark)
	public void balanceMarkClick(View v)
	{
		showDialog(getResources().getString(R.string.sim_balance_tips));
	}

	@OnClick(R.id.simNumberMark)
	public void simNumberMarkClick(View v)
	{
		showDialog(getResources().getString(R.string.sim_tips));
	}

	public static MyCarFragment newInstance(int vehicleID) {
		MyCarFragment fragment = new MyCarFragment();
		Bundle args = new Bundle();
		args.putInt("vehicleID", vehicleID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments only a toast appears and vehicleID stays 0, which onCreateView then
		// looks up.
		if (getArguments() == null)
			ToastUtil.show(getActivity(), "参数传递错误");
		else
			vehicleID = getArguments().getInt("vehicleID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_item_terminal, null);
		// Loaded before initView runs, because initView reads every field from v.
		v = BasicDBModule.instance.getVehicle(vehicleID);
		ViewUtils.inject(this, view);
		initView();
		srDialog = new SRDialog(getActivity(), R.style.common_dialog);
		return view;
	}

	private void initView()
	{
		msisdn.setText(v.getMsisdn());
		barcode.setText(v.getBarcode());
		serialNumber.setText(v.getSerialNumber());
		// Balance is written only when isGotBalance is true and the MAC only when Bluetooth
		// details exist; otherwise the layout's own text stays.
		if (v.isGotBalance())
			balance.setText("" + v.getBalance());

		if (v.getBluetooth() != null)
			ble.setText(v.getBluetooth().getMac());
	}

	private void showDialog(String content)
	{
		// The single dialog is reused, so content and the dismissing listener are set again on
		// each show.
		srDialog.show();
		srDialog.setContent(content);
		srDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				srDialog.dismiss();
			}
		});
	}
}
