/*
 * Main screen after login: a FragmentTabHost holds three fragment tabs, and on each tab change
 * their text colors and icons are redrawn, blue for the current tab and gray otherwise. The third
 * tab's icon switches to a message variant when the stored customer property reports unread IM or
 * messages. The activity creates a Bluetooth SDK in a static field, and onDestroy stops and clears
 * it. It is registered with EventBus from onCreate to onDestroy. Body events toast their
 * parameters, TLVBody events with push, alarm or IM tags refresh unread state, and
 * CustomerProperty events redraw the tabs. Exiting needs two back presses within 2 seconds.
 */
package com.jalvera.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.renvoza.vehicle.SRBleSDK;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.constant.TagConstants;
import com.jalvera.domain.entity.CustomerProperty;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.module.imp.VehicleModuleImp;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.port.tcp.message.Body;
import com.jalvera.ui.R;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.BaseFragmentActivity;
import com.jalvera.ui.fragment.CarKeeperFragment;
import com.jalvera.ui.fragment.IndexCarFragment;
import com.jalvera.ui.fragment.MyFragment;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.InfoUtil;

import de.greenrobot.event.EventBus;

public class IndexActivity extends BaseFragmentActivity implements TabHost.OnTabChangeListener {
    private FragmentTabHost tabHost;
    /**
     * Set by the first back press and cleared by a runnable posted for 2000 ms later; a second
     * press while it is true exits the app.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private boolean hasUnreadIM;
    private boolean hasUnreadMessage;
    /**
     * Static so other classes can reach the SDK through this activity; it is null before onCreate
     * and after onDestroy, so readers must check it.
     */
    public static SRBleSDK srBleSDK;
    /**
     * Reset to true on every creation of this screen.
     */
    public static boolean isFirstOnclick;
    @ViewInject(R.id.ll_ll)
    LinearLayout ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        srBleSDK = SRBleSDK.with(this).setReleaseImmediately(true);
        // Fills the @ViewInject field ll; it is null before this call.
        ViewUtils.inject(this);
        /**
		 * 记录车管家进入时间
		 */
        PrefUtil.instance().setLongPref("InSercTime", CustomerAppData.instance.getLoginTime());
        isFirstOnclick = true;
        // Registration here is paired with unregister in onDestroy; without it, none of the
        // onEventMainThread handlers below would run.
        EventBus.getDefault().register(this);
        VehicleModuleImp vm = VehicleModuleImp.instance;
        LogUtils.d(String.valueOf(vm.hashCode()));
        // setup must come before any addTab; fragments are placed into R.id.contentLayout.
        tabHost = (FragmentTabHost) super.findViewById(android.R.id.tabhost);
        tabHost.setup(this, super.getSupportFragmentManager(), R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);
        // Adding the first tab makes it current, which fires onTabChanged and updateTab before
        // tabs 1 and 2 exist; that is why updateTab null-checks children 1 and 2.
        initTab();
        /**
         * 展车模式不需要输入密码
         */
        boolean mode = CustomerAppData.instance.isExhibitionMode();
        Log.d("是否是展车模式", "" + mode);
        if (mode) {
            // Only exhibition mode changes the flag; otherwise the password requirement is left as
            // it was.
            CommandUtil.setNeedInputPassword(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The SDK is stopped only when connected, but the static reference is cleared in every
        // case.
        if(srBleSDK != null && srBleSDK.isConnected()){
            srBleSDK.stop();
        }
        srBleSDK = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUmreadMsg();
    }

    /**
     * Refreshes stored unread state and, when a current vehicle exists, requests its status with a
     * callback that does nothing.
     */
    private void refreshUmreadMsg() {
        BasicDBModule.instance.refreshUmreadMsg();
        Vehicle vehicle = VehicleModuleImp.instance.currentVehicle();
        if (vehicle != null) {
            VehicleModuleImp.instance.getVehicleStatus(vehicle.getVehicleID(), IEntityCallBack.ENPTY);
        }
    }

    private void initTab() {
        tabHost.addTab(tabHost.newTabSpec("车卫士").setIndicator(getTabView(0)), IndexCarFragment.class, null);
        // Each setTag replaces the previous value, so the host ends up tagged 2.
        tabHost.setTag(0);
        tabHost.addTab(tabHost.newTabSpec("车管家").setIndicator(getTabView(1)), CarKeeperFragment.class, null);
        tabHost.setTag(1);
        tabHost.addTab(tabHost.newTabSpec("我").setIndicator(getTabView(2)), MyFragment.class, null);
        tabHost.setTag(2);
    }

    /**
     * Tab 0 keeps the layout's default text and image, while tabs 1 and 2 start gray; updateTab
     * later sets the final look of all three.
     */
    private View getTabView(int idx) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_index_buttom, null);
        if (idx == 1) {
            ((TextView) view.findViewById(R.id.text)).setText(R.string.car_keeper);
            ((TextView) view.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.gray_text_color));
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.car_house_keeper_gray);
        } else if (idx == 2) {
            ((TextView) view.findViewById(R.id.text)).setText("我");
            ((TextView) view.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.gray_text_color));
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.car_my_gray);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            // The default back handling runs first, then AppExit shuts down the whole app.
            AppManager.getAppManager().AppExit(getApplicationContext());
        } else {
            doubleBackToExitPressedOnce = true;
            // The first back press also clears isFirstLogin, which LoginActivity sets to true
            // before a login.
            PrefUtil.instance().setBooleanPref("isFirstLogin", false);
            ToastUtil.show(this, R.string.back_again_exit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onTabChanged(String s) {
        updateTab();
    }

    private void updateTab() {
        TabWidget tabw = tabHost.getTabWidget();
        // Example: with tab 0 current, tab 0 gets blue text and car_guard, and tabs 1 and 2 get
        // gray text and gray icons.
        int currentTab = tabHost.getCurrentTab();
        // car guard
        int tab0Color = getResources().getColor(currentTab == 0 ? R.color.blue_text_color : R.color.gray_text_color);
        int tab0Image = currentTab == 0 ? R.drawable.car_guard : R.drawable.car_gruand_gray;
        ((TextView) tabw.getChildAt(0).findViewById(R.id.text)).setTextColor(tab0Color);
        ((ImageView) tabw.getChildAt(0).findViewById(R.id.imageView)).setImageResource(tab0Image);

        // car keeper
        int tab1Color = getResources().getColor(currentTab == 1 ? R.color.blue_text_color : R.color.gray_text_color);
        int tab1Image = currentTab == 1 ? R.drawable.car_house_keeper : R.drawable.car_house_keeper_gray;
        if (tabw.getChildAt(1) != null) {
            ((TextView) tabw.getChildAt(1).findViewById(R.id.text)).setTextColor(tab1Color);
            ((ImageView) tabw.getChildAt(1).findViewById(R.id.imageView)).setImageResource(tab1Image);
        }

        // my
        CustomerProperty cp = BasicDBModule.instance.detailCustProperty();
        // True if either unread flag is set; only tab 2 uses it.
        boolean showRedDot = cp.isHasUnReadIM() || cp.isHasUnReadMsg();

        int tab2Color = getResources().getColor(currentTab == 2 ? R.color.blue_text_color : R.color.gray_text_color);

        // Example: tab 2 current with unread gives car_my_message, while tab 0 current with unread
        // gives car_my_message_gray.
        int tab2Image = currentTab == 2 ? (showRedDot ? R.drawable.car_my_message : R.drawable.car_my) : (showRedDot ? R.drawable.car_my_message_gray : R.drawable.car_my_gray);
        if (tabw.getChildAt(2) != null) {
            ((TextView) tabw.getChildAt(2).findViewById(R.id.text)).setTextColor(tab2Color);
            ((ImageView) tabw.getChildAt(2).findViewById(R.id.imageView)).setImageResource(tab2Image);
        }
    }

    /**
     * Shows one toast per TLV in the form "tag-value".
     */
    public void onEventMainThread(Body body) {
        for (TLV t : body.getParameters()) {
            ToastUtil.show(mContext, t.getTag() + "-" + t.getValue());
        }
    }

    public void onEventMainThread(TLVBody tb) {
        // The break after the first matching tag limits the refresh to once per event, even if
        // several matching TLVs arrive.
        if (tb != null && tb.getListTLVS() != null) {
            for (TLV t : tb.getListTLVS()) {
                // tags that require the unread state to be refreshed
                if (t.getTag() == TagConstants.ANDROID_PUSH || t.getTag() == TagConstants.EAlarm || t.getTag() == TagConstants.EAndroid_IM) {
                    refreshUmreadMsg();
                    break;
                }
            }
        }
    }

    /**
     * Redraws the tabs so the red dot follows the latest unread flags.
     */
    public void onEventMainThread(CustomerProperty entity) {
        updateTab();
    }

    /**
     * Shows the tip inside the injected ll container.
     */
    public void showTip(String msg, Activity context) {
        InfoUtil.showTip(ll, msg, context);
    }
}
