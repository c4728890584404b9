/*
 * Shows a four-page welcome pager with a bobbing car image, and leaves it either by the Back key
 * or by a leftward fling on the last page. onCreate inflates and injects the views and sets the
 * fling threshold from the screen width. initWelcome then builds the pages, starts the car bounce
 * and adds a page listener that spins the two tire images while pages scroll and slides the dash
 * indicator. dispatchTouchEvent passes each touch to GuideViewTouch first. Both exit paths end in
 * goNextPage, which opens login only when the launching intent's "from" extra is "splash".
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.WelcomePagerAdapter;
import com.jalvera.ui.core.BaseFragmentActivity;
import com.jalvera.ui.fragment.FirstPageFragment;
import com.jalvera.ui.fragment.FourPageFragment;
import com.jalvera.ui.fragment.SecondPageFragment;
import com.jalvera.ui.fragment.ThirdPageFragment;
import com.jalvera.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseFragmentActivity {

	/**
	 * Lets onPageScrolled start the tire spin once per scroll; page selection and scroll-state
	 * changes set it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Stays true until the first page selection or scroll-state change, so scroll callbacks before
	 * any user paging never start the tires.
	 */
	private boolean isFirstIn = true;
	/**
	 * Index of the selected page; onFling exits only when it is 3, the last of the four pages. It
	 * starts at 1, so the fling exit is off until a page change selects the last page.
	 */
	private int currentItem = 1;
	@ViewInject(R.id.indexDash)
	View indexDash;
	@ViewInject(R.id.viewpager)
	ViewPager viewpager;
	private Fragment fragment2;
	private List<Fragment> fragments;
	private WelcomePagerAdapter welcomePagerAdapter;
	@ViewInject(R.id.leftTire)
	ImageView leftTire;
	@ViewInject(R.id.rightTire)
	ImageView rightTire;
	@ViewInject(R.id.carWelcome)
	ImageView carWelcome;
	private Context context;
	private String from;
	//gesture
	private GestureDetector gestureDetector;
	private int flaggingWidth;

	private ObjectAnimator translationAnimator;
	private Animation operatingAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		context = this;
		ViewUtils.inject(this);
		gestureDetector = new GestureDetector(new GuideViewTouch());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A fling must cover a fifth of the screen width horizontally, e.g. 216 px on a display
		// 1080 px wide.
		flaggingWidth = dm.widthPixels / 5;
		initWelcome();
	}

	//初始化view
	private void initWelcome() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new FirstPageFragment());
		fragment2 = new SecondPageFragment();
		fragments.add(fragment2);
		fragments.add(new ThirdPageFragment());
		fragments.add(new FourPageFragment());
		welcomePagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(), 4, fragments);
		viewpager.setAdapter(welcomePagerAdapter);
		translationY();
		// Both tires are started and cleared with this one Animation instance.
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.round_center);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				leftTire.clearAnimation();
				rightTire.clearAnimation();
				currentItem = position;
				isFirst = true;
				isFirstIn = false;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The nested checks start the spin on the first scroll callback after a reset, not
				// on every frame.
				if (!isFirstIn) {
					if (isFirst) {
						isFirst = false;
						leftTire.startAnimation(operatingAnim);
						rightTire.startAnimation(operatingAnim);
					}
				}
				// At offset 0 the indicator stays where it is; otherwise an offset of 0.5, for
				// example, gives 180 minus the pixel value of 360 dp.
				if (positionOffset != 0) {
					ViewHelper.setTranslationX(indexDash,
							positionOffset * 360.0f - CommonUtil.dip2px(context, 360.0f));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				leftTire.clearAnimation();
				rightTire.clearAnimation();
				isFirst = true;
				isFirstIn = false;
			}
		});
	}

	private void translationY() {
		translationAnimator = ObjectAnimator.ofFloat(carWelcome, "translationY", 0F, 10F, 0F);
		translationAnimator.setDuration(200);
		// 1000 repeats of a 200 ms down-and-up move keep the car bobbing for about 200 s, unless
		// onDestroy cancels it first.
		translationAnimator.setRepeatCount(1000);
		translationAnimator.setRepeatMode(ObjectAnimator.RESTART);
		translationAnimator.start();
	}

	private void roundTire() {
		leftTire.startAnimation(operatingAnim);
		rightTire.startAnimation(operatingAnim);
	}

	private void stopTire() {
		leftTire.clearAnimation();
		rightTire.clearAnimation();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// GuideViewTouch overrides only onFling, which returns true just when the exit fired; the
		// event then becomes a cancel, so the pager does not also act on it.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false after goNextPage, so the base class never handles that key.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goNextPage();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	//跳到下一页
	private void goNextPage() {
		// A missing or different extra just finishes this activity.
		from = getIntent().getStringExtra("from");
		if ("splash".equals(from)) {
			Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		} else {
			finish();
		}
	}

	// 滑动屏幕
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		// e1: down event ，e2: up event
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean ret = false;
			if (currentItem == 3) {
				// The swipe must be more horizontal than vertical.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
					// Taken together, these conditions need the start point to lie at least
					// flaggingWidth to the right of the end point, a leftward swipe; rightward
					// swipes never exit.
					if ((e1.getX() - e2.getX() <= -flaggingWidth || e1.getX() - e2.getX() >= flaggingWidth) && e1.getX() - e2.getX() >= flaggingWidth) {
						goNextPage();
						ret = true;
					}
				}
			}
			return ret;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on onCreate having run, since translationAnimator and fragments are set only
		// there.
		translationAnimator.cancel();
		fragments.clear();
		fragment2 = null;
		viewpager = null;
		System.gc();
	}
}
