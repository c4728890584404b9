package com.jalvera.ui.widget.swipelistview;

/**
 * SwipeListView的回调，按需覆盖
 */
public class BaseSwipeListViewListener {

	/** 点击第position行的前景 */
	public void onClickFrontView(int position) {
	}

	/** 点击第position行滑开后露出的背景（如删除） */
	public void onClickBackView(int position) {
	}
}
