/*
 * Provides the shared chat screen for one conversation; subclasses decide the message kind and
 * supply stored history through getMsgListFromDB. On startup the history is loaded into list_all,
 * and a time row is inserted wherever two neighbouring messages are more than two minutes apart.
 * Each pull-down then moves a page of up to 15 rows from the end of list_all to the front of
 * list_msg, which is the list the adapter displays. Incoming OnMessageEvent posts for this target
 * are parsed and appended to list_msg, while friend-removal and group-removal notices show a
 * dialog that leaves the screen. Outgoing content becomes a pending ChatMessage that is shown and
 * saved first, then sent through RongIMClient, whose callbacks mark it sent or failed and write it
 * back to the database.
 */
package tv.galsalia.saonian.module.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.SDpopupWindow;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.chat.adapter.MsgAdapter;
import tv.galsalia.saonian.module.chat.adapter.MsgInformationProvider;
import tv.galsalia.saonian.module.chat.adapter.MsgLeftProvider;
import tv.galsalia.saonian.module.chat.adapter.MsgRightProvider;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.chat.view.ChatModuleView;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.message.AgreedFriendRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.AgreedGroupRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.ChatBgUtils;
import tv.galsalia.saonian.utils.Config;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

/**
 * Receives composer callbacks (sendMsg, onAnonymousChange) from ChatModuleView and pull events
 * from the list, and is registered in headView as the click listener of the header's right button;
 * subclasses provide getMsgKind and getMsgListFromDB.
 */
