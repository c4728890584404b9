package com.jalvera.ui.widget.character;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvera.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表适配器：字母标题行（type 1）固定在顶部，品牌行（type 0）显示名称，选中行高亮。
 * 行布局的根是一个TextView。
 */
public class SortAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context mContext;
	private int layoutId;
	private List<SortModel> list = new ArrayList<SortModel>();
	private int selectPosition = -1;

	public SortAdapter(Context mContext, int layoutId) {
		this.mContext = mContext;
		this.layoutId = layoutId;
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	/** 字母section第一次出现的位置，没有时返回-1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		}
		SortModel model = list.get(position);
		TextView textView = (TextView) convertView;
		if (model.type == 1) {
			textView.setText(model.getSortLetters());
			textView.setBackgroundColor(mContext.getResources().getColor(R.color.background_color));
		} else {
			textView.setText(model.getName());
			textView.setBackgroundColor(mContext.getResources().getColor(
					position == selectPosition ? R.color.brand_select_background : R.color.white));
		}
		return convertView;
	}
}
