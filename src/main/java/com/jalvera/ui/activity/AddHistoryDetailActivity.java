/*
 * Collects one maintenance record and submits it through M.mainten.addMaintenRecord. The record
 * holds a date, shop name, fee, current mileage, a big or small service type, four fixed wear
 * items and any number of user-added items. The date comes from a picker dialog into
 * matainanceTime. User-added item names go into addProjectNames, which a lazily created adapter
 * shows in a swipe list, and the two type switches hide each other. saveHistory reads all of this
 * state only when the edit button is pressed, building a fresh MaintenHis each time.
 */
package com.jalvera.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.domain.entity.mainten.UncommonMaintenItemVO;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.UnDefineProjectAdapter;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.util.ViewUtil;
import com.jalvera.ui.widget.DatePickDialogExtend;
import com.jalvera.ui.widget.SRAddContentDialog;
import com.jalvera.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.jalvera.ui.widget.swipelistview.SwipeListView;
import com.jalvera.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddHistoryDetailActivity extends BaseActivity {
    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.goOther)
    View goOther;
    @ViewInject(R.id.fee)
    EditText fee;
    @ViewInject(R.id.name)
    EditText name;
    @ViewInject(R.id.listView)
    SwipeListView listView;

    @ViewInject(R.id.distance)
    EditText distance;
    @ViewInject(R.id.bigImageView)
    ImageView bigImageView;
    @ViewInject(R.id.smallMaintenanceSwift)
    ImageView smallMaintenanceSwift;

    @ViewInject(R.id.project)
    LinearLayout project;


    @OnClick(R.id.time)
    public void selectDateClick(View v){
        selectDate();
    }

    @OnClick(R.id.edit)
    public void editClick(View v) {
        // The record is built and sent only when checkExperienceLogin returns false; when it
        // returns true this click does nothing.
        if (!checkExperienceLogin()) {
            saveHistory();
        }
    }

    @OnClick(R.id.addMaintenance)
    public void addMaintenanceClick(View v) {
        addMaintenance();
    }

    @OnClick(R.id.back)
    public void backClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_add);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.maintenance_detail));
        goOther.setVisibility(View.VISIBLE);
        mContext = this;

        // Keeps the soft keyboard from opening on its own when the screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Rebuilt by every saveHistory call that gets past the date check. addUncommonMaintenItemVO
     * reads its current mileage, so it must be assigned before that helper runs.
     */
    MaintenHis his = null;

    private void saveHistory(){
        // A date is required before anything else is read. matainanceTime stays null until the
        // picker's listener sets it.
        if(matainanceTime==null){
            ToastUtil.show(mContext,"保养时间不能为空");
            return;
        }
        his = new MaintenHis();
        his.setStartTimeStr(StringUtils.toString(matainanceTime));

        String nameStr = name.getText().toString().trim();
        if(!com.jalvera.ui.util.StringUtils.isEmpty(nameStr)){
            his.setDepName(nameStr);
        }

        // Fee and mileage are optional and stay unset when their fields are empty. Non-empty text
        // goes straight to Float.parseFloat, whose NumberFormatException is not caught in this
        // method.
        String feeStr = fee.getText().toString().trim();
        if(!com.jalvera.ui.util.StringUtils.isEmpty(feeStr)){
            his.setFee(Float.parseFloat(feeStr));
        }

        String distanceStr = distance.getText().toString().trim();
        if(!com.jalvera.ui.util.StringUtils.isEmpty(distanceStr)){
            his.setCurrentMileage(Float.parseFloat(distanceStr));
        }

        if(unDefineProjectAdapter!=null &&   unDefineProjectAdapter.getCount() != 0){
            his.setCommonMaintenItems(unDefineProjectAdapter.getData());
        }

        // The big-service switch is checked first and gives type 1; the small one gives type 2.
        // With neither selected, the save stops with a toast before any wear item is built.
        if(ViewUtil.isSelected(bigImageView)){
            his.setType(1);
        }else{
            if(ViewUtil.isSelected(smallMaintenanceSwift)){
                his.setType(2);
            }else{
                ToastUtil.show(mContext,"请选择保养类型");
                return;
            }
        }
        // true as soon as at least one remaining-mileage field holds a number
        boolean isValid = false;
        listUncommonMaintenItemVO = new ArrayList<>();

        // Every call appends one item, so the list holds tire, brake pad, battery and wiper in
        // that order. The non-short-circuit | makes all four calls run even after one has already
        // returned true.
        isValid = isValid | addUncommonMaintenItemVO(tireImageView ,"轮胎",tireEditView);
        isValid = isValid | addUncommonMaintenItemVO(brakeBlockImageView ,"刹车片",brakeBlockEditView);
        isValid = isValid | addUncommonMaintenItemVO(batteryImageView ,"电瓶",batteryEditView);
        isValid = isValid | addUncommonMaintenItemVO(wiperImageView ,"雨刮",wiperEditView);

        if(!isValid){
            ToastUtil.show(mContext,"剩余里程只能为数字");
        }else{
            his.setUncommonMaintenItems(listUncommonMaintenItemVO);
            // User-added names are attached only when at least one exists. The server's reply
            // message is shown whether or not the save succeeded, and the screen stays open.
            if(addProjectNames!=null && addProjectNames.size()>0){
                his.setDefineMaintenItems(addProjectNames);
            }
            LogUtils.e("=========start=======");
            M.mainten.addMaintenRecord(his, new IInvokeCallBack() {
                @Override
                public void callback(Result r) throws Exception {
                    ToastUtil.show(mContext,r.getResultMessage());
                }
            });
        }


    }

    private Context mContext;

    private List<UncommonMaintenItemVO> listUncommonMaintenItemVO;


    /**
     * Appends exactly one item per call, whether parsing succeeds or not. It needs his to exist,
     * since lastMileage defaults to his.getCurrentMileage() and is replaced only when the field
     * parses. saveHistory starts each save attempt with an empty list.
     */
    private boolean addUncommonMaintenItemVO(ImageView imageView,String name,EditText editText){
        if(listUncommonMaintenItemVO==null){
            listUncommonMaintenItemVO = new ArrayList<>();
        }
        UncommonMaintenItemVO uncommonMaintenItemVO = new UncommonMaintenItemVO();
        uncommonMaintenItemVO.setName(name);
        if(ViewUtil.isSelected(imageView)){
            uncommonMaintenItemVO.setIgnore(true);
        }
        uncommonMaintenItemVO.setLastMileage(his.getCurrentMileage());
        boolean isValid = true;
        try {
            float lastMileage = Float.parseFloat(editText.getText().toString().trim());
            uncommonMaintenItemVO.setLastMileage(lastMileage);
        } catch (Exception ex) {
            ex.printStackTrace();
            isValid = false;
        }
        listUncommonMaintenItemVO.add(uncommonMaintenItemVO);
        return isValid;
    }


    /**
     * Names of user-defined items, in the order entered. This list is passed to
     * UnDefineProjectAdapter and is changed both by the add dialog and by the swipe handler, each
     * change followed by notifyDataSetChanged.
     */
    private List<String> addProjectNames;

    /**
     * Opens a dialog for one item name. An empty entry shows a toast and leaves the dialog open. A
     * non-empty entry is appended and the dialog closes, then the list scrolls to the new last row
     * and its height is recomputed.
     */
    private void addMaintenance(){
        final SRAddContentDialog srAddContentDialog = new SRAddContentDialog(mContext,R.style.common_dialog);
        srAddContentDialog.show();
        srAddContentDialog.setTitleText("输入保养项目");
        srAddContentDialog.setContent("请输入具体的保养项目名称");
        srAddContentDialog.setConfirmText("确认");
        srAddContentDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addProjectNames==null){
                    addProjectNames = new ArrayList<>();
                }
                String editText = srAddContentDialog.getEditText();
                if(com.jalvera.ui.util.StringUtils.isEmpty(editText)){
                    ToastUtil.show(mContext,"请输入保养名字");
                }else{


                    View viewItem = getLayoutInflater().inflate(R.layout.activity_maintence_project_item,null);
                    ((TextView) (viewItem.findViewById(R.id.projectName))).setText(editText);
                    addProjectNames.add(srAddContentDialog.getEditText());
                    srAddContentDialog.dismiss();
                    // The adapter and swipe listener are created only when the first item is
                    // added; later additions reuse them.
                    if(unDefineProjectAdapter==null){
                        unDefineProjectAdapter = new UnDefineProjectAdapter(mContext,addProjectNames);
                        listView.setAdapter(unDefineProjectAdapter);
                        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

                            @Override
                            public void onClickBackView(int position) {
                                // position indexes addProjectNames directly, so the removed name
                                // is the one whose back view was clicked. The height is recomputed
                                // because the ListView is sized to its children.
                                addProjectNames.remove(position);

                                unDefineProjectAdapter.notifyDataSetChanged();
                                ViewUtil.setListViewHeightBasedOnChildren(listView);
                            }
                        });
                    }
                    unDefineProjectAdapter.notifyDataSetChanged();
                    listView.setSelection(addProjectNames.size() - 1);
                    ViewUtil.setListViewHeightBasedOnChildren(listView);


                }
            }
        });
    }


    private UnDefineProjectAdapter unDefineProjectAdapter;

    /**
     * Toggles the big-service switch. When it becomes selected (getSelected returns 1) the
     * small-service option is hidden so it cannot also be chosen; deselecting shows it again.
     */
    @OnClick(R.id.big)
    public void bigImageViewClick(View v){
        ViewUtil.changeSwift(bigImageView);
        if(ViewUtil.getSelected(bigImageView)==1){
            small.setVisibility(View.GONE);
        }else{
            small.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of bigImageViewClick: selecting small service hides the big-service option.
     */
    @OnClick(R.id.small)
    public void smallMaintenanceSwiftClick(View v){
        ViewUtil.changeSwift(smallMaintenanceSwift);
        if(ViewUtil.getSelected(smallMaintenanceSwift)==1){
            big.setVisibility(View.GONE);
        }else{
            big.setVisibility(View.VISIBLE);
        }
    }


    /***********剩余里程**********/
    @ViewInject(R.id.big)
    LinearLayout big;
    @ViewInject(R.id.small)
    LinearLayout small;

    @ViewInject(R.id.tireImageView)
    ImageView tireImageView;

    @ViewInject(R.id.tireEditView)
    EditText tireEditView;

    /**
     * Each of the four wear items has a switch. A selected switch marks that item as ignored when
     * the record is built.
     */
    @OnClick(R.id.tireImageView)
    public void tireImageViewClick(View v){
        ViewUtil.changeSwift(tireImageView);
    }

    @ViewInject(R.id.brakeBlockImageView)
    ImageView brakeBlockImageView;

    @ViewInject(R.id.brakeBlockEditView)
    EditText brakeBlockEditView;

    @OnClick(R.id.brakeBlockImageView)
    public void brakeBlockClick(View v){
        ViewUtil.changeSwift(brakeBlockImageView);
    }

    @ViewInject(R.id.batteryImageView)
    ImageView batteryImageView;

    @ViewInject(R.id.batteryEditView)
    EditText batteryEditView;

    @OnClick(R.id.batteryImageView)
    public void batteryImageViewClick(View v){
        ViewUtil.changeSwift(batteryImageView);
    }

    @ViewInject(R.id.wiperImageView)
    ImageView wiperImageView;

    @ViewInject(R.id.wiperEditView)
    EditText wiperEditView;

    @OnClick(R.id.wiperImageView)
    public void wiperImageViewClick(View v){
        ViewUtil.changeSwift(wiperImageView);
    }

    private Date matainanceTime;

    /**
     * Calendar.getInstance starts at the current moment, so after set(year, month, day) the stored
     * Date keeps the present time of day. The month is zero-based in both DatePicker and Calendar,
     * so it passes through unchanged: a March pick arrives as monthOfYear 2 and is displayed as
     * month 03.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);

            matainanceTime = calendar.getTime();
            time.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        }
    };

    @ViewInject(R.id.time)
    EditText time;
    private int year,month,day;
    /**
     * The dialog always opens on today's date, not on a previously picked one; year, month and day
     * only seed it.
     */
    private void selectDate(){
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickDialogExtend pickerDialog = new DatePickDialogExtend(mContext, listener, year, month, day);
        pickerDialog.show();
    }

}
