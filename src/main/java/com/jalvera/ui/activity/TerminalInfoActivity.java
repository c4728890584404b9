/*
 * Shows one swipeable page per vehicle from M.vehicle.listVehicles, passing the vehicle IDs in
 * list order to MyCarFragmentPageAdapter, with a row of tabs above the pager. onCreate collects
 * the IDs and stores their count in dataSize, then builds the tab row before it attaches the
 * adapter and registers this activity as page listener. Tabs and pages share indices: tapping tab
 * j selects page j, and selecting a page highlights the tab at the same child index through
 * changeViewSelected, which remembers the highlighted tab in selectedView.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.M;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.MyCarFragmentPageAdapter;
import com.jalvera.ui.core.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TerminalInfoActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;
    @ViewInject(R.id.top_bar)
    LinearLayout topBar;

    /**
     * Tab currently drawn as selected; it is set only when changeViewSelected highlights a tab, so
     * onPageSelected can unhighlight it before marking the new one.
     */
    private View selectedView;

    private Context mContext;

    private MyCarFragmentPageAdapter mAdapter;

    private int dataSize;

    @OnClick(R.id.back_layout)
    public void backClick(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_terminal_info);

        ViewUtils.inject(this);

        titleText.setText(getResources().getString(R.string.terminal_info));

        mContext = this;

        FragmentManager fm = getSupportFragmentManager();
        List<Integer> vehicleIDs = new ArrayList<>();
        for(Vehicle v : M.vehicle.listVehicles()){
            vehicleIDs.add(v.getVehicleID());
        }

        mAdapter = new MyCarFragmentPageAdapter(fm, vehicleIDs);

        // dataSize must be set before initTopBar, which inflates one tab per vehicle based on it.
        dataSize = vehicleIDs.size();

        initTopBar();

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // With a single vehicle the tab row is hidden, so no highlighting is done.
        if (dataSize > 1) {
            View v = topBar.getChildAt(position);

            if (selectedView != null) {
                changeViewSelected(0, selectedView);
            }

            changeViewSelected(1, v);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * 初始化顶部标题栏
     */
    private void initTopBar() {
        // Each inflate call attaches a new tab layout to topBar, so child j lines up with pager
        // page j.
        for (int i = 1; i <= dataSize; i++) {
            getLayoutInflater().inflate(R.layout.activity_terminal_top_item, topBar);
        }
        if (dataSize == 1) {
            topBar.setVisibility(View.GONE);
        } else {
            for (int j = 0; j < topBar.getChildCount(); j++) {
                final TextView textView = (TextView) topBar.getChildAt(j).findViewById(R.id.text_view);

                // The click listener needs a final copy of the loop index.
                final int finalJ = j;
                topBar.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(finalJ);
                    }
                });

                // Only the first four tabs get fixed labels. The first tab also starts highlighted
                // to match page 0, which the pager shows first.
                switch (j + 1) {

                    case 1:
                        changeViewSelected(1, topBar.getChildAt(j));
                        textView.setText("爱车一");
                        break;
                    case 2:
                        textView.setText("爱车二");
                        break;
                    case 3:
                        textView.setText("爱车三");
                        break;
                    case 4:
                        textView.setText("爱车四");
                        break;
                }

            }
        }


    }


    /**
     * A type of 0 hides the tab's underline and sets black text. Any other value shows the
     * underline, uses the title color and records the tab as selectedView.
     */
    private void changeViewSelected(int type, View view) {
        TextView textView = (TextView) view.findViewById(R.id.text_view);
        if (type == 0) {
            view.findViewById(R.id.blue_line).setVisibility(View.GONE);
            textView.setTextColor(getResources().getColor(R.color.black));
        } else {
            view.findViewById(R.id.blue_line).setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.title_color));
            selectedView = view;
        }

    }


}
