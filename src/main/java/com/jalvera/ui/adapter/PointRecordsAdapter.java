/*
 * Fills point-record rows with the change's type text, its creation time and the signed point
 * amount.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvera.domain.entity.bonus.BonusItem;
import com.jalvera.ui.R;

import java.util.List;

public class PointRecordsAdapter extends CommonAdapters<BonusItem> {

	private Context context;

	public PointRecordsAdapter(Context context, List<BonusItem> data) {
		super(context, data, R.layout.activity_point_records_list_item);
		this.context = context;
	}

	@Override
	@SuppressLint("NewApi")
	public void convert(ViewHolder viewHolder, BonusItem item, int position) {
		viewHolder.setText(R.id.textString,item.getTypeStr());
		viewHolder.setText(R.id.textTime, item.getCreateTime());
		// Update type 1 gets a plus sign and any other type a minus, so type 1 with 20 points
		// shows "+20分" and type 2 with 5 points shows "-5分".
		viewHolder.setText(R.id.textPoint,String.format("%s%d分", item.getUpdateType() == 1? "+":"-", item.getPointUpdate()));
	}
}
