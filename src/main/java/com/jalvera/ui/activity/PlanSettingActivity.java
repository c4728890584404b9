/*
 * Lets the user create or edit one start plan (a StartClock) by choosing a vehicle, a start time,
 * a run length and a repeat pattern, then sends it off. onCreate calls initView, which rebuilds
 * the plan from the "json" extra in update mode or creates a new plan carrying the intent's type,
 * and then initPlanSet fills any field still blank with a default. Each click handler opens a
 * dialog that writes its choice into the shared startClock field and the matching TextView.
 * finishClick copies the picker time into the plan and calls update or add depending on isUpdate.
 */
package com.jalvera.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.start.StartClock;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.widget.SROrderRepeatDialog;
import com.jalvera.ui.widget.ScorllViewTimePicker;
import com.jalvera.ui.widget.wheel.ArrayWheelAdapter;
import com.jalvera.ui.widget.wheel.WheelView;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 启动计划设置
 *
 */
public class PlanSettingActivity extends BaseActivity {

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.plateNumber)
    TextView plateNumber;
    @ViewInject(R.id.repeatTextView)
    TextView repeatTextView;
    @ViewInject(R.id.time)
    TextView timeTextView;
    @ViewInject(R.id.timePicker)
    ScorllViewTimePicker timePicker;
    /**
     * Closes the screen without saving; choices made in the dialogs exist only in startClock and
     * go away with the activity.
     */
    @OnClick(R.id.back_text)
    public void backClick(View v){
        finish();
    }
    private Context mContext;
    /**
     * True only when initView took the type-3 path; saveStartClock uses it to choose
     * updateStartClock over addStartClock.
     */
    private boolean isUpdate;
    /**
     * The plan being edited; initView assigns it in onCreate before any click handler can run, and
     * every dialog writes its choice into it.
     */
    StartClock startClock = null;

    /**
     * Kept so that showVehiclePicker and showCanSelectTime skip building a second dialog while one
     * is still on screen.
     */
    AlertDialog dialogVehicle = null;
    AlertDialog dialogLength = null;
    @OnClick(R.id.finishTextView)
    public void finishClick(View v){
        saveStartClock();
    }
    /**
     * Opens the repeat dialog, preloaded with the plan's current repeat type when it has one.
     */
    @OnClick(R.id.repeatView)
    public void repeatViewClick(View v){
        final SROrderRepeatDialog dialog = new SROrderRepeatDialog(mContext,R.style.common_dialog);
        if(startClock!=null && startClock.getRepeatType()!=null){
            dialog.setRepeatType(startClock.getRepeatType());
        }
        dialog.show();
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                startClock.setRepeatType(dialog.getRepeatType());
                // isRepeat is derived from the chosen string: false only when the dialog returns
                // exactly "0000000", true for any other value.
                startClock.setIsRepeat(!dialog.getRepeatType().equals("0000000"));
                // The label comes from the plan's own getRepeateTypeDetail, so the text follows
                // the stored repeat type.
                repeatTextView.setText(startClock.getRepeateTypeDetail());
            }
        });
    }
    @OnClick(R.id.timeView)
    public void timeViewClick(View v){
        // 15 gives three choices, 5, 10 and 15 minutes; see showCanSelectTime.
        showCanSelectTime(15);
    }
    @OnClick(R.id.carView)
    public void carViewClick(View v){
        showVehiclePicker();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_setting);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.plan_setting));
        mContext = this;
        initView();
    }

    private void initView() {

        // The mode comes from the "type" extra: PlanStartActivity's editPlan sends only "json", so
        // the default 3 applies and the screen opens in update mode, while goAddPlan sends 0, 1 or
        // 2.
        int type = getIntent().getIntExtra("type",3); //3 更新 排除（0,1,2)
        if(type==3){
            isUpdate=true;
            Bundle b = getIntent().getExtras();
            LogUtils.e("=================end json====="+b.getString("json"));
            // In update mode the whole plan, including its ID, is rebuilt from the JSON the list
            // screen serialized, and its values fill the labels so initPlanSet finds them
            // non-empty and keeps them.
            startClock = JSONUtil.fromJson(b.getString("json"), StartClock.class);
            Vehicle v = BasicDBModule.instance.getVehicle(startClock.getVehicleID());
            plateNumber.setText(v.getPlateNumber());
            repeatTextView.setText(startClock.getRepeateTypeDetail());
            timeTextView.setText(startClock.getStartTimeLength()+"分钟");
            Date date = startClock.getStartTime();
            LogUtils.e("============date========="+date);
            // Only the hour and minute of the stored start time are used; saveStartClock builds a
            // new date around them.
            timePicker.setCurrentHour(date.getHours());
            timePicker.setCurrentMinute(date.getMinutes());
        }else{
            // A new plan gets only its type here and initPlanSet fills what is still blank; the
            // picker is preset to 8:00 for types 0 and 1 and 18:00 for type 2.
            startClock= new StartClock();
            startClock.setType(type);
            if(type==0){ //常规
                timePicker.setCurrentHour(8);
                timePicker.setCurrentMinute(0);
            }else if(type==1){   //工作
                timePicker.setCurrentHour(8);
                timePicker.setCurrentMinute(0);
            }else if(type==2){   //回家
                timePicker.setCurrentHour(18);
                timePicker.setCurrentMinute(0);
            }
        }
        initPlanSet();
    }
    /**
     * Loaded lazily, by initPlanSet when the plan has vehicle ID 0, otherwise by the first call to
     * showVehiclePicker.
     */
    List<Vehicle>  vehicleList;
    /**
     * Fills defaults only where nothing is set yet: "不重复" for an empty repeat label, the first
     * listed vehicle when the vehicle ID is 0, and 5 minutes when the length label is empty. In
     * update mode the labels are already filled, so the stored values stay.
     */
    private void initPlanSet() {
        if(StringUtils.isEmpty(repeatTextView.getText().toString().trim())){
            repeatTextView.setText("不重复");
        }

        if(startClock.getVehicleID()==0){
            vehicleList = M.vehicle.listVehicles();
            // With no vehicles the plate label and vehicle ID are left unchanged.
            if(vehicleList!=null && !vehicleList.isEmpty()){
                plateNumber.setText(vehicleList.get(0).getPlateNumber());
                startClock.setVehicleID(vehicleList.get(0).getVehicleID());
            }
            
        }
        if(StringUtils.isEmpty(timeTextView.getText().toString().trim())){
            timeTextView.setText("5分钟");
            startClock.setStartTimeLength(5);
        }

    }
    /**
     * Plate strings of the most recently built vehicle wheel; the confirm listener reads it by
     * wheel index.
     */
    String[] plateNumbers;
    private void showVehiclePicker() {
        // A new dialog is built on each call unless the previous one is still showing, so the
        // wheel is rebuilt from vehicleList every time.
        if ((dialogVehicle == null) || (!dialogVehicle.isShowing())) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.layout_store_picker, null);
            final WheelView wheelView = (WheelView) view.findViewById(R.id.store);
            wheelView.setCyclic(false);
            // 选择框设置
            if(vehicleList == null){
                vehicleList = M.vehicle.listVehicles();
            }
            LogUtils.e("=========vehicleList============"+JSONUtil.toJson(vehicleList));
            List<String> pns =new ArrayList<String>();
            // vehicles in the same order as the plate numbers shown in the wheel
            final List<Vehicle> pnVehicles = new ArrayList<Vehicle>();
            // Vehicles with ID 0 or no plate number are skipped, and adding to pns and pnVehicles
            // together keeps wheel index i on the same vehicle; e.g. if the second of three
            // vehicles has no plate, wheel item 1 is the third vehicle.
            for (Vehicle v:vehicleList) {
                if(v.getVehicleID()!=0 && !StringUtils.isEmpty(v.getPlateNumber())){
                    pns.add(v.getPlateNumber());
                    pnVehicles.add(v);
                }
            }
            plateNumbers = new String[pns.size()];
            for (int i = 0; i < plateNumbers.length; i++) {
                plateNumbers[i] = pns.get(i);
            }
            wheelView.setVisibleItems(8);
            LogUtils.e("=========plateNumbers============"+plateNumbers.length);
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, plateNumbers));
            dialogVehicle=
                    new AlertDialog.Builder(mContext)
                            .setTitle("请选择车辆")
                            .setCancelable(true)
                            .create();
            // Cancel does nothing, so the plan keeps its previous vehicle.
            dialogVehicle.setButton2("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogVehicle.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With an empty plate list there is nothing to select, so confirm changes
                    // nothing.
                    if(plateNumbers.length>0){
                        plateNumber.setText(plateNumbers[wheelView.getCurrentItem()]);
                        startClock.setVehicleID(pnVehicles.get(wheelView.getCurrentItem()).getVehicleID());
                    }
                }
            });

            dialogVehicle.setView(view);
            dialogVehicle.show();
        }
    }

    /**
     * Builds max/5 choices in steps of 5 minutes; integer division drops any remainder, so max 15
     * gives 5, 10 and 15, and max 17 would give the same three.
     */
    private void showCanSelectTime(int max) {
        if ((dialogLength == null) || (!dialogLength.isShowing())) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.layout_store_picker, null);
            final WheelView wheelView = (WheelView) view.findViewById(R.id.store);
            wheelView.setCyclic(false);
            // 选择框设置
            final String[] time = new String[max/5];
            for (int i = 0; i < time.length; i++) {
                time[i] = (i+1)*5 + "分钟";
            }
            wheelView.setVisibleItems(8);
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, time));
            dialogLength=
                    new AlertDialog.Builder(mContext)
                            .setTitle("请选择启动时长")
                            .setCancelable(true)
                            .create();
            dialogLength.setButton2("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogLength.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    timeTextView.setText(time[wheelView.getCurrentItem()]);
                    // The stored length is recomputed from the wheel index rather than parsed from
                    // the label: index 1 gives (1+1)*5 = 10 minutes, matching "10分钟".
                    startClock.setStartTimeLength((wheelView.getCurrentItem()+1)*5);
                }
            });

            dialogLength.setView(view);
            dialogLength.show();
        }
    }

    /**
     * Saving runs only when checkExperienceLogin() returns false; otherwise the finish button does
     * nothing here.
     */
    private void saveStartClock() {
        if(!checkExperienceLogin()){
            // The start time takes today's date from new Date() with the picker's hour and minute;
            // seconds and milliseconds stay those of the moment of saving.
            Date date = new Date();
            date.setHours(timePicker.getCurrentHour());
            date.setMinutes(timePicker.getCurrentMinute());
            startClock.setStartTime(date);
            // Saving always marks the plan as open, for new and edited plans alike.
            startClock.setIsOpen(true);
            ProgressDialogUtil.showProgressDialog(mContext, "修改中,请稍候...");
            if(isUpdate){
                // Neither callback checks r.isSucc(): each hides the progress dialog, shows the
                // result message and closes the screen, and PlanStartActivity reloads its list in
                // onResume.
                M.vehicle.updateStartClock(startClock, new IInvokeCallBack() {
                    @Override
                    public void callback(Result r) throws Exception {
                        ProgressDialogUtil.dismissProgressDialog();
                        ToastUtil.show(mContext, r.getResultMessage());
                        finish();
                    }
                });
            }else{
                M.vehicle.addStartClock(startClock, new IInvokeCallBack() {
                    @Override
                    public void callback(Result r) throws Exception {
                        ProgressDialogUtil.dismissProgressDialog();
                        ToastUtil.show(mContext, r.getResultMessage());
                        finish();
                    }
                });
            }

        }
    }


}
