/*
 * Books a maintenance appointment for the current vehicle at a chosen shop. onCreate works out a
 * default date and one-hour slot, asks for the device location and loads the shop list from the
 * server. A default shop is either returned by the server or, if a location fix already exists
 * when the list arrives, picked as the nearest one. That default is shown in a separate
 * highlighted panel rather than in the list. The user picks a shop (the panel or a list row), a
 * date and a slot, and doOrder checks them and submits a reservation. selectDepVO and selectedView
 * are shared by the list click, the panel click and showDefaultDepVo, and always describe the
 * current choice.
 */
package com.jalvera.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.mainten.DepVO;
import com.jalvera.domain.entity.mainten.MaintenDepVO;
import com.jalvera.domain.entity.mainten.MaintenReservation;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.ShopDataAdapter;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.DatePickDialogExtend;
import com.jalvera.ui.widget.wheel.ArrayWheelAdapter;
import com.jalvera.ui.widget.wheel.WheelView;
import com.jalvera.ui.zrc.widget.SimpleHeader;
import com.jalvera.util.DateTimeUtil;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderMaintenanceActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	public PullToRefreshListView listView;
	@ViewInject(R.id.search)
	EditText searchEditText;
	@ViewInject(R.id.default_date)
	TextView defaultDate;
	@ViewInject(R.id.select_time_textView)
	TextView selectTimeText;
	@ViewInject(R.id.default_relativeLayout)
	View shopData;
	@ViewInject(R.id.address)
	TextView addressView;
	@ViewInject(R.id.default_textView)
	TextView defaultTextView;
	@ViewInject(R.id.bottom_line)
	View bottomLine;
	@ViewInject(R.id.search_linearLayout)
	LinearLayout search;

	private Context mContext;
	private ShopDataAdapter shopDataAdapter;
	private boolean haveMore = true;
	private int pageNo = 1;
	private Handler handler;
	private List<DepVO> listShops;
	private int year;
	private int month;
	private int day;
	private int hour;
	/**
	 * Smallest shop distance in metres found so far during initDistance; 0 means no candidate yet.
	 */
	private double minDistance = 0;
	/**
	 * Slot text in the form "H:00-H:00"; doOrder splits it on "-" into start and end times, so the
	 * format must be kept.
	 */
	private String selectTimeStr = "09:00-10:00";
	/**
	 * Reservation date as yyyy-MM-dd, set in onCreate and replaced by a valid date picked in the
	 * dialog.
	 */
	private String defaultDateString;
	/**
	 * Shop sent with the order; it starts empty and is replaced by showDefaultDepVo, a list row
	 * click or a panel click.
	 */
	private DepVO selectDepVO = new DepVO();
	private DepVO defaultDepvo;
	/**
	 * True only when the latest refresh returned a server default; while true, initDistance does
	 * not choose the nearest shop.
	 */
	private boolean hasDefault;
	private LatLng myLatLng;
	/**
	 * View now marked as chosen, either the shopData panel or a list row; doOrder treats null as
	 * no shop chosen.
	 */
	private View selectedView;

	@OnClick(R.id.back)
	public void backClick(View view) {
		this.finish();
	}

	@OnClick(R.id.select_date_textView)
	public void selectDateClick(View view) {
		selectDate();
	}

	@OnClick(R.id.select_time_layout)
	public void selectTimeClick(View view) {
		selectTime();
	}

	@OnClick(R.id.order_maintenance_button)
	public void orderButtonClick(View view) {
		doOrder();
	}

	@OnClick(R.id.search_button)
	public void searchClick(View view) {
		// Toggles the search bar between visible and gone on each tap.
		if (search.getVisibility() == View.VISIBLE) {
			search.setVisibility(View.GONE);
		} else {
			search.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_maintanance);
		ViewUtils.inject(this);
		mContext = this;
		defaultTextView.setVisibility(View.VISIBLE);
		shopData.setBackgroundResource(R.drawable.view_shape_blue);
		bottomLine.setVisibility(View.GONE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		this.year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to the number shown to the user; on 5 March
		// MONTH is 2 and "3" is displayed.
		this.month = calendar.get(Calendar.MONTH) + 1;// 系统当前月+1,作为默认日期
		this.day = calendar.get(Calendar.DAY_OF_MONTH);// 当天
		hour = calendar.get(Calendar.HOUR_OF_DAY);// 当前时间
		defaultDate.setText(year + "-" + month + "-" + day);
		// Before 09:00 the date is today and the slot stays at the first one, 09:00-10:00.
		if (hour < 9) {
			// 上班前默认预约今天的第一个时段
			defaultDateString = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
		}
		// During working hours the slot is the next full hour: at 14:35 hour is 14, temp 15,
		// giving "15:00-16:00"; at 16:xx it gives "17:00-18:00", the last slot the picker offers.
		if (hour >= 9 && hour < 17) {
			// 如果为默认日期=now 选择 大于当前时间一小时的整点时间 小于下班的整点时间（18点为下班）
			int temp = hour + 1;
			selectTimeStr = (temp) + ":00-" + (temp + 1) + ":00";
			defaultDateString = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
		}
		// From 17:00 on, the default moves to tomorrow with the first slot; the three hour checks
		// together cover every hour.
		if (hour >= 17) {
			calendar.add(Calendar.DATE, 1);// 明天
			defaultDate.setText(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH));
			defaultDateString = new SimpleDateFormat("yyyy-MM-dd")
					.format(calendar.getTime());
		}
		// year/month/day hold the default date with a zero-based month for the date picker.
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		selectTimeText.setText(selectTimeStr);
		LogUtils.e("=================hour========" + hour);
		shopData.setVisibility(View.GONE);
		// Location is requested before the list loads; only a fix that has arrived by the time the
		// server answers is used for distances.
		loadBMapLocation();
		initZrcListView();
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							performSearch();
							return true;
						}
						return false;
					}
				});

	}

	@Override
	protected void onResume() {
		// The GPS flag on the client's option is set while the screen is visible and cleared in
		// onPause.
		if (mLocClient != null) {
			mLocClient.getLocOption().setOpenGps(true);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mLocClient != null) {
			mLocClient.getLocOption().setOpenGps(false);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private void initZrcListView() {
		handler = new Handler();
		listShops = new ArrayList<DepVO>();

		// 初始化下拉刷新容器
		SimpleHeader header = new SimpleHeader(mContext);
		header.setTextColor(getResources().getColor(R.color.blue_text_color));
		header.setCircleColor(getResources()
				.getColor(R.color.blue_text_color));

		// 设置刷新监听事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullToRefresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});

		shopDataAdapter = new ShopDataAdapter(mContext, listShops);
		listView.setAdapter(shopDataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions in the pull-to-refresh list are one higher than indexes in listShops,
				// so position 1 maps to listShops.get(0).
				selectDepVO = listShops.get(position - 1);
				view.setSelected(true);// 设置是否被选中
				// When the panel was the selection, its blue background is reset to white.
				if (selectedView == shopData) {
					selectedView.setBackgroundResource(R.color.white);
				}
				// Every branch ends with the clicked row as the selection; only a change to a
				// different view clears the old view's selected state.
				if (selectedView == null) {
					selectedView = view;
				} else if (selectedView != view) {
					// 如果两个不为空且对象不相等,则恢复原始,并替换最新点击的itemView
					selectedView.setSelected(false);
					selectedView = view;
				} else {
					selectedView = view;
				}
			}
		});

		// First load of the shops, run after the adapter exists because the callback adds items to
		// it.
		pullToRefresh();

		shopData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDepVO = defaultDepvo;
				shopData.setBackgroundResource(R.drawable.view_shape_blue);
				// selectedView is not null here, because the panel only becomes visible through
				// showDefaultDepVo, which sets it.
				selectedView.setSelected(false);
				selectedView = shopData;
			}
		});
	}

	private void pullToRefresh() {
		// The list is emptied and hasDefault reset before the request, so a default from an
		// earlier refresh does not block the nearest-shop choice.
		listShops.clear();
		shopDataAdapter.notifyDataSetChanged();
		hasDefault = false;
		M.mainten.queryMaintenDep(GlobalConfig.currentVehicleID,
				new IEntityCallBack<MaintenDepVO>() {
					@Override
					public void callback(Result r, MaintenDepVO entity)
							throws Exception {
						if (r.isSucc()) {
							if (entity != null) {
								if (entity.getDep() != null) {
									hasDefault = true;
									defaultDepvo = entity.getDep();
									showDefaultDepVo(entity.getDep());
								}
								if (entity.getDepVOs().size() > 0) {
									for (DepVO m : entity.getDepVOs()) {
										listShops.add(m);
									}
									// With a location fix, initDistance adds distances, picks or
									// shows the default, sorts and refreshes; without one the rows
									// are shown in server order with no distance.
									if (myLatLng != null) {
										initDistance();
									} else {
										shopDataAdapter.notifyDataSetChanged();
									}
								}
							} else {
								// A successful reply with no entity is reported as no more
								// content.
								ToastUtil.show(mContext, "没有更多内容了");
							}
						} else {
							ToastUtil.show(mContext, r.getResultMessage());
						}
						// The refresh indicator is stopped whether the request succeeded or not.
						listView.onRefreshComplete();
					}
				});
	}

	private void loadMore() {
		// Pull-up only ends the refresh animation; no further page is requested.
		listView.onRefreshComplete();
	}

	private void selectDate() {
		// month is zero-based here, matching what the date picker expects.
		DatePickDialogExtend pickerDialog = new DatePickDialogExtend(mContext,
				listener, year, month, day);
		pickerDialog.show();
	}

	private void selectTime() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if (dialogLength == null || !dialogLength.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_store_picker, null);
			final WheelView wheelView = (WheelView) view
					.findViewById(R.id.store);
			wheelView.setCyclic(false);
			// Nine one-hour slots from 9:00-10:00 to 17:00-18:00; i = 8 gives "17:00-18:00".
			final String[] time = new String[9];
			for (int i = 0; i < time.length; i++) {
				time[i] = (i + 9) + ":00-" + (i + 10) + ":00";
			}
			wheelView.setVisibleItems(6);
			ArrayWheelAdapter<String> lengthAdapter = new ArrayWheelAdapter<String>(
					mContext, time);
			wheelView.setViewAdapter(lengthAdapter);

			dialogLength = new AlertDialog.Builder(mContext)
					.setTitle("请选择预约时间").setCancelable(true).create();
			dialogLength.setButton2("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The wheel index maps directly into the time array built above.
					selectTimeStr = time[wheelView.getCurrentItem()];
					LogUtils.e("=============selectTime========"
							+ selectTimeStr);
					selectTimeText.setText(selectTimeStr);
				}
			});
			// Cancel does nothing beyond the dialog closing.
			dialogLength.setButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialogLength.setView(view);
			dialogLength.show();
		}
	}

	AlertDialog dialogLength = null;
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view：该事件关联的组件 params：myyear：当前选择的年 params：monthOfYear：当前选择的月
		 * params：dayOfMonth：当前选择的日
		 */
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// 更新日期
			Calendar calendar = Calendar.getInstance();
			// The day's last second, so today stays valid and only past days are rejected.
			calendar.set(myyear, monthOfYear, dayOfMonth, 23, 59, 59);
			Date now = new Date();
			// A rejected date leaves defaultDateString and the shown date as they were.
			if (calendar.getTime().before(now)) {
				ToastUtil.show(mContext, "请选择有效时间");
			} else {
				// The year, month and day fields are not updated, so the picker reopens at the
				// default date from onCreate.
				defaultDateString = new SimpleDateFormat("yyyy-MM-dd")
						.format(calendar.getTime());
				defaultDate.setText(defaultDateString);
			}
		}
	};

	private void loadBMapLocation() {
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		// The fix is kept for the shop list: distances, the nearest default and the sort use it.
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored and myLatLng keeps its previous value, which is null
				// until a fix arrives.
				if (location != null) {
					localLocation = location;
					myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				}
			}

			@Override
			public void onConnectHotSpotMessage(String s, int i) {
			}
		});
		mLocClient.start();
	}

	BDLocation localLocation = null;
	LocationClient mLocClient;

	private void initDistance() {
		double distance = 0.0;
		// Reset so the nearest-shop search starts without a candidate on every call.
		minDistance = 0;
		for (DepVO depVO : listShops) {
			distance = DistanceUtil.getDistance(myLatLng, new LatLng(depVO
					.getLat(), depVO.getLng()));
			// With no server default, the first shop becomes the candidate and a later shop
			// replaces it only if strictly closer: for 3200, 1500 and 1500 m the second shop wins.
			if (!hasDefault) {
				// 如果没有默认的门店，需要取出一个距离自己最近的门店，并且，在列表中也展示这个门店
				if (minDistance > 0) {
					if (minDistance > distance) {
						minDistance = distance;
						defaultDepvo = depVO;
					}
				} else {
					minDistance = distance;
					defaultDepvo = depVO;
				}
			}
			// Metres become kilometres before formatting, e.g. 1534 m is passed as 1.534 with one
			// fraction digit, and "KM" is appended.
			depVO.setDistance(StringUtils.toFractionDigits(distance / 1000, 1)
					+ "KM");
		}
		// The default goes into the panel and is removed from the list (matched by equals) so it
		// is not shown twice.
		if (defaultDepvo != null) {
			showDefaultDepVo(defaultDepvo);
			listShops.remove(defaultDepvo);
		}

		// The comparator parses the distance text back into a number, dropping "KM" and grouping
		// commas, so "1,234.5KM" sorts as 1234.5.
		Collections.sort(listShops, new Comparator<DepVO>() { // 按距离升序排序

					@Override
					public int compare(DepVO lhs, DepVO rhs) {
						String leftDistanceStr = lhs.getDistance();
						String rightDistanceStr = rhs.getDistance();
						float leftDistanceFloat = Float
								.parseFloat(leftDistanceStr.replaceAll("KM",
										"").replaceAll(",", ""));
						float rightDistanceFloat = Float
								.parseFloat(rightDistanceStr.replaceAll("KM",
										"").replaceAll(",", ""));
						return Float.compare(leftDistanceFloat, rightDistanceFloat);
					}
				});
		shopDataAdapter.notifyDataSetChanged();
	}

	private void doOrder() {
		// The order goes ahead only when checkExperienceLogin returns false.
		if (!checkExperienceLogin()) {
			// A null selectedView means neither the panel nor a row has been chosen.
			if (selectedView == null) {
				ToastUtil.show(mContext, "请选择预约的门店！");
				return;
			}
			LogUtils.e("========selectVo========="+ selectDepVO.getName());
			LogUtils.e("========defaultDateString========="+ defaultDateString);
			LogUtils.e("========selectTime========="+ selectTimeStr);

			// For "15:00-16:00" the start is "15:00", parsed as "yyyy-MM-dd 15:00:00" on the
			// chosen date.
			String start = selectTimeStr.split("-")[0];
			Date startDate = DateTimeUtil.parse(defaultDateString + " " + start+ ":00");
			// Rejects a slot that has already started, such as today's 09:00 slot booked at 09:30.
			if (startDate.before(new Date())) {
				ToastUtil.show(mContext, "预约的时间不能早于当前时间！");
				return;
			}
			String end = selectTimeStr.split("-")[1];
			MaintenReservation res = new MaintenReservation();
			res.setVehicleID(GlobalConfig.currentVehicleID);
			res.setDepID(selectDepVO.getDepID());
			res.setDepName(selectDepVO.getName());
			res.setStartTime(startDate);
			// The end time uses the same date as the start, so each booking covers one hour of a
			// single day.
			res.setEndTime(DateTimeUtil.parse(defaultDateString + " " + end+ ":00"));
			M.mainten.AddMaintenReseve(res, new IInvokeCallBack() {
				@Override
				public void callback(Result r) throws Exception {
					// The server's message is shown whether the booking succeeded or failed.
					ToastUtil.show(mContext, r.getResultMessage());
				}
			});
		}
	}

	private void performSearch() {
		String searchStr = searchEditText.getText().toString().trim();
		// Only empty input is handled; a non-empty search triggers nothing further here.
		if (StringUtils.isEmpty(searchStr)) {
			ToastUtil.show(mContext, "请输入搜索条件");
		}
	}

	/**
	 * Shows the panel, makes it the current selection and the shop the order target; the distance
	 * text is filled only when a location fix exists.
	 */
	private void showDefaultDepVo(DepVO depVO) {
		shopData.setVisibility(View.VISIBLE);
		selectedView = shopData;
		selectDepVO = depVO;
		TextView deptName = (TextView) shopData.findViewById(R.id.deptName);
		TextView deptAddr = (TextView) shopData.findViewById(R.id.deptAddr);
		TextView deptPhone = (TextView) shopData.findViewById(R.id.deptPhone);
		deptName.setText(depVO.getName());
		deptAddr.setText(depVO.getAddress());
		deptPhone.setText(depVO.getPhone());
		if (myLatLng != null) {
			TextView distance = (TextView) shopData.findViewById(R.id.deptDistance);
			distance.setText(StringUtils.toFractionDigits(DistanceUtil.getDistance(myLatLng, new LatLng(depVO
							.getLat(), depVO.getLng())) / 1000, 1) + "KM");
		}
	}

}
