/*
 * Group chat settings screen: it loads one group from the local database by the "target_id"
 * argument and shows its name, note, alias, member grid and three toggles. On every resume it
 * refreshes the group from the server and writes the result back to the local group and member
 * tables. Text edits are sent to the server when a field loses focus. Toggles write straight to
 * the local group and conversation tables. An owner who leaves must first transfer ownership
 * through the member picker, and the quit request follows. Outcomes reach the caller through
 * result code 1100 with the extras "is_quit_group" or "is_clear".
 */
package tv.galsalia.saonian.module.chat.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.friend.FastCheckFriendDiloag;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.create.GroupInviteUserFragment;
import tv.galsalia.saonian.module.group.create.GroupRemoveUserFragment;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.message.AgreedGroupRequestMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.user.ui.UserCodeFragment;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.utils.ChatBgUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.SelectChatBgDialog;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

/**
 * 群设置
 */
public class ChatGroupSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
                                                                      SelectChatBgDialog.OnPhotoSelectedCallback, AdapterView.OnItemClickListener,
                                                                      View.OnTouchListener, TextView.OnEditorActionListener,
                                                                      View.OnFocusChangeListener, FastCheckFriendDiloag.OnFriendsSelectListener {
    /**
     * Group id from the fragment arguments, set in init. It is the key for every local query and
     * server call, and incoming events are matched against it through chat_group_sn.
     */
    private String target_id;
    private GroupSettingUserAdapter adapter;
    /**
     * Local copy of the group. It stays null until init finds a stored row or getGroupInfo
     * succeeds, which is why most handlers check it first.
     */
    private Groups groups;
    private EditText et_group_name;
    private EditText et_note;
    private EditText et_note_name;
    /**
     * Members currently in the grid. updateUser replaces this reference rather than filling it,
     * and onItemClick maps grid positions against its size.
     */
    private ArrayList<GroupUser> list = new ArrayList<>();
    private Button btn_all_user;
    private GridView gv_user;
    private CheckBox cb_notify;
    private CheckBox cb_show_name;
    private CheckBox cb_top;
    private SelectChatBgDialog selectPhotoDialog;
    private View v_chat_bg;
    private View v_chat_clear;
    private View v_manager;
    private Button btn_manager;
    private Button btn_out;
    private View v_help_top; // 捕获触摸事件,用于判断是否点击在编辑框外
    /**
     * Set to true only by the owner-exit dialog. changeGroupMaster reads it after a successful
     * transfer to decide whether to quit, and a tap on the manager button resets it.
     */
    private boolean isOutGroup = false; // 是否需要退群操作
    private Button btn_erwm;


    @Override
    public String getTitle() {
        return "聊天信息";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_group_setting, null);
        gv_user = (GridView) view.findViewById(R.id.gv_user);
        btn_all_user = (Button) view.findViewById(R.id.btn_all_user);
        btn_erwm = (Button) view.findViewById(R.id.btn_erwm);
        btn_manager = (Button) view.findViewById(R.id.btn_mamager_user);
        btn_out = (Button) view.findViewById(R.id.btn_out);
        et_group_name = (EditText) view.findViewById(R.id.et_group_name);
        et_note = (EditText) view.findViewById(R.id.et_note);
        et_note_name = (EditText) view.findViewById(R.id.et_note_name);
        cb_notify = (CheckBox) view.findViewById(R.id.cb_notify_msg);
        cb_top = (CheckBox) view.findViewById(R.id.cb_top_msg);
        cb_show_name = (CheckBox) view.findViewById(R.id.cb_show_user_name);
        v_chat_bg = view.findViewById(R.id.btn_set_chat_bg);
        v_chat_clear = view.findViewById(R.id.btn_set_clear_msg);
        v_manager = view.findViewById(R.id.l_manager);
        v_help_top = view.findViewById(R.id.v_help_top);

        // The three edit fields also get click listeners, because init makes them non-focusable
        // and only onClick turns editing back on.
        btn_all_user.setOnClickListener(this);
        btn_erwm.setOnClickListener(this);
        btn_manager.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        et_group_name.setOnClickListener(this);
        et_note.setOnClickListener(this);
        et_note_name.setOnClickListener(this);
        v_chat_bg.setOnClickListener(this);
        v_chat_clear.setOnClickListener(this);
        gv_user.setOnItemClickListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Shows cached members from the database right away, while getGroupInfo fetches fresh data
        // in the background.
        updateUser();
        getGroupInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before updateUI, because init is what loads the group that updateUI
        // displays.
        registerEventBus();
        init();
        updateUI(groups);
    }

    private void init() {
        // Expects the "target_id" extra that startActivityForResult puts in the bundle.
        target_id = getArguments().getString("target_id");
        groups = DBGroupTools.getInstance(getContext()).queryWithGroupID(target_id);
        // The title text is cleared, and the left header button shows the number of stored
        // messages for this group instead, for example "聊天信息  （12）".
        getHeadView().getTitleTextView().setText("");
        // 获取该群聊天记录条数
        int msg_count = DBUserMessageTools.getInstance(getContext()).queryUserMsgCount(target_id, MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
        getHeadView().getButtonLeft().setText("聊天信息" + "  （" + msg_count + "）");
        selectPhotoDialog = new SelectChatBgDialog(getActivity(), this, CacheUtils.DIR_CACHE_IMAGE);
        selectPhotoDialog.setIsCrop(false);
        adapter = new GroupSettingUserAdapter(getContext(), list, 1);
        gv_user.setAdapter(adapter);
        updateUser();
        // Each field starts non-focusable so none of them grabs focus or raises the keyboard when
        // the screen opens. Losing focus later is what triggers a save, through onFocusChange.
        et_group_name.setFocusable(false);
        et_group_name.setFocusableInTouchMode(false);
        et_group_name.requestFocus();
        et_group_name.setOnEditorActionListener(this);
        et_group_name.setOnFocusChangeListener(this);
        et_note.setFocusable(false);
        et_note.setFocusableInTouchMode(false);
        et_note.requestFocus();
        et_note.setOnEditorActionListener(this);
        et_note.setOnFocusChangeListener(this);
        et_note_name.setFocusable(false);
        et_note_name.setFocusableInTouchMode(false);
        et_note_name.requestFocus();
        et_note_name.setOnEditorActionListener(this);
        et_note_name.setOnFocusChangeListener(this);
        // Touches on this helper view are checked against the edit fields so that a tap outside a
        // focused field ends editing.
        v_help_top.setOnTouchListener(this);
    }


    /**
     * 更新群成员
     */
    private void updateUser() {
        if (groups != null) {
            // 成员数量加上邀请/删除按钮共40格
            int count;
            int add_flag;
            // Level "1" is the owner, who gets both an invite cell and a remove cell: 38 members
            // plus 2 cells. Other users get 39 members plus 1 invite cell. Either way the grid
            // totals 40, and add_flag is the number of extra cells.
            if ("1".equals(groups.getMy_level())) {
                count = 38;
                add_flag = 2;
            } else {
                count = 39;
                add_flag = 1;
            }

            // count is passed as the member limit so that the member cells and the action cells
            // fit the 40-cell grid.
            list = DBGroupUserTools.getInstance(getContext()).queryUserWithGroupId(target_id, count);
            adapter.notifyDataSetChanged(list, add_flag);
        }
    }


    private void updateUI(Groups groups) {
        if (groups != null) {
            // Only the owner sees the management section and may rename the group. Every user can
            // edit the note, and the alias field is never disabled here.
            if ("1".equals(groups.getMy_level())) {
                v_manager.setVisibility(View.VISIBLE);
                et_group_name.setEnabled(true);
                et_note.setEnabled(true);
            } else {
                v_manager.setVisibility(View.GONE);
                et_group_name.setEnabled(false);
                et_note.setEnabled(true);
            }
            String user_count_str = groups.getJoined_user_count();
            if (user_count_str == null) {
                btn_all_user.setText("全部成员");
            } else {
                // The member count comes as text from the group record, so a missing value leaves
                // the plain label without brackets.
                btn_all_user.setText("全部成员" + "  （" + groups.getJoined_user_count() + "）");
            }
            et_group_name.setText(groups.getName());
            et_note.setText(groups.getMy_note());
            et_note_name.setText(groups.getMy_alias());
            // A null or 0 is_top shows as unchecked; any other number shows as checked.
            boolean is_top_boolean = groups.getIs_top() == null || groups.getIs_top() == 0 ? false : true;
            cb_top.setChecked(is_top_boolean);
            // A null disturb or show-name flag is shown as unchecked.
            if (groups.getIs_disturb() != null) {
                cb_notify.setChecked(groups.getIs_disturb());
            } else {
                cb_notify.setChecked(false);
            }
            if (groups.getIs_show_name() != null) {
                cb_show_name.setChecked(groups.getIs_show_name());
            } else {
                cb_show_name.setChecked(false);
            }
            // Listeners are attached after the initial setChecked calls, so filling in the boxes
            // does not write anything back. On later refreshes the toggle values are carried over
            // from the local copy, so the checked state stays the same and the listeners do not
            // fire.
            cb_top.setOnCheckedChangeListener(this);
            cb_notify.setOnCheckedChangeListener(this);
            cb_show_name.setOnCheckedChangeListener(this);
        }
    }

    public void onEventMainThread(OnMessageEvent event) {
        // Only group request events for this same group are handled. Type "4" is the case where
        // this user was removed, as the dialog text says.
        if (event.getType() == MessageUtil.MSG_TYPE.REQUEST_GROUP) {
            AgreedGroupRequestMessage requestMessage = (AgreedGroupRequestMessage) event.getMessage().getContent();
            String chat_group_sn = requestMessage.getChat_group_info().getChat_group_sn();
            if (target_id.equals(chat_group_sn)) {
                String type = requestMessage.getType();
                if ("4".equals(type)) {
                    Intent intent = new Intent();
                    // The result is marked as a quit so the caller reacts as it would to leaving
                    // the group. The confirm button then closes this screen.
                    intent.putExtra("is_quit_group", true);
                    getActivity().setResult(1100, intent);
                    final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                    dialog.show(getFragmentManager(), "提示", new SpannableString("您已被群主移除本群！"), "", "确定", null, "dialog_del", false, false, new View.OnClickListener() {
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


    /**
     * 获取群信息
     */
    private void getGroupInfo() {
        GroupApi.getInstance(getContext()).getGroupInfo(this, target_id, new TVHttpResponseHandler() {
            // Records whether onStart showed the loading dialog, so onFinish only dismisses a
            // dialog that this request opened. The dialog appears only when no cached group
            // exists.
            boolean isShowLoadding = false;

            @Override
            public void onStart() {
                if (groups == null) {
                    isShowLoadding = true;
                    showLoadding(R.string.getdata_loadding, false, false, null);
                }
            }

            @Override
            public void onFinish() {
                if (isShowLoadding) {
                    dismissLoaddingDelayed(200);
                }
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        JSONObject object = obj.getJSONObject("data");
                        JSONObject jsonObject = object.getJSONObject("chat_group_info");
                        Groups g = (Groups) GsonUtil.fromJson(jsonObject.toString(), Groups.class);
                        // The server copy is kept, but these four fields are taken from the local
                        // record, replacing whatever the server sent.
                        if (groups != null) { // 保留本地的免打扰、显示昵称、置顶和分组设置
                            g.setIs_disturb(groups.getIs_disturb());
                            g.setIs_show_name(groups.getIs_show_name());
                            g.setIs_top(groups.getIs_top());
                            g.setGroup_class(groups.getGroup_class());
                        }
                        groups = g;
                        // The merged group is stored before the UI refresh, so later database
                        // reads see the same values.
                        DBGroupTools.getInstance(getContext()).insertWithGroupID(groups);
                        updateUI(groups);
                        // 群成员
                        ArrayList<GroupUser> user_list = (ArrayList<GroupUser>) GsonUtil.fromJson(jsonObject.getJSONArray("joined_user_list").toString(), new TypeToken<ArrayList<GroupUser>>() {
                        }.getType());
                        // Members are tagged "1" and pending invitees "0", and both are stored
                        // under this group id.
                        for (GroupUser user : user_list) {
                            user.setGroup_id(target_id);
                            user.setIs_group_user("1");
                        }
                        // All stored rows for the group are deleted before inserting, so members
                        // who left on the server disappear locally. Invitees are inserted after
                        // the delete, so they survive it.
                        DBGroupUserTools.getInstance(getContext()).deleteUserWithGroupID(target_id);
                        DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(user_list);
                        // 等待邀请的人
                        ArrayList<GroupUser> user_list2 = (ArrayList<GroupUser>) GsonUtil.fromJson(jsonObject.getJSONArray("inviting_user_list").toString(), new TypeToken<ArrayList<GroupUser>>() {
                        }.getType());
                        for (GroupUser user : user_list2) {
                            user.setGroup_id(target_id);
                            user.setIs_group_user("0");
                        }
                        DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(user_list2);
                        // Rebuilds the grid from the rows just written.
                        updateUser();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is routed to the failure callback with the parse
                        // exception.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    String msg = getErrorMsg(responseString, "");
                    showToast(msg);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 修改群信息
     */
    private void updateGroupInfo() {
        SDLog.i("updateGroupInfo");
        // Values are trimmed, so adding only spaces counts as no change.
        final String group_name = et_group_name.getText().toString().trim();
        final String note = et_note.getText().toString().trim();
        final String note_name = et_note_name.getText().toString().trim();
        if (groups == null) {
            return;
        }
        // The request is skipped when all three values match the stored ones. A stored null never
        // matches: with my_note null and an empty note field, "".equals(null) is false, so the
        // request is sent.
        if (group_name.equals(groups.getName()) && note.equals(groups.getMy_note()) && note_name.equals(groups.getMy_alias())) {
            return;
        }
        GroupApi.getInstance(getContext()).udateGroupInfo(this, groups.getChat_group_sn(), group_name, "", note, note_name, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("修改群信息...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    // On success the server's message text is shown as the toast.
                    showToast(getErrorMsg(responseString, ""));
                    // The local record is updated only after the server accepts the change. After
                    // a failure the fields still hold the typed text, so the next focus loss finds
                    // a difference and sends it again.
                    groups.setName(group_name);
                    groups.setMy_note(note);
                    groups.setMy_alias(note_name);
                    Messages messages = new Messages();
                    messages.setMsg_id(groups.getChat_group_sn());
                    // The conversation title prefers the personal note and falls back to the group
                    // name. For example, an empty note with the name "Team" gives the title
                    // "Team".
                    String title = note;
                    if (StringUtil.isEmpty(title)) {
                        title = group_name;
                    }
                    messages.setTitle(title);
                    messages.setType(MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
                    // Only the id, title and type are set on this message object before the
                    // conversation row is updated.
                    DBMessageTools.getInstance(getContext()).updatedMessage(messages);
                    DBGroupTools.getInstance(getContext()).updateGroup(groups);
                } else {
                    String msg = getErrorMsg(responseString, "");
                    showToast(msg);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("修改群信息失败");
            }
        });
    }

    /**
     * 群主权限转让
     *
     * @param uuid
     */
    private void changeGroupMaster(String uuid) {
        GroupApi.getInstance(getContext()).changeGroupMaster(this, target_id, uuid, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("群主转让...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // After a successful transfer, an owner who was leaving goes on to quitGroup.
                // Otherwise the group is reloaded so the screen shows the new roles.
                if (isSuccess(responseString)) {
                    if (isOutGroup) {
                        // Cleared before quitting so that a later plain transfer does not quit
                        // again.
                        isOutGroup = false;
                        quitGroup();
                    } else {
                        getGroupInfo();
                    }
                } else {
                    // A rejected response shares the failure toast; the default text is used when
                    // the response carries no message.
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                String msg = getErrorMsg(responseString, "群主权限转让失败");
                showToast(msg);
            }
        });
    }

    /**
     * 退出群
     */
    private void quitGroup() {
        GroupApi.getInstance(getContext()).quitGroup(this, target_id, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding("退出群...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    // Removes the group, its members and its conversation row locally. It then
                    // returns the quit flag with code 1100 and leaves the screen.
                    DBGroupTools.getInstance(getContext()).deleteGroup(target_id);
                    DBGroupUserTools.getInstance(getContext()).deleteUserWithGroupID(target_id);
                    DBMessageTools.getInstance(getContext()).deleteMessageWithMsgID(target_id, MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
                    Intent intent = new Intent();
                    intent.putExtra("is_quit_group", true);
                    getActivity().setResult(1100, intent);
                    onBackPressed();
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                String msg = getErrorMsg(responseString, "退出群失败");
                showToast(msg);
            }
        });
    }

    private void poastHideSoftKey(int time) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs after a delay, by which time the fragment may have been
                // detached from its activity.
                if (mActivity != null) {
                    ScreenTools.hideSoftKeybord(mActivity);
                }
            }
        }, time);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every grid action is gated by Utils.checkAuth.
        if (Utils.checkAuth(getContext(), getFragmentManager())) {
            // Positions past the members are action cells. With 38 members for an owner, positions
            // 0 to 37 open member profiles, 38 opens invite and 39 opens remove.
            if (position < list.size()) { // 查看群成员
                GroupUser user = list.get(position);
                FriendInfoFragment.startActivityForResult(this, getActivity(), user.getUuid());
            } else if (position == list.size()) { // 邀请
                GroupInviteUserFragment.startActivity(getContext(), target_id);
            } else if (position > list.size()) { // 删除
                GroupRemoveUserFragment.startActivity(getContext(), target_id);
            }
        }
    }

    /**
     * 群主管理权转让
     */
    private void changeManager() {
        // A local list that shadows the member field; it holds only the picker candidates.
        ArrayList<Friend4UI> list = new ArrayList<>();
        ArrayList<GroupUser> list_user = DBGroupUserTools.getInstance(getContext()).queryUserWithGroupId(target_id);
        // Level "1" is excluded, so the current owner cannot pick themselves.
        for (GroupUser user : list_user) { // 除群主外的群成员
            if (!"1".equals(user.getLevel())) {
                Friend4UI f = new Friend4UI();
                f.setUser_name(user.getName());
                f.setUser_id(user.getUuid());
                f.setUser_head(user.getAvatar());
                list.add(f);
            }
        }
        // The selection comes back through onFriendsSelected, which transfers ownership to the
        // first person chosen.
        FastCheckFriendDiloag.show(getFragmentManager(), "群主管理权转让", true, list, this);
    }

    /**
     * 清空聊天记录
     */
    private void clearMsg() {
        final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
        dialog.show(getFragmentManager(), "提示", new SpannableString("清空了可就没了啊~"), null, "确定",
                "取消", "clear_msg_dialog", true, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes both the conversation entry and every stored message of this
                        // group. The result extra "is_clear" lets the caller clear its own view.
                        DBMessageTools.getInstance(getContext()).deleteMessageWithMsgID(target_id, MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
                        DBUserMessageTools.getInstance(getContext()).deleteMessageWithUserID(target_id, MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
                        Intent intent = new Intent();
                        intent.putExtra("is_clear", true);
                        getActivity().setResult(1100, intent);
                        showToast("已清空聊天记录");
                        dialog.dismissAllowingStateLoss();
                    }
                }, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v == v_chat_bg) {
            selectPhotoDialog.show(true, getFragmentManager(), "select_photo", this);
        } else if (v == v_chat_clear) {
            clearMsg();
        } else if (v == et_group_name || v == et_note || v == et_note_name) {
            // Turns focus back on for the tapped field. Gaining focus also raises the keyboard
            // through onFocusChange.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            ScreenTools.showSoftKeybord(mActivity, v);
        } else if (v == btn_manager) {
            // A plain transfer from the manager button must not be followed by a quit.
            isOutGroup = false;
            changeManager();
        } else if (v == btn_out) { // 管理员退群,先转让群,在退群
            if (groups != null) {
                // The owner cannot leave directly. Confirming sets isOutGroup and opens the
                // picker, so the quit happens only after a new owner is chosen.
                if ("1".equals(groups.getMy_level())) {
                    final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                    dialog.show(getFragmentManager(), "提示", new SpannableString("老大你要走啊，禅让一下呗~"), null, "确定",
                            "取消", "manager_dialog", true, true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isOutGroup = true;
                                    changeManager();
                                    dialog.dismissAllowingStateLoss();
                                }
                            }, null, null);
                } else {
                    // Non-owners quit with no confirmation step.
                    quitGroup();
                }
            }
        } else if (v == btn_all_user) {
            if (Utils.checkAuth(getContext(), getFragmentManager())) {
                // The full member list comes from the local database. It is shown without a
                // selection callback, so it is view-only.
                ArrayList<GroupUser> data = DBGroupUserTools.getInstance(getContext()).queryUserWithGroupId(target_id);
                ArrayList<Friend4UI> list_f = new ArrayList<>();
                for (GroupUser user : data) {
                    Friend4UI f = new Friend4UI();
                    f.setUser_id(user.getUuid());
                    f.setUser_name(user.getName());
                    f.setUser_head(user.getAvatar());
                    list_f.add(f);
                }
                FastCheckFriendDiloag.show(getFragmentManager(), "全部成员", false, true, list_f, null);
            }
        } else if (v == btn_erwm) {
            if (groups != null) {
                // The QR code page receives the group id, avatar and name.
                UserCodeFragment.startActivity(getContext(), true, groups.getChat_group_sn(), groups.getAvatar(), groups.getName(), "");
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Listeners are attached only in updateUI after a non-null group is shown, so groups is
        // set whenever this runs.
        if (buttonView == cb_notify) {
            groups.setIs_disturb(isChecked);
        } else if (buttonView == cb_top) {
            // The checkbox state is converted to the stored integer: checked gives 1, unchecked
            // gives 0.
            int is_top = 0;
            if (isChecked) {
                is_top = 1;
            }
            groups.setIs_top(is_top);
        } else if (buttonView == cb_show_name) {
            groups.setIs_show_name(isChecked);
        }
        // 更新会话列表
        Messages messages = new Messages();
        messages.setMsg_id(groups.getChat_group_sn());
        messages.setIs_top(groups.getIs_top());
        messages.setIs_disturb(groups.getIs_disturb());
        messages.setType(MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
        DBMessageTools.getInstance(getContext()).updatedMessage(messages);
        // 更新群表
        DBGroupTools.getInstance(getContext()).updateGroup(groups);
    }


    // ---------------------------------------- 选择聊天背景图 ---------------------------------------------------------
    @Override
    public void onPhotoselectedRes(int res_id) {
        // The background choice is stored per group id; one callback takes a bundled resource and
        // the other an image path.
        ChatBgUtils.saveChatBg(getContext(), target_id, res_id);
        showToast("已设置聊天背景");
    }

    @Override
    public void onPhotoselectedPath(String path) {
        ChatBgUtils.saveChatBg(getContext(), target_id, path);
        showToast("已设置聊天背景");
    }

    @Override
    public void onPhotoselectedFinal(String bannerimg) {
        // Called when choosing the photo fails, so only a failure toast is shown.
        showToast("设置聊天背景失败");
    }
    // ---------------------------------------- 选择聊天背景图 ----------------------------------------------------------

    @Override
    public void onFriendsSelected(ArrayList<Friend4UI> list) {
        // A null or empty selection does nothing. isOutGroup then keeps its value until the next
        // manager tap or successful transfer.
        if (list != null && list.size() > 0) {
            changeGroupMaster(list.get(0).getUser_id());
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus loss comes from an outside tap (checkEditTextTouch) or the Done key
        // (onEditorAction).
        if (hasFocus) {
            ScreenTools.showSoftKeybord(mActivity, v);
        } else {
            // The keyboard is hidden after 150 ms and the save runs after 300 ms. All three fields
            // call the same update, which sends all three values together.
            final View view = v;
            poastHideSoftKey(150);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view == et_group_name) {
                        updateGroupInfo();
                    } else if (view == et_note) {
                        updateGroupInfo();
                    } else if (view == et_note_name) {
                        updateGroupInfo();
                    }
                }
            }, 300);

        }
    }

    /**
     * 检查点击事件
     *
     * @param event
     * @return
     */
    private boolean checkEditTextTouch(MotionEvent event, EditText et) {
        boolean flag = false;
        if (et.hasFocus()) { // 键盘是否输入中
            Rect r = new Rect();
            et.getGlobalVisibleRect(r);
            // The event coordinates are relative to the helper view, while the rectangle is in
            // screen coordinates. Adding the status bar height lines them up: a touch at y 100
            // with a 50 px bar is compared as 150 against r.top.
            int status_bar_h = ScreenTools.getStatusBarHeight(mActivity);
            if (event.getY() + status_bar_h >= r.top && event.getY() + status_bar_h <= (r.top + et.getHeight())
                    && event.getX() >= r.left && event.getX() <= (r.left + et.getWidth())) {
                // 点击的在编辑框内
            } else { // 点击的在编辑框外
                // Making the field non-focusable drops its focus, which fires onFocusChange and
                // saves the edit. Returning true consumes the touch.
                et.setFocusable(false);
                et.setFocusableInTouchMode(false);
                et.requestFocus();
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a focused field can match, so at most one field ends editing per touch. Touches
        // outside all fields while none is focused pass through.
        if (checkEditTextTouch(event, et_group_name)) {
            return true;
        } else if (checkEditTextTouch(event, et_note)) {
            return true;
        } else if (checkEditTextTouch(event, et_note_name)) {
            return true;
        }
        return false;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done works like an outside tap: the field becomes non-focusable, loses focus and
        // triggers the save. Returning false lets the editor's default handling continue.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v.setFocusable(false);
            v.requestFocus();
            ScreenTools.hideSoftKeybord(mActivity);
        }
        return false;
    }

    //---------------------------------------- Result ----------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the photo dialog receives the picked or captured image.
        super.onActivityResult(requestCode, resultCode, data);
        // 照片选择
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
    }

    //--------------------------------- startActivityForResult --------------------------------
    public static void startActivityForResult(Activity context, Fragment fragment, String target_id) {
        // Uses request code 1100, the same value this screen passes to setResult.
        Bundle bundle = new Bundle();
        bundle.putString("target_id", target_id);
        SDActivity.startActivityForResult(context, fragment, 1100, bundle, ChatGroupSettingFragment.class.getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and also in onActivityCreated. Unregistered in both onStop and
        // onDestroy, so events arrive only while the fragment is started.
        registerEventBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        unRegisterEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }
}
