/*
 * Supplies BrandSeries items to the shared CommonAdapters base with the listitem_vehiclemodel row
 * layout, and keeps its own references to the context and list.
 */
package com.jalvera.ui.adapter;

import android.content.Context;

import com.jalvera.domain.entity.system.BrandSeries;
import com.jalvera.ui.R;

import java.util.List;

public class SerialAdapter extends CommonAdapters<BrandSeries> {
	private Context mContext;
	private List<BrandSeries> data;



	public SerialAdapter(Context context ,List<BrandSeries> data) {
		super(context,data,R.layout.listitem_vehiclemodel);
		this.data = data;
		this.mContext = context;
	}

	@Override
	public void convert(ViewHolder viewHolder, BrandSeries brandSeries, int position) {

	}
}
