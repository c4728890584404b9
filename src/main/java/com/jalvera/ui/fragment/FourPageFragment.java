/*
 * Welcome page that plays two entrance animations each time it becomes visible. On a tap of next
 * it closes its activity, first opening the login screen when the activity was started with the
 * extra "from" set to "splash". onCreateView injects the views and builds both animator sets, and
 * setUserVisibleHint starts them. onStop hides the views and ends the sets, and onDestroy drops
 * every reference.
 */
package com.jalvera.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.ui.core.BaseFragment;

public class FourPageFragment extends BaseFragment {

    @ViewInject(R.id.welcomeFour)
    View welcomeFour;
    @ViewInject(R.id.bottomTip)
    View bottomTip;

  
    private AnimatorSet animSet;
    private AnimatorSet animSetBottom;

    private String from = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @OnClick(R.id.next)
    public void goOther(View view) {
        goNextPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_four, null);
        ViewUtils.inject(this, view);
        
        initAnimation();
        initBottomAnimation();
        
        return view;
    }

    /**
     * Plays both entrance animations each time the page becomes visible. This branch needs the
     * views and animator sets created in onCreateView, so a call before them plays nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && null != welcomeFour) {
            welcomeFour.setVisibility(View.VISIBLE);
            bottomTip.setVisibility(View.VISIBLE);

            animSet.start();
            animSetBottom.start();

        } else {
            // Only welcomeFour is hidden here; bottomTip keeps its visibility until onStop.
            if (null != welcomeFour)
                welcomeFour.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Assumes onCreateView has run; end() jumps each animator to its final values.
        welcomeFour.setVisibility(View.GONE);
        bottomTip.setVisibility(View.GONE);
        animSet.end();
        animSetBottom.end();
    }

    private void initAnimation() {

        // Slides 200 pixels up into place while fading in and growing from zero scale.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(welcomeFour, "translationY", 200, 0);
        ObjectAnimator bg = ObjectAnimator.ofFloat(welcomeFour, "alpha", 0, 1);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(welcomeFour, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(welcomeFour, "scaleY", 0.0f, 1.0f);

        animSet = new AnimatorSet();
        // with() makes all four run together, and the set's 500 ms duration is applied to each of
        // them.
        animSet.play(translationY).with(bg).with(scaleX).with(scaleY);
        animSet.setDuration(500);
    }

    private void initBottomAnimation() {

        ObjectAnimator bg = ObjectAnimator.ofFloat(bottomTip, "alpha", 0, 1);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(bottomTip, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(bottomTip, "scaleY", 0.0f, 1.0f);

        animSetBottom = new AnimatorSet();
        animSetBottom.play(bg).with(scaleX).with(scaleY);
        animSetBottom.setDuration(500);
    }

    private void goNextPage() {
        // getStringExtra gives null when the extra is absent, and "splash".equals(null) is false,
        // so in that case the activity just finishes.
        from = getActivity().getIntent().getStringExtra("from");
        
        if ("splash".equals(from)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With welcomeFour null, later setUserVisibleHint calls skip both branches.
        welcomeFour = null;
        bottomTip = null;
        animSet = null;
        animSetBottom = null;
        
        // System.gc only asks the runtime to collect; it may do nothing.
        System.gc();
    }
}
