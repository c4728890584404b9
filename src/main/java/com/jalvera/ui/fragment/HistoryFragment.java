/*
 * Lists the current vehicle's maintenance records in a pull-to-refresh list, fetched page by page.
 * The list is set up once, the first time the page is visible, by setUserVisibleHint or onResume,
 * whichever finds the views ready; after that each onResume reloads from page 1. Pulling down
 * calls loadNew, which restarts at page 1. Pulling up calls loadOld, which appends the page held
 * in pageNo; both share pageNo and listHistoryMaintenance. Tapping a row opens its detail as JSON,
 * and the delete button removes a row once the server confirms.
 */
package com.jalvera.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.AddHistoryDetailActivity;
import com.jalvera.ui.activity.HistoryDetailActivity;
import com.jalvera.ui.adapter.HistoryDataAdapter;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "num";
    String mNum;

    /**
     * True until initZrcListView finishes, so the listeners and adapter are set up only once.
     */
    private boolean isInit = true;
    private boolean haveMore = true;
    private Handler handler;
    @ViewInject(R.id.tips)
    View tips;
    @ViewInject(R.id.listView)
    public PullToRefreshListView listView;
    private List<MaintenHis> listHistoryMaintenance;
    private HistoryDataAdapter historyDataAdapter;
    private int minID;
    private int maxID;
    private int vehicleID;
    /**
     * Next page to request, starting at 1. Example: loadNew asks for page 1 and its callback sets
     * 2; a pull up then asks for page 2 and, on success, sets 3.
     */
    private int pageNo = 1;

    @OnClick(R.id.addMaintenance)
    public void addMaintenanceClick(View view) {
        addMaintenance();
    }

    /**
     * Stores the value under "num", which onCreate reads back into mNum.
     */
    public static HistoryFragment newInstance(String param1) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNum = getArguments().getString(ARG_PARAM1);
        } else {
            mNum = "test";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, null);
        // Fills listView and tips; they are null until this runs, which setUserVisibleHint checks
        // for.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible call builds the list. It needs listView, which ViewUtils.inject sets
        // in onCreateView; a call before that is left to onResume.
        if (isVisibleToUser && isInit == true && listView != null) {
            initZrcListView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After setup, every resume reloads from page 1; before setup, it runs only if the page is
        // visible.
        if (isInit == false)
            loadNew();
        else if (getUserVisibleHint())
            initZrcListView();
    }

    /**
     * Needs listView injected. setUserVisibleHint checks for it directly, and onResume is safe
     * because it runs after onCreateView.
     */
    private void initZrcListView() {
        handler = new Handler();
        listHistoryMaintenance = new ArrayList<MaintenHis>();
        // OnRefreshListener2 reports pull-down and pull-up separately, so each direction gets its
        // own load.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNew();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOld();
            }
        });
        historyDataAdapter = new HistoryDataAdapter(getActivity(), listHistoryMaintenance,
                new HistoryDataAdapter.OnDeleteButtonClickListener() {
                    @Override
                    public void onClick(final int maintenReservationID, final int position) {
                        // The dialog stays until the callback dismisses it, whether the delete
                        // worked or not.
                        ProgressDialogUtil.showProgressDialog(getActivity(), "提交中...");
                        IInvokeCallBack iInvokeCallBack = new IInvokeCallBack() {
                            @Override
                            public void callback(Result r) throws Exception {
                                ProgressDialogUtil.dismissProgressDialog();
                                ToastUtil.show(getActivity(), r.getResultMessage());
                                if (r.isSucc()) {
                                    // Removes the deleted record by its id, not by the position
                                    // captured at click time (a reload may have moved or replaced
                                    // the rows), and only after the server confirms the delete.
                                    for (int i = 0; i < listHistoryMaintenance.size(); i++) {
                                        if (listHistoryMaintenance.get(i).getMaintenID() == maintenReservationID) {
                                            listHistoryMaintenance.remove(i);
                                            break;
                                        }
                                    }
                                    historyDataAdapter.notifyDataSetChanged();
                                }
                            }
                        };
                        M.mainten.deleteMainteRcord(maintenReservationID, iInvokeCallBack);
                    }
                });
        listView.setAdapter(historyDataAdapter);
        // Without a login the list starts empty and nothing is requested.
        if (GlobalConfig.isLogin()) {
            loadNew();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one past the record index because the list counts one
                // header row first, so the first record arrives as position 1 and maps to index 0.
                MaintenHis historyMaintenance = listHistoryMaintenance.get(position - 1);

                Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
                Bundle b = new Bundle();
                // The whole record goes to the detail screen as one JSON string under the key
                // "json".
                b.putString("json", JSONUtil.toJson(historyMaintenance));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        // Later visibility changes and resumes no longer rebuild the list; onResume reloads it
        // instead.
        isInit = false;

    }

    private void loadNew() {
        // This restarts from the first page and empties the list before the request, telling the
        // list at once. Rows added before the callback would be lost.
        pageNo = 1;
        listHistoryMaintenance.clear();
        historyDataAdapter.notifyDataSetChanged();
        vehicleID = GlobalConfig.currentVehicleID;
        IPageResultCallBack<MaintenHis> iPageResultCallBack = new IPageResultCallBack<MaintenHis>() {
            @Override
            public void callback(Result r, PageResult<MaintenHis> page) throws Exception {
                // Moves pageNo past the page just requested, so a later pull up asks for page 2.
                pageNo++;
                // The empty-list tip is hidden first and shown again only when a successful reply
                // has no records.
                tips.setVisibility(View.GONE);
                if (r.isSucc()) {
                    if (page.getEntityList() != null && page.getEntityList().size() > 0) {

                        for (MaintenHis m : page.getEntityList()) {
                            // maxID keeps the largest record id returned by any first-page load.
                            if (m.getMaintenID() > maxID) {
                                maxID = m.getMaintenID();
                            }
                            listHistoryMaintenance.add(m);
                        }
                        historyDataAdapter.notifyDataSetChanged();
                    } else {
                        tips.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.show(getActivity(), r.getResultMessage());
                }
                // Ends the pull-down indicator whether or not the request worked.
                listView.onRefreshComplete();
            }
        };
        M.mainten.queryMaintenRecord(GlobalConfig.currentVehicleID, pageNo, iPageResultCallBack);
    }

    private void loadOld() {
        // Unlike loadNew, this keeps the current rows and pageNo, requesting the page after the
        // last one loaded and appending it.
        vehicleID = GlobalConfig.currentVehicleID;
        IPageResultCallBack<MaintenHis> iPageResultCallBack = new IPageResultCallBack<MaintenHis>() {
            @Override
            public void callback(Result r, PageResult<MaintenHis> page) throws Exception {
                if (r.isSucc()) {
                    // pageNo advances only on success, so after a failed pull up the next one asks
                    // for the same page.
                    pageNo++;
                    if (page.getEntityList() != null && page.getEntityList().size() > 0) {
                        for (MaintenHis m : page.getEntityList()) {
                            if (m.getMaintenID() < minID) {
                                minID = m.getMaintenID();
                            }
                            listHistoryMaintenance.add(m);
                        }
                        historyDataAdapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                } else {
                    ToastUtil.show(getActivity(), r.getResultMessage());
                }
                listView.onRefreshComplete();
            }
        };
        M.mainten.queryMaintenRecord(GlobalConfig.currentVehicleID, pageNo, iPageResultCallBack);
    }

    private void addMaintenance() {
        // When this returns true, no screen opens here.
        if (JalveraApplication.forceGoLoginWithoutLogin()) {
            return;
        }
        Intent intent = new Intent(getActivity(), AddHistoryDetailActivity.class);
        startActivity(intent);
    }

}
