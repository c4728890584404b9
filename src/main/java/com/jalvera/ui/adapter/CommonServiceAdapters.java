/*
 * Base list adapter whose rows use one of two layouts, chosen per item by IsUser.isUser():
 * layoutIdUser when it is true, layoutId otherwise. getView gets a ViewHolder for that layout,
 * passing convertView along, then hands the holder and item to the subclass's convert, which fills
 * the row.
 */
package com.jalvera.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonServiceAdapters<T extends IsUser> extends BaseAdapter{

	protected List<T> data;
	protected Context context;
	private int layoutId;
	private int layoutIdUser;

	public CommonServiceAdapters(Context context, List<T> data,
			int layoutId,int layoutIdUser) {
		super();
		this.data = data;
		this.context = context;
		this.layoutId = layoutId;
		this.layoutIdUser = layoutIdUser;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item when the data changes.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (data.get(position).isUser()) {
			viewHolder = ViewHolder.get(layoutIdUser, parent, position,context,convertView);
		}else {
			viewHolder = ViewHolder.get(layoutId, parent, position,context,convertView);
		}
		convert(viewHolder, data.get(position), position);
		return viewHolder.getView();
	}
	
	public abstract void convert(ViewHolder viewHolder, T item, int position);
}
