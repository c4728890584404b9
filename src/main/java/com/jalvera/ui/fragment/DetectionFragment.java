/*
 * Fetches the current vehicle's trouble codes, sorts each one by its error message into one of
 * four system slots keyed 2 to 5, then plays a scan animation that checks the slots one after
 * another. The query callback fills hasErrors and calls startDetection, which posts message 2 to
 * mHandler. Each message picks one progress bar and its labels and calls animate, and the end of
 * each animation posts the next number. The fields shared across steps are hasErrors, hasError and
 * currentView. The end of step 5 shows the overall result and stops the spinner; the message 6 it
 * also posts falls to the handler's default branch.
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
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.DTCEntity;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.core.ToastUtil;
import com.jalvera.ui.widget.HoloCircularProgressBar;
import com.jalvera.util.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

public class DetectionFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "num";
    /**
     * Read from the "num" argument in onCreate, or set to "test" when the fragment has no
     * arguments.
     */
    String mNum;

    /**
     * Result line of the step now running; the handler sets it just before calling animate, and
     * onAnimationEnd writes that step's verdict into it.
     */
    private TextView currentView;
    /*
     * ↓↓↓↓动画↓↓↓↓
     */
    @ViewInject(R.id.roundAnimation)
    ImageView roundAnimation;
    @ViewInject(R.id.start_detection)
    LinearLayout startDetection;
    /**
     * Spin animation for roundAnimation, loaded in onCreate; startDetection skips the spinner and
     * button changes when it is null.
     */
    private Animation operatingAnim;

    @ViewInject(R.id.textViewEngine)
    TextView textViewEngine;
    @ViewInject(R.id.textViewChassis)
    TextView textViewChassis;
    @ViewInject(R.id.startDetectionTextView)
    TextView startDetectionTextView;
    @ViewInject(R.id.repeat)
    TextView repeat;
    @ViewInject(R.id.carBodyControlSystem)
    TextView carBodyControlSystem;
    @ViewInject(R.id.networkSystem)
    TextView networkSystem;
    @ViewInject(R.id.resultTextViewEngine)
    TextView resultTextViewEngine;
    @ViewInject(R.id.resultTextViewChassis)
    TextView resultTextViewChassis;
    @ViewInject(R.id.resultTextViewBodyControl)
    TextView resultTextViewBodyControl;
    @ViewInject(R.id.resultTextViewNetwork)
    TextView resultTextViewNetwork;

    @ViewInject(R.id.holoCircularProgressBar)
    HoloCircularProgressBar mHoloCircularProgressBar;
    @ViewInject(R.id.holoCircularProgressBar1)
    HoloCircularProgressBar mHoloCircularProgressBar1;
    @ViewInject(R.id.holoCircularProgressBar2)
    HoloCircularProgressBar mHoloCircularProgressBar2;
    @ViewInject(R.id.holoCircularProgressBar3)
    HoloCircularProgressBar mHoloCircularProgressBar3;

    private ObjectAnimator mProgressBarAnimator;

    /**
     * True once any finished step found its slot marked in hasErrors; step 5 reads it to choose
     * the warning state or the good state.
     */
    private boolean hasError = false;

    /**
     * Keys are the step numbers 2 to 5, used both as message codes and as animate's what. A key
     * present with true marks that system faulty; a missing key means fine.
     */
    Map<Integer, Boolean> hasErrors = new HashMap<Integer, Boolean>();

    @OnClick(R.id.start_detection)
    public void startDetectionClick(View view) {

        // When this returns true the tap does nothing further and no query is sent.
        if (JalveraApplication.forceGoLoginWithoutLogin())
            return;

        IPageResultCallBack<DTCEntity> callBack = new IPageResultCallBack<DTCEntity>() {

            @Override
            public void callback(Result r, PageResult<DTCEntity> page) throws Exception {
                if (r.isSucc()) {
                    // A fresh map and a cleared flag for each run, so faults from an earlier run
                    // don't show again.
                    hasErrors = new HashMap<Integer, Boolean>();
                    hasError = false;
                    if (page.getEntityList() != null) {
                        for (DTCEntity d : page.getEntityList()) {
                            // Matching is by exact text against fixed literals. A message matching
                            // none of them counts against slot 5, and so does a null message,
                            // since the literal's equals returns false for null.
                            if ("变速箱控制系统故障".equals(d.getErrorMessage()) || "点火系统故障".equals(d.getErrorMessage())
                                    || "废气控制系统故障".equals(d.getErrorMessage())
                                    || "燃油和空气侦测系统故障".equals(d.getErrorMessage())) {
                                hasErrors.put(2, true);
                            } else if ("车速怠速控制系统故障".equals(d.getErrorMessage())) {
                                hasErrors.put(3, true);
                            } else if ("电脑控制系统故障".equals(d.getErrorMessage())) {
                                hasErrors.put(4, true);
                            } else {
                                hasErrors.put(5, true);
                            }
                        }
                    }

                    // Runs the animation only after hasErrors is complete, since each step reads
                    // it when it ends.
                    startDetection();

                } else {
                    startDetection.setEnabled(true);
                    ToastUtil.show(JalveraApplication.getInstance(), r.getResultMessage());
                }
            }
        };
        // Nothing animates until this query succeeds. On failure only a toast is shown. The
        // control stays disabled until then, so a second tap starts no second run.
        startDetection.setEnabled(false);
        M.vehicle.getDTC(GlobalConfig.currentVehicleID, callBack);

    }

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and its messages are handled there even when posted from another
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            LogUtils.e("==========msg.what===========" + msg.what);

            super.handleMessage(msg);
            // 在这里执行动画逻辑
            switch (msg.what) {
                // 引擎
                case 2:
                    LogUtils.e("==========DETECT_ENGINE===========");
                    currentView = resultTextViewEngine;
                    // This overload fixes the target progress at 1, so the bar fills over 1000 ms.
                    animate(mHoloCircularProgressBar, null, 1000, 2, textViewEngine);
                    break;

                // 底盘齿轮箱
                case 3:
                    LogUtils.e("==========DETECT_CHASSIS===========");
                    currentView = resultTextViewChassis;
                    animate(mHoloCircularProgressBar1, null, 1000, 3, textViewChassis);
                    break;

                // 车身控制系统
                case 4:
                    currentView = resultTextViewBodyControl;
                    animate(mHoloCircularProgressBar2, null, 1000, 4, carBodyControlSystem);
                    break;

                // 网路系统
                case 5:
                    currentView = resultTextViewNetwork;
                    animate(mHoloCircularProgressBar3, null, 1000, 5, networkSystem);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNum = getArguments().getString(ARG_PARAM1);
        } else {
            mNum = "test";
        }

        /*
         * ↓↓↓↓动画↓↓↓↓
         */
        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.round_center);
        // A linear interpolator makes the spin turn at an even speed instead of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detction, null);
        // Fills the @ViewInject fields and binds the @OnClick method from the inflated view; those
        // fields stay null until this runs.
        ViewUtils.inject(this, view);
        return view;
    }

    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
            final float progress, final int duration, final int what, final TextView view) {
        // Animates the bar's "progress" property toward the given value, for example toward 1 for
        // a full ring.
        mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        mProgressBarAnimator.setDuration(duration);

        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                // 触发下一个系统的检测
                mHandler.sendEmptyMessage(what + 1);
                // The message above is only queued for mHandler, so the code below still sees
                // currentView for this step. Setting the progress here leaves the bar at its exact
                // target once the animation ends.
                progressBar.setProgress(progress);

                // get on a missing key returns null, and unboxing that to boolean would throw, so
                // presence is checked first.
                if (hasErrors.containsKey(what)) {
                    if (hasErrors.get(what)) {
                        view.setText(R.string.error);
                        view.setBackgroundResource(R.drawable.button_gray);
                        // The status label's tag is turned into text and joined with the verdict.
                        currentView.setText(view.getTag() + "异常");
                        hasError = true;
                    } else {
                        view.setText(R.string.fine);
                        view.setBackgroundResource(R.drawable.button_green);
                        currentView.setText(view.getTag() + "良好");
                    }
                } else {
                    view.setText(R.string.fine);
                    view.setBackgroundResource(R.drawable.button_green);
                    currentView.setText(view.getTag() + "良好");
                }

                // Only the last step, number 5, sets the overall verdict, shows the start and
                // repeat controls again, and stops and hides the spinner.
                if (what == 5) {
                    if (hasError) {
                        startDetectionTextView.setText(R.string.waring);
                        startDetection.setBackgroundResource(R.drawable.round_orange);
                    } else {
                        startDetectionTextView.setText(R.string.good);
                        startDetection.setBackgroundResource(R.drawable.round_green);
                    }

                    startDetectionTextView.setVisibility(View.VISIBLE);
                    repeat.setVisibility(View.VISIBLE);
                    startDetection.setVisibility(View.VISIBLE);
                    roundAnimation.clearAnimation();
                    roundAnimation.setVisibility(View.GONE);

                }

                // Re-enabled at the end of every step; the next step's onAnimationStart disables
                // it again.
                startDetection.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                // Disabled while a step runs; the label shows the in-progress text on a gray
                // background until the end of the step sets the verdict.
                startDetection.setEnabled(false);
                view.setText(R.string.detecting);
                view.setBackgroundResource(R.drawable.button_gray);

            }
        });
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Pushes each animated value into the bar as it changes; the animator hands it
                // back as an Object, hence the cast.
                progressBar.setProgress((Float) animation.getAnimatedValue());
            }
        });
        // The marker sits at the target, so the end point shows from the start.
        progressBar.setMarkerProgress(progress);
        mProgressBarAnimator.start();
    }

    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
            final int duration, final int what, final TextView view) {
        // Example: animate(bar, null, 1000, 2, label) becomes animate(bar, null, 1f, 1000, 2,
        // label).
        animate(progressBar, listener, 1f, duration, what, view);

    }

    // 开始动画
    private void startDetection() {
        // Empties all four rings so a repeated run starts from zero rather than from the last
        // run's full rings.
        mHoloCircularProgressBar.setProgress(0);
        mHoloCircularProgressBar1.setProgress(0);
        mHoloCircularProgressBar2.setProgress(0);
        mHoloCircularProgressBar3.setProgress(0);

        if (operatingAnim != null) {
            roundAnimation.startAnimation(operatingAnim);
            roundAnimation.setVisibility(View.VISIBLE);

            startDetectionTextView.setVisibility(View.GONE);
            startDetection.setBackgroundResource(R.color.transparent);
            repeat.setVisibility(View.GONE);
        }

        // A worker thread only posts message 2; the handler still runs step 2 on its own looper
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(2);
            }
        }).start();
    }
}
