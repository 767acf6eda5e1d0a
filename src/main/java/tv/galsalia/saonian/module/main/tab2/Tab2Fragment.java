/*
 * Shows the group conversations stored in the local message database in a list that cannot be
 * pulled to refresh. The list is reloaded from DBMessageTools.queryGroupMsgAll and handed to
 * GroupMessageAdapter on resume, when the tab becomes visible again, and on each OnMessageEvent
 * received while the fragment is registered on the event bus. Registration is dropped when the tab
 * is hidden, paused or destroyed. Tapping a row starts the group chat for that entry's msg_id.
 */
package tv.galsalia.saonian.module.main.tab2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;
import tv.galsalia.saonian.module.main.TabBaseFragment;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;

public class Tab2Fragment extends TabBaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private GroupMessageAdapter adapter;
    private ArrayList<Messages> list = new ArrayList<Messages>();

    @Override
    public String getTitle() {
        return "组织";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab2, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        listView = refreshListView.getRefreshableView();
        // Pull-to-refresh is switched off, so the list changes only through updateMessage.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerEventBus();
        listView();
    }

    private void listView() {
        // The adapter starts on the empty list field; real data first arrives from updateMessage
        // in onResume.
        adapter = new GroupMessageAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void updateMessage() {
        // Replaces the field with a fresh query result rather than refilling the old list, then
        // gives the same reference to the adapter so fragment and adapter keep pointing at one
        // list.
        list = DBMessageTools.getInstance(getActivity()).queryGroupMsgAll();
        adapter.notifyDataSetChanged(list);
    }

    /**
     * The event's contents are ignored; any message event reloads the whole list from the
     * database.
     */
    public void onEventMainThread(OnMessageEvent event) {
        updateMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views, so they are subtracted to get an index into the
        // adapter's list.
        position = position - listView.getHeaderViewsCount();
        Messages messages = (Messages) adapter.getItem(position);
        // 进入聊天
        ChatGroupFragment.startChat(getContext(), messages.getMsg_id());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            unRegisterEventBus();
        } else {
            registerEventBus();
            updateMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        updateMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }
}
