/*
 * Lists alert messages of one type in a pull-to-refresh list, fetched page by page through
 * M.msg.listAlertMessage. Each onResume builds a new adapter over the retained alertMessages list
 * and calls loadNew; pulling down calls loadNew, pulling up calls loadOld. loadNew replaces the
 * list with page 1 when it brings an ID above maxID, and loadOld appends the next page's older
 * messages and advances pageNo. Both callbacks end the refresh animation after any result.
 */
package com.jalvera.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.AlertMessage;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.MessageCenterAdapter;
import com.jalvera.ui.core.BaseFragment;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.ui.zrc.widget.SimpleHeader;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends BaseFragment
{
    @ViewInject(R.id.listView) public PullToRefreshListView listView;
    @ViewInject(R.id.tips) View tips;

    private List<AlertMessage> alertMessages;
    private MessageCenterAdapter messageCenterAdapter;


    /**
     * The type travels as the "num" argument; onCreate reads it back and falls back to 0 when no
     * arguments exist.
     */
    public static MessageCenterFragment newInstance(int type) {
    	MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle args = new Bundle();
        args.putInt("num", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments() != null ? getArguments().getInt("num") : 0;
    }
    int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, null);
        ViewUtils.inject(this, view);
        return view;
    }
    private boolean isInit = true;
    private boolean haveMore = true;

    @Override public void onResume() {
        super.onResume();
        initZrcListView();
    }
    /**
     * maxID is the highest message ID taken from page 1 and decides whether a later page 1
     * replaces the list.
     */
    int maxID = 0;
    int minID = Integer.MAX_VALUE;
    private Handler handler;
    /**
     * Runs on every resume; alertMessages is kept, so messages already loaded reappear in the new
     * adapter before loadNew answers.
     */
    private void initZrcListView() {
        handler = new Handler();

        if (alertMessages == null) {
            alertMessages = new ArrayList<>();
        }
        SimpleHeader header = new SimpleHeader(this.getActivity());
        header.setTextColor(getResources().getColor(R.color.blue_text_color));
        header.setCircleColor(getResources().getColor(R.color.blue_text_color));

        messageCenterAdapter = new MessageCenterAdapter(getActivity(), alertMessages);
        listView.setAdapter(messageCenterAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadNew();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadOld();
            }
        });
        isInit = false;
        loadNew();
    }

    private void loadNew()
    {
        // The empty tip is hidden before each request and shown again only if page 1 comes back
        // empty, which also clears haveMore.
        tips.setVisibility(View.GONE);
        M.msg.listAlertMessage(1, type, new IListResultCallBack<AlertMessage>()
        {
            @Override public void callback(Result result, List<AlertMessage> list) throws Exception {
                if (result.isSucc())
                {
                    if (list != null && list.size() > 0)
                    {
                        // Page 1 replaces the list only when its first message has an id above the
                        // highest seen so far. With maxID starting at 0, the first non-empty load
                        // always replaces. This relies on page 1 listing the newest message first.
                        // The list then holds page 1 only, so the next pull-up asks for page 2.
                        if (list.get(0).getMsgid() > maxID)
                        {
                            alertMessages.clear();
                            pageNo = 1;
                            for(AlertMessage m : list)
                            {
                                alertMessages.add(m);
                                setMaxAndMin(m);
                            }
                            messageCenterAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        tips.setVisibility(View.VISIBLE);
                        haveMore = false;
                    }
                }
                else
                    ToastUtil.show(getActivity(), result.getResultMessage());

                // Reached on success and failure alike, so the pull indicator always stops.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Integer.MAX_VALUE for an empty list lets every message of the next page pass the filter in
     * loadOld.
     */
    private int getLastID()
    {
        return alertMessages.size() > 0 ? alertMessages.get(alertMessages.size() - 1).getMsgid(): Integer.MAX_VALUE;
    }

    int pageNo = 1;
    private void loadOld()
    {
        // Requests the page after the last one fetched; right after a replace in loadNew pageNo is
        // 1, so this asks for page 2.
        M.msg.listAlertMessage(pageNo + 1, type, new IListResultCallBack<AlertMessage>()
        {
            @Override public void callback(Result result, List<AlertMessage> list) throws Exception {
                if (result.isSucc())
                {
                    boolean hasMore = false;
                    if (list != null && list.size() > 0)
                    {
                        for(AlertMessage m : list)
                        {
                            // Keeps only IDs below the current last one, skipping messages already
                            // shown. getLastID is reread after each add, so the page must be in
                            // descending order. Example: last ID 40 and a page of 42, 39, 38
                            // appends 39 and 38.
                            if (m.getMsgid() < getLastID())
                            {
                               hasMore = true;
                                alertMessages.add(m);
                            }
                        }
                    }

                    // pageNo advances whenever the page held messages, even ones already shown, so
                    // only an empty page is requested again on the next pull.
                    if (list != null && list.size() > 0)
                        pageNo++;
                    // Any page that appends nothing, empty or all duplicates, shows the no-more
                    // toast instead of refreshing the adapter.
                    if (!hasMore)
                        ToastUtil.show(getActivity(), "没有更多内容了！");
                    else
                    {
                        messageCenterAdapter.notifyDataSetChanged();
                    }

                }
                else
                    ToastUtil.show(getActivity(), result.getResultMessage());

                listView.onRefreshComplete();
            }
        });
    }

    private void setMaxAndMin(AlertMessage a)
    {
        if (a.getMsgid() > maxID)
            maxID = a.getMsgid();

        if (a.getMsgid() < minID)
            minID = a.getMsgid();
    }
}
