/*
 * Lets the user pick a vehicle brand and then one of its models, and returns both to the calling
 * screen. After onCreate, a handler message triggers the brand download; each brand is keyed by
 * the first letter of its pinyin, sorted, and mixed with header rows for the pinned list and the
 * letter side bar. Tapping a brand records it, clears any earlier model, posts a message that
 * loads that brand's series into the expandable list, and slides that list in. Tapping a child row
 * sets the model, and Done returns a result only when both a brand and a model are set.
 */
package com.jalvera.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.system.Brand;
import com.jalvera.domain.entity.system.BrandSeries;
import com.jalvera.domain.entity.system.VehicleModel;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.VehicleSerialAdapter;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.character.AnimationSildingLayout;
import com.jalvera.ui.widget.character.CharacterParser;
import com.jalvera.ui.widget.character.PinnedSectionListView;
import com.jalvera.ui.widget.character.PinyinComparator;
import com.jalvera.ui.widget.character.SideBar;
import com.jalvera.ui.widget.character.SortAdapter;
import com.jalvera.ui.widget.character.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrandActivity extends BaseActivity {
	@ViewInject(R.id.brandList)
	PinnedSectionListView brandListView;// 选择品牌ListView
	@ViewInject(R.id.sidrbar)
	SideBar sideBar;// 右侧排序栏
	@ViewInject(R.id.vehicleListView)
	ExpandableListView vehicleListView;// 车型ListView
	@ViewInject(R.id.main_slayout)
	AnimationSildingLayout layout;// 抽屉布局

	private Context mContext;
	public CharacterParser characterParser;// 汉字转换成拼音的类
	public PinyinComparator pinyinComparator;// 根据拼音排序
	
	public ArrayList<SortModel> listSortModel = new ArrayList<SortModel>();

	private SortAdapter adapter;// 品牌列表List适配器
	private VehicleSerialAdapter vehicleAdapter;// 车型列表expandableListView适配器

	/**
	 * Message codes for mHandler; a List_Vehicle message must carry the brand id as an Integer in
	 * msg.obj.
	 */
	private static final int List_Brand = 1;
	private static final int List_Vehicle = 3;

	/**
	 * Rows in display order, with a header row before each letter group; built in getBrandData and
	 * handed to the brand adapter.
	 */
	List<SortModel> newSortList = null;

	List<BrandSeries> groupData;//父数据

	private Brand chooseBrand = null;//用户选择的品牌
	private VehicleModel chooseVehicleModel = null;//用户选择的车型
	/**
	 * Group index of the currently expanded series group, or -1 when none is expanded; it drives
	 * the one-group-open behaviour in getVehicleData.
	 */
	private int sign = -1;// 记录上一组下拉标记

	/**
	 * Dispatches load requests by msg.what; the vehicle case casts msg.obj to Integer, so any
	 * other object type there would throw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case List_Brand:
				getBrandData();
				break;
			case List_Vehicle:
				int brandId = (Integer) msg.obj;
				getVehicleData(brandId);
				break;
			default:
				break;
			}
		}
	};

	// 取消按钮
	@OnClick(R.id.buttonCancel)
	public void buttonCancelOnclik(View v) {
		finish();
	}

	// 完成按钮
	@OnClick(R.id.buttonDone)
	public void buttonDoneOnclik(View v) {
		// The brand is checked first, so with nothing chosen the user is asked for the brand
		// before the model.
		if (chooseBrand == null) {
			ToastUtil.show(mContext, "请选择品牌");
		} else if (chooseVehicleModel == null) {
			ToastUtil.show(mContext, "请选择车型");
		} else {
			Intent intent = new Intent();
			intent.putExtra("vehicle_modle_id",
					chooseVehicleModel.getVehicleModelID());
			// The label joins the brand name and model name with "、", e.g. brand "X" and model "Y"
			// give "X、Y".
			intent.putExtra("brand_model_name", chooseBrand.getName() + "、"
					+ chooseVehicleModel.getVehicleName());
			// The result code is Constants.BACK_SELECT_BRAND rather than RESULT_OK, so the caller
			// has to test for that code.
			setResult(Constants.BACK_SELECT_BRAND, intent);
			finish();
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		ViewUtils.inject(this);
		initView();
		// Brand loading is posted rather than called directly, so it runs on a later pass of the
		// message loop, after onCreate has returned.
		Message msg = new Message();
		msg.what = List_Brand;
		mContext = this;
		mHandler.sendMessage(msg);
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 抽屉效果
		layout.initLayout(brandListView, vehicleListView);
		// 抽屉滑动栏
		layout.setOnSildingFinishListener(new AnimationSildingLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {

			}
		});

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// The adapter maps the touched letter to its first row; -1 means no row has
					// that letter, and the list is then left where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						brandListView.setSelection(position);
					}

				}
			}
		});

		brandListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Message msg = new Message();
						SortModel sortModel = (SortModel) brandListView
								.getAdapter().getItem(position);

						LogUtils.e("sortModel type========" + sortModel.type);
						// Only type 0 rows are brands; type 1 header rows ignore taps.
						if (sortModel.type == 0) {
							adapter.setSelectPosition(position);
							chooseBrand = sortModel.getBrand();
							// A model belongs to one brand, so choosing a new brand drops the old
							// model and Done requires a new pick.
							chooseVehicleModel = null;// 清除之前记录的车型
							msg.what = List_Vehicle;
							msg.obj = sortModel.getBrand().getEntityID();
							mHandler.sendMessage(msg);
							layout.startSildingInAnimation(position);
						}
					}
				});

		// 品牌列表滚动时收起右侧车型列表
		brandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				// Starting a touch scroll on the brand list slides the vehicle panel back out if
				// it is showing.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 开始触摸滚动时
					if (layout.isRightIn()) {
						layout.scrollRight();
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	private void getBrandData() {
		M.basic.listBrand(new IListResultCallBack<Brand>() {

			@Override
			public void callback(Result r, List<Brand> list) throws Exception {
				if (r.isSucc()) {
					for (Brand brand : list) {
						// Brands whose entity id is -1 are left out of the list.
						if (brand.getEntityID() != -1) {
							SortModel sortModel = new SortModel(0);
							sortModel.setBrand(brand);
							sortModel.setName(brand.getName());
							// The first pinyin letter is upper-cased; anything outside A–Z, such
							// as a leading digit, is grouped under "#".
							String pinyin = characterParser.getSelling(
									brand.getName()).substring(0, 1)
									.toUpperCase();
							if (pinyin.matches("[A-Z]")) {// 正则表达式，判断首字母是否是英文字母
								sortModel.setSortLetters(pinyin.toUpperCase());
							} else {
								sortModel.setSortLetters("#");
							}
							listSortModel.add(sortModel);
						}

					}

					// Sorting puts equal letters next to each other, which the grouping pass below
					// relies on to add one header per letter.
					Collections.sort(listSortModel, pinyinComparator);
					List<String> sectionList = new ArrayList<String>();
					newSortList = new ArrayList<SortModel>();
					int sectionPosition = 0;
					int listPosition = 0;
					// Each new letter gets a header row before its first brand, and listPosition
					// counts headers as rows: sorted letters A, A, B give header A at 0, the
					// brands at 1 and 2, header B at 3 and the B brand at 4.
					for (SortModel sortModel : listSortModel) {
						if (!sectionList.contains(sortModel.getSortLetters())) {
							sectionList.add(sortModel.getSortLetters());
							// 标题项
							SortModel sm = new SortModel(1);
							sm.setSortLetters(sortModel.getSortLetters());
							sm.sectionPosition = sectionPosition;
							sm.listPosition = listPosition++;
							newSortList.add(sm);
							sortModel.sectionPosition = sectionPosition;
							sortModel.listPosition = listPosition++;
							newSortList.add(sortModel);// 集合存放结果和标题
						} else {
							sortModel.sectionPosition = sectionPosition;
							sortModel.listPosition = listPosition++;
							newSortList.add(sortModel);// 集合存放结果和标题
						}
					}
					String[] sections = new String[sectionList.size()];// 生成标题的数组
					sectionList.toArray(sections);

					// The side bar shows only the letters that actually occur, in sorted order.
					SideBar.letters = sections;
					adapter = new SortAdapter(BrandActivity.this,
							R.layout.listitem_brand);
					adapter.updateListView(newSortList);
					brandListView.setAdapter(adapter);

				}
			}
		});
	}

	private void getVehicleData(int brandId) {
		LogUtils.e("===============brandId===========" + brandId);
		// On success the adapter and both listeners are replaced and sign is reset, so state from
		// the previous brand does not carry over.
		M.basic.listSeries(brandId, new IListResultCallBack<BrandSeries>() {

			@Override
			public void callback(Result r, List<BrandSeries> list)
					throws Exception {
				if (r.isSucc()) {
					groupData = list;
					LogUtils.e("===============BrandSeries===========" + list.size());
					vehicleAdapter = new VehicleSerialAdapter(
							BrandActivity.this, list);
					vehicleListView.setAdapter(vehicleAdapter);
					sign = -1;// a new list starts with every group collapsed
					vehicleListView
							.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

								@Override
								public boolean onGroupClick(
										ExpandableListView arg0, View arg1,
										int groupPosition, long arg3) {
									// Any group tap clears the highlighted model row.
									vehicleAdapter.setSelectPosition(-1); 
									// Keeps at most one group open: with group 2 open, tapping 5
									// closes 2 and opens 5 (sign becomes 5); tapping 5 again
									// closes it and sign returns to -1.
									if (sign == -1) {
										vehicleListView.expandGroup(groupPosition);// 展开当前点击的组
										sign = groupPosition;
									} else if (sign == groupPosition) {
										vehicleListView.collapseGroup(sign);
										sign = -1;
									} else {
										vehicleListView.collapseGroup(sign);// 关闭上一个展开了的组
										vehicleListView.expandGroup(groupPosition);// 展开当前点击的组
										sign = groupPosition;
									}
									// Returning true consumes the tap so the list's own
									// expand/collapse does not toggle the group a second time.
									return true;
								}
							});
					vehicleListView
							.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

								@Override
								public boolean onChildClick(
										ExpandableListView arg0, View arg1,
										int arg2, int arg3, long arg4) {
									// arg2 is the group index and arg3 the child index into
									// groupData, the same list the adapter shows; returning false
									// leaves the click to default handling.
									chooseVehicleModel = groupData.get(arg2).getVehicleModelVOs().get(arg3);
									vehicleAdapter.setSelectPosition(arg3); 
									return false;
								}
							});
				}

			}
		});
	}

}
