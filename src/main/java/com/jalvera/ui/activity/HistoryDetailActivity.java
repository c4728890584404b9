/*
 * Read-only view of one maintenance record passed as JSON under the "json" extra. initData fills
 * the labels, shows the big or small section by type, and adds one row per non-ignored uncommon
 * item with its remaining mileage. It also adds one row per user-defined item. The edit button
 * turns his back into JSON and opens EditHistoryDetailActivity with the same key. initData runs
 * only from onCreate, so edits made there do not refresh this screen.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.domain.entity.mainten.UncommonMaintenItemVO;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.util.json.JSONUtil;

public class HistoryDetailActivity extends BaseActivity {

    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.edit_image_view)
    ImageView editImageView;
    @ViewInject(R.id.deptName)
    TextView deptName;
    @ViewInject(R.id.deptTime)
    TextView deptTime;
    @ViewInject(R.id.deptDistance)
    TextView deptDistance;
    @ViewInject(R.id.deptFee)
    TextView deptFee;
    @ViewInject(R.id.big)
    View big;
    @ViewInject(R.id.small)
    View small;
    @ViewInject(R.id.total)
    LinearLayout total;
    private Context mContext;
    private int id;

    @OnClick(R.id.edit_image_view)
    public void editClick(View view) {
        goEditHistory();
    }

    @OnClick(R.id.back_text)
    public void backClick(View view) {
        finish();
    }

    MaintenHis his = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        ViewUtils.inject(this);
        mContext = this;
        titleText.setText(getResources()
                .getString(R.string.maintenance_detail));
        editImageView.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        String maintenHis = bundle.getString("json");
        his = JSONUtil.fromJson(maintenHis, MaintenHis.class);
        com.lidroid.xutils.util.LogUtils.e("============his" + his.toString());
        initData();
    }

    /**
     * The editor gets a fresh JSON copy of his, so changes saved there do not alter this
     * activity's object.
     */
    private void goEditHistory() {
        Intent intent = new Intent(mContext, EditHistoryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("json", JSONUtil.toJson(his));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initData() {
        if (his != null) { 
            deptName.setText(his.getDepName());
            deptTime.setText(his.getStartTimeStr());
            // Mileage is shown with a "KM" suffix and the fee with "元".
            deptDistance.setText(his.getCurrentMileage() + "KM");
            deptFee.setText(his.getFee() + "元");
            // Type 1 reveals the big-maintenance section; any other value reveals the small one.
            if (his.getType() == 1) {
                big.setVisibility(View.VISIBLE);
            } else {
                small.setVisibility(View.VISIBLE);
            }
            // Items marked ignore are skipped. For the rest, remaining mileage is next minus last,
            // truncated to int and clamped at zero, e.g. next 8000 and last 8500 show "0KM".
            for (UncommonMaintenItemVO vo :his.getUncommonMaintenItems()){
                if(vo.isIgnore()==false){
                   int re=(int) (vo.getNextMileage()-vo.getLastMileage());
                   if(re<0){
                       re=0;
                   } 
                   View v = getLayoutInflater().inflate(R.layout.item_uncommon_unable_project, null);// 新建一个非固定保养view
                   ((TextView) v.findViewById(R.id.name)).setText(vo.getName());
                   ((TextView) v.findViewById(R.id.nextDistance)).setText(re+"KM");
                   total.addView(v);
                }
            }
            
            // User-defined items carry no mileage, so their rows hide mLeftArea; a null list adds
            // no rows.
            if(his.getDefineMaintenItems()!=null){
                for(String str:his.getDefineMaintenItems()){
                    View v = getLayoutInflater().inflate(R.layout.item_uncommon_unable_project, null);// 新建一个非固定保养view
                    ((TextView) v.findViewById(R.id.name)).setText(str);
                    v.findViewById(R.id.mLeftArea).setVisibility(View.GONE);
                    total.addView(v);
                }
            }
        }
    }
}
