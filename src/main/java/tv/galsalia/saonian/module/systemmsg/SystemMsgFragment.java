/*
 * Lists system notifications with pull-down refresh only. onActivityCreated builds the adapter
 * over the shared list and puts the view into its refreshing state. A pull runs getData, which
 * sends the id of the top item as last_id. A successful response is parsed from data.data_info and
 * prepended by updateMoreList. An empty result instead inserts a local reminder entry of type -1
 * at the top. list is owned here but handed to the adapter, so every change is followed by
 * notifyDataSetChanged(list).
 */
package tv.galsalia.saonian.module.systemmsg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.module.systemmsg.adapter.SysItemImgProvider;
import tv.galsalia.saonian.module.systemmsg.adapter.SysItemImgTextProvider;
import tv.galsalia.saonian.module.systemmsg.adapter.SysItemTextProvider;
import tv.galsalia.saonian.module.systemmsg.adapter.SystemMsgAdapter;
import tv.galsalia.saonian.module.systemmsg.bean.SystemMsg;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * 系统通知 消息列表
 */
public class SystemMsgFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Newest entries sit at index 0; new data is always inserted at the front.
     */
    private ArrayList<SystemMsg> list = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private SystemMsgAdapter adapter;
    /**
     * Stays "" until the list has an item; afterwards it holds the id of the top entry.
     */
    private String last_id = "";

    @Override
    public String getTitle() {
        return "系统通知";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.system_msg, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        listView = refreshListView.getRefreshableView();
        // Only pull-from-start is enabled, so onPullUpToRefresh is never needed and is left empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
        // Puts the list into refreshing state for the initial load.
        refreshListView.setRefreshing();
    }

    private void initList() {
        // Three view providers for text, image, and image-plus-text items; they are passed as
        // classes for the adapter to use.
        List<Class<? extends IViewProvider>> providers = new ArrayList<>();
        providers.add(SysItemTextProvider.class);
        providers.add(SysItemImgProvider.class);
        providers.add(SysItemImgTextProvider.class);
        adapter = new SystemMsgAdapter(getContext(), list, providers);
        listView.setAdapter(adapter);
    }


    public void updateMoreList(final ArrayList<SystemMsg> list_more) {
        // Waits 300 ms before ending the refresh indicator and applying the rows.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
                if (list_more.size() > 0) {
                    list.addAll(0, list_more);
                    adapter.notifyDataSetChanged(list);
                    // Selects the position just past the new block; with 5 new items, position 6
                    // is selected.
                    listView.setSelection(list_more.size() + 1);
                } else {
                    // An empty page from the server shows the authentication reminder instead.
                    addAuthMsg();
                }
            }
        }, 300);
    }

    /**
     * 添加【个人认证提醒】
     */
    private void addAuthMsg() {
        // The reminder copies the current top item's id, so the next getData still sends the same
        // last_id; if the list is empty, the id stays "".
        String id = "";
        if (list.size() > 0) {
            SystemMsg msg = list.get(0);
            // If a reminder is already on top, nothing is added, which prevents duplicates on
            // repeated empty refreshes.
            if (msg.getType() == -1) {
                return;
            }
            id = msg.getId();
        }
        SystemMsg msg = new SystemMsg();
        msg.setType(-1);
        msg.setId(id);
        list.add(0, msg);
        adapter.notifyDataSetChanged(list);
        // Selects position 2 after inserting the reminder.
        listView.setSelection(2);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    private void getData() {
        if (list.size() > 0) {
            // The top entry's id marks where the server should continue; after addAuthMsg it is
            // the id the reminder copied.
            last_id = list.get(0).getId();
        }
        UserApi.getInstance(getContext()).getSystmeMsgList(this, last_id, new TVHttpResponseHandler() {
            @Override
            public void onFinish() {
                // Ends the refresh and the loading dialog 200 ms after the request finishes,
                // whether it succeeded or failed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                        dismissLoadding();
                    }
                }, 200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // A response that is not a success goes to the failure path with a null throwable,
                // which shows a toast.
                if (isSuccess(responseString)) {
                    try {
                        // The items are read from the path data → data_info and converted by Gson
                        // into SystemMsg objects.
                        ArrayList<SystemMsg> list_tmp = (ArrayList<SystemMsg>) GsonUtil.fromJson(new JSONObject(responseString).getJSONObject("data").getJSONArray("data_info").toString(), new TypeToken<ArrayList<SystemMsg>>() {
                        }.getType());
                        updateMoreList(list_tmp);
                    } catch (SDException e) {
                        e.printStackTrace();
                        // Parse failures are reported the same way as server errors.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Shows the server's error message if one is found, otherwise the default failure
                // text.
                showToast(getErrorMsg(responseString, "获取数据失败"));
            }
        });
    }

}
