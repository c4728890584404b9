/*
 * Shows one pager page per vehicle and runs a Bluetooth session for whichever vehicle's page is
 * selected. onCreateView builds the view once. It feeds initFragments the locally stored vehicles
 * or, if there are none, the list from M.vehicle.listVehicles(). Later VehicleListWraper events
 * rebuild the pages only when isTheSame reports a change, and wait in hiddenList for onResume
 * while the view is away. initFragments and page selection set the shared vehicle field and
 * GlobalConfig.currentVehicleID, then call connectBle. Its login and disconnect callbacks post
 * updateBleStatus through handler. A receiver calls connectBle again when Bluetooth turns on, and
 * onDestroy undoes both registrations.
 */
package com.jalvera.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ble.core.SRBleService;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.BluetoothInfo;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleListWraper;
import com.jalvera.domain.event.BleConnectEvent;
import com.jalvera.domain.event.BleEvent;
import com.jalvera.domain.event.CurrentVehicleChangedEvent;
import com.jalvera.port.db.KVEntityStore;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.adapter.IndexFragmentPageAdapter;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.widget.Indicator.CirclePageIndicator;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class IndexCarFragment extends BaseFragment
{
	@ViewInject(R.id.viewpager) ViewPager mViewPager;
	@ViewInject(R.id.circle_indicator) CirclePageIndicator circleIndicator;
	@ViewInject(R.id.plate_number) TextView textView;
	@ViewInject(R.id.bleImageView) ImageView bleImageView;
	@ViewInject(R.id.bleProgressBar) ProgressBar bleProgressBar;
	@ViewInject(R.id.ble) RelativeLayout ble;
	@ViewInject(R.id.imageView) ImageView imageView;

	List<String> plateNumberStrings = new ArrayList<>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private IndexFragmentPageAdapter mAdapter;
	String mNum;
	/**
	 * Cached across onCreateView calls so the pager and its pages are built only once per
	 * fragment; later calls return the same view after detaching it.
	 */
	private View view = null;
	/** A list refreshed while this tab's view was away; onResume builds its pages. */
	private List<Vehicle> hiddenList;

	private boolean isFirstStart;
	/**
	 * Vehicle whose Bluetooth details connectBle uses; initFragments sets it to the first vehicle
	 * and page selection sets it to the selected one.
	 */
	private Vehicle vehicle;

	/**
	 * Hides the first-start overlay, which onCreateView shows only while the "isFirstStart"
	 * preference is 0.
	 */
	@OnClick(R.id.imageView)
	public void imageViewClick(View v)
	{
		imageView.setVisibility(View.GONE);
		imageView = null;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mNum = getArguments() != null ? getArguments().getString("num") : "test";
		// Registered for the whole fragment lifetime, not the view's, so list events can arrive
		// while the view is gone; onEventMainThread parks those in hiddenList.
		EventBus.getDefault().register(this);
	}

	@Override public void onResume()
	{
		super.onResume();
		// Applies a list that arrived while the view was away; clearing it keeps a later resume
		// from rebuilding the same list again.
		if (hiddenList != null)
		{
			initFragments(hiddenList);
			hiddenList = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Once per fragment: onDestroy unregisters the one receiver, however often the view is shown.
		if (bleReceive == null)
			registerBroadcastReceiver();

		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_car, null);
			ViewUtils.inject(this, view);
			getFragmentManager();
			//首先调用本地缓存,然后再网络请求
			LogUtils.e("======M.vehicle.listVehicles()========");
			// Stored vehicles for the current customer ID take priority; M.vehicle.listVehicles()
			// is asked only when that store yields an empty or null list.
			List<Vehicle> local = new VehicleListWraper(
					KVEntityStore.list(Vehicle.class, CustomerAppData.instance.getCustomerID())).getVehicles();
			List<Vehicle> vl;
			if (local != null && local.size() > 0)
				vl = local;
			else
			{
				vl = M.vehicle.listVehicles();
			}

			// Asks to enable Bluetooth at most once, and only when at least one vehicle carries
			// Bluetooth details.
			for(Vehicle vehicle : vl)
			{
				BluetoothInfo bluetooth = vehicle.getBluetooth();
				if (bluetooth != null)
				{
					bleCheckAndInit();
					break;
				}
			}

			initFragments(vl);
		}
		LogUtils.e("======onCreateView========");
		// A stored 0 means the overlay was never shown; writing 1 keeps it hidden on every later
		// start.
		isFirstStart = PrefUtil.instance().getIntPref("isFirstStart") == 0; 	// 判断是否是第一次启动
		if(isFirstStart)
		{
			imageView.setVisibility(View.VISIBLE);
			PrefUtil.instance().setIntPref("isFirstStart", 1);
		}
		// The cached view may still sit in the container from an earlier show, and Android refuses
		// to add a view that already has a parent.
		ViewGroup parent = (ViewGroup)view.getParent();
		if (parent != null)
			parent.removeView(view);
		return view;
	}

	private void bleCheckAndInit()
	{
		// Only prompts the user; the connection itself is started by connectBle, which the
		// receiver calls once the adapter reports STATE_ON.
		BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
		boolean isOpen = blueadapter.isEnabled();
		if(!isOpen){                                                    //蓝牙处于关闭状态
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivity(intent);
		}
	}

	/**
	 * 注册蓝牙状态改变广播
	 */
	private void registerBroadcastReceiver()
	{
		bleReceive = new BleReceive();
		IntentFilter blefilter = new IntentFilter();
		blefilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		blefilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
		getActivity().registerReceiver(bleReceive, blefilter);
	}

	BleReceive bleReceive;

	public class BleReceive extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				// A missing extra gives 0, which matches no case, so only a change to STATE_ON
				// triggers connectBle.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState)
				{
					case BluetoothAdapter.STATE_ON:
						connectBle();

						break;
				}
			}
		}
	}

	/**
	 * True when both lists hold the same vehicles, matched by ID and plate number in any order;
	 * null lists or different sizes count as changed. Example: old [1/A, 2/B] against new [2/B,
	 * 1/A] is the same, so the pager is left alone.
	 */
	private boolean isTheSame(List<Vehicle> newList, List<Vehicle> oldList)
	{
		if (newList == null || oldList == null || newList.size() != oldList.size())
			return false;

		if (newList.size() == oldList.size() + 1) // 添加了一辆车
		{
			Vehicle n = null;
			for(Vehicle vl : newList)
			{
				boolean newVel = true;
				for (Vehicle vr : oldList)
				{
					if (vr.getVehicleID() == vl.getVehicleID() && vr.getPlateNumber().equals(vl.getPlateNumber()))
					{
						newVel = false;
						break;
					}
				}

				if (newVel)
				{
					n = vl;
					break;
				}
			}


			if (n != null)
			{
				newList.remove(n);
				newList.add(0, n);		// 添加一辆新车后，自动将改车设置为默认车辆，因此此处需手动添加为第一辆车
			}
		}


		for(Vehicle vl : newList)
		{
			boolean has = false;
			for (Vehicle vr : oldList)
			{
				if (vr.getVehicleID() == vl.getVehicleID() && vr.getPlateNumber().equals(vl.getPlateNumber()))
				{
					has = true;
					break;
				}
			}

			if (!has)
				return false;
		}
		return true;
	}

	private void initFragments(List<Vehicle> vehicles)
	{
		// An empty or null list becomes a single blank Vehicle, so vl.get(0) below always has an
		// element.
		List<Vehicle> newVL = buildVehicleList(vehicles);
		// The dot indicator appears only with two or more pages.
		if (newVL != null && newVL.size() >= 2)			// 有一辆以上车辆设置指示器显示
			circleIndicator.setVisibility(View.VISIBLE);
		else
			circleIndicator.setVisibility(View.INVISIBLE);

		// An unchanged list keeps the existing pages and current vehicle; otherwise vl takes the
		// new list, which the page listener indexes by position.
		if (this.isTheSame(newVL, vl))
		{
			LogUtils.i("不更新CarIndex");
			return;
		}
		else
			this.vl = newVL;


		circleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{}

			@Override public void onPageSelected(int position)
			{
				GlobalConfig.currentVehicleID = vl.get(position).getVehicleID();
				EventBusUtil.post(new CurrentVehicleChangedEvent(vl.get(position).getVehicleID()));
				LogUtils.e("设置车辆ID:" + GlobalConfig.currentVehicleID);

				vehicle = vl.get(position);
				// Stops the session of the previous vehicle first, so only the newly selected
				// vehicle's Bluetooth link runs.
				if (IndexActivity.srBleSDK != null && IndexActivity.srBleSDK.isConnected())
					IndexActivity.srBleSDK.stop();
				connectBle();

			}

			@Override public void onPageScrollStateChanged(int state)
			{}
		});

		// Makes the first vehicle current to match the first page of the new adapter.
		GlobalConfig.currentVehicleID = vl.get(0).getVehicleID();
		LogUtils.e("设置车辆ID:" + GlobalConfig.currentVehicleID);
		// Refilled in the order of vl, so page index, plate list and vl position all refer to the
		// same vehicle.
		fragments.clear();
		List<String> pls = new ArrayList<>();
		for (Vehicle v : vl)
		{
			pls.add(v.getPlateNumber());
			LogUtils.i("渲染车辆" + v.getVehicleID() + " " + v.getPlateNumber());
			fragments.add(IndexItemCarFragment.newInstance(v.getVehicleID()));
		}
		// The pages belong to this fragment, so they follow it when it is detached, shown again or restored.
		mAdapter = new IndexFragmentPageAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		circleIndicator.setViewPager(mViewPager, textView, pls);

		vehicle = vl.get(0);
		connectBle();
	}

	private void connectBle()
	{
		// A vehicle without Bluetooth details hides the badge. With ID, key and MAC all non-empty
		// a session starts; otherwise state 3 is reported.
		if (vehicle != null)
		{
			BluetoothInfo bluetooth = vehicle.getBluetooth();
			if (bluetooth == null)
				ble.setVisibility(View.INVISIBLE);
			else
			{
				ble.setVisibility(View.VISIBLE);

				String bluetoothID = bluetooth.getBluetoothID();
				String key = bluetooth.getKey();
				String mac = bluetooth.getMac();
				LogUtils.ble("mac:" + mac + "__id:" + bluetoothID);
                if (!TextUtils.isEmpty(bluetoothID) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(mac))
                {
                    IndexActivity.srBleSDK.onLogin(new Action0() {
                        @Override
                        public void call() {
                            LogUtils.ble("认证成功");
                            // handler is bound to the looper of the thread that built the
                            // fragment, so updateBleStatus touches the views there whichever
                            // thread runs the callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateBleStatus(1);
                                }
                            });
                        }
                    }).onDisconn(new Action0() {
                        @Override
                        public void call() {
                            LogUtils.ble("断开连接");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateBleStatus(2);
                                }
                            });
                        }
                    }).start(mac, bluetoothID, key);
                }
				else
					updateBleStatus(3);
			}
		}
	}

	/**
	 * The list the current pages were built from; null until the first initFragments call, so that
	 * call never counts as unchanged.
	 */
	List<Vehicle> vl = null;
	Handler handler = new Handler();
	/**
	 * Never returns an empty list: null becomes a new list, and an empty list gets one blank
	 * Vehicle added in place, giving one placeholder page.
	 */
	private List<Vehicle> buildVehicleList(List<Vehicle> vl)
	{
		if (vl == null)
			vl = new ArrayList<>();
		if (vl.size() == 0)
		{
			Vehicle v = new Vehicle();
			vl.add(v);
		}

		return vl;
	}

	/**
	 * A refreshed vehicle list rebuilds the pages only when isTheSame reports a change. While the
	 * view is away (another tab shows) the rebuild waits for onResume: the view state saved for the
	 * pager names the current pages, which a rebuild would remove.
	 */
	public void onEventMainThread(VehicleListWraper wrapper)
	{
		if (getView() == null)
			hiddenList = wrapper.getVehicles();
		else
			initFragments(wrapper.getVehicles());
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// A fragment restored on another tab never showed its view, so it registered no receiver.
		if (bleReceive != null)
			getActivity().unregisterReceiver(bleReceive);
		LogUtils.e("============index ondestory=========");
	}

	public void onEventMainThread(BleConnectEvent event)
	{
		LogUtils.e("============BleConnectEvent =========" + event.getVehicleID() + "|" + event.getState());
	}

	/***
	 * 更新蓝牙连接状态
	 * @param state 蓝牙连接状态(认证成功1，断开连接2，蓝牙信息不完整3)
	 */
	private void updateBleStatus(int state)
	{
		// State 3 changes no view but is still posted as a BleEvent, as states 1 and 2 are, for
		// other subscribers.
		if (state == 1)
		{
			bleImageView.setImageResource(R.drawable.ble_connect);
			bleProgressBar.setVisibility(View.INVISIBLE);
		}
		else if(state == 2)
		{
			bleProgressBar.setVisibility(View.VISIBLE);
			bleImageView.setImageResource(R.drawable.ble_unconnect);
		}

		EventBus.getDefault().post(new BleEvent(state));
	}

    /**
     * 断线重连
     */
    private void reconnectBle()
    {
        int connectState = SRBleService.connectionStateWithVehicleID(
                M.vehicle.currentVehicle().getVehicleID());
        if (connectState != 2)// 未连接
        {
            SRBleService.connectDeviceWithVehicleID(
                    M.vehicle.currentVehicle().getVehicleID());
        }
    }
}
