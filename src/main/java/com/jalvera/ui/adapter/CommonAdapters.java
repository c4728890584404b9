/*
 * Base list adapter that gets a new or reused row of one layout through ViewHolder.get and hands
 * the holder, item and position to the subclass's convert; count, items and ids come straight from
 * the data list.
 */
package com.jalvera.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * One row layout for every item. Subclasses fill the row in convert.
 */
public abstract class CommonAdapters<T> extends BaseAdapter {

	protected List<T> data;
	protected Context context;
	private int layoutId;

	public CommonAdapters(Context context, List<T> data, int layoutId) {
		super();
		this.data = data;
		this.context = context;
		this.layoutId = layoutId;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(layoutId, parent, position, context, convertView);
		// Runs on every getView, recycled rows included, so convert must set every view it uses,
		// not only those that differ.
		convert(viewHolder, data.get(position), position);
		return viewHolder.getView();
	}

	public abstract void convert(ViewHolder viewHolder, T item, int position);
}
