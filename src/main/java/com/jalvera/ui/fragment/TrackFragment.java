/*
 * Lists the current vehicle's trips for one day passed as a yyyy-MM-dd argument. Creating the view
 * parses the date, binds a TrackDataAdapter to listTrip and fetches through getData, which
 * pull-to-refresh calls again; each successful result is copied into that same list in place, so
 * the adapter reads the current rows. Tapping a row's front opens TrackMapActivity with the trip
 * id and the trip as JSON, and tapping its back view deletes the trip remotely and then drops its
 * row.
 */
package com.jalvera.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.location.Trip;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.TrackMapActivity;
import com.jalvera.ui.adapter.TrackDataAdapter;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.core.ToastUtil;
import com.jalvera.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.jalvera.ui.widget.swipelistview.SwipeListView;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.json.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private String date = "";
	private SimpleDateFormat df;
	private Date requestDate;

	private TrackDataAdapter mAdapter;
	@ViewInject(R.id.listView)
	public SwipeListView listView;
	private List<Trip> listTrip;

	private boolean isRefresh;

	/**
	 * Keeping the date in the arguments bundle lets it come back when the framework recreates the
	 * fragment.
	 */
	public static TrackFragment newInstance(String date) {
		TrackFragment fragment = new TrackFragment();
		Bundle args = new Bundle();
		args.putString("date", date);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			date = getArguments().getString("date");
		} else {
			// Without arguments the date becomes "test", which does not parse, so requestDate
			// remains null.
			date = "test";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_track, null);
		ViewUtils.inject(this, view);
		initListView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 当从map界面返回时，保证item为关闭状态
		listView.closeOpenedItems();
	}

	@ViewInject(R.id.swipe_container)
	SwipeRefreshLayout swipeLayout;

	private void initListView() {
		// Parsed only on the first view creation; later views reuse requestDate.
		if (df == null) {
			df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				requestDate = df.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// A new list each time the view is created, shared with the adapter; later updates must
		// change this object, not replace it.
		listTrip = new ArrayList<Trip>();

		mAdapter = new TrackDataAdapter(getActivity(), listTrip);
		listView.setAdapter(mAdapter);

		// 监听刷新
		swipeLayout.setOnRefreshListener(this);
		// 设置刷新主题样式
		swipeLayout.setColorScheme(android.R.color.white,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 初始显示刷新状态
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				// Runs from the post above, on the layout's queue after setup, so the spinner
				// shows until the first result stops it.
				swipeLayout.setRefreshing(true);
			}
		});
		getData();

		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			public void onClickFrontView(int postion) {
				Intent intent = new Intent(getActivity(),
						TrackMapActivity.class);
				Bundle b = new Bundle();
				LogUtils.e("================start id============"
						+ listTrip.get(postion).getTripID());
				// The map screen receives both the id and the full trip serialized to JSON.
				b.putString("id", listTrip.get(postion).getTripID());
				LogUtils.e("================start trip============"
						+ JSONUtil.toJson(listTrip.get(postion)));
				b.putString("trip", JSONUtil.toJson(listTrip.get(postion)));
				intent.putExtras(b);
				startActivity(intent);
			}

			public void onClickBackView(int postion) {
				LogUtils.e("==========position========" + postion);
				// The callback removes the row of this trip when the delete succeeds, wherever a
				// refresh meanwhile has put it.
				final String tripID = listTrip.get(postion).getTripID();
				// The delete goes to the server first; the local row goes only after a successful
				// result.
				M.location.deleteTrip(tripID,
						new IInvokeCallBack() {

							@Override
							public void callback(Result r) throws Exception {
								if (r.isSucc()) {
									ToastUtil.show(getActivity(),
											r.getResultMessage());
									// Only the first row with a matching id is removed; if none
									// matches, the list is left unchanged but still redrawn.
									for (int i = 0; i < listTrip.size(); i++) {
										if (tripID.equals(listTrip.get(i).getTripID())) {
											listTrip.remove(i);
											break;
										}
									}
									mAdapter.notifyDataSetChanged();
									listView.closeOpenedItems();
								}
							}
						});
			}
		});
	}

	@Override
	public void onRefresh() {
		getData();
	}

	public void getData() {
		// Closes any swiped-open row first, since its position may point to a different trip once
		// the list is replaced.
		listView.closeOpenedItems();
		M.location.queryTrip(GlobalConfig.currentVehicleID, requestDate,
				new IListResultCallBack<Trip>() {

					@Override
					public void callback(Result r, List<Trip> list)
							throws Exception {
						if (r.isSucc()) {
							LogUtils.e("=======requestDate=========="
									+ list.size());
							// An empty result stops the spinner and empties the list.
							if (list.size() == 0) {
								swipeLayout.setRefreshing(false);
								listTrip.clear();
								mAdapter.notifyDataSetChanged();
							} else {
								swipeLayout.setRefreshing(false);
								listTrip.clear();
								listTrip.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// A failed query stops the spinner too and says why.
							swipeLayout.setRefreshing(false);
							ToastUtil.show(getActivity(), r.getResultMessage());
						}

					}
				});
	}
}
