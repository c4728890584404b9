package com.jalvera.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseFragment;

/**
 * Welcome page 1: the logo grows in, then the greeting fades in, each time the page is shown. It
 * is the first page, so it also plays once its views exist.
 */
public class FirstPageFragment extends BaseFragment {

	@ViewInject(R.id.firstLogo)
	View firstLogo;
	@ViewInject(R.id.firstTip)
	View firstTip;

	private AnimatorSet animSet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first, null);
		ViewUtils.inject(this, view);
		initAnimation();
		if (getUserVisibleHint()) {
			startAnimation();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can come before onCreateView or after onDestroy, when the views are null.
		if (firstLogo == null) {
			return;
		}
		if (isVisibleToUser) {
			startAnimation();
		} else {
			makeViewGone();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		makeViewGone();
	}

	/**
	 * The logo rises 200 px while fading in and growing from 0; the text fades in after it.
	 */
	private void initAnimation() {
		ObjectAnimator translationY = ObjectAnimator.ofFloat(firstLogo, "translationY", 200, 0);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(firstLogo, "alpha", 0, 1);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(firstLogo, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(firstLogo, "scaleY", 0.0f, 1.0f);
		ObjectAnimator tipAlpha = ObjectAnimator.ofFloat(firstTip, "alpha", 0, 1);
		tipAlpha.setDuration(500);
		animSet = new AnimatorSet();
		animSet.play(translationY).with(alpha).with(scaleX).with(scaleY);
		animSet.play(tipAlpha).after(translationY);
		animSet.setDuration(500);
	}

	private void startAnimation() {
		firstLogo.setVisibility(View.VISIBLE);
		firstTip.setVisibility(View.VISIBLE);
		animSet.start();
	}

	private void makeViewGone() {
		if (animSet != null) {
			animSet.end();
		}
		firstLogo.setVisibility(View.GONE);
		firstTip.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		firstLogo = null;
		firstTip = null;
		animSet = null;
	}
}
