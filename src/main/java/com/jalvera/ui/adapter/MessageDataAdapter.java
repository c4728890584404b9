/*
 * Binds HistoryMaintenance items to service-message rows by copying the distance, date and company
 * text into three views of the row layout; no click handling is attached.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvera.ui.R;
import com.jalvera.ui.entity.HistoryMaintenance;

import java.util.List;

public class MessageDataAdapter extends CommonAdapters<HistoryMaintenance> {

	private Context context;

	public MessageDataAdapter(Context context, List<HistoryMaintenance> data) {
		super(context, data, R.layout.activity_message_item_service);
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	public void convert(ViewHolder viewHolder,
			HistoryMaintenance historyMaintenance, int position) {
		// Distance is set as returned, with no unit added.
		viewHolder.setText(R.id.distance, historyMaintenance.getDistance());
		viewHolder.setText(R.id.time, historyMaintenance.getDate());
		viewHolder.setText(R.id.location,
				historyMaintenance.getCommpany());
	}
}
