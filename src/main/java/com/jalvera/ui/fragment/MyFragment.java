/*
 * Builds the account page: avatar, masked phone, cash, points, daily sign-in state and
 * unread-message dots, and sends taps to other screens. xUtils injection in onCreateView binds the
 * view fields and click handlers, so those fields are null before it runs. onResume and LoginEvent
 * both fetch the customer asynchronously into updateView, and onResume also draws the cached
 * customer at once. EventBus registration runs from onCreate to onDestroy, and CustomerProperty
 * events update the unread dots. Most navigation first calls forceGoLoginWithoutLogin and launches
 * only when it returns false.
 */
package com.jalvera.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.CustomerProperty;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.bonus.SignDailyResult;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.AboutJalveRaActivity;
import com.jalvera.ui.activity.ContactServiceActivity;
import com.jalvera.ui.activity.ExtendActivity;
import com.jalvera.ui.activity.MessageCenterActivity;
import com.jalvera.ui.activity.PlanStartActivity;
import com.jalvera.ui.activity.PointRecordsActivity;
import com.jalvera.ui.activity.SettingSecureActivity;
import com.jalvera.ui.activity.TerminalInfoActivity;
import com.jalvera.ui.activity.TerminalManageActivity;
import com.jalvera.ui.activity.VehicleInfoActivity;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.SRDialog;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyFragment extends BaseFragment {

	/**
	 * Set in onCreateView together with mImageOptions; updateView needs both to load the avatar.
	 */
	private ImageLoader imageLoader;
	@ViewInject(R.id.headIcon)
	ImageView headIcon;
	@ViewInject(R.id.account)
	TextView account;
	@ViewInject(R.id.buttonVIP)
	Button buttonVIP;
	@ViewInject(R.id.textExtend)
	TextView textExtend;
	@ViewInject(R.id.textMoney)
	TextView textMoney;
	@ViewInject(R.id.textPoint)
	TextView textPoint;
	@ViewInject(R.id.buttonSingin)
	Button buttonSingin;
	@ViewInject(R.id.textSingin)
	TextView textSingin;
	@ViewInject(R.id.newMessageCenter)
	View newMessageCenter;
	@ViewInject(R.id.newOnlineService)
	View newOnlineService;

	/**
	 * The VIP button and the cash layout both lead to goExtendActivity, which also rejects
	 * experience logins.
	 */
	@OnClick(R.id.buttonVIP)
	public void buttonVIPClick(View v) {
		goExtendActivity();
	}

	@OnClick(R.id.layoutCash)
	public void layoutCashClick(View v) {
		goExtendActivity();
	}

	@OnClick(R.id.layoutPoint)
	public void layoutPointClick(View v) {
		goPoint();
	}

	@OnClick(R.id.buttonSingin)
	public void buttonSinginClick(View v) {
		sigin();
	}

	private DisplayImageOptions mImageOptions;
	private Context mContext;

	@ViewInject(R.id.buttonLogin)
	Button buttonLogin;

	@OnClick(R.id.buttonLogin)
	public void buttonLoginClick(View v) {
		goLogin();
	}

	@OnClick(R.id.orderStart)
	public void orderStartClick(View v) {
		// checkHasCar passes only when the current vehicle has a non-empty model name; otherwise
		// it shows a tip dialog and nothing opens.
		if (checkHasCar()) {
			goPlanStart();
		}
	}

	@OnClick(R.id.messageCenter)
	public void messageCenterClick(View v) {
		goMessageCenter();
	}

	@OnClick(R.id.accountSecurity)
	public void accountSecurityClick(View v) {
		goSecureSetting();
	}

	@OnClick(R.id.vehicleInfo)
	public void vehicleInfoClick(View v) {
		// Same model-name test as checkHasCar, but the dialog asks the user to add a vehicle
		// instead of binding a device.
		if (checkHasCarInfo()) {
			goVehicleInfo();
		}
	}

	@OnClick(R.id.terminalInfo)
	public void terminalInfoClick(View v) {
		if (checkHasCar()) {
			goTerminalInfo();
		}
	}

	@OnClick(R.id.terminalManage)
	public void terminalManageClick(View v) {
		// Unlike terminal info, this entry has no vehicle check, only the login gate.
		goTerminalManage();
	}

	@OnClick(R.id.onlineService)
	public void onlineServiceClick(View v) {
		goContactService();
	}

	@OnClick(R.id.about)
	public void aboutClick(View v) {
		goAboutJalveRa();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the unregister in onDestroy, or EventBus keeps delivering to a
		// destroyed fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		// 依赖注入
		ViewUtils.inject(this, view);

		// 头像的显示
		imageLoader = ImageLoader.getInstance();
		// One drawable serves as the loading, empty-URI and failure image, and avatars are cached
		// in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.call_center_service)
				.showImageForEmptyUri(R.drawable.call_center_service).showImageOnFail(R.drawable.call_center_service)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// Kept for the dialogs, toasts and progress dialog shown from click handlers and async
		// callbacks.
		mContext = this.getActivity();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (GlobalConfig.isLogin()) {
			// Refreshes the unread-message state held by the DB module whenever a logged-in user
			// returns to this page.
			BasicDBModule.instance.refreshUmreadMsg();

			// Asynchronous; when it returns, updateView redraws with the fetched customer, after
			// the cached render below.
			M.basic.getCustomer(new IEntityCallBack<Customer>() {

				@Override
				public void callback(Result r, Customer entity) throws Exception {
					updateView(entity);
				}

			});
		}
		// An experience login hides every account widget and shows the login button whatever
		// isLogin says. Otherwise visibility follows isLogin. INVISIBLE keeps the layout space so
		// the page does not shift.
		if (checkExperienceLogin()) {
			headIcon.setVisibility(View.INVISIBLE);
			account.setVisibility(View.INVISIBLE);
			buttonVIP.setVisibility(View.INVISIBLE);
			textExtend.setVisibility(View.INVISIBLE);
			buttonSingin.setVisibility(View.INVISIBLE);
			textSingin.setVisibility(View.INVISIBLE);
			buttonLogin.setVisibility(View.VISIBLE);
		}else{
			headIcon.setVisibility(GlobalConfig.isLogin() ? View.VISIBLE : View.INVISIBLE);
			account.setVisibility(GlobalConfig.isLogin() ? View.VISIBLE : View.INVISIBLE);
			buttonVIP.setVisibility(GlobalConfig.isLogin() ? View.VISIBLE : View.INVISIBLE);
			textExtend.setVisibility(GlobalConfig.isLogin() ? View.VISIBLE : View.INVISIBLE);
			buttonSingin.setVisibility(GlobalConfig.isLogin() ? View.VISIBLE : View.INVISIBLE);
			textSingin.setVisibility(GlobalConfig.isLogin() ? View.VISIBLE : View.INVISIBLE);
			buttonLogin.setVisibility(GlobalConfig.isLogin() ? View.INVISIBLE : View.VISIBLE);
			
		}
		// Draws the cached customer right away. If it is null, only the renew hint is hidden and
		// the other texts keep their earlier values.
		updateView(M.basic.getCustomer());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The MainThread variant lets the views be changed directly. The flags are stored first so
	 * updateIcon reads the new values.
	 */
	public void onEventMainThread(CustomerProperty entity) {
		hasUnreadIM = entity.isHasUnReadIM();
		hasUnreadMessage = entity.isHasUnReadMsg();
		updateIcon();
	}

	/**
	 * After a login the page runs the same refresh as onResume, so it updates without waiting for
	 * the next resume.
	 */
	public void onEventMainThread(LoginEvent event) {
		BasicDBModule.instance.refreshUmreadMsg();
		M.basic.getCustomer(new IEntityCallBack<Customer>() {

			@Override
			public void callback(Result r, Customer entity) throws Exception {
				updateView(entity);
			}

		});
	}

	/**
	 * 更新view显示
	 * 
	 * @param customer
	 */
	private void updateView(Customer customer) {
		// A missing customer hides only the renew hint; the other texts stay as they were.
		if (customer == null) {
			textExtend.setVisibility(View.INVISIBLE);
		} else {
			// Phone, sign-in and avatar are filled only for a real login; an experience login
			// leaves them as set before.
			if(GlobalConfig.isLogin() && !GlobalConfig.isExperienceLogin()){
  
				textExtend.setVisibility(GlobalConfig.isLogin() && customer.isHasCarNeedRenew() ? View.VISIBLE
						: View.INVISIBLE);
				account.setText(StringUtils.getMaskPhone(customer.getCustomerPhone()));
				textSingin.setText("已连续签到" + customer.getContinuousSignDay() + "天");
				// Disabling the button once today's sign-in is recorded stops a second request;
				// sigin also checks the same flag.
				buttonSingin.setText(customer.isHasTodaySign() ? "已签到" : "签到");
				buttonSingin.setEnabled(!customer.isHasTodaySign());
				// With an empty avatar URL the image view keeps its current image.
				if (!StringUtils.isEmpty(customer.getHeadImg())) {
					imageLoader.displayImage(customer.getHeadImg(), headIcon, mImageOptions);
				}
				
			}
			// A logged-out user sees zeros; otherwise cash has two decimals, e.g. 12.5 shows as
			// "12.50元".
			textMoney.setText(!GlobalConfig.isLogin() ? "0.0元" : String.format("%.2f元", customer.getAccountCash()));
			textPoint.setText(!GlobalConfig.isLogin() ? "0" : String.valueOf(customer.getPoint()));
		}
	}

	/**
	 * 检查是否有车辆信息
	 * 
	 * @return true是有车辆 false是没有添加车辆
	 */
	private boolean checkHasCarInfo() {
		// Same test as checkHasCar; only the tip text differs.
		Vehicle vhicle = getVhicle();

		if (vhicle != null) {
			String modelName = vhicle.getVehicleModelName();
			if (modelName != null && !modelName.isEmpty()) {
				return true;
			}
		}
		showTipDailog("请添加车辆");

		return false;
	}

	/**
	 * 检查是否有设备信息
	 * 
	 * @return true是有设备 false是没有绑定设备
	 */
	private boolean checkHasCar() {
		Vehicle vhicle = getVhicle();

		if (vhicle != null) {
			String modelName = vhicle.getVehicleModelName();
			if (modelName != null && !modelName.isEmpty()) {
				return true;
			}
		}
		showTipDailog("请绑定设备");

		return false;
	}

	/**
	 * 显示提示框
	 */
	private void showTipDailog(String tip) {
		SRDialog dia = new SRDialog(mContext);
		dia.show();
		dia.setTitleText("提示");
		dia.setContent(tip);
	}

	/**
	 * 获取车辆信息
	 * 
	 * @return null 车信息为空
	 */
	private Vehicle getVhicle() {
		// Returns currentVehicle only when the vehicle list is non-empty, so a null or empty list
		// always gives null.
		List<Vehicle> vehicles = M.vehicle.listVehicles();
		Vehicle vehicle = null;
		if (vehicles != null) {
			int size = vehicles.size();
			if (size > 0) {
				vehicle = M.vehicle.currentVehicle();
			}
		}
		return vehicle;
	}

	/**
	 * Changed only by CustomerProperty events; both start false, which hides the dots.
	 */
	private boolean hasUnreadMessage;
	private boolean hasUnreadIM;

	private void updateIcon() {
		// GONE, unlike the INVISIBLE used for the account widgets, frees the dot's layout space.
		newMessageCenter.setVisibility(hasUnreadMessage ? View.VISIBLE : View.GONE);
		newOnlineService.setVisibility(!hasUnreadIM ? View.GONE : View.VISIBLE);
	}

	private void goPlanStart() {
		// A true result from the login gate skips the launch.
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), PlanStartActivity.class));
		}
	}

	private void goMessageCenter() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), MessageCenterActivity.class));
		}
	}

	/**
	 * Security settings and About open without the login gate.
	 */
	private void goSecureSetting() {
		startActivity(new Intent(getActivity(), SettingSecureActivity.class));
	}

	private void goVehicleInfo() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), VehicleInfoActivity.class));
		}
	}

	private void goTerminalInfo() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), TerminalInfoActivity.class));
		}
	}

	private void goTerminalManage() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), TerminalManageActivity.class));
		}
	}

	private void goContactService() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), ContactServiceActivity.class));
		}
	}

	private void goExtendActivity() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			// An experience login passes the login gate but still may not open ExtendActivity.
			if(checkExperienceLogin()){
				return;
			}
			startActivity(new Intent(getActivity(), ExtendActivity.class));
		}
	}

	private void goPoint() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			startActivity(new Intent(getActivity(), PointRecordsActivity.class));
		}
	}

	private void goAboutJalveRa() {
		startActivity(new Intent(getActivity(), AboutJalveRaActivity.class));
	}

	/**
	 * 签到操作
	 */
	private void sigin() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			// Until the customer is cached (onResume loads it) today's sign-in is unknown, so a
			// tap does nothing.
			if (M.basic.getCustomer() != null && !M.basic.getCustomer().isHasTodaySign()) {
				// The callback closes this dialog on both the success and the failure path.
				ProgressDialogUtil.showProgressDialog(mContext);
				M.bonus.signDaily(new IEntityCallBack<SignDailyResult>() {
					@Override
					public void callback(Result r, SignDailyResult entity) throws Exception {
						ProgressDialogUtil.dismissProgressDialog();
						// On failure the server message is shown and the cached customer is
						// unchanged, so the button stays enabled for a retry.
						if (!r.isSucc()) {
							ToastUtil.show(mContext, r.getResultMessage());
						} else {
							// The cached customer is changed in place, so the later updateView
							// from onResume keeps the signed-in state. The sign-in widgets and
							// points are then set here directly rather than through updateView.
							M.basic.getCustomer().setHasTodaySign(true);
							M.basic.getCustomer().setContinuousSignDay(entity.getContinuouslySignDay());
							M.basic.getCustomer().setPoint(entity.getPoint());
							textSingin.setText("已连续签到" + M.basic.getCustomer().getContinuousSignDay() + "天");
							buttonSingin.setText(M.basic.getCustomer().isHasTodaySign() ? "已签到" : "签到");
							buttonSingin.setEnabled(!M.basic.getCustomer().isHasTodaySign());
							textPoint.setText(String.valueOf(M.basic.getCustomer().getPoint()));
						}
					}
				});
			}
		}
	}

}
