/*
 * Shows the point total from M.basic.getCustomer() and a paged list of bonus records with
 * pull-to-refresh. Both onResume and a pull down call queryRecords(true), which restarts at page
 * 1, and a pull up calls queryRecords(false) to append the next page. pageNo and listData are the
 * state shared between requests.
 */
package com.jalvera.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.bonus.BonusItem;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.PointRecordsAdapter;
import com.jalvera.ui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PointRecordsActivity extends Activity {
    private Context mContext;

    private Handler handler;

    @ViewInject(R.id.back_text)
    TextView backText;
    @OnClick(R.id.back_text)
    public void backClick(View v){
        finish();
    }
    @ViewInject(R.id.textPoint)
    TextView textPoint;
    @ViewInject(R.id.listView)
    PullToRefreshListView listView;
    private PointRecordsAdapter adapter;
    private List<BonusItem> listData;

    private String mNum;
    @ViewInject(R.id.title_text)
    TextView titleText;

    private boolean haveMore = true;
    /**
     * Next page to request; reset to 1 by a refresh and advanced after each successful answer.
     */
    private int pageNo=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_records);
        ViewUtils.inject(this);
        titleText.setText("积分详情");
        mContext=this;
        // The point total is read once here and is not refreshed on resume or pull.
        textPoint.setText(M.basic.getCustomer().getPoint()+"分");
        initZrcListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also performs the first load, since onResume follows onCreate.
        queryRecords(true);
    }

    /**
     * Must run before the first queryRecords, which relies on the listData and adapter created
     * here.
     */
    private void initZrcListView(){
        handler = new Handler();
        listData = new ArrayList<BonusItem>();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryRecords(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryRecords(false);
            }
        });

        adapter = new PointRecordsAdapter(mContext, listData);
        listView.setAdapter(adapter);
    }

    private void queryRecords(boolean isRefresh) {
        if(isRefresh){
            // A refresh restarts at page 1 and empties the list before the request, and tells the
            // adapter, so a failed or empty answer leaves no stale rows.
            pageNo=1;
            listData.clear();
            adapter.notifyDataSetChanged();
        }
        // Both pull directions share this path and pageNo carries over, so after a successful
        // refresh of page 1 it is 2, and a pull up asks for page 2, then 3.
        M.bonus.bonusList(pageNo, new IPageResultCallBack<BonusItem>() {
            @Override
            public void callback(Result r, PageResult<BonusItem> page) throws Exception {
                // The pull indicator is stopped first, so it ends whether or not the request
                // failed.
                listView.onRefreshComplete();
                if (!r.isSucc()){
                    ToastUtil.show(mContext, r.getResultMessage());
                        } else {
                            // pageNo rises on every successful answer, even an empty page, so a
                            // further pull up asks for the page after it.
                            pageNo++;
                            if(page.getEntityList()!=null&&page.getEntityList().size()>0){
                                listData.addAll(page.getEntityList());
                                adapter.notifyDataSetChanged();
                            }
                        }
            }
        });
    }
}
