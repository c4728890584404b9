/*
 * Hosts the car keeper screen, a title radio group above a view pager that are kept in step in
 * both directions. The view is inflated and wired once, then reused on later onCreateView calls.
 * Checking a button moves the pager and recolours the buttons. Swiping the pager checks the
 * matching button, which runs that same recolouring path.
 */
package com.jalvera.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.CarKeeperPagerAdapter;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.widget.TitleRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 车管家
 */
public class CarKeeperFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
    
    @ViewInject(R.id.rg)
    TitleRadioGroup rg;
    
    @ViewInject(R.id.vp)
    ViewPager vp;
    
    /**
     * Number of buttons in the title group, read once when the view is built. It bounds the
     * recolouring loop and sets the pager's offscreen limit.
     */
    private int buttonCount ;
    
    OrderFragment orderFragment = null;
    
    private CarKeeperPagerAdapter carKeeperPagerAdapter;
    
    private List<Fragment> fragments;
    
    private View view ;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls return the same instance, so
        // injected fields, listeners and pages survive.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_car_keeper, null);
            ViewUtils.inject(this,view);
            rg.setOnCheckedChangeListener(this);
            buttonCount = rg.getButtonCount();
            initFragments();
            // With the limit equal to the button count, every page stays alive instead of being
            // destroyed when scrolled away.
            vp.setOffscreenPageLimit(buttonCount);
            vp.setOnPageChangeListener(this);
        }
        LogUtils.e("super.getActivity().getSupportFragmentManager()=========="+super.getActivity().getSupportFragmentManager().getFragments().size());
        // The reused view may still be attached to the container from an earlier call. Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 当前显示第一页时，重新加载订单页数据
     */
    private void redrawCurrentPage() {
        if(vp.getCurrentItem() == 0 && orderFragment != null){
            orderFragment.initData();
        }
    }

    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new DetectionFragment());
        // The pages belong to this fragment, so they follow it when it is detached, shown again or restored.
        carKeeperPagerAdapter = new CarKeeperPagerAdapter(getChildFragmentManager(),1,fragments);
        vp.setAdapter(carKeeperPagerAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtils.e("1111111111");
        // Walks every button. The one whose ID matches gets blue text on white and selects page i;
        // the rest get white text on the title colour. For example, checking the second button
        // sets page 1.
        for(int i = 0;i<buttonCount;i++) {
        	RadioButton radioButton = rg.getRadioButton(i);
			if (radioButton.getId() == checkedId) {
                LogUtils.e("====i======" + i);
                radioButton.setTextColor(getResources().getColor(R.color.blue_text_color));
                radioButton.setBackgroundColor(getResources().getColor(R.color.white));
                vp.setCurrentItem(i);
                redrawCurrentPage();
            }else {
                radioButton.setTextColor(getResources().getColor(R.color.white));
                radioButton.setBackgroundColor(getResources().getColor(R.color.title_color));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button fires onCheckedChanged, which recolours the group and sets the pager
        // to the page it is already on.
        rg.getRadioButton(position).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
}
