/*
 * Animates the third welcome page: becoming visible starts the center animation on thirdCar and
 * queues delayed messages that mHandler turns into item animations on third1 to third6. Views are
 * injected and animations loaded in onCreateView, and the visibility callback checks thirdCar for
 * null because it can come before that. Leaving the page removes queued messages and hides all
 * views with GONE, onStop hides them too, and onDestroy clears the queue before dropping the view
 * references, which matters because startAnimation here does not check for null.
 */
package com.jalvera.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseFragment;

public class ThirdPageFragment extends BaseFragment {
	@ViewInject(R.id.third1)
	View third1;
	@ViewInject(R.id.third2)
	View third2;
	@ViewInject(R.id.third3)
	View third3;
	@ViewInject(R.id.third4)
	View third4;
	@ViewInject(R.id.third5)
	View third5;
	@ViewInject(R.id.third6)
	View third6;
	@ViewInject(R.id.thirdCar)
	View thirdCar;

	private AnimatorSet animSet;

	/**
	 * One loaded animation per view so overlapping item animations keep separate timing.
	 */
	private Animation animation = null;
	private Animation animation1 = null;
	private Animation animation2 = null;
	private Animation animation3 = null;
	private Animation animation4 = null;
	private Animation animation5 = null;
	private Animation animation6 = null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (thirdCar != null) {
				startAnimation(thirdCar, animation);
				// thirdCar starts at 0 ms and third1 to third6 follow at 200 to 700 ms; message 7
				// at 800 ms matches no case in mHandler and does nothing.
				mHandler.sendEmptyMessageDelayed(1, 200);
				mHandler.sendEmptyMessageDelayed(2, 300);
				mHandler.sendEmptyMessageDelayed(3, 400);
				mHandler.sendEmptyMessageDelayed(4, 500);
				mHandler.sendEmptyMessageDelayed(5, 600);
				mHandler.sendEmptyMessageDelayed(6, 700);
				mHandler.sendEmptyMessageDelayed(7, 800);
			}
		} else {
			// 当界面滑动过第三个时，隐藏animation
			if (thirdCar != null) {
				// Items still queued from the last showing must not come back on a hidden page.
				mHandler.removeCallbacksAndMessages(null);
				makeViewGone();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides everything on stop so the next showing starts from the hidden state; the views
		// must have been injected by then.
		makeViewGone();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_third, null);
		ViewUtils.inject(this, view);
		initAnimator();
		return view;
	}

	/**
	 * Builds animSet for thirdCar: alpha and both scales go from 0 to 1 together over 500 ms, with
	 * no movement; the set is not started here.
	 */
	private void initAnimation() {
		ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(thirdCar, "alpha", 0,
				1f);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(thirdCar, "scaleX", 0,
				1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(thirdCar, "scaleY", 0,
				1f);
		animSet = new AnimatorSet();
		animSet.play(fadeInOut).with(scaleX).with(scaleY);
		animSet.setDuration(500);

	}

	/**
	 * Fills the caller's set so view slides in from 100 px right and 200 px down while growing
	 * from scale 0, all over 500 ms.
	 */
	private void initAnimationItem(View view, AnimatorSet animSetParam) {
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
				"translationY", 200, 0);
		ObjectAnimator translationX = ObjectAnimator.ofFloat(view,
				"translationX", 100, 0);
		ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1f);
		animSetParam.play(translationX).with(translationY).with(scaleX)
				.with(scaleY);
		animSetParam.setDuration(500);
	}

	/**
	 * GONE, unlike the INVISIBLE used on the second page, also frees each view's layout space.
	 */
	private void makeViewGone() {
		thirdCar.clearAnimation();
		thirdCar.setVisibility(View.GONE);
		third1.clearAnimation();
		third1.setVisibility(View.GONE);
		third2.clearAnimation();
		third2.setVisibility(View.GONE);
		third3.clearAnimation();
		third3.setVisibility(View.GONE);
		third4.clearAnimation();
		third4.setVisibility(View.GONE);
		third5.clearAnimation();
		third5.setVisibility(View.GONE);
		third6.clearAnimation();
		third6.setVisibility(View.GONE);
	}

	private void makeViewVisible(View view) {
		view.setVisibility(View.VISIBLE);
		return;
	}

	/**
	 * view页面内的小view动画
	 */
	private void startItemAnimator(View view, AnimatorSet animSetP,
			int messageType) {
		// Shows the view, starts its set and queues message messageType + 1 for 500 ms later, so
		// messageType 2 leads to third3's animation.
		makeViewVisible(view);
		animSetP.start();
		// 将下一个执行时间插入到消息队列中
		mHandler.sendEmptyMessageDelayed(messageType + 1, 500);
	}

	/**
	 * Maps what values 1 to 6 to third1 to third6; other values fall through to default.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				startAnimation(third1, animation1);
				break;
			case 2:
				startAnimation(third2, animation2);
				break;
			case 3:
				startAnimation(third3, animation3);
				break;
			case 4:
				startAnimation(third4, animation4);
				break;
			case 5:
				startAnimation(third5, animation5);
				break;
			case 6:
				startAnimation(third6, animation6);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * third_welcome_center for thirdCar and a separate load of third_welcome_item for each of the
	 * six items.
	 */
	private void initAnimator() {
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_center);
		animation1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_item);
		animation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_item);
		animation3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_item);
		animation4 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_item);
		animation5 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_item);
		animation6 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.third_welcome_item);
	}

	/**
	 * No null check: calling this before onCreateView or after onDestroy throws, which is why
	 * callers guard on thirdCar and onDestroy clears the queue first.
	 */
	private void startAnimation(View view, Animation animationParam) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animationParam);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued item messages would reach startAnimation with the views nulled below.
		mHandler.removeCallbacksAndMessages(null);
		thirdCar = null;
		third1 = null;
		third2 = null;
		third3 = null;
		third4 = null;
		third5 = null;
		third6 = null;

		System.gc();
	}
}
