/*
 * Shows a vehicle's maintenance plan: a ring chart of how much of the current maintenance interval
 * has been driven, editable current and next-maintenance mileages, rows of common and expandable
 * uncommon maintenance items, and a reservation button. Each onResume builds the icon map, then
 * initData queries the reservation for GlobalConfig.currentVehicleID. Its callback passes the
 * result to initView, sets the button from the status and starts pieRunnable. pieRunnable turns
 * the shared percent field into slices on a worker thread and hands them to mHandler, which
 * redraws the PieGraph. Mileage edits go to M.vehicle; a successful next-maintenance edit reloads
 * everything through initData, while a current-mileage edit recomputes only the percentage and the
 * chart.
 */
package com.jalvera.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.mainten.QueryReserveVO;
import com.jalvera.domain.entity.mainten.UncommonMaintenItemVO;
import com.jalvera.port.db.VehicleDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.AddHistoryDetailActivity;
import com.jalvera.ui.activity.OrderMaintenanceActivity;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.core.ToastUtil;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.ViewUtil;
import com.jalvera.ui.widget.PercentageRound.PieGraph;
import com.jalvera.ui.widget.PercentageRound.PieSlice;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseFragment {

	@ViewInject(R.id.uncommonView)
	LinearLayout uncommonView;

	@OnClick(R.id.order_now)
	public void orderNowClick(View v) {
		// Starting login here does not stop the flow: goOrderNow still runs. It makes its own
		// check through JalveraApplication.forceGoLoginWithoutLogin and opens the booking screen
		// only when that returns false.
		if (!GlobalConfig.isLogin()) {
			goLogin();
		}

		goOrderNow();
	}

	@OnClick(R.id.addHistory)
	public void hasMaintainClick(View v) {
		// As in orderNowClick, goAddMaintain runs after goLogin too and relies on its own login
		// check.
		if (!GlobalConfig.isLogin()) {
			goLogin();
		}

		goAddMaintain();
	}

	@OnClick(R.id.pull)
	public void expandClick(View v) {

		// The arrow's selected state records whether the uncommon list is open; each opening
		// rebuilds the list from the latest loaded items instead of reusing old rows.
		if (ViewUtil.isSelected(pull)) {
			pull.setSelected(false);
			uncommonView.setVisibility(View.GONE);
		} else {
			pull.setSelected(true);
			initUnCommon();
		}
	}

	private Context mContext;
	private PieGraph pg;// 饼图控件

	@ViewInject(R.id.pull)
	ImageView pull;

	@ViewInject(R.id.percent)
	TextView percentText;

	@ViewInject(R.id.topLine)
	LinearLayout topLine;

	@ViewInject(R.id.bottomLine)
	LinearLayout bottomLine;

	@ViewInject(R.id.currentDistance)
	EditText currentDistance;

	@ViewInject(R.id.remainDistance)
	EditText remainDistance;
	
	@ViewInject(R.id.order_now)
	TextView order_now;

	private Boolean isFirst = true;

	private LayoutInflater mInflater;
	/**
	 * Filled by initView from the last successful load and read by initUnCommon; while it is null,
	 * expanding changes only the arrow.
	 */
	private List<UncommonMaintenItemVO> uncommonMaintenItemVOList;

	// 饼图信息，里面包含一块一块的信息
	List<PieSlice> listPieSlice = new ArrayList<PieSlice>();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The slices one redraw thread built; from here on only the main thread touches them.
				listPieSlice = (List<PieSlice>) msg.obj;
				// Old slices are cleared first, otherwise each redraw would append another 100 and
				// the ring would keep the previous shares.
				pg.removeSlices();
				for (PieSlice slice : listPieSlice)// 循环添加一块一块的饼图
				{
					pg.addSlice(slice);
				}
				pg.setPadding(3);
			}
		}
	};

	String mNum;
	QueryReserveVO entity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the number falls back to the literal "test".
		mNum = bundle != null ? bundle.getString("num") : "test";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LogUtils.i("onCreateView");
		View view = inflater.inflate(R.layout.fragment_order, null);
		// Binds the annotated view fields and click handlers to the inflated layout.
		ViewUtils.inject(this, view);
		// The inflater is kept because getView and initUnCommon inflate item rows long after this
		// call returns.
		mInflater = inflater;
		pg = (PieGraph) view.findViewById(R.id.piegraph);
		ViewUtils.inject(this, view);
		mContext = getActivity();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("==============onresume orderfragment===========");
		// The icon map must exist before initData, because initView builds item rows that look
		// their icons up in it.
		initImage();
		initData();
	}

	public void initData() {
		M.mainten.queryMaintenReseve(GlobalConfig.currentVehicleID,
				new IEntityCallBack<QueryReserveVO>() {
					@Override
					public void callback(Result r, QueryReserveVO entity)
							throws Exception {
						// A failed query or a null entity changes nothing, so the screen keeps
						// whatever the previous load showed.
						if (r.isSucc()) {
							if (entity != null) {
								initView(entity);
								// A non-zero status means a reservation already exists, so the
								// button is greyed and made unclickable; status 0 restores the
								// active look and click handling.
								if(entity.getStatus()!=0){
									//不可点击
									LogUtils.e("======已预约=========");
									order_now.setText("已预约");
									order_now.setBackgroundResource(R.drawable.button_shape_gray);
									order_now.setClickable(false);
								}else{
									//可以点击
									LogUtils.e("======立即预约=========");
									order_now.setText("立即预约");
									order_now.setBackgroundResource(R.drawable.button_shape);
									order_now.setClickable(true);
								}
								// The thread starts only after initView has set percent, because
								// pieRunnable reads that field when it runs.
								new Thread(pieRunnable).start();
							}
						}
					}
				});
	}

	/**
	 * Percentage of the maintenance interval already driven, written by initView and the mileage
	 * callback and read by pieRunnable.
	 */
	private int percent;

	private void initView(final QueryReserveVO entity) {
		if (entity != null) {
			this.entity = entity;
			LogUtils.e("==================QueryReserveVO================"
					+ JSONUtil.toJson(entity));

			// Current mileage comes from the local vehicle store, not from the server entity.
			int currnetMileage = VehicleDBModule.instance
					.getCurrentVehicleMileage();

			M.vehicle.currentVehicle();
			// 计算百分比
			try {
				// percent = 100 × (1 − remaining / interval), where remaining is next maintenance
				// mileage minus current mileage and interval is next minus previous maintenance
				// mileage. For example, next 12000, previous 8000 and current 12000 give remaining
				// 0 and percent 100; current 13000 gives at least 100, which the clamp holds at
				// 100. Only the upper bound is clamped, and any exception leaves percent at its
				// previous value.
				percent = (int) (100 * (1 - ((entity.getNextMileage() - currnetMileage) / (entity
						.getNextMileage() - M.vehicle.currentVehicle()
						.getPreMaintenMileage()))));
				if (percent > 100) {
					percent = 100;
				}
			} catch (Exception e) {
			}
			// 显示百分比
			percentText.setText(percent + "%");

			currentDistance.setText(String.valueOf(currnetMileage));
			// Number-only input plus a Done action make the keyboard's Done key the commit trigger
			// handled below.
			currentDistance.setInputType(InputType.TYPE_CLASS_NUMBER);
			currentDistance.setImeOptions(EditorInfo.IME_ACTION_DONE);
			currentDistance
					.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								// Nothing is sent when checkExperienceLogin() returns true.
								if (!checkExperienceLogin()) {

									try {
										// This parse is only a check: non-numeric text, or a value
										// outside int range, shows a toast and returns before any
										// request is made.
										Integer.parseInt(currentDistance
												.getText().toString());
									} catch (Exception ex) {
										ex.printStackTrace();
										ToastUtil.show(mContext, "里程输入不合法");
										return false;
									}

									final int newM = Integer
											.parseInt(currentDistance.getText()
													.toString());

									M.vehicle
											.modifyMileage(
													GlobalConfig.currentVehicleID,
													newM,
													new IInvokeCallBack() {

														@Override
														public void callback(
																Result r)
																throws Exception {
															// On failure the field reverts to the mileage held
															// in the local vehicle store.
															if (!r.isSucc()) {

																currentDistance
																		.setText(String
																				.valueOf(VehicleDBModule.instance
																						.getCurrentVehicleMileage()));
															} else {

																// 计算百分比
																try {
																	// Same formula as in initView, with the submitted
																	// mileage in place of the stored one.
																	percent = (int) (100 * (1 - ((entity
																			.getNextMileage() - newM) / (entity
																			.getNextMileage() - M.vehicle
																			.currentVehicle()
																			.getPreMaintenMileage()))));
																	if (percent > 100) {
																		percent = 100;
																	}
																	// 显示百分比
																	percentText
																			.setText(percent
																					+ "%");
																} catch (Exception e) {
																}
																// 重绘饼图
																new Thread(
																		pieRunnable)
																		.start();

																// 同时更新状态数据
																M.vehicle
																		.getVehicleStatus(
																				GlobalConfig.currentVehicleID,
																				new IEntityCallBack<TLVBody>() {

																					@Override
																					public void callback(
																							Result r,
																							TLVBody entity)
																							throws Exception {
																					}
																				});

															}

															// The server's message is shown for both success and
															// failure.
															ToastUtil.show(
																	mContext,
																	r.getResultMessage());
														}
													});
								}
							}
							// Returning false leaves the action unconsumed, so the editor's
							// default handling of Done still runs.
							return false;
						}
					});
			currentDistance.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Leaving the field without being logged in sends the user to login, whether
					// or not the value changed.
					if (hasFocus == false) {
						if (!GlobalConfig.isLogin()) {
							goLogin();
						}
					}
				}
			});

			remainDistance
					.setText(String.valueOf((int) entity.getNextMileage()));
			remainDistance.setInputType(InputType.TYPE_CLASS_NUMBER);
			remainDistance.setImeOptions(EditorInfo.IME_ACTION_DONE);
			remainDistance
					.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								if (!checkExperienceLogin()) {

									try {
										Integer.parseInt(remainDistance
												.getText().toString());
									} catch (Exception ex) {
										ex.printStackTrace();
										ToastUtil.show(mContext, "里程输入不合法");
										return false;
									}

									M.vehicle.modifyNextMaintenMilage(
											GlobalConfig.currentVehicleID,
											Integer.parseInt(remainDistance
													.getText().toString()),
											new IInvokeCallBack() {

												@Override
												public void callback(Result r)
														throws Exception {
													if (!r.isSucc()) {

														// This entity is the one given to the initView call
														// that registered the listener; each reload
														// registers new listeners, so it is the latest
														// loaded one.
														remainDistance
																.setText(String
																		.valueOf((int) entity
																				.getNextMileage()));
													} else {
														// Success reloads through initData, which redraws
														// the fields, item rows, button and chart from the
														// server's new data.
														initData();
													}

													ToastUtil.show(mContext,
															r.getResultMessage());
												}
											});

								}
							}
							return false;
						}
					});
			remainDistance.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false) {
						if (!GlobalConfig.isLogin()) {
							goLogin();
						}
					}
				}
			});

			LogUtils.e("==================commonMaintenItemsBottom================"
					+ entity.getCommonMaintenItemsBottom().toString());
			// Bottom and top item rows are rebuilt on every load.
			initLine(entity.getCommonMaintenItemsBottom(), bottomLine);

			LogUtils.e("==================commonMaintenItemsTop================"
					+ entity.getCommonMaintenItemsTop().toString());
			initLine(entity.getCommonMaintenItemsTop(), topLine);

			LogUtils.e("==================list UncommonMaintenItemVO================"
					+ JSONUtil.toJson(entity.getUncommonMaintenItems()
							.toString()));
			uncommonMaintenItemVOList = entity.getUncommonMaintenItems();
			
			// Only the reserved state is applied here; the initData callback then sets the button
			// for both states.
			if(entity.getStatus()!=0){
				//不可点击
				LogUtils.e("======已预约=========");
				order_now.setText("已预约");
				order_now.setBackgroundResource(R.drawable.button_shape_gray);
				order_now.setClickable(false);
			}
		}
	}

	private void goOrderNow() {

		// The activity starts only when forceGoLoginWithoutLogin returns false.
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext,
					OrderMaintenanceActivity.class);
			startActivity(intent);
		}
	}

	private void goAddMaintain() {
		if (!JalveraApplication.forceGoLoginWithoutLogin()) {
			Intent intent = new Intent(mContext, AddHistoryDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds one item row: the icon is looked up by the trimmed name while the text shows the name
	 * as given. A name with no entry in commonImages makes get return null, and unboxing it throws
	 * NullPointerException, so each name must be one of the keys initImage registers.
	 */
	private View getView(String name) {
		View view = mInflater.inflate(R.layout.order_item, null);
		view.findViewById(R.id.imageView).setBackgroundResource(
				commonImages.get(name.trim()));
		((TextView) view.findViewById(R.id.textView)).setText(name);

		return view;

	}

	/**
	 * Static, so the maps are built once and shared by every instance of this fragment; their keys
	 * are the resource strings for the item names.
	 */
	private static Map<String, Integer> commonImages;
	private static Map<String, Integer> unCommonImages;

	private void initImage() {
		// The null check builds the map on the first onResume only; later resumes reuse it.
		if (commonImages == null) {
			commonImages = new HashMap<String, Integer>();
			commonImages.put(
					getResources().getString(R.string.project_engine_oil),
					R.drawable.project_engine_oil);
			commonImages.put(
					getResources().getString(R.string.project_oil_filter),
					R.drawable.project_oil_filter);
			commonImages.put(
					getResources().getString(R.string.project_air_filter),
					R.drawable.project_air_filter);
			commonImages.put(
					getResources().getString(R.string.project_engine_oil),
					R.drawable.project_engine_oil);
			commonImages.put(
					getResources().getString(R.string.project_tire),
					R.drawable.project_tire);
			commonImages.put(
					getResources().getString(R.string.project_brake_block),
					R.drawable.project_brake_block);
			commonImages.put(
					getResources().getString(R.string.project_battery),
					R.drawable.project_battery);
			commonImages.put(
					getResources().getString(R.string.project_wiper),
					R.drawable.project_wiper);
		}
	}

	private void initUncommonImage() {
		// Built lazily on first expansion with four names; every uncommon item name must match one
		// of them exactly, untrimmed, or the icon lookup fails the same way as in getView.
		if (unCommonImages == null) {
			unCommonImages = new HashMap<String, Integer>();
			unCommonImages.put(
					getResources().getString(R.string.project_tire),
					R.drawable.project_tire);
			unCommonImages.put(
					getResources().getString(R.string.project_brake_block),
					R.drawable.project_brake_block);
			unCommonImages.put(
					getResources().getString(R.string.project_battery),
					R.drawable.project_battery);
			unCommonImages.put(
					getResources().getString(R.string.project_wiper),
					R.drawable.project_wiper);
		}
	}

	private void initLine(List<String> strings, LinearLayout view) {

		// Rows are cleared first so that each reload replaces them; an empty list leaves the
		// container empty with its visibility unchanged.
		view.removeAllViews();
		if (strings.size() > 0) {
			view.setVisibility(View.VISIBLE);
			for (String name : strings) {
				LogUtils.e("========initLine========" + name);

				View viewChild = getView(name);

				view.addView(viewChild);
			}
		}
	}

	private void initUnCommon() {

		if (uncommonMaintenItemVOList != null) {
			uncommonView.setVisibility(View.VISIBLE);
			uncommonView.removeAllViews();
			initUncommonImage();

			// Remaining distance is measured from the stored current mileage at the moment the
			// list is opened.
			int current = VehicleDBModule.instance.getCurrentVehicleMileage();

			for (UncommonMaintenItemVO itemVO : uncommonMaintenItemVOList) {
				View view = mInflater
						.inflate(R.layout.detect_uncommon_item, null);
				((TextView) view.findViewById(R.id.uncommonTextView))
						.setText(itemVO.getName());
				view.findViewById(R.id.uncommonImageview).setBackgroundResource(
						unCommonImages.get(itemVO.getName()));

				// 进度条高度与剩余里程比例
				int height = CommonUtil.dip2px(getActivity(), 2f);
				// Each bar splits its width by weight between the driven part and the remaining
				// part. Example: last 20000, next 40000 and current 30000 give interval 20000,
				// left 10000 and leftPercent 50, so both parts get weight 50 and the label shows
				// 10000 km remaining. Past the due mileage, left is clamped to 0 and the driven
				// part gets weight 100.
				float interval = itemVO.getNextMileage()
						- itemVO.getLastMileage();
				float left = itemVO.getNextMileage() - current;
				if (left < 0) {
					left = 0;
				}

				int leftPercent = (int) (100f * left / interval);

				LinearLayout.LayoutParams paramRight = new LayoutParams(
						LayoutParams.FILL_PARENT, height, 100 - leftPercent);
				LinearLayout.LayoutParams paramLeft = new LayoutParams(
						LayoutParams.FILL_PARENT, height, leftPercent);
				((TextView) view.findViewById(R.id.remain_distance))
						.setText("剩余" + (int) (left) + "km");
				// The used view takes weight 100 − leftPercent and the remain view takes
				// leftPercent.
				view.findViewById(R.id.used).setLayoutParams(paramRight);
				view.findViewById(R.id.remain).setLayoutParams(paramLeft);

				uncommonView.addView(view);
			}
		}
	}

	private Runnable pieRunnable = new Runnable() {

		@Override
		public void run() {

			// The ring is redrawn from 100 unit slices: the first percent are opaque white and the
			// rest are white at alpha 50. For example, percent 30 gives 30 full slices and 70
			// faded ones. Each run fills its own list, so runs started close together (a reload
			// and a mileage edit) never change the list the main thread is drawing.
			List<PieSlice> slices = new ArrayList<PieSlice>();

			// A percent of 0 or below adds no full slices here.
			for (int i = 0; i < percent; i++) {
				PieSlice slice = new PieSlice();
				// The selected colour equals the normal colour, so selecting a slice shows no
				// change.
				slice.setColor(getResources().getColor(R.color.white));
				slice.setSelectedColor(getResources().getColor(R.color.white));
				slice.setValue(1f);
				slices.add(slice);
			}

			for (int i = 0; i < 100 - percent; i++) {
				PieSlice slice = new PieSlice();
				slice.setColor(getResources().getColor(R.color.white));
				slice.setSelectedColor(getResources().getColor(R.color.white));
				slice.setAlpha(50);
				slice.setValue(1f);
				slices.add(slice);
			}

			// Slices are built on a worker thread, but PieGraph must be touched on the main
			// thread, so only message 1 is posted, carrying the list, and mHandler applies it.
			mHandler.obtainMessage(1, slices).sendToTarget();
		}
	};

}
