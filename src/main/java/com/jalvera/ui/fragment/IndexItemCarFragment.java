/*
 * Shows one vehicle's status and remote-control buttons in an Android fragment, keyed by the
 * vehicleID passed to newInstance. Status arrives as TLV items from two sources: TLVBody events
 * from EventBus, and BLE status lists converted in onResume. Every item goes through processTLV,
 * which picks a handler by tag from the map that initialTLVHandler fills when message 7 runs;
 * before that, every item falls to emptyHandler. Control clicks go to CommandUIUtil, or under
 * experience login to simulateDoCommand, which feeds fake TLVs through the same path and shows a
 * toast. IndexHandler drives the looping GIF animations by reposting its own timed messages, which
 * onDestroy has to remove.
 */
package com.jalvera.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renvoza.vehicle.constants.StatusConstant;
import com.renvoza.vehicle.dataModel.StatusItem;
import com.renvoza.vehicle.framework.IStatusListener;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.constant.TagConstants;
import com.jalvera.domain.entity.MsgUtil;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.event.BleEvent;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.port.tcp.service.TCPService;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.TirePressureActivity;
import com.jalvera.ui.activity.UserMapActivity;
import com.jalvera.ui.activity.VehicleDetailActivity;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.core.ToastUtil;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.ViewUtil;
import com.jalvera.ui.widget.FlowLayout;
import com.jalvera.ui.widget.SRConfirmDialog;
import com.jalvera.ui.widget.SRContentDialog;
import com.jalvera.ui.widget.SRDialog;
import com.jalvera.ui.widget.SoundPlayer;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class IndexItemCarFragment extends BaseFragment{
	/**
	 * Parallel to errorImage: a problem number from 0 to 5 indexes both arrays in getErrorView, so
	 * any other number passed there throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] errorStrings =  new int[]{R.string.front_window , R.string.back_window , R.string.front_door , R.string.back_door,R.string.car_sunroof, R.string.car_boot};
	private static int[] errorImage =  new int[]{R.drawable.error_front_window , R.drawable.error_back_window , R.drawable.error_front_door , R.drawable.error_back_door , R.drawable.error_car_sunroof, R.drawable.error_car_boot};
	private AnimationDrawable anim;
	@ViewInject(R.id.startEngine)
	ImageView startEngine;
	@ViewInject(R.id.arrows)
	ImageView arrows;
	@ViewInject(R.id.car)
	RelativeLayout car;
	@ViewInject(R.id.threeBar)
	LinearLayout threeBar;
	@ViewInject(R.id.sevenBar)
	RelativeLayout sevenBar;
	@ViewInject(R.id.carLinearlayout)
	LinearLayout carLinearlayout;
	@ViewInject(R.id.flowLayout)
	FlowLayout flowLayout;
	@ViewInject(R.id.carErrorFrontWindow)
    ImageView carErrorFrontWindow;
	@ViewInject(R.id.carErrorBackWindow)
    ImageView carErrorBackWindow;
	@ViewInject(R.id.carErrorFrontDoor)
    ImageView carErrorFrontDoor;
	@ViewInject(R.id.carErrorBackDoor)
    ImageView carErrorBackDoor;
	@ViewInject(R.id.carErrorFrontEngine)
    ImageView carErrorFrontEngine;
	@ViewInject(R.id.car_lamp_right)
	View car_lamp_right;
	@ViewInject(R.id.car_lamp_left)
	View car_lamp_left;	
	@ViewInject(R.id.car_lamp_right_imageView)
	ImageView car_lamp_right_imageView;	
	@ViewInject(R.id.car_lamp_left_imageView)
	ImageView car_lamp_left_imageView;

	@ViewInject(R.id.car_fall_window)
	ImageView car_fall_window;	
	@ViewInject(R.id.car_rose_window)
	ImageView car_rose_window;	
	@ViewInject(R.id.car_open_sunroof)
	ImageView car_open_sunroof;	
	@ViewInject(R.id.car_close_sunroof)
	ImageView car_close_sunroof;	
	@ViewInject(R.id.car_lock)
	ImageView car_lock;	
	@ViewInject(R.id.car_unlock)
	ImageView car_unlock;	
	@ViewInject(R.id.car_shut_down)
	ImageView car_shut_down;
	@ViewInject(R.id.lockCarThree)
	ImageView lockCarThree;
	@ViewInject(R.id.unLockCarThree)
	ImageView unLockCarThree;
	@ViewInject(R.id.shutDownCarThree)
	ImageView shutDownCarThree;
	@ViewInject(R.id.car_tempreturevalue)
	TextView text_tempreturevalue;
	@ViewInject(R.id.car_state_thermometer)
	ImageView car_state_thermometer;	
	@ViewInject(R.id.sLock)
	ImageView sLock;
	@ViewInject(R.id.car_state_gray_battery)
	ImageView carBattery;
	@ViewInject(R.id.warning)
    ImageView warning;
	@ViewInject(R.id.bottom_round)
	ImageView bottomRound;
	@ViewInject(R.id.carBottomFrame)
	View carBottomFrame;
	@ViewInject(R.id.bar)
	RelativeLayout bar;
	@ViewInject(R.id.btn_car_call)
	ImageView btn_car_call;
	/**
	 * Injected from the same view id as car_state_thermometer, so both fields point at the one
	 * view.
	 */
	@ViewInject(R.id.car_state_thermometer)
	ImageView carStateThermometer;
	
	
	/**
	 * Created in the first onResume on the main thread, so every message it handles runs there; it
	 * is null before that, which is why the Runnables below are only started after it is assigned.
	 */
	private IndexHandler mHandler;
	/**
	 * Kept from onCreateView so getErrorView can inflate problem items later.
	 */
	private LayoutInflater mInflater;

	CommandUIUtil commandiHelper=null;
	private GifDrawable gifFromResource;
	private GifDrawable gifFromBaseResource;
	private GifDrawable gifFromArrowResource;
	private GifDrawable gifFromWarningResource;
	private View view;
	/**
	 * Reset to true at the start of each TLVBody; a thermometer TLV with a value other than "1"
	 * clears it, so later temperature TLVs are ignored until the next body.
	 */
	boolean isTempValid=true;
	/**
	 * Problem numbers in the same order as flowLayout's children: position i here is child i
	 * there, which removeCarProblem relies on when it removes by position.
	 */
	List<Integer> listViews=new ArrayList<Integer>();
	private SRDialog srTipDialog;
	IndexItemCarFragment self=this;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * BLE listener posts through it so TLVs are processed there rather than on the callback's
	 * thread.
	 */
	Handler handler=new Handler();
	/**
	 * Run on a fresh thread from the first onResume; it only posts message 7, so the data load
	 * itself runs on mHandler's thread.
	 */
	private Runnable dataRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(7);
		}
	};
	/**
	 * Likewise only posts message 8, which starts the three looping animations.
	 */
	private Runnable startAnimationRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(8);
		}
	};
	/**
	 * Maps each command button to its ControlReqEvent id; filled by inintialCommandState and read
	 * by changeCommandState. Entries are only added, and a button put again keeps one entry with
	 * the newer id.
	 */
	Map<ImageView,Integer> viewMap=new HashMap<ImageView,Integer>();
	private int vehicleID = 0;

	/**
	 * onCreate reads "vehicleID" from these arguments; Fragment.getArguments() returns null for a
	 * fragment whose arguments were never set.
	 */
	public static IndexItemCarFragment newInstance(int vehicleID) {
		IndexItemCarFragment fragment=new IndexItemCarFragment();
		Bundle args=new Bundle();
		args.putInt("vehicleID", vehicleID);
		fragment.setArguments(args);
		return fragment;
	}
	
	@OnClick(R.id.bar)
	public void hideShowBarClick(View v){
		// Collapses with a 500 ms animation only when a bar has been chosen and is visible;
		// opening is done from carLinearlayout.
		if(currentBar !=null && ViewUtil.isVisibility(currentBar)){
			ViewUtil.collapse(currentBar, 500);
		}
	}
	
	/**
	 * Every control click has this shape: under experience login the command is simulated locally
	 * through simulateDoCommand, otherwise commandiHelper sends it for vehicleID.
	 */
	@OnClick(R.id.car_fall_window) 
	public void carFallWindowClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.DownWindow);
		}else{
		commandiHelper.doCommand(ControlReqEvent.DownWindow);
		LogUtils.e("carFallWindowClick");}
	}
	@OnClick(R.id.car_rose_window) 
	public void carRoseWindowClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.UPWindow);
		}else{
		commandiHelper.doCommand(ControlReqEvent.UPWindow);
		LogUtils.e("carFallWindowClick");}
	}
	@OnClick(R.id.car_open_sunroof) 
	public void carOpenSunroofClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.OpenSkylight);
		}else{
		commandiHelper.doCommand(ControlReqEvent.OpenSkylight);
		LogUtils.e("carOpenSunroofClick");}
	}
	@OnClick(R.id.car_close_sunroof) 
	public void carCloseSunroofClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.CloseSkyLight);
		}else{
		commandiHelper.doCommand(ControlReqEvent.CloseSkyLight);
		LogUtils.e("carCloseSunroofClick");}
	}
	@OnClick(R.id.car_lock) 
	public void carLockClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.Lock);
		}else{
		commandiHelper.doCommand(ControlReqEvent.Lock);
		LogUtils.e("carLockSunroofClick");
		}
	}
	@OnClick(R.id.car_unlock) 
	public void carUnlockClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.UNLock);
		}else{
		commandiHelper.doCommand(ControlReqEvent.UNLock);
		LogUtils.e("carUnlockSunroofClick");
		}
	}
	@OnClick(R.id.car_shut_down) 
	public void carShutDownClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.StopEngine);
		}
		else{
		commandiHelper.doCommand(ControlReqEvent.StopEngine);
		LogUtils.e("carShutDownClick");
		}
	}
	@OnClick(R.id.car_state_tirepressure)
	public void tirePressureClick(View v){
		goTirePressure();
	}
	
	@OnClick(R.id.car_state_location)
	public void locationClick(View v){
		goLocation();
	}
	@OnClick(R.id.btn_car_call)
	public void callClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.CALL);
		}else{
		commandiHelper.doCommand(ControlReqEvent.CALL);
		LogUtils.e("Call");
		}
	}
	/**
	 * lockCarThree, unLockCarThree and shutDownCarThree are the three-button bar's versions of the
	 * lock, unlock and stop-engine commands.
	 */
	@OnClick(R.id.lockCarThree) 
	public void lockCarThreeClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.Lock);
		}else{
		commandiHelper.doCommand(ControlReqEvent.Lock);
		LogUtils.e("carUnLockCarThreeClick");}
	}
	@OnClick(R.id.unLockCarThree) 
	public void carUnLockCarThreeClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.UNLock);
		}else{
		commandiHelper.doCommand(ControlReqEvent.UNLock);
		LogUtils.e("carUnLockCarThreeClick");
		}
	}
	@OnClick(R.id.shutDownCarThree) 
	public void shutDownClick(View v){
		if(GlobalConfig.isExperienceLogin()){
			simulateDoCommand(ControlReqEvent.StopEngine);
		}else{
		commandiHelper.doCommand(ControlReqEvent.StopEngine);
		LogUtils.e("carUnLockCarThreeClick");
		}
	}
	
	@OnClick(R.id.carLinearlayout) 
	public void carLinearlayoutClick(View v){
		// Falls back to threeBar when showControl has not chosen a bar yet.
		if(currentBar ==null) currentBar=threeBar;
		if(currentBar==threeBar){
			
		}
		// Toggles the chosen bar with a 500 ms animation.
		if(ViewUtil.isVisibility(currentBar)){
			ViewUtil.collapse(currentBar, 500);
		}else{
			ViewUtil.expand(currentBar, 500);
		}
	}

	/**
	 * Called by EventBus on the main thread for each BleEvent; with BLE connected every mapped
	 * button becomes clickable, and the car background turns black even when the online flag is
	 * false.
	 */
	public void onEventMainThread(BleEvent bl){
		changeCommandState(viewMap,IndexActivity.srBleSDK.isConnected());
		showCarState(isOnline);
}
	@OnClick(R.id.sLock)
	public void sLockClick(View v){
		goVehicleDetail();
	}
	@OnClick(R.id.car_state_thermometer)
	public void carStateThermometerClick(View v){
		goVehicleDetail();
	}
	@OnClick(R.id.car_state_gray_battery)
	public void carStateGrayBatteryClick(View v){
		goVehicleDetail();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// vehicleID is fixed here and used by the command helper, the status requests and the
		// MsgUtil filter in onEventMainThread(TLVBody).
		vehicleID = getArguments().getInt("vehicleID");
		LogUtils.e("=============oncreate========");
		LogUtils.e("Initial V:"+vehicleID);
		commandiHelper=new CommandUIUtil(vehicleID, this.getActivity());
		// Registration lasts from onCreate to the unregister in onDestroy.
		EventBus.getDefault().register(this);
		M.vehicle.listSMSTemplate(vehicleID, IListResultCallBack.ENPTY);
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its GIFs are built once and kept, so later calls to onCreateView reuse the
		// same injected views and GIF objects.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_item_car, null);
			ViewUtils.inject(this, view);
			// A GIF that fails to load leaves its field null; the stack trace is only printed.
			try {
				gifFromResource = new GifDrawable(getResources(),R.drawable.engine_start);
				gifFromBaseResource = new GifDrawable(getResources(),R.drawable.base);
				gifFromArrowResource = new GifDrawable(getResources(),R.drawable.arrow);
				gifFromWarningResource = new GifDrawable(getResources(),R.drawable.warning);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInflater = inflater;
		}
						// A reused view may still be attached to the previous container; detaching
						// it first avoids the IllegalStateException Android throws when a view
						// that already has a parent is added again.
						ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null) {
				parent.removeView(view);
			}
		
		// Starts gray unless BLE is connected; the online state arrives later through tag 12289.
		showCarState(false);
		inintialCommandState();
		LogUtils.i("=============oncreateview========"+vehicleID);
		return view;
	}
	

	/**
	 * Each start method shows its GIF and schedules the first reset message; IndexHandler then
	 * reposts that message at the same delay (base 2300 ms, arrows 1840 ms, engine 4260 ms) so the
	 * GIF replays.
	 */
	private void startAnimation() {
		bottomRound.setImageDrawable(gifFromBaseResource);
		mHandler.sendEmptyMessageDelayed(10, 2300);
	}

	private void startArrowsAnimation() {
		arrows.setImageDrawable(gifFromArrowResource);
		mHandler.sendEmptyMessageDelayed(9, 1840);
	}

	private void startEngineAnimation() {
		startEngine.setImageDrawable(gifFromResource);
		mHandler.sendEmptyMessageDelayed(6, 4260);
	}
	private boolean isInit;
	private boolean isInitEventBus;
	@Override
	public void onResume() {
		super.onResume();
		// Handler creation, the first data load and the animation start happen once per fragment
		// instance, not on every resume.
		if(!isInit){
			mHandler = new IndexHandler(this);
			new Thread(dataRunnable).start();
			new Thread(startAnimationRunnable).start();
			isInit=true;
		}
		// Each resume requests the vehicle's status again with an empty callback and checks the
		// TCP service.
		M.vehicle.getVehicleStatus(this.vehicleID, IEntityCallBack.ENPTY);
		TCPService.checkService();
		LogUtils.i("onResume "+vehicleID);
		// Registers a BLE status listener on every resume. Each StatusItem becomes a TLV whose tag
		// is the status key and whose value is the status as text; for example, key S_LOCK with
		// status 2 reaches changeSlockColor and shows the red lock. Unlike the TLVBody path, these
		// items skip the vehicle and online checks.
		IndexActivity.srBleSDK.onStatusChange(new IStatusListener() {
			@Override
			public void onStatusChange(final List<StatusItem> list) {
				handler.post(new Runnable() {
					@Override
					public void run() {
								for (int i = 0; i < list.size(); i++) {
									TLV tlv=new TLV();
									tlv.setTag(list.get(i).getStatusKey());
									tlv.setValue(list.get(i).getStatus()+"");
									LogUtils.ble("key:"+list.get(i).getStatusKey()+"  value:"+list.get(i).getStatus());
									if(i == list.size()-1){
										LogUtils.ble("*************************");
									}
									processTLV(tlv);
								}
					}
				});
		}});
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtils.e("=============index item fragment  stop====");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.e("=============index item fragment  onPause====");
	}
		@Override
	public void onDestroy() {
		super.onDestroy();
		// Messages 9, 10, 6 and 11 each reschedule themselves when handled, and a pending 8 would
		// start 9, 10 and 6 again. Without this removal they would keep cycling after destroy.
		if (mHandler != null) {
			mHandler.removeMessages(8);
			mHandler.removeMessages(11);
		}
		if (mHandler != null && mHandler.hasMessages(9)) {
			mHandler.removeMessages(9);
		}
		if (mHandler != null && mHandler.hasMessages(10)) {
			mHandler.removeMessages(10);
		}
		if (mHandler != null && mHandler.hasMessages(6)) {
			mHandler.removeMessages(6);
		}
			EventBus.getDefault().unregister(this);
			LogUtils.e("===============ondestory====="+vehicleID);
	}
	private View currentBar;
	private boolean isOnline=true;
	/**
	 * Chooses the current control bar: 0 picks threeBar and hides sevenBar, 1 picks sevenBar and
	 * hides threeBar, and experience login always forces 1. The chosen bar is not made visible
	 * here, and any other type leaves currentBar as it was.
	 */
	private void showControl(int type){ 
		 if(GlobalConfig.isExperienceLogin()){
		    	type=1;
		}
	switch(type){
		 case 0:
			 currentBar=threeBar;
			sevenBar.setVisibility(View.GONE);
			break;
		 case 1:
			 currentBar=sevenBar;
			threeBar.setVisibility(View.GONE);
			break;
		 }
		}
	private void showCarState(boolean isOnline) {
		// The parameter shadows the field; callers pass either false or the field's value.
		if(isOnline||IndexActivity.srBleSDK.isConnected() ){
			 carLinearlayout.setBackgroundResource(R.drawable.car_black);
		 }else{
			 carLinearlayout.setBackgroundResource(R.drawable.car_gray);
		 }
	}
	/**add car error item to flow layout*/
	void showCarProblem(int number)
	{
		 // Adds problem number 0 to 5 at most once; a number already listed is ignored, although
		 // getErrorView still inflates a view for it first. After each addition the margins of all
		 // items are recomputed.
		 if(flowLayout.getVisibility() == View.GONE) flowLayout.setVisibility(View.VISIBLE);
		 View view=getErrorView(number);
		 if(!listViews.contains(number)){ 
			 flowLayout.addView(view);
			 listViews.add(number);
			 changeFlowLayoutChild(); 
		 }
	}
	/**car lamp*/
	private void openCloseLamp(int state){
		// 0 hides both lamp views, 1 sets their images and shows them; other states change
		// nothing.
		switch(state){
		case 0:
			car_lamp_right.setVisibility(View.GONE);
			car_lamp_left.setVisibility(View.GONE);
			break;
		case 1:
			car_lamp_right_imageView.setBackgroundResource(R.drawable.car_lamp_right);
			car_lamp_right.setVisibility(View.VISIBLE);
			car_lamp_left_imageView.setBackgroundResource(R.drawable.car_lamp_left);
			car_lamp_left.setVisibility(View.VISIBLE);
			break;
		}
	}	
	/**remove car error item from flow layout*/
	void removeCarProblem(int number)
	{
		// Finds the number's position in listViews and removes the flowLayout child at that same
		// position. Afterwards it hides the layout if no child is left, or recomputes the margins.
		// The Integer cast makes remove drop the value, not the element at index number: with
		// listViews [3, 0], removing 0 drops the second entry, while remove(0) would drop 3.
		if(listViews.contains(number)){
			for(int i =0 ; i < listViews.size() ; i ++){
				if(listViews.get(i) == number){
					flowLayout.removeView(flowLayout.getChildAt(i));
					if(flowLayout.getChildCount() == 0){
						flowLayout.setVisibility(View.GONE);
					}else{
						changeFlowLayoutChild();
					}
					listViews.remove((Integer)number);
					return;
				}
			}
		}
	}
	private View getErrorView(int number){
		// Needs mInflater from onCreateView and a number from 0 to 5 to index errorImage and
		// errorStrings; each item is 70 dp wide.
		View view=mInflater.inflate(R.layout.activity_item_car_error, null);
		view.findViewById(R.id.imageView).setBackgroundResource(errorImage[number]);
		((TextView)view.findViewById(R.id.textView)).setText(errorStrings[number]);
		// 70dp wide.
		view.setLayoutParams(new FlowLayout.LayoutParams(CommonUtil.dip2px(getActivity(), 70), ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
	private void changeFlowLayoutChild(){
		// Top margins follow a staggered pattern by child index: 0 gets 27 dp, 1 gets 18 dp, other
		// odd indexes 0 dp and other even indexes 10 dp. For example, four items get 27, 18, 10
		// and 0 dp. Only the first count children are visited, where count is the number of
		// visible children.
		int count=ViewUtil.getChildVisibleCount(flowLayout);
		int firstPx=CommonUtil.dip2px(getActivity(), 27 );
		int secondPx=CommonUtil.dip2px(getActivity(), 18 );
		int thirdPx=CommonUtil.dip2px(getActivity(), 10 );
		for(int i=0;i<count;i++){
			FlowLayout.LayoutParams params=(FlowLayout.LayoutParams) flowLayout.getChildAt(i).getLayoutParams();
			if(i==0){
				params.setMargins(0, firstPx, 0		, 0);
				flowLayout.getChildAt(i).setLayoutParams(params);
			}else if(i==1){
				params.setMargins(0, secondPx, 0		, 0);
				flowLayout.getChildAt(i).setLayoutParams(params);
			}
			else if(i%2==1){
				params.setMargins(0, 0, 0		, 0);
				flowLayout.getChildAt(i).setLayoutParams(params);
			}else{
				params.setMargins(0, thirdPx, 0		, 0);
				flowLayout.getChildAt(i).setLayoutParams(params);
			}
		}
	}
	private void changeTemperature(Double temperature){
		// A null temperature clears the text and is coloured as if it were 10.0, so green.
		// Otherwise the value is shown with one decimal and the colour depends on it: above 30
		// orange, 10 to 30 green, below 10 black. For example, 30.0 is green and 30.1 orange.
		if(temperature==null){
			text_tempreturevalue.setText(null);
			temperature=10.0;
		}
		else{
			text_tempreturevalue.setText(StringUtils.toFractionDigits(temperature, 1)+"ºC");
		}
		if(temperature>30){
			text_tempreturevalue.setTextColor(Color.parseColor("#F5A741"));
		}else if(temperature>=10){
			text_tempreturevalue.setTextColor(Color.parseColor("#54A473"));
		}else{
			text_tempreturevalue.setTextColor(Color.BLACK);
		}
	}

	private void inintialCommandState(){
		LogUtils.e("initial Comamnd:"+vehicleID);
		// The seven-button bar is used when the vehicle has extra commands or under experience
		// login; otherwise the three-button bar is used.
		boolean all=CommandUtil.hasExtraCommand(vehicleID);
		if(GlobalConfig.isExperienceLogin()){
			all=true;
		}
			if(all){
				LogUtils.e("========showControl===========111=");
				showControl(1);		
				car_shut_down.setImageResource(R.drawable.seven_control_shut_down_selected);
				car_lock.setImageResource(R.drawable.seven_control_lock_selected);
				car_unlock.setImageResource(R.drawable.seven_control_unlock_selected);
				car_rose_window.setImageResource(R.drawable.seven_control_rose_window_selected);
				car_fall_window.setImageResource(R.drawable.seven_control_fall_window_selected);
				car_open_sunroof.setImageResource(R.drawable.seven_control_open_sunroof_selected);
				car_close_sunroof.setImageResource(R.drawable.seven_control_close_sunroof_selected);
				
			}else{
				LogUtils.e("========vehicleID==========2222222==");
				showControl(0);	
				shutDownCarThree.setImageResource(R.drawable.three_control_shut_down_selected);
			lockCarThree.setImageResource(R.drawable.three_control_lock_selected);
			unLockCarThree.setImageResource(R.drawable.three_control_unlock_selected);
			}
			// Registers each visible button with its command id so changeCommandState can set it
			// from that command's state.
			if(all){
				viewMap.put(car_shut_down, ControlReqEvent.StopEngine);
				viewMap.put(car_lock, ControlReqEvent.Lock);
				viewMap.put(car_unlock, ControlReqEvent.UNLock);
				viewMap.put(car_rose_window, ControlReqEvent.UPWindow);
				viewMap.put(car_fall_window, ControlReqEvent.DownWindow);
				viewMap.put(car_open_sunroof, ControlReqEvent.OpenSkylight);
				viewMap.put(car_close_sunroof , ControlReqEvent.CloseSkyLight);
			}else{
				viewMap.put(shutDownCarThree, ControlReqEvent.StopEngine);
				viewMap.put(lockCarThree, ControlReqEvent.Lock);
				viewMap.put(unLockCarThree, ControlReqEvent.UNLock);
			}
			
			changeCommandState(viewMap,IndexActivity.srBleSDK.isConnected());
	}
	/**
	 * With BLE connected every button gets state 1; otherwise each button gets
	 * CommandUtil.getCommandState for its command id on this vehicle.
	 */
	private void changeCommandState(Map<ImageView,Integer> viewMap,boolean isBle){
		for(ImageView v:viewMap.keySet()){
			int commandID= viewMap.get(v);
			if(isBle){
				setCommandState(1, v);
			}else
			{
				setCommandState(CommandUtil.getCommandState(vehicleID, commandID),v);
			}
		}
	}
	
	/**
	 * Stops the animation, recycles the bitmap behind each BitmapDrawable frame and detaches every
	 * callback; recycled frames cannot be drawn again afterwards.
	 */
	private static void tryRecycleAnimationDrawable(AnimationDrawable animationDrawable) {
		if (animationDrawable == null) {
			return;
		}
		animationDrawable.stop();
		 
		int iFrames = animationDrawable.getNumberOfFrames();
		for (int i=0; i<iFrames; i++) {
			Drawable frame = animationDrawable.getFrame(i);
			if (frame instanceof BitmapDrawable) {
				((BitmapDrawable)frame).getBitmap().recycle();
			}
			frame.setCallback(null);
		}
		animationDrawable.setCallback(null);
	}

	/**
	 * State 0 hides the button, 1 shows it unselected and clickable, 2 shows it selected and not
	 * clickable; any other value leaves the view unchanged. Experience login always forces 1.
	 */
	private void setCommandState(int state,ImageView imageView){
		 if(GlobalConfig.isExperienceLogin()){
		    	state=1;
		}
		switch(state){
		case 0:
			imageView.setVisibility(View.GONE);
			break;
		case 1:
			imageView.setVisibility(View.VISIBLE);
			imageView.setSelected(false);
			imageView.setClickable(true);
			break;
		case 2:
			imageView.setVisibility(View.VISIBLE);
			imageView.setSelected(true);
			imageView.setClickable(false);
			break;
		}
	}
	/**
	 * Tag-to-handler map filled by initialTLVHandler when message 7 runs; it is empty before that.
	 */
	Map<Integer, TLVHandler> handlers=new HashMap<Integer, TLVHandler>();
	/**
	 * Fallback for tags with no registered handler.
	 */
	TLVHandler emptyHandler=new EmptyTLVHandler();
	
	
 private void changeThermometerColor(int state){
		// 0 shows the black thermometer, 1 the gray one; other states keep the current image.
		switch(state){
			case 0:
				car_state_thermometer.setImageResource(R.drawable.car_state_black_thermometer);
				break;
			case 1:
				car_state_thermometer.setImageResource(R.drawable.car_state_gray_thermometer);
				break;
		}
	}
	private void changeSlockColor(int state){
		// Lock icon: 0 gray, 1 black, 2 red; other values keep the current image.
		switch(state){
			case 0:
				sLock.setImageResource(R.drawable.car_state_gray_lock);
				break;
			case 1:
				sLock.setImageResource(R.drawable.car_state_black_lock);
				break;
			case 2:
				sLock.setImageResource(R.drawable.car_state_red_lock);
				break;
		}
	}
	private void changeBatteryColor(int state){
		// Battery icon: 0 gray, 1 black, 2 red; other values keep the current image.
		switch(state){
			case 0:
				carBattery.setImageResource(R.drawable.car_state_gray_battery);
				break;
			case 1:
				carBattery.setImageResource(R.drawable.car_state_black_battery);
				break;
			case 2:
				carBattery.setImageResource(R.drawable.car_state_red_battery);
				break;
		}
	}
	private void goVehicleDetail(){
		// Opens vehicle details only when JalveraApplication accepts vehicleID, passing the id
		// under "vehicleID".
		if(JalveraApplication.checkIsValidVehicle(getActivity(), vehicleID)){
			Intent intent=new Intent(getActivity(), VehicleDetailActivity.class);
			Bundle b=new Bundle();
			b.putInt("vehicleID", vehicleID);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	private void showDialog(int type){
		// Type 0 shows a numeric content dialog, 1 a confirm dialog and 2 a tip dialog. The tip
		// dialog is created once and reused, and its dismiss listener is set again on each show.
		switch(type){
		case 0:
			final SRContentDialog srDialog=new SRContentDialog(getActivity(), R.style.common_dialog);
			srDialog.show();
			srDialog.setIsNumber(true);
			srDialog.setTitleText("显示标题");
			srDialog.setContent("显示内容");
			srDialog.setTextChangeListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					LogUtils.e("==============onTextChanged========"+s);
					srDialog.getIsCanceled();
				}
				@Override
				public void afterTextChanged(Editable s) {
					LogUtils.e("==============afterTextChanged========"+s);
				}
			});
			break;
		case 1:
			SRConfirmDialog srConfirmDialog=new SRConfirmDialog(getActivity(), R.style.common_dialog);
			srConfirmDialog.show();
			srConfirmDialog.setTitleText("是否确认启动当前车辆？");
			srConfirmDialog.setConfirmText("确认启动1");
			srConfirmDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("=============confirm click==============");
				}
			});
			break;
		case 2:
			if(srTipDialog==null){
				srTipDialog=new SRDialog(getActivity(), R.style.common_dialog);
			}
			srTipDialog.show();
			srTipDialog.setContent("这是提示内容!");
			srTipDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					srTipDialog.dismiss();
				}
			});
			break;
		}
	}
	private void startWarning(int state){
		// 0 stops the warning GIF and hides it. 1 shows it and, from a new thread, schedules
		// message 11, whose handling resets the GIF every 2200 ms.
		switch(state){
		case 0:
			gifFromWarningResource.stop();
			warning.setVisibility(View.GONE);
			break;
		case 1:
			warning.setVisibility(View.VISIBLE);
			warning.setImageDrawable(gifFromWarningResource);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessageDelayed(11, 2200);
				}
			}).start();
			break;
		}
	}
	private void goLocation(){
		// Location and tire pressure both need JalveraApplication to accept vehicleID and need an
		// OTU on M.vehicle.currentVehicle(); without an OTU only a toast is shown.
		if(JalveraApplication.checkIsValidVehicle(getActivity(), vehicleID)){
			if(!M.vehicle.currentVehicle().hasOTU()){
				ToastUtil.show(getActivity(), "当前车辆不支持坐标查询");
			}else{
				startActivity(new Intent(getActivity(), UserMapActivity.class));
			}
		}
	}
	private void goTirePressure(){
		if(JalveraApplication.checkIsValidVehicle(getActivity(), vehicleID)){
			if(!M.vehicle.currentVehicle().hasOTU()){
				ToastUtil.show(getActivity(), "当前车辆不支持胎压查询");
			}else{
				startActivity(new Intent(getActivity(), TirePressureActivity.class));
			}
		}
	}
		/**
		 * Static, with a WeakReference, so queued delayed messages do not keep the fragment
		 * reachable; once it is collected, messages are dropped and no longer repost themselves.
		 */
		private static class IndexHandler extends Handler {
		private final WeakReference<IndexItemCarFragment> mFragment;
		public IndexHandler(IndexItemCarFragment indexItemCarFragment) {
			mFragment = new WeakReference<IndexItemCarFragment>(indexItemCarFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IndexItemCarFragment indexItemCarFragment = mFragment.get();
			if (indexItemCarFragment == null) {
				return;
			}
			// Messages 6, 9 and 10 reset the engine, arrow and base GIFs and repost themselves at
			// 4260, 1840 and 2300 ms; 11 does the same for the warning GIF at 2200 ms. 7 loads the
			// initial data and 8 starts the loops.
			switch (msg.what) {
			case 6:
				indexItemCarFragment.gifFromResource.reset();
				// The message being handled is already off the queue, so this drops only extra
				// queued copies and keeps a single loop running.
				if (indexItemCarFragment.mHandler.hasMessages(6)) {
					indexItemCarFragment.mHandler.removeMessages(6);
				}
				sendEmptyMessageDelayed(msg.what, 4260);
				break;
			case 7:
				// Handlers must be registered before the stored status is replayed, or every TLV
				// would fall to emptyHandler.
				indexItemCarFragment.initialTLVHandler();
				// Replays the status that VehicleDBModule holds for this vehicle, then requests
				// fresh status.
				indexItemCarFragment.onEventMainThread(VehicleDBModule.instance.getVehcielStatus(indexItemCarFragment.vehicleID));
				M.vehicle.getVehicleStatus(indexItemCarFragment.vehicleID,IEntityCallBack.ENPTY);
				// Picks the bar again from hasExtraCommand; under experience login showControl
				// forces the seven-button bar either way.
				if(CommandUtil.hasExtraCommand(indexItemCarFragment.vehicleID)){
					indexItemCarFragment.showControl(1);
					break;
				}
				indexItemCarFragment.showControl(0);
				break;
			case 8:
				indexItemCarFragment.startEngineAnimation();
				indexItemCarFragment.startArrowsAnimation();
				indexItemCarFragment.startAnimation();
				// A one-shot start: the three loops above repost their own messages. The warning
				// loop (11) is started by startWarning.
				break;
			case 11:
				indexItemCarFragment.gifFromWarningResource.reset();
				sendEmptyMessageDelayed(msg.what, 2200);
				break;
			case 9:
				indexItemCarFragment.gifFromArrowResource.reset();
				if (indexItemCarFragment.mHandler.hasMessages(9)) {
					indexItemCarFragment.mHandler.removeMessages(9);
				}
				sendEmptyMessageDelayed(msg.what, 1840);
				break;
			case 10:
				indexItemCarFragment.gifFromBaseResource.reset();
				if (indexItemCarFragment.mHandler.hasMessages(10)) {
					indexItemCarFragment.mHandler.removeMessages(10);
				}
				sendEmptyMessageDelayed(msg.what, 2300);
				break;
			}
		}
	}
		/**
		 * Same pattern as the other control clicks, for starting the engine.
		 */
		@OnClick(R.id.startEngine) public void doStartEngine(View v){
			if(GlobalConfig.isExperienceLogin()){
				simulateDoCommand(ControlReqEvent.StartEngine);
			}else{
			commandiHelper.doCommand(ControlReqEvent.StartEngine);}
		}
		/**
		 * Each case sends TLVs built from TagConstants tags, using "1" for lowering windows,
		 * opening the sunroof, locking and starting, and "2" for the opposite. It then toasts one
		 * message; CALL only toasts. These TLVs change the view only if a handler is registered
		 * for their tags.
		 */
		private void simulateDoCommand(int commandID){
			String message="";
			switch(commandID){
	        case ControlReqEvent.DownWindow:
	    		message="爱车车窗已经开启";
	    		processTLV(new TLV(TagConstants.SWINDOW_LF,"1"));
	    		processTLV(new TLV(TagConstants.SWINDOW_LB,"1"));
	    		processTLV(new TLV(TagConstants.SWINDOW_RF,"1"));
	    		processTLV(new TLV(TagConstants.SWINDOW_RB,"1"));
	        	break;
	        case ControlReqEvent.UPWindow:
	    		message="爱车车窗已经关闭";
	    		processTLV(new TLV(TagConstants.SWINDOW_LF,"2"));
	    		processTLV(new TLV(TagConstants.SWINDOW_LB,"2"));
	    		processTLV(new TLV(TagConstants.SWINDOW_RF,"2"));
	    		processTLV(new TLV(TagConstants.SWINDOW_RB,"2"));
	        	break;
	        case ControlReqEvent.OpenSkylight:
	    		message="爱车天窗已经开启";
	    		processTLV(new TLV(TagConstants.SWINDOW_SKY,"1"));
	        	break;
	        case ControlReqEvent.CloseSkyLight:
	    		message="爱车天窗已经关闭";
	    		processTLV(new TLV(TagConstants.SWINDOW_SKY,"2"));
	        	break;
	        case ControlReqEvent.Lock:
	        	String[] temp1={"爱车已经上锁","放心去吧，我就在这等着，哪儿也不去"};
	    		// Math.random()*2 lies in [0, 2), so the cast picks index 0 or 1 with equal
	    		// chance; for example, 1.73 gives 1.
	    		message=temp1[(int) (Math.random()*2)];
	    		processTLV(new TLV(TagConstants.SLOCK,"1"));
	        	break;
	        case ControlReqEvent.UNLock:
	    		String[] temp2={"爱车已经解锁","锁了这么久，也该我大显身手了吧"};
	    		message=temp2[(int) (Math.random()*2)];
	    		processTLV(new TLV(TagConstants.SLOCK,"2"));
	        	break;
	        case ControlReqEvent.StartEngine:
	    		String[] temp3={"爱车引擎已启动，您可以随时开始驾驶","主公，座驾已经备好，开启征程吧"};
	    		message=temp3[(int) (Math.random()*2)];
	    		processTLV(new TLV(TagConstants.SENGINE,"1"));
	    		SoundPlayer.playEngineStart();
	        	break;
	        case ControlReqEvent.StopEngine:
	    		String[] temp4={"你的爱车已经熄火","终于可以休息一会了"};
	    		message=temp4[(int) (Math.random()*2)];
	    		processTLV(new TLV(TagConstants.SENGINE,"2"));
	        	break;
	        case ControlReqEvent.CALL:
		    	String[] temp5={"爱车开始鸣笛并闪光","您的爱车正在用鸣笛和闪灯呼唤主人~"};
		    	message=temp5[(int) (Math.random()*2)];
	    		break;
			}
			ToastUtil.show(this.getActivity(), message);
		}
		
		void processTLV(TLV t){
			// Unregistered tags go to emptyHandler. An exception from a handler, such as a
			// NumberFormatException when Integer.parseInt meets a non-numeric value, is logged and
			// swallowed, so the remaining TLVs of a body or BLE list are still processed.
			TLVHandler handler=handlers.get(t.getTag());
			if(handler==null){
				handler=emptyHandler;
			}
			try{
			handler.handler(t);
			}catch(Exception ex){
				LogUtils.e(null, ex);
			}
		}
		private void initialTLVHandler(){
			// The numeric tags here and the StatusConstant keys below drive the same views.
			// ShowHideHandler gets one car overlay view and its image. ShowDideImgTLVHandler gets
			// this fragment and a problem number from 0 to 5 that indexes errorStrings and
			// errorImage.
			handlers.put(12347, new ShowHideHandler(carErrorFrontWindow,R.drawable.car_error_front_window));
			handlers.put(12348, new ShowHideHandler(carErrorBackWindow,R.drawable.car_error_back_window));
			handlers.put(12342, new ShowHideHandler(carErrorFrontDoor,R.drawable.car_error_front_door));
			handlers.put(12343, new ShowHideHandler(carErrorBackDoor,R.drawable.car_error_back_door));
			handlers.put(12292, new ShowHideHandler(carErrorFrontEngine,R.drawable.car_error_front_engine));
			handlers.put(12349, new ShowDideImgTLVHandler(this, 0));
			handlers.put(12350, new ShowDideImgTLVHandler(this, 1));
			handlers.put(12344, new ShowDideImgTLVHandler(this, 2));
			handlers.put(12345, new ShowDideImgTLVHandler(this, 3));
			handlers.put(12351, new ShowDideImgTLVHandler(this, 4));
			handlers.put(12346, new ShowDideImgTLVHandler(this, 5));
			
			// Second set, for the keys that BLE StatusItems carry; some handlers get an extra true
			// argument. A key equal to one of the numeric tags above would replace that entry.
			handlers.put(StatusConstant.S_WINDOW_LF, new ShowHideHandler(carErrorFrontWindow,R.drawable.car_error_front_window,true));
			handlers.put(StatusConstant.S_WINDOW_LB, new ShowHideHandler(carErrorBackWindow,R.drawable.car_error_back_window,true));
			handlers.put(StatusConstant.S_DOOR_LF, new ShowHideHandler(carErrorFrontDoor,R.drawable.car_error_front_door));
			handlers.put(StatusConstant.S_DOOR_RF, new ShowHideHandler(carErrorBackDoor,R.drawable.car_error_back_door));
			handlers.put(StatusConstant.S_ENGINE, new ShowHideHandler(carErrorFrontEngine,R.drawable.car_error_front_engine));
			handlers.put(StatusConstant.S_WINDOW_RF, new ShowDideImgTLVHandler(this, 0,true));
			handlers.put(StatusConstant.S_WINDOW_RB, new ShowDideImgTLVHandler(this, 1,true));
			handlers.put(StatusConstant.S_DOOR_LB, new ShowDideImgTLVHandler(this, 2));
			handlers.put(StatusConstant.S_DOOR_RB, new ShowDideImgTLVHandler(this, 3));
			handlers.put(StatusConstant.S_WINDOW_SKY, new ShowDideImgTLVHandler(this, 4,true));	
			handlers.put(StatusConstant.S_DOOR_TRUNCK, new ShowDideImgTLVHandler(this, 5));
			handlers.put(StatusConstant.S_LOCK, new TLVHandler() {
				@Override
				public void handler(TLV t) {
					changeSlockColor(Integer.parseInt(t.getValue()));
				}
			});		
			
			
			// Temperature is applied only while isTempValid is set. Within one TLVBody, an earlier
			// 12307 with a value other than "1" makes later temperatures be ignored until the next
			// body resets the flag.
			handlers.put(12308, new TLVHandler() {
				@Override
				public void handler(TLV t) {
					if(isTempValid){
					changeTemperature(Double.parseDouble(t.getValue()));
					}
				}
			});
			// Sets the thermometer icon from the value; anything other than "1" also clears the
			// temperature text and blocks further temperature updates.
			handlers.put(12307, new TLVHandler() {
				@Override 
				public void handler(TLV t) {
					changeThermometerColor(Integer.parseInt(t.getValue()));
					if(!"1".equals(t.getValue()))
					{
						isTempValid=false;
						changeTemperature(null);
					}
				}
			});		
			handlers.put(12295, new TLVHandler() {
				@Override
				public void handler(TLV t) {
					changeSlockColor(Integer.parseInt(t.getValue()));
				}
			});
			handlers.put(12297, new TLVHandler() {
				@Override
				public void handler(TLV t) {
					changeBatteryColor(Integer.parseInt(t.getValue()));
				}
			});
			// Tag 12289 carries the online flag: "1" means online, and experience login forces
			// online. Going online replays the stored status; going offline clears every problem
			// indicator and grays the icons.
			handlers.put(12289, new TLVHandler() {
				@Override
				public void handler(TLV t) {
					isOnline="1".equals(t.getValue());
					if(GlobalConfig.isExperienceLogin()){
					    	isOnline=true;
					}
					showCarState(isOnline);
					if(isOnline){
						initialOnline();
					}else{
						initialOffline();
					}
				}
			});
		}
		private void initialOffline() {
			// Clears every listed problem item; removeCarProblem does nothing for a number that is
			// not shown.
			removeCarProblem(0);
			removeCarProblem(1);
			removeCarProblem(2);
			removeCarProblem(3);
			removeCarProblem(4);
			removeCarProblem(5);
			removeCarProblem(6);
			// The overlays become INVISIBLE rather than GONE, so they keep their layout space.
			carErrorFrontWindow.setVisibility(View.INVISIBLE);
			carErrorBackWindow.setVisibility(View.INVISIBLE);
			carErrorFrontDoor.setVisibility(View.INVISIBLE);
			carErrorBackDoor.setVisibility(View.INVISIBLE);
			carErrorFrontEngine.setVisibility(View.INVISIBLE);
			changeSlockColor(0);
			changeBatteryColor(0);
			changeThermometerColor(0);
			changeTemperature(null); 
		}
		private void initialOnline() {
			// Tag 12289 is removed before the replay; otherwise its handler would call
			// initialOnline again and recurse without end.
			onEventMainThread( VehicleDBModule.instance.getVehcielStatus(vehicleID).removeTag(12289));
		}
		/**
		 * Called by EventBus on the main thread for each TLVBody, using only bodies that MsgUtil
		 * accepts as this vehicle's status. While offline, only tag 12289 passes, so the body can
		 * still bring the car back online. A 12289 item that changes isOnline affects the items
		 * after it in the same list.
		 */
		public void onEventMainThread(TLVBody tb) {
			isTempValid =true;
			if (MsgUtil.isVehicleStatus(vehicleID, tb)) {
				for (TLV t : tb.getListTLVS()) {
					if(isOnline || 12289 == t.getTag()){
						processTLV( t);
					}
				}
				// When the body signals a change in available commands, the buttons and their
				// states are rebuilt.
				if(CommandUtil.hasAndHandleCommandChange(tb)){
					inintialCommandState();
				}
			}
	}
}
