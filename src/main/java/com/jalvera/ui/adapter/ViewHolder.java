/*
 * Implements the view-holder pattern for the list adapters. get() either inflates a new row and
 * tags the holder onto the row's root view, or, for a recycled convertView, takes the holder back
 * from that tag. getView(int) caches child views by id in a SparseArray, so findViewById runs only
 * on a cache miss. Each setter fetches its child through that cache and returns this, so calls can
 * be chained.
 */
package com.jalvera.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvera.ui.util.ViewUtil;

/**
 * ViewHolder类
 */
public class ViewHolder {
	private SparseArray<View> sparseArray;
	private int position;
	private View view;
	private DisplayImageOptions mImageOptions ;
	private DisplayImageOptions contentImageOptions;
	private ImageLoader imageLoader;
	/**
	 * 在ViewHolder内部为view生成一个SparseArray
	 * @param layoutId
	 * @param parent
	 * @param position
	 */
	private ViewHolder(int layoutId, ViewGroup parent, int position,
					   Context context) {
		sparseArray = new SparseArray<View>();
		this.position = position;
		// The parent supplies layout parameters, while attachToRoot false leaves adding the row to
		// the list. The tag set next is how get() finds this holder when the row is recycled.
		view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setTag(this);

	}
	public static ViewHolder get(int layoutId, ViewGroup parent, int position,
								 Context context, View convertView) {
		// A recycled convertView must have been created by this class, because its tag is cast to
		// ViewHolder.
		if (convertView == null) {
			return new ViewHolder(layoutId, parent, position, context);
		} else {
			return (ViewHolder) convertView.getTag();
		}
	}


	/**
	 * 通过viewId获取控件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Only the first lookup of an id searches the view tree, and later lookups are served from
		// the SparseArray.
		View childView = sparseArray.get(viewId);
		if (childView == null) {
			childView = view.findViewById(viewId);
			sparseArray.append(viewId, childView);
		}
		// The cast is unchecked, so a caller that assigns the result to the wrong View subtype
		// gets a ClassCastException at that assignment.
		return (T) childView;
	}
	public View getView() {
		return view;
	}

	public ViewHolder setText(int viewId, String text) {

		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setTextStyled(int viewId, SpannableStringBuilder styledString) {

		TextView tv = getView(viewId);
		tv.setText(styledString);
		return this;
	}
	
	public ViewHolder setTextAndColor(int viewId, String text, int color) {
		
		TextView tv = getView(viewId);
		tv.setText(text);
		tv.setTextColor(color);

		return this;
	}
	
	public ViewHolder setTextColor(int viewId, int color) {
		
		TextView tv = getView(viewId);
		tv.setTextColor(color);

		return this;
	}

	/**
	 * 更换图片
	 * @param viewId
	 * @param resId
	 * @return
	 */
	public ViewHolder setImageResrouce(int viewId, int resId) {

		ImageView iv = getView(viewId);
		iv.setImageResource(resId);
		return this;
	}
	/**
	 * 更换图片
	 * @param viewId
	 * @param bitmap
	 * @return
	 */
	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {

		ImageView iv = getView(viewId);
		iv.setImageBitmap(bitmap);
		return this;
	}

	/**
	 * 通过URL网络图片
	 * @param viewId
	 * @param Url
	 * @return
	 */
	public ViewHolder setImageUrl(int viewId, String Url, ImageLoader imageLoader, DisplayImageOptions options) {

		ImageView iv = getView(viewId);

		// The caller supplies both the loader and the options, and no loading listener is passed.
		imageLoader.displayImage(Url,iv, options ,null);
		return this;
	}


	/**
	 * 隐藏view
	 * @param viewId
	 * @return
	 */
	public ViewHolder setVisibleGone(int viewId){
		View view = getView(viewId);
		view.setVisibility(View.GONE);
		return this;
	}
	/**
	 * 将view设为不可见
	 * @param viewId
	 * @return
	 */
	public ViewHolder setVisibleInvisible(int viewId){
		View view = getView(viewId);
		view.setVisibility(View.INVISIBLE);
		return this;
	}

	/**
	 * @param viewId
	 * @return
	 */
	public ViewHolder setSelected(int viewId){
		View view = getView(viewId);
		ViewUtil.changeSwift(view);
		return this;
	}
}
