package tv.galsalia.saonian.module.main.tab1;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.chat.ChatSingleFragment;
import tv.galsalia.saonian.module.main.TabBaseFragment;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.systemmsg.SystemMsgFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.ShareData;

/**
 * Conversation list tab. Rows come from DBMessageTools and are reloaded on message events, on
 * resume and when the tab is shown again.
 */
public class Tab1Fragment extends TabBaseFragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ArrayList<Messages> list = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    public String getTitle() {
        return "骚年";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_tab1, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        listView = refreshListView.getRefreshableView();
        // Pull-to-refresh is switched off, so the list behaves as a plain ListView.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerEventBus();
        listView();
        updateMessage();
    }

    private void listView() {
        // The adapter starts with the empty field list. updateMessage later hands it the list read
        // from the database.
        adapter = new MessageAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void updateMessage() {
        // The query returns a new list object, so it must go to the adapter through
        // notifyDataSetChanged(list).
        list = DBMessageTools.getInstance(getActivity()).querySingleMsgAll();
        adapter.notifyDataSetChanged(list);
    }

    private void checkSystemMsg() {
        //获取系统消息
        Messages msg_system;
        // The system row is stored with msg id "-1" and the USER kind. Without a stored row, a
        // placeholder with zero unread, empty notes and the current time is used.
        ArrayList<Messages> tmplist = DBMessageTools.getInstance(getContext()).queryWithMsgID("-1", MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));
        if (tmplist != null && tmplist.size() > 0) {
            msg_system = tmplist.get(0);
        } else {
            msg_system = new Messages();
            msg_system.setTitle("系统消息");
            msg_system.setMsg_id("-1");
            // Notes carries the id of the last system message received. It starts empty, is sent
            // to the server, and is replaced by the "id" from the reply.
            msg_system.setNotes("");
            msg_system.setNot_read_msg_num(0);
            msg_system.setImage(ImageLoaderUtil.convertDrawablePath2URI(R.drawable.system_msg_icon));
            msg_system.setTime(System.currentTimeMillis() + "");
            msg_system.setType(MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));
        }
        // Final alias so the anonymous handler can update the same object.
        final Messages messages = msg_system;


        UserApi.getInstance(getContext()).checkSystemMsg(this, msg_system.getNotes(), new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject result = new JSONObject(responseString);
                        JSONObject obj = result.getJSONObject("data");

                        //保存应用配置信息
                        ShareData shareData = new ShareData(Tab1Fragment.this.getContext());
                        // These settings are saved before data_info is read. A missing data_info
                        // throws after they are stored, leaving the message row untouched. Missing
                        // keys are saved as empty strings.
                        shareData.saveWxPublicCode(obj.optString("mp_qrcode"));
                        shareData.saveAppDownloadCode(obj.optString("durl"));
                        shareData.saveAppScoreUrl(obj.optString("app_score_url"));
                        shareData.saveShareUrl(obj.optString("share_url"));

                        obj = obj.getJSONObject("data_info");
                        int count = obj.optInt("count1", 0);
                        // The server count adds to the unread total already stored rather than
                        // replacing it. Example: 2 stored + count1 of 3 gives 5. The time moves
                        // only when count is above zero.
                        messages.setNot_read_msg_num(messages.getNot_read_msg_num() + count);
                        if (count > 0)
                            messages.setTime(System.currentTimeMillis() + "");
                        messages.setMsg(obj.optString("content"));
                        messages.setNotes(obj.optString("id"));
                        // Written to the database first, then reloaded, so the adapter only ever
                        // shows stored rows.
                        DBMessageTools.getInstance(Tab1Fragment.this.getContext()).insertWithMsgID(messages);
                        Tab1Fragment.this.updateMessage();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored; the system row keeps its old values until the next check.
            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable error) {

            }
        });
    }

    /**
     * Any OnMessageEvent reloads the whole list from the database.
     */
    public void onEventMainThread(OnMessageEvent event) {
        updateMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the click position. Subtracting them makes the position index the
        // adapter's list.
        position = position - listView.getHeaderViewsCount();
        Messages messages = (Messages) adapter.getItem(position);
        if (messages.getMsg_id().equals("-1")) {
            SDActivity.startActivity(getContext(), null, SystemMsgFragment.class.getName());
            // Opening system messages clears that row's unread counter.
            DBMessageTools.getInstance(getContext()).removeNoReadMsg("-1", MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));
        } else {
            Friend friend = DBFriendTools.getInstance(getContext()).getFriendWithID(messages.getMsg_id());
            UserInfo userInfo;
            // A sender not found in the friends table opens chat with only the id, an empty name
            // and no avatar.
            if (friend == null) {
                userInfo = new UserInfo(messages.getMsg_id(), "", null);
            } else {
                userInfo = new UserInfo(friend.getUser_id(), friend.getUser_name(), Uri.parse(friend.getUser_head()));
            }
            ChatSingleFragment.startChat(getContext(), userInfo);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A hidden tab stops receiving events. Showing it again reloads the list and asks the
        // server for system messages.
        if (hidden) {
            unRegisterEventBus();
        } else {
            registerEventBus();

            updateMessage();
            checkSystemMsg();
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
        // The system-message check runs on every resume as well as on every unhide, one request
        // each time.
        checkSystemMsg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterEventBus();
    }
}
