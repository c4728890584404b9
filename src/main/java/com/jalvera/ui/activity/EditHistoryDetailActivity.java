/*
 * Lets the user edit one maintenance record, which arrives as JSON under the "json" intent extra
 * and is turned into the MaintenHis object his. initView fills the text fields and the big/small
 * maintenance switches. It also inflates one row per uncommon item, keeping the rows in listViews
 * in the same order as listUncommon, and loads the user-defined items into addProjectNames, which
 * backs the swipe list. The date picker and the add dialog change matainanceTime and
 * addProjectNames. saveHistory reads every field and row back into his, checks it, and sends it,
 * so it depends on the state initView set up.
 */
package com.jalvera.ui.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.util.ViewUtil;
import com.jalvera.ui.widget.DatePickDialogExtend;
import com.jalvera.ui.widget.SRAddContentDialog;
import com.jalvera.ui.widget.swipelistview.BaseSwipeListViewListener;
import com.jalvera.ui.widget.swipelistview.SwipeListView;
import com.jalvera.util.DateTimeUtil;
import com.jalvera.util.json.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditHistoryDetailActivity extends BaseActivity{

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.big)
    LinearLayout big;
    @ViewInject(R.id.small)
    LinearLayout small;
    @ViewInject(R.id.project)
    LinearLayout project;
    @ViewInject(R.id.listView)
    SwipeListView listView;
    @ViewInject(R.id.name)
    EditText name;
    @ViewInject(R.id.time)
    EditText time;
    @ViewInject(R.id.distance)
    EditText distance;
    @ViewInject(R.id.fee)
    EditText fee;
    @ViewInject(R.id.uncommonView)
    LinearLayout uncommonView;
    @ViewInject(R.id.bigImageView)
    ImageView bigImageView;
    @ViewInject(R.id.smallMaintenanceSwift)
    ImageView smallMaintenanceSwift;
    @ViewInject(R.id.tireImageView)
    ImageView tireImageView;
    @ViewInject(R.id.brakeBlockImageView)
    ImageView brakeBlockImageView;
    @ViewInject(R.id.batteryImageView)
    ImageView batteryImageView;
    @ViewInject(R.id.wiperImageView)
    ImageView wiperImageView;
    @ViewInject(R.id.tireEditView)
    EditText tireEditView;
    @ViewInject(R.id.brakeBlockEditView)
    EditText brakeBlockEditView;
    @ViewInject(R.id.batteryEditView)
    EditText batteryEditView;
    @ViewInject(R.id.wiperEditView)
    EditText wiperEditView;
    @ViewInject(R.id.goOther)
    View goOther;
    
    


    @ViewInject(R.id.title_text)
    TextView titleText; 
    private Context mContext;

    /**
     * The adapter is built on this same list object, so the add dialog and the swipe removal
     * change it in place and then call notifyDataSetChanged.
     */
    private List<String> addProjectNames = new ArrayList<String>();
    private UnDefineProjectAdapter unDefineProjectAdapter;

    MaintenHis his = null;

    /**
     * The record's uncommon items as loaded; saveHistory takes item names from here by index, so
     * entry i must match row i of listViews.
     */
    List<UncommonMaintenItemVO> listUncommon;
    
    /**
     * Rebuilt from scratch on every save and filled one entry per row by addUncommonMaintenItemVO.
     */
    private List<UncommonMaintenItemVO> listUncommonMaintenItemVO;
    /**
     * Inflated uncommon-item rows, in the same order as listUncommon.
     */
    private List<View> listViews;   
    
    @OnClick(R.id.time)
    public void selectDateClick(View view) {
        selectDate();
    }
    @OnClick(R.id.goOther)
    public void editClick(View view) {
        saveHistory();
    }

    @OnClick(R.id.addProject)
    public void addMaintenanceClick(View view) {
        addMaintenance();
    }

    @OnClick(R.id.back_text)
    public void backClick(View view) {
        finish();
    }

    /**
     * The big and small choices exclude each other on screen: while big reads as selected
     * (getSelected returns 1), the small section is hidden, and it reappears when big is
     * deselected.
     */
    @OnClick(R.id.bigImageView)
    public void bigImageViewClick(View view) {
        ViewUtil.changeSwift(bigImageView);
        //大保养清除小保养选择项目
        if(ViewUtil.getSelected(bigImageView)==1){
            small.setVisibility(View.GONE);
        }else{
            small.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.smallMaintenanceSwift)
    public void smallMaintenanceSwiftClick(View view) {
        ViewUtil.changeSwift(smallMaintenanceSwift);
        //小保养清除大保养选择项目
        if(ViewUtil.getSelected(smallMaintenanceSwift)==1){
            big.setVisibility(View.GONE);
        }else{
            big.setVisibility(View.VISIBLE);
        }
    }
    @OnClick(R.id.tireImageView)
    public void tireImageViewClick(View view) {
        ViewUtil.changeSwift(tireImageView);
    }
    @OnClick(R.id.brakeBlock)
    public void brakeBlockClick(View view) {
        ViewUtil.changeSwift(brakeBlockImageView);
    }
    @OnClick(R.id.batteryImageView)
    public void batteryImageViewClick(View view) {
        ViewUtil.changeSwift(batteryImageView);
    }
    @OnClick(R.id.wiperImageView)
    public void wiperImageViewClick(View view) {
        ViewUtil.changeSwift(wiperImageView);
    }
    /**
     * Set by parsing the record's time in initView and replaced by the date picker; while it is
     * null, saveHistory refuses to save.
     */
    private Date matainanceTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_edit);
        ViewUtils.inject(this);
        titleText.setText(getResources().getString(R.string.maintenance_detail));
        goOther.setVisibility(View.VISIBLE);
        mContext = this;
        // The caller must put the record's JSON under the "json" extra, as
        // HistoryDetailActivity.goEditHistory does.
        Bundle bundle = getIntent().getExtras();
        String dataJson = bundle.getString("json");
        his = JSONUtil.fromJson(dataJson, MaintenHis.class);
        initView();
        // Keeps the soft keyboard hidden on entry even though the screen opens with editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
    }

    private void initView() {
        listViews = new ArrayList<View>();//保存非固定保养项目view集合
        name.setText(his.getDepName());
        time.setText(his.getStartTimeStr());
        
        // The stored time must match "yyyy-MM-dd HH:mm"; if it does not, the ParseException is
        // caught, matainanceTime stays null, and saving is blocked with a toast until a date is
        // picked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            matainanceTime = sdf.parse(his.getStartTimeStr());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        com.lidroid.xutils.util.LogUtils.e("========matainanceTime========"+matainanceTime);
        com.lidroid.xutils.util.LogUtils.e("========getStartTimeStr========"+his.getStartTimeStr());
        
        distance.setText(his.getCurrentMileage() + "");
        fee.setText(his.getFee() + "");
        // Type 1 shows the big-maintenance section and any other value shows the small one; the
        // switch starts selected only when the record is not marked ignore.
        if (his.getType() == 1) {
            big.setVisibility(View.VISIBLE);
            if(his.isIgnore()==false){
                bigImageView.setSelected(true);
            }else{
                bigImageView.setSelected(false);
            }
        } else {
            small.setVisibility(View.VISIBLE);
            if(his.isIgnore()==false){
                smallMaintenanceSwift.setSelected(true);
            }else{
                smallMaintenanceSwift.setSelected(false);
            }
        }

        listUncommon = his.getUncommonMaintenItems(); //非固定保养队列
        
        for(UncommonMaintenItemVO vo :listUncommon){  //遍历并完成剩余里程计算
            View v = getLayoutInflater().inflate(R.layout.item_uncommon_project, null);//新建一个非固定保养view
            ((TextView) v.findViewById(R.id.name)).setText(vo.getName());
            // Remaining mileage is next minus last, truncated to int and clamped at zero, e.g.
            // next 15000.5 and last 10000 show 5000, while next 9000 and last 10000 show 0.
            int re=(int) (vo.getNextMileage()-vo.getLastMileage());
            re= re<0?0:re;
            ((EditText) v.findViewById(R.id.nextDistance)).setText(re+"");
            ((EditText) v.findViewById(R.id.nextDistance)).setInputType(InputType.TYPE_CLASS_NUMBER);
            // Declared final so the click listener below can capture it; a row starts selected
            // when its item is marked ignore.
            final ImageView iv=(ImageView) v.findViewById(R.id.swift);
            if(vo.isIgnore()){
                iv.setSelected(true);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ViewUtil.changeSwift(iv);
                }
            });
            // Each row goes both into the layout and into listViews in iteration order, which is
            // the pairing saveHistory relies on.
            uncommonView.addView(v);//在非固定保养区域添加此子非固定保养项目view
            listViews.add(v);   
        }
        
        // A null defined-item list leaves addProjectNames empty rather than failing.
        if (his.getDefineMaintenItems() != null) {
            for (String str : his.getDefineMaintenItems()) {
                addProjectNames.add(str);
            }
        }
        
        unDefineProjectAdapter = new UnDefineProjectAdapter(mContext,
                addProjectNames);
        listView.setAdapter(unDefineProjectAdapter);
        // The list is resized to fit its rows after every change to it, here and in the remove and
        // add paths.
        ViewUtil.setListViewHeightBasedOnChildren(listView);
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickBackView(int position) {
                // Tapping a swiped row's back view deletes that entry from the backing list, then
                // refreshes and resizes the list.
                addProjectNames.remove(position);
                unDefineProjectAdapter.notifyDataSetChanged();
                ViewUtil.setListViewHeightBasedOnChildren(listView);
            }
        });
    }

    /**
     * Builds the date from the picker fields (monthOfYear is zero-based like Calendar's). Because
     * Calendar.getInstance starts at the current moment, the hour and minute come from now, while
     * the text field shows only "yyyy-MM-dd".
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            matainanceTime = calendar.getTime();
            time.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar
                    .getTime()));
        }
    };

    /**
     * Checks run in order: experience-login check, time present, uncommon rows numeric, type
     * chosen. An early return after the first setters leaves those changes already applied to his,
     * and nothing is sent.
     */
    private void saveHistory() {
        if (checkExperienceLogin())
            return;
        if (matainanceTime == null) {
            ToastUtil.show(mContext, "保养时间不能为空");
            return;
        }
        String strTime=DateTimeUtil.parseDateTime(matainanceTime);
        his.setStartTimeStr(strTime);
        String nameStr = name.getText().toString().trim();
        // Empty name, fee or distance fields keep the record's previous values; non-empty fee and
        // distance text is parsed as float.
        if (!StringUtils.isEmpty(nameStr)){ 
            his.setDepName(nameStr);
        }
        String feeStr = fee.getText().toString().trim();
        if(!StringUtils.isEmpty(feeStr)){
            his.setFee(Float.parseFloat(feeStr));

        }
        String distanceStr = distance.getText().toString().trim();
        if(!StringUtils.isEmpty(distanceStr)){
            his.setCurrentMileage(Float.parseFloat(distanceStr));

        }
        // The user-defined names are stored as the common items only when the adapter has at least
        // one row.
        if(unDefineProjectAdapter!=null && unDefineProjectAdapter.getCount()!=0 ){
            his.setCommonMaintenItems(unDefineProjectAdapter.getData());
        }
        if(listUncommon!=null && listUncommon.size() >0){
            // 每次保存重新收集，避免重复提交上次的项目
            listUncommonMaintenItemVO = new ArrayList<UncommonMaintenItemVO>();
            int count =listViews.size();
            // Row i of listViews is paired with listUncommon item i for its name. The first row
            // whose distance text is not a number shows a toast and stops the save before anything
            // is sent.
            for(int i=0;i<count;i++){
            		View uncommonProjectView = listViews.get(i);	
            	
                    LogUtils.e("==========itemView=========="+i);
                    LogUtils.e("==========project=========="+project.getChildCount());
                    LogUtils.e("==========itemView.name=========="+listUncommon.get(i).getName());
                    LogUtils.e("==========itemView.ImageView=========="+(ImageView) uncommonProjectView.findViewById(R.id.swift));
                    LogUtils.e("==========itemView.nextDistance=========="+(EditText) uncommonProjectView.findViewById(R.id.nextDistance));
                    boolean b =addUncommonMaintenItemVO((ImageView) uncommonProjectView.findViewById(R.id.swift),listUncommon.get(i).getName(), (EditText) uncommonProjectView.findViewById(R.id.nextDistance));
                    if(!b){
                    	ToastUtil.show(mContext, "剩余里程只能为数字");
                    	return;
                    }
             }
             his.setUncommonMaintenItems(listUncommonMaintenItemVO);
        }
        // 添加的自定义列表
        if( addProjectNames!=null){
            his.setDefineMaintenItems(addProjectNames);
        }
        
        //设置保养类型
        if(ViewUtil.isSelected(bigImageView)){
            his.setType(1);
        }else{
            if(ViewUtil.isSelected(smallMaintenanceSwift)){
                his.setType(2); 
            }else{
                ToastUtil.show(mContext, "请选择保养类型");
                return;
            }
        }
        
        
        // The finished record goes to M.mainten.UpdateMaintenRecord, and the callback shows the
        // Result's message as a toast.
        M.mainten.UpdateMaintenRecord(his, new IInvokeCallBack() {
            @Override
            public void callback(Result result) throws Exception {
                ToastUtil.show(mContext,result.getResultMessage());
            }
        });
    }

    /**
     * Opens a dialog for a new user-defined item name; names are not checked for duplicates.
     */
    private void addMaintenance() {
        final SRAddContentDialog srAddContentDialog = new SRAddContentDialog(
                mContext, R.style.common_dialog);
        srAddContentDialog.show();
        srAddContentDialog.setTitleText("输入保养项目");
        srAddContentDialog.setContent("请输入具体的保养项目名称");
        srAddContentDialog.setConfirmText("确认");
        srAddContentDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addProjectNames == null) {
                    addProjectNames = new ArrayList<String>();
                }
                String content = srAddContentDialog.getEditText();
                // Empty input shows a toast and leaves the dialog open; otherwise the name is
                // appended, the dialog closes, the list refreshes and resizes, and it scrolls to
                // the new last row.
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.show(mContext, "请输入保养名字");
                } else {
                    addProjectNames.add(srAddContentDialog.getEditText());
                    srAddContentDialog.dismiss();
                    unDefineProjectAdapter.notifyDataSetChanged();
                    ViewUtil.setListViewHeightBasedOnChildren(listView);
                    listView.setSelection(addProjectNames.size() - 1);
                }
            }
        });
    }

    private int year;
    private int month;
    private int day;

    /**
     * The picker always opens on today's date, not on the record's current time.
     */
    private void selectDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickDialogExtend datePickerDialog = new DatePickDialogExtend(mContext,listener, year, month,
                day);
        datePickerDialog.show();
    }
    /**
     * Builds one uncommon item from a row: its name, ignore set when the row switch reads as
     * selected, and a mileage value, then appends the item to listUncommonMaintenItemVO. Returns
     * false when the distance text does not parse.
     */
    private boolean addUncommonMaintenItemVO(ImageView uncommonProjectItemSwift,
            String itemName, EditText nextDistance){
    	boolean result=true;
         if (listUncommonMaintenItemVO == null) {
        	 listUncommonMaintenItemVO = new ArrayList<UncommonMaintenItemVO>();
         }
         UncommonMaintenItemVO uncommonMaintenItemVO = new UncommonMaintenItemVO();
         uncommonMaintenItemVO.setName(itemName);
         if (ViewUtil.isSelected(uncommonProjectItemSwift)) {
             uncommonMaintenItemVO.setIgnore(true);
         }
         // The record's current mileage is the fallback value; a parsed field value replaces it,
         // e.g. "5000" stores 5000.0.
         uncommonMaintenItemVO.setLastMileage(his.getCurrentMileage());
         
         // On a parse failure such as "abc", the fallback stays, the item is still appended, and
         // false is returned, so saveHistory aborts.
         try {
             float lastMileage = Float.parseFloat(nextDistance.getText().toString().trim());
             uncommonMaintenItemVO.setLastMileage(lastMileage);
         } catch (Exception e) {
             e.printStackTrace();
             result=false;
         }
       listUncommonMaintenItemVO.add(uncommonMaintenItemVO);
       return result;
    }
}
