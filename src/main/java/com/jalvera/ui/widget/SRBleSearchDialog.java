/*
 * Runs a timed peripheral search display. onCreate builds the views, loads the animation, attaches
 * the list adapter and starts a search phase in which the list and the re-search button are
 * hidden. A delayed handler message ends the phase after SEARCH_TIME, shows the list again and
 * refreshes the adapter. The re-search button restarts the phase, and the close button ends it and
 * dismisses the dialog. Tapping a row highlights it.
 */
package com.jalvera.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ble.core.SRBlePeripheral;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.CommonAdapters;
import com.jalvera.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SRBleSearchDialog extends Dialog {
	private Animation searchAnim;
	// As long as SRBleService scans for peripherals.
	private static final long SEARCH_TIME = 10000;

	private LinearLayout closeView;
	private LinearLayout researchView;
	private ListView listView;
	private RelativeLayout animationLayout;
	private ImageView animationImage;

	private List<SRBlePeripheral> nearbyPeripherals = new ArrayList<SRBlePeripheral>();
	private PeripheralListAdapter listViewAdapter;
	private Context mContext;

	public SRBleSearchDialog(Context context) {
		super(context);
		mContext = context;
	}

	public SRBleSearchDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search_ble);
		initViews();
		initListeners();
		// The animation and the adapter must exist before startSearch runs, because the search
		// spins the animation and the delayed stopSearch refreshes the adapter.
		searchAnim = AnimationUtils.loadAnimation(mContext, R.anim.round_center);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the animation at a constant rate instead of easing in and
		// out.
		searchAnim.setInterpolator(lin);
		listViewAdapter = new PeripheralListAdapter(mContext, nearbyPeripherals);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection only changes the row highlight; nothing else is told.
				listViewAdapter.setSelectedPosition(position);
			}
		});
		startSearch();
	}

	private void initViews() {
		closeView = (LinearLayout) findViewById(R.id.close);
		researchView = (LinearLayout) findViewById(R.id.research);
		listView = (ListView) findViewById(R.id.listView);
		animationLayout = (RelativeLayout) findViewById(R.id.animationLayout);
		animationImage = (ImageView) findViewById(R.id.animationImage);

		// The back key does nothing, so the close button, which also ends the search, is the
		// user's only way out.
		setCancelable(false);
	}

	private void initListeners() {
		closeView.setOnClickListener(closeListener);
		researchView.setOnClickListener(researchListener);
	}

	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopSearch();
			SRBleSearchDialog.this.dismiss();
		}
	};

	private View.OnClickListener researchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This runs only after a search has ended, because startSearch hides the button while
			// searching.
			startSearch();
		}
	};

	/**
	 * Hides the list and the re-search button while the animation spins; stopSearch, run by
	 * mHandler when the search time is over, reverses all three views.
	 */
	private void startSearch() {
		listView.setVisibility(View.INVISIBLE);
		animationLayout.setVisibility(View.VISIBLE);
		researchView.setVisibility(View.INVISIBLE);

		animationImage.startAnimation(searchAnim);
		// The message code is only logged; any message that arrives ends the search.
		mHandler.sendEmptyMessageDelayed(0, SEARCH_TIME);
	}

	private void stopSearch() {
		listView.setVisibility(View.VISIBLE);
		animationLayout.setVisibility(View.INVISIBLE);
		researchView.setVisibility(View.VISIBLE);

		animationImage.clearAnimation();
		// Refreshes the list so any peripherals added to nearbyPeripherals during the search
		// become visible.
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Built during field initialization with the no-argument constructor, so it uses the looper of
	 * the thread that creates the dialog, and stopSearch runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			LogUtils.e("==========msg.what===========" + msg.what);
			super.handleMessage(msg);
			stopSearch();
		}
	};

	private class PeripheralListAdapter extends CommonAdapters<SRBlePeripheral> {
		/**
		 * -1 means no row is selected.
		 */
		private int selectedPosition = -1;
		private Context context;

		public PeripheralListAdapter(Context context, List<SRBlePeripheral> datas) {
			super(context, datas, R.layout.dialog_search_ble_item);
			this.context = context;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
			// Invalidating makes every visible row rebind, so the previously selected row loses
			// its highlight.
			notifyDataSetInvalidated();
		}

		@SuppressLint("NewApi")
		@Override
		public void convert(ViewHolder viewHolder, SRBlePeripheral item, int position) {
			viewHolder.setText(R.id.bleName, "Test");
			viewHolder.getView().setBackgroundColor(
					mContext.getResources().getColor(position % 2 == 0 ? R.color.white : R.color.background_color));
			viewHolder.setImageBitmap(R.id.ble_signal,
					BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ble_signal_1));
			// The selection color is applied after the stripe, so it overrides it on the selected
			// row.
			if (selectedPosition == position) {
				viewHolder.getView()
						.setBackgroundColor(mContext.getResources().getColor(R.color.brand_select_background));
			}
		}
	}
}