public abstract class ChatBaseFragment extends BaseFragment implements ChatModuleView.onChatMsgListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    protected ChatModuleView chatModuleView;
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    /**
     * The adapter renders list_msg with the left, right and information row providers. It is
     * created in initList, so every method that notifies it assumes onActivityCreated has already
     * run.
     */
    protected MsgAdapter adapter;
    // 聊天背景
    private ImageView iv_bg;

    // 目标的id
    protected String target_id;
    // 自己的信息
    protected UserInfo user_me;
    // 相差多少毫秒添加时间显示
    int time_c = 1000 * 60 * 2;

    // 保存从数据库中取到的所有聊天
    protected ArrayList<ChatMessage> list_all = new ArrayList<ChatMessage>();
    // 当前显示的聊天
    protected ArrayList<ChatMessage> list_msg = new ArrayList<ChatMessage>();

    // 根据消息种类获取会话类型（群，个人）
    private Conversation.ConversationType getConversationType() {
        // Only the GROUP kind maps to a group conversation; every other kind, including STRANGE
        // and USER, is sent and matched as a private one.
        return getMsgKind() == MessageUtil.MSG_KIND.GROUP ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_base, null);

        iv_bg = (ImageView) view.findViewById(R.id.iv_chat_bg);

        // ChatModuleView wraps the composer area inside l_chat_module_root and reports sends and
        // anonymity changes back through this fragment's onChatMsgListener methods.
        chatModuleView = new ChatModuleView(getActivity(), this, getFragmentManager(), view.findViewById(R.id.l_chat_module_root), getMsgKind());
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        // listView is the inner ListView of the pull-to-refresh wrapper; rows are selected and
        // scrolled through it, while refresh completion is reported on refreshListView.
        listView = refreshListView.getRefreshableView();

        chatModuleView.setChatMsgListener(this);
        refreshListView.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the composer at the
        // bottom stays above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Order matters here: init fills target_id and user_me, which event handling and sending
        // read, and initList creates the adapter and starts the first history load, which needs
        // the list view built in onCreateView.
        init();
        headView();
        initList();


    }

    private void init() {
        // The hosting code must pass the conversation target under the "target_id" argument key.
        target_id = getArguments().getString("target_id");
        UserDataUtils ud = new UserDataUtils(getActivity());
        // user_me starts as the logged-in user from stored data; onAnonymousChange later
        // overwrites its id and name in place, and sendMsg attaches this same object to every
        // outgoing message.
        user_me = new UserInfo(ud.getUUID(), ud.getNickName(), Uri.parse(ud.getHeadImage()));
    }

    private void headView() {
        getHeadView().getButtonRight().setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_icon_group_info, 0, 0, 0);
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    private void initList() {
        List<Class<? extends IViewProvider>> providers = new ArrayList<>();
        providers.add(MsgLeftProvider.class);
        providers.add(MsgRightProvider.class);
        providers.add(MsgInformationProvider.class);
        // The adapter is backed by list_msg itself, so every change to list_msg must be followed
        // by notifyDataSetChanged before the rows redraw.
        adapter = new MsgAdapter(this, getActivity(), getFragmentManager(), list_msg, providers, getMsgKind());
        listView.setAdapter(adapter);
        updateMessage();
    }

    // 加载更多聊天信息
    private void updateMoreMsg() {
        // Runs after 300 ms and first ends the pull-to-refresh animation, even when list_all is
        // empty and nothing is moved.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
                int end = list_all.size();
                if (end > 0) {
                    // Takes the last 15 rows at most. With 40 rows in list_all, start is 25 and
                    // rows 25 to 39 move; with 10 rows, start would be -5 and is clamped to 0, so
                    // all 10 move.
                    int start = end - 15;
                    if (start < 0)
                        start = 0;
                    List<ChatMessage> tmp = list_all.subList(start, end);
                    int selection = tmp.size();
                    list_msg.addAll(0, tmp);
                    // Clearing the subList view removes those rows from list_all itself, so the
                    // next pull takes the 15 rows before them. With 40 rows, successive pulls move
                    // 15, 15 and then 10, after which end is 0 and nothing happens.
                    tmp.clear();
                    adapter.notifyDataSetChanged(list_msg);
                    // Jumps to index selection + 1, near the row that was on top before the
                    // prepend, instead of leaving the view at the newly added older rows.
                    listView.setSelection(selection + 1);
                }
            }
        }, 300);
    }

    // 取数据
    protected void updateMessage() {
        // Replaces list_all with a fresh load; gaps are measured as later time minus earlier time,
        // so the rows are treated as oldest first.
        list_all = getMsgListFromDB();
        // 相隔超过2分钟添加一个时间
        for (int i = 1; i < list_all.size(); i++) {
            ChatMessage msg = list_all.get(i - 1);
            ChatMessage msg1 = list_all.get(i);
            // If either time is not a number, Long.valueOf throws and that pair simply gets no
            // time row.
            try {
                long time = Long.valueOf(msg.getMsg_time());
                long time1 = Long.valueOf(msg1.getMsg_time());
                if (time1 - time > time_c) {
                    list_all.add(i, Utils.getTimeMsg(time1));
                }
            } catch (NumberFormatException e) {
            }
        }
        // The oldest message also gets a time row in front of it, provided its time parses.
        if (list_all.size() > 0) {
            try {
                ChatMessage msg = list_all.get(0);
                long time = Long.valueOf(msg.getMsg_time());
                list_all.add(0, Utils.getTimeMsg(time));
            } catch (NumberFormatException e) {
            }
        }


        // 取15条
        list_msg.clear();
        // The first page is loaded the same way as a pull-down, so it appears 300 ms later;
        // list_msg is emptied beforehand so that a reload does not duplicate rows.
        updateMoreMsg();
        // Runs immediately, using the count the adapter reports before the delayed page is added.
        listView.setSelection(adapter.getCount());
    }

    // 判断新消息之前是否需要添加时间
    private void checkNewMsgAddTime(ChatMessage new_msg) {
        // Compares only against the last shown row, so an empty list_msg gets no time row, and
        // unparsable times are ignored as in updateMessage. Callers must run this before appending
        // the new message, or it would compare the message with itself.
        if (list_msg.size() > 0) {
            ChatMessage msg_last = list_msg.get(list_msg.size() - 1);

            try {
                long time = Long.valueOf(msg_last.getMsg_time());
                long time1 = Long.valueOf(new_msg.getMsg_time());
                if (time1 - time > time_c) {
                    list_msg.add(Utils.getTimeMsg(time1));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Holds the name last typed in the anonymous popup so the popup opens prefilled with it next
     * time; it starts empty.
     */
    private String niming_last = "";

    /**
     * Receives each OnMessageEvent while the fragment is registered, from onCreate until
     * onDestroy. The name asks the event bus to deliver the event on the main thread, which the
     * list updates here need.
     */
    public void onEventMainThread(OnMessageEvent event) {
        // A message belongs to this screen only when both its conversation type and its target id
        // match. Other events fall through to the friend and group branches, which check the
        // target in their own way.
        if (event.getMessage().getConversationType() == getConversationType()
                && target_id.equals(event.getMessage().getTargetId())) {


            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setUserInfo(event.getMessage().getContent().getUserInfo());
            UserMessage msg = null;
            if (event.getType() == MessageUtil.MSG_TYPE.TEXT) {
                msg = MessageUtil.passerUserMessageText(getActivity(), event.getMessage());
                // Each parsed message is tagged with this screen's kind; the user card branch
                // below does not set a kind.
                msg.setMsg_kind(MessageUtil.getMsgKind(getMsgKind()));
            } else if (event.getType() == MessageUtil.MSG_TYPE.IMAGE) {
                msg = MessageUtil.passerUserMessageImage(getActivity(), event.getMessage());
                msg.setMsg_kind(MessageUtil.getMsgKind(getMsgKind()));
            } else if (event.getType() == MessageUtil.MSG_TYPE.LOCATION) {
                msg = MessageUtil.passerUserMessageLocation(getActivity(), event.getMessage());
                msg.setMsg_kind(MessageUtil.getMsgKind(getMsgKind()));
            } else if (event.getType() == MessageUtil.MSG_TYPE.VOICE) {
                msg = MessageUtil.passerUserMessageVoice(getActivity(), event.getMessage());
                msg.setMsg_kind(MessageUtil.getMsgKind(getMsgKind()));
            }
            // 用户名片
            else if (event.getType() == MessageUtil.MSG_TYPE.USER_CARD) {
                msg = MessageUtil.passerUserCardMsg(getActivity(), event.getMessage());
            }
            // 通知类型
            else if (event.getType() == MessageUtil.MSG_TYPE.INFORMATION) {
                Message message = event.getMessage();
                MessageContent messageContent = message.getContent();
                // Only group-join notices produce a row; any other information content leaves msg
                // null and nothing is shown.
                if (messageContent instanceof AgreedGroupRequestMessage) {
                    msg = MessageUtil.paserAddNewGroup(getContext(), message);
                }
            }
            // Unrecognised types leave msg null, but unread markers for the target are still
            // cleared below because the chat is open.
            if (null != msg) {
                chatMessage.clone(msg);
                checkNewMsgAddTime(chatMessage);
                list_msg.add(chatMessage);
                adapter.notifyDataSetChanged(list_msg);
                // Scrolls toward position list_msg.size() so that the new last row comes into
                // view.
                listView.smoothScrollToPosition(list_msg.size());
            }
            // 确认阅读成功remove收发的id
            removeNoReadMsg(target_id, getMsgKind());
        } else if (event.getType() == MessageUtil.MSG_TYPE.REQUEST_FRIEND
                && target_id.equals(event.getMessage().getTargetId())
                && getConversationType() == Conversation.ConversationType.PRIVATE) {
            // This branch is reached only when the first check failed, for a private screen whose
            // target matches the event's target id. The content is cast directly, so
            // REQUEST_FRIEND events must carry an AgreedFriendRequestMessage.
            AgreedFriendRequestMessage friendRequestMessage = (AgreedFriendRequestMessage) event.getMessage().getContent();
            String purpose = friendRequestMessage.getPurpose();
            String type = friendRequestMessage.getType();
            // Purpose "1" together with type "4" is the only combination acted on; any other pair
            // is ignored.
            if ("1".equals(purpose) && "4".equals(type)) {
                // 对方解除了好友关系
                chatModuleView.setFriend(false);
                // The composer is switched to non-friend mode first. The confirm button closes the
                // dialog with dismissAllowingStateLoss, which works even after state has been
                // saved, and then leaves the screen.
                final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                dialog.show(getFragmentManager(),
                        "提示", new SpannableString("对方已经解除好友关系！"),
                        "", "确定", null, "dialog_del",
                        false, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                onBackPressed();
                            }
                        }, null, null);
            }

        }
        // 群活动的信息
        else if (event.getType() == MessageUtil.MSG_TYPE.REQUEST_GROUP && getConversationType() == Conversation.ConversationType.GROUP) {
            // Group events are matched on group screens only, and by the group serial number in
            // the content rather than by the message target id; type "4" is the only type acted
            // on.
            AgreedGroupRequestMessage groupRequestMessage = (AgreedGroupRequestMessage) event.getMessage().getContent();
            String group_sn = groupRequestMessage.getChat_group_info().getChat_group_sn();
            if (target_id.equals(group_sn)) {
                String type = groupRequestMessage.getType();
                if ("4".equals(type)) {
                    // Follows the same dialog flow as the friend case: confirming closes the
                    // dialog and leaves the screen.
                    final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                    dialog.show(getFragmentManager(),
                            "提示", new SpannableString("您已被群主移除本群！"),
                            "", "确定", null, "dialog_del",
                            false, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismissAllowingStateLoss();
                                    onBackPressed();
                                }
                            }, null, null);
                }
            }

        }
    }

    // 构建一条待发送的消息
    public ChatMessage getSendMessage(MessageContent content) {
        // Builds the local row for an outgoing message. is_me 1 marks it as the user's own, and
        // is_send -1 marks it pending until a send callback sets 1 on success or 0 on error.
        ChatMessage userMessage = new ChatMessage();
        userMessage.setMsg_kind(MessageUtil.getMsgKind(getMsgKind()));
        userMessage.setIs_me(1);
        userMessage.setIs_send(-1);
        // 使用uuid生成唯一id
        String msg_id = UUID.randomUUID().toString();
        // A random UUID gives each outgoing row its database id; image messages replace it further
        // down.
        userMessage.setMsg_id(msg_id);
        // The time is stored as a millisecond string, the same form the time-row checks parse.
        userMessage.setMsg_time(System.currentTimeMillis() + "");
        userMessage.setFrom_user_id(user_me.getUserId());
        userMessage.setTarget_id(target_id);
        // 保存头像地址
        userMessage.setFrom_user_head(Utils.getPathByUri(getContext(), user_me.getPortraitUri()));
        userMessage.setFrom_user_name(user_me.getName());

        // add extra
        UserDataUtils ud = new UserDataUtils(getContext());
        // The extra JSON carries a type code for the screen kind (STRANGE "2", GROUP "1", USER
        // "3", anything else "0") plus the sender's sex, home province and school from stored
        // profile data. The same string is later attached to the outgoing content.
        JSONObject obj_extra = new JSONObject();
        try {
            if (getMsgKind() == MessageUtil.MSG_KIND.STRANGE) {
                obj_extra.put("type", "2");
            } else if (getMsgKind() == MessageUtil.MSG_KIND.GROUP) {
                obj_extra.put("type", "1");
            }
            // 个人信息
            else if (getMsgKind() == MessageUtil.MSG_KIND.USER) {
                obj_extra.put("type", "3");
            } else {
                obj_extra.put("type", "0");
            }
            obj_extra.put("sex", ud.getSex());
            obj_extra.put("place", ud.getNative_place_province());
            obj_extra.put("school", ud.getMain_school_name());
        } catch (JSONException e) {
            // A failed put is only logged, and the extra keeps whatever keys were added before the
            // failure.
            e.printStackTrace();
        }

        userMessage.setExtra(obj_extra.toString());

        // Each known content type sets the row's type and fields and then receives the same extra
        // string; content of any other type yields a row with no message type.
        if (content instanceof TextMessage) {
            userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.TEXT));
            TextMessage msg = (TextMessage) content;
            userMessage.setMsg_content(msg.getContent());

            msg.setExtra(userMessage.getExtra());
        } else if (content instanceof ImageMessage) {
            userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.IMAGE));
            ImageMessage img = (ImageMessage) content;
            // The image row takes its id from the image content's existing extra. That extra is
            // read here, before it is overwritten with the JSON below; swapping the two steps
            // would make the id the JSON text.
            userMessage.setMsg_id(img.getExtra());

            if (img.getRemoteUri() != null)
                userMessage.setImg_url(img.getRemoteUri().toString());
            userMessage.setImg_thum(Utils.getPathByUri(getActivity(), img.getThumUri()));
            userMessage.setImg_local(Utils.getPathByUri(getActivity(), img.getLocalUri()));

            img.setExtra(userMessage.getExtra());
        } else if (content instanceof VoiceMessage) {
            userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.VOICE));
            VoiceMessage voiceMessage = ((VoiceMessage) content);
            // Voice rows keep the audio file path in img_url, and location rows below keep the map
            // image URI there too.
            userMessage.setImg_url(Utils.getPathByUri(getContext(), voiceMessage.getUri()));
            userMessage.setMsg_voice_length(voiceMessage.getDuration());

            voiceMessage.setExtra(userMessage.getExtra());
        } else if (content instanceof LocationMessage) {
            userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.LOCATION));
            LocationMessage locationMessage = ((LocationMessage) content);
            userMessage.setImg_url(locationMessage.getImgUri().toString());
            userMessage.setLatitude(locationMessage.getLat());
            userMessage.setLongitude(locationMessage.getLng());

            locationMessage.setExtra(userMessage.getExtra());
        }
        //  用户名片
        else if (content instanceof UserCardMessage) {
            userMessage.setMsg_type(MessageUtil.getMsgType(MessageUtil.MSG_TYPE.USER_CARD));
            UserCardMessage msg = (UserCardMessage) content;
            userMessage.setMsg_content(msg.getMsg());
            userMessage.setCard_user_id(msg.getUser_id());
            userMessage.setCard_user_name(msg.getUser_name());
            userMessage.setCard_user_head(msg.getUser_icon());

            msg.setExtra(userMessage.getExtra());
        }

        return userMessage;
    }

    // 储存信息到列表
    private ChatMessage dataChange(MessageContent content) {
        // Shows and saves the pending row before any network call, so it appears at once and stays
        // stored if the send fails. checkNewMsgAddTime runs before the add so that the time row
        // lands above the message.
        ChatMessage msg = getSendMessage(content);
        // 检测是否需要添加时间显示
        checkNewMsgAddTime(msg);
        list_msg.add(msg);
        adapter.notifyDataSetChanged(list_msg);
        listView.smoothScrollToPosition(list_msg.size());
        // 保存
        DBUserMessageTools.getInstance(getActivity()).insertWithMsgID(msg);
        // 更新数据
        MessageUtil.updateMessagesDB(getContext(), target_id, msg);
        // Returns the same object the list holds, so status changes made in the send callbacks
        // show in the list on the next notify.
        return msg;
    }

    // 确认阅读成功remove收发的id
    protected void removeNoReadMsg(String msg_id, MessageUtil.MSG_KIND msg_kind) {
        // Empty ids are skipped. Every caller in this class passes target_id, so markers are
        // cleared per conversation and kind.
        if (StringUtil.isNotEmpty(msg_id)) {
            DBMessageTools.getInstance(getActivity()).removeNoReadMsg(msg_id, MessageUtil.getMsgKind(msg_kind));
        }
    }


    // 发送信息
    @Override
    public void sendMsg(MessageContent msg) {
        // Attaches the current user_me, which may carry the anonymous id "-1" and a chosen name.
        msg.setUserInfo(user_me);

        // 先更新列表
        ChatMessage chatMessage = dataChange(msg);

        // Message.obtain addresses this conversation, and the row's extra is copied onto the
        // envelope as well as onto the content.
        Message message = Message.obtain(target_id, getConversationType(), msg);
        // 发送信息
        message.setExtra(chatMessage.getExtra());
        // Content of a type not listed here is shown and saved by dataChange but never sent.
        if (msg instanceof TextMessage) {
            sendTextMsg(message, chatMessage);
        } else if (msg instanceof ImageMessage) {
            sendImageMsg(message, chatMessage);
        } else if (msg instanceof VoiceMessage) {
            sendVoiceMsg(message, chatMessage);
        } else if (msg instanceof LocationMessage) {
            sendLocationMsg(message, chatMessage);
        } else if (msg instanceof UserCardMessage) {
            sendCardMsg(message, chatMessage);
        }
        // Unread markers are cleared right after dispatch; the send itself finishes later, in the
        // callbacks.
        removeNoReadMsg(target_id, getMsgKind());
    }

    @Override
    public void onAnonymousChange(boolean isAnonymous) {
        // Turning anonymity on opens a centred popup for a name with the keyboard shown. The OK
        // button only dismisses the popup, and the dismiss listener does the actual work.
        if (isAnonymous) {
            final SDpopupWindow window = new SDpopupWindow(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setContentView(R.layout.dialog_anonymous);
            window.showAtLocation(getView(), Gravity.CENTER, 0, 0);
            final EditText et_name = (EditText) window.getContextView().findViewById(R.id.et_name);
            et_name.setText(niming_last);
            View v_ok = window.getContextView().findViewById(R.id.btn_ok);
            ScreenTools.showSoftKeybord(getContext(), et_name);
            v_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
            window.setOnDismissListener(new SDpopupWindow.DismissListener() {
                @Override
                public void Dismiss() {
                    // This runs on every dismissal of the popup. The trimmed name is remembered
                    // even when empty, an empty one is replaced with the fixed default, and
                    // user_me is then changed in place so later sends use id "-1" and this name
                    // until anonymity is turned off.
                    String name = et_name.getText().toString().trim();
                    niming_last = name;
                    if (name.equals(""))
                        name = "匿名";
                    SDLog.i("Dismiss  " + name);

                    // 用户信息
                    user_me.setUserId("-1");
                    user_me.setName(name);
                }
            });
        } else {
            // Turning anonymity off restores the stored id and nickname; the portrait is never
            // changed by either path.
            UserDataUtils ud = new UserDataUtils(getContext());
            user_me.setUserId(ud.getUUID());
            user_me.setName(ud.getNickName());
        }
    }

    private void sendCardMsg(Message message, final ChatMessage chatMessage) {
        // All send methods share this callback shape: onSuccess sets is_send 1, onError sets 0,
        // the row is written back with updateUserMessage, and the list redraws; onAttached does
        // nothing. Cards go through the plain sendMessage call.
        RongIMClient.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                chatMessage.setIs_send(1);
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                chatMessage.setIs_send(0);
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }
        });
    }

    // 发送位置信息
    private void sendLocationMsg(Message message, final ChatMessage chatMessage) {
        // Uses the location-specific send; on both outcomes img_url is refreshed from the returned
        // content's image URI before saving.
        RongIMClient.getInstance().sendLocationMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                LocationMessage locationMessage = ((LocationMessage) message.getContent());
                chatMessage.setIs_send(1);

                chatMessage.setImg_url(Utils.getPathByUri(Config.context, locationMessage.getImgUri()));

                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                LocationMessage locationMessage = ((LocationMessage) message.getContent());
                chatMessage.setIs_send(0);

                chatMessage.setImg_url(Utils.getPathByUri(Config.context, locationMessage.getImgUri()));
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }
        });


    }

    // 发送语音信息
    private void sendVoiceMsg(Message message, final ChatMessage chatMessage) {
        RongIMClient.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                // On both outcomes the returned content's audio URI is resolved to a path again
                // before saving.
                VoiceMessage voiceMessage = ((VoiceMessage) message.getContent());
                chatMessage.setIs_send(1);

                chatMessage.setImg_url(Utils.getPathByUri(Config.context, voiceMessage.getUri()));
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                VoiceMessage voiceMessage = ((VoiceMessage) message.getContent());
                SDLog.i("voice send err : " + voiceMessage.getUri().toString());
                chatMessage.setIs_send(0);

                chatMessage.setImg_url(Utils.getPathByUri(Config.context, voiceMessage.getUri()));
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }
        });
    }

    private void sendImageMsg(Message message, final ChatMessage chatMessage) {

        // The local and thumbnail paths are captured before sending because the callbacks
        // overwrite those row fields; both files are deleted on success and on failure.
        final String path_thum = chatMessage.getImg_thum();
        final String path_local = chatMessage.getImg_local();
        RongIMClient.getInstance().sendImageMessage(message, "", "", new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                FileUtil.delFile(path_local);
                FileUtil.delFile(path_thum);
                ImageMessage img_msg = (ImageMessage) message.getContent();
                chatMessage.setIs_send(0);

                // 上传失败时可能没有远程地址
                if (img_msg.getRemoteUri() != null)
                    chatMessage.setImg_url(img_msg.getRemoteUri().toString());
                chatMessage.setImg_thum(Utils.getPathByUri(Config.context, img_msg.getThumUri()));
                chatMessage.setImg_local(Utils.getPathByUri(Config.context, img_msg.getLocalUri()));

                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }


            @Override
            public void onSuccess(Message message) {
                FileUtil.delFile(path_local);
                FileUtil.delFile(path_thum);
                ImageMessage img_msg = (ImageMessage) message.getContent();
                chatMessage.setIs_send(1);

                // On success the row points at the remote image, plus the thumbnail and local
                // paths taken from the returned content.
                chatMessage.setImg_url(img_msg.getRemoteUri().toString());
                chatMessage.setImg_thum(Utils.getPathByUri(Config.context, img_msg.getThumUri()));
                chatMessage.setImg_local(Utils.getPathByUri(Config.context, img_msg.getLocalUri()));

                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
    }

    // 发送文本信息
    private void sendTextMsg(Message message, final ChatMessage chatMessage) {
        // Text uses the same callback handling as cards.
        RongIMClient.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                chatMessage.setIs_send(1);
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                chatMessage.setIs_send(0);
                // 修改数据库
                DBUserMessageTools.getInstance(Config.context).updateUserMessage(chatMessage);

                adapter.notifyDataSetChanged(list_msg);
                listView.smoothScrollToPosition(list_msg.size());
            }
        });

    }

    // 下拉到头部
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Each pull-down moves the next older page of up to 15 rows into view.
        updateMoreMsg();
    }

    // 上拉到底部 -- 没有上拉刷新
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The composer view receives every result first, so its own requests are handled whatever
        // the codes checked here.
        chatModuleView.onActivityResult(requestCode, resultCode, data);
        // Results for request code 1100 can ask to clear history, which empties both lists so a
        // pull-down has nothing left to load, and to quit the group, which leaves the screen; the
        // two flags are checked independently.
        if (requestCode == 1100 && data != null) {
            boolean isClear = data.getBooleanExtra("is_clear", false);
            if (isClear) {
                list_msg.clear();
                list_all.clear();
                adapter.notifyDataSetChanged(list_msg);
            }
            boolean is_quit_group = data.getBooleanExtra("is_quit_group", false);
            if (is_quit_group) {
                onBackPressed();
            }
        } else if (requestCode == 1102 && data != null) {
            // For request code 1102, a deleted friend closes the whole hosting activity rather
            // than just going back.
            boolean is_del_friend = data.getBooleanExtra("is_del_friend", false);
            if (is_del_friend) {
                getActivity().finish();
            }
        }
    }

    /**
     * The kind decides the conversation type, the extra type code and which unread markers are
     * cleared.
     */
    protected abstract MessageUtil.MSG_KIND getMsgKind();

    /**
     * updateMessage treats the returned list as oldest first and pages from its end; the list
     * becomes list_all and shrinks as pages are shown.
     */
    protected abstract ArrayList<ChatMessage> getMsgListFromDB();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Event registration starts here, before the view and adapter exist, and lasts until
        // onDestroy.
        registerEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is reloaded on every resume so that a changed background for this target
        // shows on return; iv_bg stays null until onCreateView runs.
        if (iv_bg != null) {
            ImageLoader.getInstance().displayImage(ChatBgUtils.getChatBg(getContext(), target_id), iv_bg, getDisplayImageOptions(false));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unread markers are cleared on both pause and stop.
        removeNoReadMsg(target_id, getMsgKind());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Voice playback is also stopped here, so that audio does not continue once the screen is
        // hidden.
        removeNoReadMsg(target_id, getMsgKind());
        // 停止语音消息播放
        adapter.stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }
}
