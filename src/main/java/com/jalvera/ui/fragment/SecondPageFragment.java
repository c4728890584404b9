/*
 * Animates a welcome page each time it becomes the visible page: setUserVisibleHint(true) starts
 * the phone view's animation at once and queues seven delayed Handler messages, and mHandler turns
 * message N into startAnimation on secondN with that item's own loaded animation. Views are
 * injected and the animations loaded in onCreateView, and the visibility callback checks for null
 * views because it can arrive before that or after onDestroy. Leaving the page removes queued
 * messages and makes every view invisible, and onPause hides them as well, so each showing begins
 * from a hidden state.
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseFragment;

public class SecondPageFragment extends BaseFragment {
	@ViewInject(R.id.phone)
	View phone;
	@ViewInject(R.id.second1)
	View second1;
	@ViewInject(R.id.second2)
	View second2;
	@ViewInject(R.id.second3)
	View second3;
	@ViewInject(R.id.second4)
	View second4;
	@ViewInject(R.id.second5)
	View second5;
	@ViewInject(R.id.second6)
	View second6;
	@ViewInject(R.id.second7)
	View second7;
	private AnimatorSet animSet;
	private AnimatorSet animSetExit;

	private boolean isFirst = true;

	/**
	 * Eight separately loaded animations, one per view, so that starting one item's animation does
	 * not reset the timing of another item that is still running.
	 */
	private Animation animation = null;
	private Animation animation1 = null;
	private Animation animation2 = null;
	private Animation animation3 = null;
	private Animation animation4 = null;
	private Animation animation5 = null;
	private Animation animation6 = null;
	private Animation animation7 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to container; the fragment framework adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_second, null);
		// Injection must come first, because every @ViewInject field stays null until it runs.
		ViewUtils.inject(this, view);
		initAnimator();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.e("=======onstart 2===========");
	}

	@Override
	public void onResume() {
		LogUtils.e("=========onResume==========2");
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.e("=========onPause==========2");
		// Hides every view on pause so the page does not come back half animated.
		makeViewGone();
	}

	@Override
	public void onStop() {

		super.onStop();
		LogUtils.e("=========onStop==========2");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (phone != null) {
				LogUtils.e("=======setUserVisibleHint 2 ======");
				startAnimation(phone, animation);
				// Staggered reveal: phone starts at 0 ms, second1 at 250 ms, then one item every
				// 100 ms, so second7 starts at 850 ms.
				mHandler.sendEmptyMessageDelayed(1, 250);
				mHandler.sendEmptyMessageDelayed(2, 350);
				mHandler.sendEmptyMessageDelayed(3, 450);
				mHandler.sendEmptyMessageDelayed(4, 550);
				mHandler.sendEmptyMessageDelayed(5, 650);
				mHandler.sendEmptyMessageDelayed(6, 750);
				mHandler.sendEmptyMessageDelayed(7, 850);
			}
		} else {
			// Checking second1 is enough because a single inject call sets all eight views
			// together.
			if (second1 != null) {
				LogUtils.e("=======UserInVisibleHint 2 ======");
				// Items still queued from the last showing must not come back on a hidden page.
				mHandler.removeCallbacksAndMessages(null);
				makeViewGone();
			}
		}
	}

	/**
	 * Builds an AnimatorSet for phone that raises it 200 px into place while alpha and both scales
	 * go from 0 to 1, all together over 500 ms; the set is stored in animSet, not started.
	 */
	private void initAnimation() {
		ObjectAnimator translationY = ObjectAnimator.ofFloat(phone,
				"translationY", 200, 0);
		ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(phone, "alpha", 0,
				1f);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(phone, "scaleX", 0, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(phone, "scaleY", 0, 1f);
		animSet = new AnimatorSet();
		animSet.play(translationY).with(fadeInOut).with(scaleX).with(scaleY);
		animSet.setDuration(500);
	}

	/**
	 * Loads phone's animation from second_welcome and a fresh copy of second_welcome_edge for each
	 * of the seven items.
	 */
	private void initAnimator() {
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome);
		animation1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
		animation2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
		animation3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
		animation4 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
		animation5 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
		animation6 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
		animation7 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.second_welcome_edge);
	}

	/**
	 * 退出动画
	 */
	private void exitAnimation() {
		// Mirror of initAnimation: phone drops 200 px while fading and shrinking to 0 over 500 ms,
		// stored in animSetExit.
		ObjectAnimator translationY = ObjectAnimator.ofFloat(phone,
				"translationY", 0, 200);
		ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(phone, "alpha", 1f, 0);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(phone, "scaleX", 1f, 0);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(phone, "scaleY", 1f, 0);
		animSetExit = new AnimatorSet();
		animSetExit.play(translationY).with(fadeInOut).with(scaleX)
				.with(scaleY);
		animSetExit.setDuration(500);
	}

	/**
	 * Adds the same rise, fade and grow animators for view to the caller's set and sets its
	 * duration; the caller owns the set and starts it.
	 */
	private void littleAnimation(View view, AnimatorSet animSetParm) {
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
				"translationY", 200, 0);
		ObjectAnimator fadeInOut = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1f);
		animSetParm.play(translationY).with(fadeInOut).with(scaleX)
				.with(scaleY);
		animSetParm.setDuration(500);
	}

	/**
	 * INVISIBLE keeps each view's layout space, so hiding does not shift the others; all eight
	 * fields must be non-null here since none is checked.
	 */
	private void makeViewGone() {
		LogUtils.e("==============makeViewGone=================");
		phone.clearAnimation();
		phone.setVisibility(View.INVISIBLE);
		second1.clearAnimation();
		second1.setVisibility(View.INVISIBLE);
		second2.clearAnimation();
		second2.setVisibility(View.INVISIBLE);
		second3.setVisibility(View.INVISIBLE);
		second3.clearAnimation();
		second4.setVisibility(View.INVISIBLE);
		second4.clearAnimation();
		second5.setVisibility(View.INVISIBLE);
		second5.clearAnimation();
		second6.setVisibility(View.INVISIBLE);
		second6.clearAnimation();
		second7.setVisibility(View.INVISIBLE);
		second7.clearAnimation();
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
		// Shows the view, starts its set and queues message messageType + 1 for 500 ms later; for
		// example messageType 3 queues message 4, which mHandler turns into second4's animation.
		makeViewVisible(view);
		animSetP.start();
		// 将下一个执行时间插入到消息队列中
		mHandler.sendEmptyMessageDelayed(messageType + 1, 500);
	}

	/**
	 * The null check lets messages that arrive after onDestroy do nothing.
	 */
	private void startAnimation(View view, Animation animationParam) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animationParam);
		}
	}

	/**
	 * Bound to the thread that constructs the fragment, so handleMessage runs there; what values 1
	 * to 7 map to second1 to second7, and any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				startAnimation(second1, animation1);
				break;
			case 2:
				startAnimation(second2, animation2);
				break;
			case 3:
				startAnimation(second3, animation3);
				break;
			case 4:
				startAnimation(second4, animation4);
				break;
			case 5:
				startAnimation(second5, animation5);
				break;
			case 6:
				startAnimation(second6, animation6);
				break;
			case 7:
				startAnimation(second7, animation7);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the view references makes later visibility callbacks and queued messages skip
		// their work through the null checks.
		phone = null;
		second1 = null;
		second2 = null;
		second3 = null;
		second4 = null;
		second5 = null;
		second6 = null;
		second7 = null;
		System.gc();
	}
}
