/*
 * Expandable list adapter over a list of BrandSeries: each series is a group row showing its name,
 * and each of its VehicleModels a child row showing the vehicle name. Rows use the platform's
 * simple layouts and are reused through convertView. selectPosition marks one child index as
 * highlighted, and setSelectPosition redraws the list through notifyDataSetChanged.
 */
package com.jalvera.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvera.domain.entity.system.BrandSeries;
import com.jalvera.domain.entity.system.VehicleModel;
import com.jalvera.ui.R;

import java.util.List;

/**
 * Series as groups, their vehicle models as children. The picked child (setSelectPosition) is
 * highlighted; only one group is open at a time in BrandActivity.
 */
public class VehicleSerialAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<BrandSeries> data;
	/**
	 * -1 means no child is highlighted; the value is compared with childPosition alone, so it
	 * matches the child at that index in any group that is drawn open.
	 */
	private int selectPosition = -1;

	public VehicleSerialAdapter(Context context, List<BrandSeries> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * -1 clears the highlight.
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A series whose model list is null counts as having no children, so the list draws no
		// child rows for it.
		return data.get(groupPosition).getVehicleModelVOs() == null ? 0
				: data.get(groupPosition).getVehicleModelVOs().size();
	}

	@Override
	public BrandSeries getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public VehicleModel getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getVehicleModelVOs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getVehicleName());
		// The background is set in both branches because a reused row may still carry the
		// highlight of the row it showed before.
		convertView.setBackgroundColor(childPosition == selectPosition
				? context.getResources().getColor(R.color.brand_select_background) : Color.TRANSPARENT);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
