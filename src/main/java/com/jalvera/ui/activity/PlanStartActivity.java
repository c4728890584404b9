/*
 * Lists the start plans of the vehicle in GlobalConfig.currentVehicleID and lets the user add,
 * edit or delete them. Every onResume empties listData and reloads it, so returning from
 * PlanSettingActivity shows the saved change. A non-empty answer builds a new PlanDataAdapter over
 * listData and installs the swipe listener. Tapping a row's front opens it for editing, tapping
 * its back view deletes it, and the three add buttons open PlanSettingActivity with plan type 2, 1
 * or 0.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.start.StartClock;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.PlanDataAdapter;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.core.ToastUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.jalvera.ui.widget.swipelistview.SwipeListView;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class PlanStartActivity extends BaseActivity {

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.noData)
    View noData;


    /**======数据加载=====*/
    @ViewInject(R.id.listView)
    SwipeListView listView;

    /**
     * Each add button passes its own plan type to goAddPlan; PlanSettingActivity presets the start
     * time from it.
     */
    @OnClick(R.id.add_gohome_plan)
    public void addGoHomePlanClick(View v){
        goAddPlan(2);
    }
    @OnClick(R.id.add_work_plan)
    public void addWorkPlanClick(View v){
        goAddPlan(1);
    }
    @OnClick(R.id.add_common_plan)
    public void addCommonClick(View v){
        goAddPlan(0);
    }
    private PlanDataAdapter planDataAdapter;
    /**
     * Shared with the adapter by reference, so clearing it or removing from it, followed by
     * notifyDataSetChanged, updates the rows.
     */
    private List<StartClock> listData;
    @OnClick(R.id.back_text)
    public void backClick(View v){
        finish();
    }
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_start);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.order_start));
        mContext = this;
        //初始化中，加载中效果
        ProgressDialogUtil.showProgressDialog(mContext, "加载中,请稍后...");
    }

    /**
     * The progress dialog opened in onCreate is dismissed in every branch of the callback below;
     * later resumes reload without showing it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // listData is cleared in place rather than replaced, so an existing adapter, which holds
        // the same list, drops its rows at once.
        if(listData!=null){
            listData.clear();
            if(planDataAdapter!=null){
                planDataAdapter.notifyDataSetChanged();
            }
        }else{
            listData = new ArrayList<StartClock>();
        }

        M.vehicle.listStartClock(GlobalConfig.currentVehicleID, new IListResultCallBack<StartClock>() {
                    @Override
                    public void callback(Result r, List<StartClock> list) throws Exception {
                        // Only a successful, non-empty answer fills the list; an error and an
                        // empty list both lead to initView(0).
                        if (r.isSucc()){
                            if(list != null && list.size()>0){
                                LogUtils.e("==========size============"+list.size());
                                ProgressDialogUtil.dismissProgressDialog();
                                listData.addAll(list);
                                initView(1);
                            }else{
                                initView(0);
                                ProgressDialogUtil.dismissProgressDialog();
                            }
                        } else {
                            initView(0);
                            ProgressDialogUtil.dismissProgressDialog();
                        }
                    }
        });
    }

    /**
     * State 1 shows the list, hides the no-data view and wires a fresh adapter and swipe listener
     * on every load; state 0 leaves the views as they are.
     */
    private void initView(int state) {

        switch (state) {
            case 0:
                break;
            case 1:
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                planDataAdapter = new PlanDataAdapter(mContext, listData);
                listView.setAdapter(planDataAdapter);
                planDataAdapter.notifyDataSetChanged();
                listView.setSwipeListViewListener(new BaseSwipeListViewListener() {


                    @Override
                    public void onClickBackView(final int position) {
                        if(!checkExperienceLogin()){
                            LogUtils.e("=============position====="+position);
                            ProgressDialogUtil.showProgressDialog(mContext, "删除中,请稍候");
                            M.vehicle.deleteStartClock(listData.get(position).getStartClockID(), new IInvokeCallBack() {
                                @Override
                                public void callback(Result r) throws Exception {
                                    ProgressDialogUtil.dismissProgressDialog();
                                    if(r.isSucc()){
                                        LogUtils.e("==================delete success=========");
                                        listData.remove(position);
                                        planDataAdapter.notifyDataSetChanged();
                                        listView.closeOpenedItems();
                                        // Once the last row is gone, initView(0) runs.
                                        if(listData.size()==0){
                                            initView(0);
                                        }
                                    }
                                    // The result message is shown whether or not the delete
                                    // succeeded.
                                    ToastUtil.show(mContext, r.getResultMessage());
                                }
                            });

                        }
                    }

                    @Override
                    public void onClickFrontView(int position) {
                        // A tap on the front of a row opens that plan for editing.
                        editPlan(listData.get(position));
                    }

                });
                break;
        }
    }

    /**
     * Sends only "type"; PlanSettingActivity treats 0 to 2 as a new plan and creates a fresh
     * StartClock.
     */
    private void goAddPlan(int type) {
        Intent intent = new Intent(mContext,
                PlanSettingActivity.class);
        Bundle b = new Bundle();
        b.putInt("type",type);  //  0-常规模式 1-工作模式 2-回家模式 ,3-更新
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Sends only the serialized plan and no "type", so PlanSettingActivity uses its default 3 and
     * opens in update mode with this plan.
     */
    private void editPlan(StartClock startClock) {
        Intent intent = new Intent(mContext,
                PlanSettingActivity.class);
        Bundle b = new Bundle();
        LogUtils.e("============start json======="+ JSONUtil.toJson(startClock));
        b.putString("json", JSONUtil.toJson(startClock));
        intent.putExtras(b);
        startActivity(intent);
    }



}
