/*
 * Runs a match-chat screen in which the user sets filters and starts a search. The filters are
 * school province, school, major, native province with an include/exclude switch, birth decade,
 * sex, and the checked constellation and zodiac cells. startSuiYuan sends these strings to
 * FriendApi. A pushed SuiyuanRequestMessage of type "1" then supplies the partner's target_id, and
 * type "2" ends the match. Match state is kept in UserDataUtils (flag, target id, real-name flag,
 * anonymous name, partner sex) and in the inherited target_id: init restores it, the push handler
 * and quitSuiYuan write it, and onTouch and onBackPressed read it to decide what is allowed. A
 * two-page guide image sits in front of the first search, school and major pickers load their
 * lists through UserApi, and AMap location fills the coordinates sent with the school request.
 */
package tv.galsalia.saonian.module.suiyuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;
import com.galsalia.SDK.widget.SDpopupWindow;
import com.galsalia.SDK.widget.callback.OnCallbackListener;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.bean.Area;
import tv.galsalia.saonian.module.bean.AreaSort;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.module.chat.ChatBaseFragment;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.chat.view.ChatModuleView;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.message.SuiyuanRequestMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.suiyuan.adapter.XinZuoAdapter;
import tv.galsalia.saonian.module.suiyuan.bean.XingZuoBean;
import tv.galsalia.saonian.module.user.bean.Major;
import tv.galsalia.saonian.module.user.bean.School;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.AMapLocationUtils;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.utils.ChatBgUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.ClearTextView;
import tv.galsalia.saonian.view.MyGridView;
import tv.galsalia.saonian.view.SelectChatBgDialog;
import tv.galsalia.saonian.view.SelectSchoolDiloag;
import tv.galsalia.saonian.view.TVBaseDialogFragment;
import tv.galsalia.saonian.view.sortlistview.FastSearchDiloag;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/**
 * Acts as the listener for its own clicks, radio groups, the chat input bar, location updates,
 * touches on the input area, background picks and clear taps on four ClearTextView fields, and
 * each callback writes into the filter strings that startSuiYuan later sends.
 */
public class SuiYuanChatFragment extends ChatBaseFragment implements ChatModuleView.onChatMsgListener,
        RadioGroup.OnCheckedChangeListener, AMapLocationListener, View.OnTouchListener,
        SelectChatBgDialog.OnPhotoSelectedCallback, ClearTextView.TextClearListener {

    /**
     * Area above the input bar; onTouch consumes touches on it while there is no active partner,
     * so the user cannot type before a match.
     */
    private View v_chat_module_top;
    /**
     * Grids over list_xinzuo and list_shuxiang; startSuiYuan reads the checked state from the
     * beans in those lists, not from the grids.
     */
    private MyGridView gv_xz, gv_sx;
    /**
     * Filter panels; selecting a tab in rg_switch hides all four and then shows only the matching
     * one.
     */
    private View v_tab1, v_tab2, v_tab3, v_tab4;
    /**
     * rg_birth_place sets native_place_province_exclude, rg_birthday sets years and rg_sex sets
     * sex in onCheckedChanged.
     */
    private RadioGroup rg_birth_place, rg_birthday, rg_sex;
    private RadioGroup rg_switch;
    /**
     * The btn_ buttons copy the user's own profile values into the matching fields, while tapping
     * a tv_ field opens a picker instead; btn_next and btn_ok share one click path.
     */
    private Button btn_birth_place, btn_school_place, btn_school_name, btn_school_zhuanye, btn_next, btn_ok;
    private TextView tv_birth_place, tv_school_name, tv_school_zhuanye, tv_school_place, tv_chat_num;

    /**
     * v_switch is the filter panel toggled by btn_switch; it is hidden when a search request
     * succeeds, a match arrives or the user quits.
     */
    private View v_switch, btn_switch;
    /**
     * Guide image whose tag "page_1" or "page_2" records the page shown; while it is visible,
     * btn_next and btn_ok advance the guide instead of searching.
     */
    private ImageView iv_yindao;
    private ImageView iv_bg;

    /**
     * One adapter class serves both grids, each bound to its own bean list.
     */
    private XinZuoAdapter xinZuoAdapter, shuXiangAdapter;
    private ArrayList<XingZuoBean> list_xinzuo, list_shuxiang;
    private SelectChatBgDialog selectPhotoDialog;

    private AMapLocationUtils locationUtils;

    /**
     * Counts type "1" pushes received since this fragment was created; it is not stored, so a new
     * fragment starts again at 0.
     */
    private int chat_num = 0;

    /**
     * An empty string marks each of these filters as unset, and onTextClear resets them to it.
     * degree and admission_time are filled only by btn_school_name from the profile, and are
     * blanked again when a school is picked or cleared by hand.
     */
    private String school_province_code = "", school_id = "", major_id = "", degree = "", admission_time = "";// 学校省份，学校id，专业id,学历，入学时间
    private String native_place_province_code = "";// 籍贯所在省份
    private String sex = "", years = "";
    /**
     * Starts at "0", the same value rb_1 sets; rb_2 sets "1".
     */
    private String native_place_province_exclude = "0";
    /**
     * Remain empty until the first successful fix in onLocationChanged, and getSchoolList sends
     * them as they are, even while still empty.
     */
    private String latitude = "", longitude = "";// 用户当前位置，用来获取附近学校信息
    /**
     * Cache for the school picker; once it holds items, tapping the school field reuses it instead
     * of calling getSchoolList again.
     */
    private ArrayList<School> list_school = new ArrayList<School>();

    /**
     * Applies a pick from the school dialog. The cast to School holds because that dialog is only
     * ever given list_school.
     */
    private SelectSchoolDiloag.onItemSelectListener schoolListener = new SelectSchoolDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            School school_select = (School) item;
            tv_school_name.setText(school_select.getName());
            school_id = school_select.getId();
            // 用户通过自己选择所在学校及专业查找随缘,则学历以及入学时间为空
            degree = "";
            admission_time = "";
        }
    };

    /**
     * Applies a pick from the major dialog, whose items are the Major list built in
     * getZhuanyeList.
     */
    private FastSearchDiloag.onItemSelectListener majorListener = new FastSearchDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            Major major_select = (Major) item;
            tv_school_zhuanye.setText(major_select.getName());
            major_id = major_select.getId();
        }

    };
    /**
     * Applies a school-province pick: the AreaSort built from the area database gives the shown
     * text through getU4 and the code that is sent.
     */
    private FastSearchDiloag.onItemSelectListener onProvinceSchoolListener = new FastSearchDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            AreaSort area_province = (AreaSort) item;
            tv_school_place.setText(area_province.getU4());
            school_province_code = area_province.getCode();
        }
    };
    /**
     * Same handling as the school-province listener, but it writes the native-place text and code.
     */
    private FastSearchDiloag.onItemSelectListener onProvinceBirthListener = new FastSearchDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            AreaSort area_province = (AreaSort) item;
            tv_birth_place.setText(area_province.getU4());
            native_place_province_code = area_province.getCode();
        }
    };

    @Override
    public String getTitle() {
        return "随缘";
    }

    @Override
    protected MessageUtil.MSG_KIND getMsgKind() {
        return MessageUtil.MSG_KIND.STRANGE;
    }

    /**
     * Returns an empty list when there is no partner. Otherwise it queries stored UserMessage rows
     * for target_id with this fragment's message kind and copies each one into a new ChatMessage
     * through clone, keeping the query's order.
     */
    @Override
    protected ArrayList<ChatMessage> getMsgListFromDB() {
        ArrayList<ChatMessage> list_msg;
        if (StringUtil.isEmpty(target_id)) {
            list_msg = new ArrayList<ChatMessage>();
        } else {
            list_msg = new ArrayList<ChatMessage>();
            ArrayList<UserMessage> list = DBUserMessageTools.getInstance(getContext()).queryWithUserID(target_id,
                    MessageUtil.getMsgKind(getMsgKind()));
            for (int i = 0; i < list.size(); i++) {
                ChatMessage msg = new ChatMessage();
                msg.clone(list.get(i));
                list_msg.add(msg);
            }
        }
        return list_msg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root view returned below is what the fragment shows.
        View view = inflater.inflate(R.layout.suiyuan_layout, null);
        iv_bg = (ImageView) view.findViewById(R.id.iv_chat_bg);
        iv_yindao = (ImageView) view.findViewById(R.id.iv_yindao);
        btn_switch = view.findViewById(R.id.btn_chat_switch);
        v_switch = view.findViewById(R.id.v_switch);

        v_chat_module_top = view.findViewById(R.id.v_chat_module_top);
        rg_switch = (RadioGroup) view.findViewById(R.id.rg_suiyua);
        v_tab1 = view.findViewById(R.id.v_tab1);
        v_tab2 = view.findViewById(R.id.v_tab2);
        v_tab3 = view.findViewById(R.id.v_tab3);
        v_tab4 = view.findViewById(R.id.v_tab4);
        tv_chat_num = (TextView) view.findViewById(R.id.tv_chat_num);// 用户聊天的次数
        tv_school_place = (TextView) view.findViewById(R.id.tv_school_place);// 学校所在地的内容
        tv_school_name = (TextView) view.findViewById(R.id.tv_school_school);
        tv_school_zhuanye = (TextView) view.findViewById(R.id.tv_school_zhuanye);
        tv_birth_place = (TextView) view.findViewById(R.id.tv_birth_place);
        btn_school_place = (Button) view.findViewById(R.id.btn_school_place);
        btn_school_name = (Button) view.findViewById(R.id.btn_school_school);
        btn_school_zhuanye = (Button) view.findViewById(R.id.btn_school_zhuanye);
        btn_birth_place = (Button) view.findViewById(R.id.btn_birth_place);
        rg_birth_place = (RadioGroup) view.findViewById(R.id.rg_birth_place);
        rg_birthday = (RadioGroup) view.findViewById(R.id.rg_birth_day);
        rg_sex = (RadioGroup) view.findViewById(R.id.rg_sex);
        gv_xz = (MyGridView) view.findViewById(R.id.grid_view_xz);
        gv_sx = (MyGridView) view.findViewById(R.id.grid_view_sx);

        // The input bar is built over l_chat_module_root with the STRANGE kind from getMsgKind, so
        // its messages use the same kind as the database query.
        chatModuleView = new ChatModuleView(getActivity(), this, getFragmentManager(),
                view.findViewById(R.id.l_chat_module_root), getMsgKind());
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        btn_next = (Button) view.findViewById(R.id.btn_chat_next);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);

        // listView is the inner list of the pull-to-refresh view, which the inherited chat code
        // uses to display messages.
        listView = refreshListView.getRefreshableView();

        // 添加底部输入框的监听器
        chatModuleView.setChatMsgListener(this);
        // This fragment listens to all four radio groups, and onCheckedChanged tells them apart by
        // comparing the group reference.
        rg_switch.setOnCheckedChangeListener(this);
        rg_birth_place.setOnCheckedChangeListener(this);
        rg_birthday.setOnCheckedChangeListener(this);
        // Every clickable view shares onClick, which compares v against each field in turn, so a
        // view registered here but not tested there does nothing.
        btn_switch.setOnClickListener(this);

        tv_school_place.setOnClickListener(this);
        tv_school_name.setOnClickListener(this);
        tv_school_zhuanye.setOnClickListener(this);
        tv_birth_place.setOnClickListener(this);
        btn_school_place.setOnClickListener(this);
        btn_school_name.setOnClickListener(this);
        btn_school_zhuanye.setOnClickListener(this);
        btn_birth_place.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        rg_sex.setOnCheckedChangeListener(this);
        v_chat_module_top.setOnTouchListener(this);
        iv_yindao.setOnClickListener(this);

        ((ClearTextView) tv_school_place).setTextClearListener(this);
        ((ClearTextView) tv_school_name).setTextClearListener(this);
        ((ClearTextView) tv_school_zhuanye).setTextClearListener(this);
        ((ClearTextView) tv_birth_place).setTextClearListener(this);

        // The four ClearTextView casts just above need the layout to declare those views as
        // ClearTextView; otherwise they throw ClassCastException.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init relies on the views found in onCreateView; the unread counter is also reset each
        // time the screen is created.
        init();
        removeNoReadMsg();
    }

    private void init() {
        // The guide starts on page one; the else branch below hides it again when a stored match
        // state exists.
        iv_yindao.setVisibility(View.VISIBLE);
        iv_yindao.setImageResource(R.drawable.suiyuan_page1);
        iv_yindao.setTag("page_1");
        // 初始化定位
        locationUtils = new AMapLocationUtils(getContext());
        // This fragment receives the fixes; onLocationChanged stops updates after the first good
        // one, and onDestroy stops them otherwise.
        locationUtils.startLocation(this);

        list_xinzuo = XingZuoBean.getXinZuoList();
        list_shuxiang = XingZuoBean.getShuXiangList();

        xinZuoAdapter = new XinZuoAdapter(getContext(), list_xinzuo);
        shuXiangAdapter = new XinZuoAdapter(getContext(), list_shuxiang);

        gv_xz.setAdapter(xinZuoAdapter);
        gv_sx.setAdapter(shuXiangAdapter);

        // The background is loaded from the stored setting, the same getter the photo callbacks
        // reload from after saving.
        if (iv_bg != null)
            ImageLoader.getInstance().displayImage(ChatBgUtils.getSuiYuanChatBg(getContext()), iv_bg,
                    getDisplayImageOptions(false));
        selectPhotoDialog = new SelectChatBgDialog(getActivity(), this, CacheUtils.DIR_CACHE_IMAGE);
        // Chat backgrounds are taken uncropped.
        selectPhotoDialog.setIsCrop(false);

        UserDataUtils ud = new UserDataUtils(getContext());
        // Three cases. With no flag and no stored target, a placeholder user "-1" is set. With the
        // flag set but no target, only the guide and filter panel are hidden and user_me is left
        // as it was. With a stored target, the real or anonymous identity is restored.
        if (!ud.isSuiyuan() && ud.getSuiyuanTargetID().equals("")) {
            // 非随缘模块
            // 初始化个人信息
            user_me = new UserInfo("-1", " ", Uri.parse(""));
        } else {
            iv_yindao.setTag("page_2");
            iv_yindao.setVisibility(View.GONE);
            v_switch.setVisibility(View.GONE);
            // 此时有可能已退出随缘
            target_id = ud.getSuiyuanTargetID();
            if (!StringUtil.isEmpty(target_id)) {
                v_switch.setVisibility(View.GONE);
                // The real-name flag picks the identity: true uses the account's UUID, nickname
                // and avatar and hides the anonymous control, false uses id "-1" with the saved
                // anonymous name.
                if (ud.getSuiyuanShiming()) {
                    chatModuleView.HideNiming();
                    user_me = new UserInfo(ud.getUUID(), ud.getNickName(), Uri.parse(ud.getHeadImage()));
                } else {
                    user_me = new UserInfo("-1", ud.getSuiyuanNameNiming(), Uri.parse(""));
                }
                // Restores the partner sex saved by the type "1" push so the adapter shows the
                // partner the same way as before.
                adapter.setSex(ud.getSuiyuanSex());
                updateMessage();
                // 移除本地上次随缘的消息记录
                DBUserMessageTools.getInstance(getContext()).deleteAllSuiyuan();
            }
            // 此时随缘对象被删除
            if (!ud.isSuiyuan()) {
                // Runs when a target was stored but the flag is off; the stored values are
                // cleared, but the target_id field still holds the id read above.
                ud.saveIsSuiyuan(false);
                ud.saveSuiyuanShiming(false);
                ud.saveSuiyuanTargetID("");
            }
        }
    }

    /**
     * 推送过來的消息 1、是否随缘提示 2、退出缘分提示
     * 
     * @param event
     */
    public void onEventMainThread(SuiyuanRequestMessage event) {
        // Handles pushed match messages: type "1" begins a match, type "2" ends it, and any other
        // type only resets the unread counter at the end.
        UserDataUtils ud = new UserDataUtils(getContext());
        String suiyuan_type = event.getType();
        // A new match starts in anonymous mode (real-name flag false), and setNiming then asks for
        // the name whose dismissal sets user_me. The partner id and sex are stored so init can
        // restore them after a restart.
        if ("1".equals(suiyuan_type)) {
            adapter.setSex(event.getSex());
            target_id = event.getTarget_id();
            // 1、是否随缘提示
            chatModuleView.showNiming(true);
            ud.saveIsSuiyuan(true);
            ud.saveSuiyuanShiming(false);
            ud.saveSuiyuanTargetID(target_id);
            ud.saveSuiyuanSex(event.getSex());
            setNiming();
            updateMessage();
            // For example, after the third type "1" push since creation, tv_chat_num shows "3".
            chat_num++;
            tv_chat_num.setText("" + chat_num);
            v_switch.setVisibility(View.GONE);
        } else if ("2".equals(suiyuan_type)) {
            // 2、退出缘分提示
            // 将退出信息加入到现在聊天列表中
            addQuitMsg(event);
            // Unlike quitSuiYuan, this path also clears the stored partner sex. The quit notice is
            // added to the shown list before the stored records are deleted.
            ud.saveIsSuiyuan(false);
            ud.saveSuiyuanShiming(false);
            ud.saveSuiyuanTargetID("");
            ud.saveSuiyuanSex("");
            target_id = "";
            chatModuleView.reSetChatModule();
            chatModuleView.showNiming(true);
            DBUserMessageTools.getInstance(getContext()).deleteAllSuiyuan();
        }
        // Runs after both branches and for unknown types, so a pushed event never leaves the
        // unread count raised while this screen handles it.
        removeNoReadMsg();
    }

    /**
     * Sets the stored unread count to 0; called on creation, on each push, and in onPause and
     * onStop.
     */
    private void removeNoReadMsg() {
        new UserDataUtils(getContext()).saveSuiyuanMsgCount(0);
    }

    /**
     * Asks for an anonymous name in a popup. The dismiss listener applies the name, so any
     * dismissal that fires it stores the entry, not just the OK button. A blank or all-space entry
     * becomes "匿名", and user_me gets id "-1" with an empty avatar Uri.
     */
    private void setNiming() {
        // 弹出对话框设置用户匿名信息
        final SDpopupWindow window = new SDpopupWindow(getContext(), ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setContentView(R.layout.dialog_anonymous);
        window.showAtLocation(getView(), 17, 0, 0);
        final EditText et_name = (EditText) window.getContextView().findViewById(R.id.et_name);
        // Opens the soft keyboard on the name field as soon as the popup appears.
        ScreenTools.showSoftKeybord(getContext(), et_name);// 显示输入法

        View v_ok = window.getContextView().findViewById(R.id.btn_ok);
        v_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        window.setOnDismissListener(new SDpopupWindow.DismissListener() {

            @Override
            public void Dismiss() {
                String name = et_name.getText().toString().trim();
                if (name.equals("")) {
                    name = "匿名";
                }
                UserDataUtils ud = new UserDataUtils(getContext());
                user_me = new UserInfo("-1", name, Uri.parse(""));
                ud.saveSuiyuanShiming(false);
                ud.saveSuiyuanNameNiming(name);
            }
        });
    }

    /**
     * Appends a quit notice built by MessageUtil from the push to list_msg and passes the updated
     * list to the adapter.
     */
    private void addQuitMsg(SuiyuanRequestMessage suiyuanRequestMessage) {
        list_msg.add(MessageUtil.getSuiyuanQuitMsg(suiyuanRequestMessage));
        adapter.notifyDataSetChanged(list_msg);
    }

    /**
     * 開始随缘
     */
    private void startSuiYuan() {
        // Nothing is sent when Utils.checkAuth returns false.
        if (Utils.checkAuth(getContext(), getFragmentManager())) {

            // Only checked cells are sent, by name; with none checked, empty lists are sent.
            ArrayList<String> constellation_list = new ArrayList<String>();
            for (XingZuoBean info : list_xinzuo) {
                if (info.isChecked()) {
                    constellation_list.add(info.getName());
                }
            }
            ArrayList<String> chinese_zodiac_list = new ArrayList<String>();
            for (XingZuoBean info : list_shuxiang) {
                if (info.isChecked()) {
                    chinese_zodiac_list.add(info.getName());
                }
            }

            // Sends the current filter strings as they stand, so unset filters go out as empty
            // strings, and years and sex go out exactly as set by the radio groups.
            FriendApi.getInstance(getActivity()).startSuiYuan(this, school_province_code, school_id, major_id, degree,
                    admission_time, native_place_province_code, native_place_province_exclude, sex, years,
                    constellation_list, chinese_zodiac_list, new TVHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            showLoadding(R.string.getdata_loadding, false, false, null);
                        }

                        @Override
                        public void onFinish() {
                            dismissLoaddingDelayed(200);
                        }

                        @Override
                        public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                            // A response that fails isSuccess is routed to onFailureDecrypt with a
                            // null throwable, so both failure kinds show the same toast.
                            if (isSuccess(responseString)) {
                                // The flag is set as soon as the request succeeds, while target_id
                                // stays empty until a type "1" push arrives; onTouch therefore
                                // still blocks typing until then.
                                new UserDataUtils(getContext()).saveIsSuiyuan(true);
                                showToast("缘分在向你款款走来~");
                                btn_next.setText("换一个");
                                v_switch.setVisibility(View.GONE);
                            } else {
                                onFailureDecrypt(statusCode, headers, responseString, null);
                            }
                        }

                        @Override
                        public void onFailureDecrypt(int statusCode, Header[] headers, String responseString,
                                Throwable throwable) {
                            // Shows the server's message from the response, or "查找用户失败" when
                            // getErrorMsg finds none.
                            showToast(getErrorMsg(responseString, "查找用户失败"));
                        }
                    });
        }
    }

    /**
     * 退出随缘服务器端
     * 
     * @param listener
     */
    private void quitSuiYuanServer(final OnCallbackListener listener) {
        // Reports the result through listener as one Boolean argument: true only when the response
        // passes isSuccess, and false for network failures and rejected responses alike. It
        // changes no local state; the caller decides that.
        UserApi.getInstance(getContext()).quitSuiyuan(this, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding("退出随缘...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    listener.onCallback(true);
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onCallback(false);
            }
        });
    }

    /**
     * 退出随缘本地设置
     */
    private void quitSuiYuan() {
        // Clears the stored match, resets the input bar to anonymous mode and sends a type "2"
        // SuiyuanRequestMessage carrying this user's UUID, so the partner's push handler takes its
        // quit branch. The stored partner sex is left as it is here.
        UserDataUtils ud = new UserDataUtils(getContext());
        ud.saveIsSuiyuan(false);
        ud.saveSuiyuanShiming(false);
        ud.saveSuiyuanTargetID("");
        v_switch.setVisibility(View.GONE);
        chatModuleView.reSetChatModule();
        chatModuleView.showNiming(true);
        SuiyuanRequestMessage msg = new SuiyuanRequestMessage();
        msg.setTarget_id(ud.getUUID());
        msg.setType("2");
        msg.setMsg("对方已退出随缘");
        // The message is built before target_id is blanked below, so it is addressed to the
        // current partner; reordering these lines would address it to an empty id.
        Message message = Message.obtain(target_id, Conversation.ConversationType.PRIVATE, msg);
        // Stored match records are deleted and target_id is cleared before updateMessage, so the
        // refresh runs with no partner.
        DBUserMessageTools.getInstance(getContext()).deleteAllSuiyuan();
        target_id = "";
        updateMessage();
        // The send callbacks are empty, so the send result is ignored; local state is already
        // cleared whether or not delivery succeeds.
        RongIMClient.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {

            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onSuccess(Message message) {
            }
        });
    }

    /**
     * 获取用户位置 所在学校的列表
     * 
     * @param isOpenSelect
     */
    private void getSchoolList(final boolean isOpenSelect) {
        // Builds list_school from three arrays in the data object. Entries from nearby_school_list
        // get the sort letter "↑" and entries from recommend_school_list get "☆". Entries from
        // list get pinyin and a letter from their name, with "#" as the fallback. The combined
        // list is then sorted by pinyin, and when isOpenSelect is true the picker opens
        // afterwards.
        UserApi.getInstance(getContext()).getSchoolList(this, latitude, longitude, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onSuccessDecrypt(final int statusCode, final Header[] headers, final String responseString) {
                // A filled list is replaced by a new one, so a second fetch starts from nothing
                // instead of appending the same schools again.
                if (isSuccess(responseString)) {
                    if (list_school.size() > 0) {
                        list_school = new ArrayList<School>();
                    }
                    // Parsing runs on a new thread, and work on the dialog and error toasts is
                    // handed to post instead of being done here.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(responseString).getJSONObject("data");
                                ArrayList<School> list = GsonUtil.fromJson(object.getJSONArray("nearby_school_list")
                                        .toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setSortLetters("↑");
                                }
                                list_school.addAll(list);

                                list = GsonUtil.fromJson(object.getJSONArray("recommend_school_list").toString(),
                                        new TypeToken<ArrayList<School>>() {
                                        }.getType());
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setSortLetters("☆");
                                }
                                list_school.addAll(list);

                                list = GsonUtil.fromJson(object.getJSONArray("list").toString(),
                                        new TypeToken<ArrayList<School>>() {
                                        }.getType());
                                for (School school : list) {
                                    school.setPinyin(tv.galsalia.saonian.view.sortlistview.Utils.getPinyin(school.getName()));
                                    school.setSortLetters(tv.galsalia.saonian.view.sortlistview.Utils.getSortLetters(school.getName(), "#"));
                                }
                                list_school.addAll(list);
                                tv.galsalia.saonian.view.sortlistview.Utils.sortListByPinyin(list_school);
                                // This handler has no onFinish override, so the success path and
                                // onFailureDecrypt each dismiss the loading view themselves.
                                dismissLoaddingDelayed(200);

                                if (isOpenSelect) {
                                    post(new Runnable() {

                                        @Override
                                        public void run() {
                                            SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school,
                                                    schoolListener);
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Parse errors go back through onFailureDecrypt, so a
                                        // malformed response shows the same toast as a failed
                                        // request.
                                        onFailureDecrypt(statusCode, headers, responseString, e);
                                    }
                                });
                            } catch (SDException e) {
                                e.printStackTrace();
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        onFailureDecrypt(statusCode, headers, responseString, e);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Shows the server message or the fallback "获取学校信息失败", then dismisses the loading
                // view that onStart opened.
                showToast(getErrorMsg(responseString, "获取学校信息失败"));
                dismissLoaddingDelayed(200);
            }
        });
    }

    /**
     * 获取专业信息列表（目前没有层级关系，直接返回列表）
     */
    private void getZhuanyeList() {
        // Always sent empty here, so the request never narrows majors by department.
        String department_id = "";// 根据是否需要传入院系id
        UserApi.getInstance(getContext()).getZhuanyeList(this, department_id, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        // Reads data.list into Major objects; a JSONException or SDException from
                        // parsing is routed to onFailureDecrypt with that exception.
                        ArrayList<Major> list = GsonUtil.fromJson(new JSONObject(responseString).getJSONObject("data")
                                .getJSONArray("list").toString(), new TypeToken<ArrayList<Major>>() {
                        }.getType());
                        for (Major major : list) {
                            major.setPinyin(tv.galsalia.saonian.view.sortlistview.Utils.getPinyin(major.getName()));
                            major.setSortLetters(tv.galsalia.saonian.view.sortlistview.Utils.getSortLetters(major.getName(), "#"));
                        }
                        // Majors are fetched again on every tap; unlike schools, no list is
                        // cached.
                        FastSearchDiloag
                                .show(getFragmentManager(), "选择专业", list, majorListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    // The rejected-response path shows the same toast directly instead of going
                    // through onFailureDecrypt.
                    showToast(getErrorMsg(responseString, "获取专业信息失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取专业信息失败"));
            }
        });
    }

    /**
     * Only a switch to real name is handled: user_me becomes the account identity, the anonymous
     * control is hidden and the flag is stored so init restores the real identity. A switch back
     * to anonymous does nothing here.
     */
    @Override
    public void onAnonymousChange(boolean isAnonymous) {
        // 主要是对缘分进行实名制监测
        // 如果不再匿名，则将个人信息设置为用户真实信息
        UserDataUtils ud = new UserDataUtils(getActivity());
        if (!isAnonymous) {
            user_me = new UserInfo(ud.getUUID(), ud.getNickName(), Uri.parse(ud.getHeadImage()));
            chatModuleView.HideNiming();
            ud.saveSuiyuanShiming(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the input bar is unusable while the flag is off or
        // no partner id is set; touches on other views pass through.
        if (v == v_chat_module_top) {
            // 没有随缘对象时拦截输入
            UserDataUtils ud = new UserDataUtils(getContext());
            if (!ud.isSuiyuan() || StringUtil.isEmpty(target_id)) {
                showToast("严于律己，宽以待人，放宽条件试一试~");
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTextClear(TextView textView) {
        // Clearing the school also blanks degree and admission_time, matching what a manual school
        // pick does.
        if (textView == tv_school_name) {
            school_id = "";
            degree = "";
            admission_time = "";
        } else if (textView == tv_school_zhuanye) {
            major_id = "";
        } else if (textView == tv_school_place) {
            school_province_code = "";
        } else if (textView == tv_birth_place) {
            native_place_province_code = "";
        }
    }

    @Override
    public void onClick(View v) {
        // The first three profile buttons do nothing when the stored XueLi is null.
        if (v == btn_school_place) {
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_school_place.setText(xueli.getSchool_province());

                school_province_code = xueli.getSchool_province_code();
            }
        } else if (v == btn_school_name) {
            // 获取真实的上学的学校
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            // For example, a stored school gives its name to the field and its id, degree and
            // admission_time to the filters, which a later manual school pick or clear blanks
            // again.
            if (xueli != null) {
                tv_school_name.setText(xueli.getSchool_info().getName());
                school_id = xueli.getSchool_info().getId();
                degree = xueli.getDegree();
                admission_time = xueli.getAdmission_time();
            }
        } else if (v == btn_school_zhuanye) {
            // 获取真实的上学的专业
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_school_zhuanye.setText(xueli.getMajor_info().getName());
                major_id = xueli.getMajor_info().getId();
            }
        } else if (v == btn_birth_place) {
            // The native province is read from UserDataUtils without a null check, unlike the
            // XueLi-based buttons above.
            UserDataUtils ud = new UserDataUtils(getContext());
            tv_birth_place.setText(ud.getNative_place_province());
            native_place_province_code = ud.getNative_place_province_code();

        } else if (v == tv_school_place) {
            // The area rows are copied into AreaSort items so the search dialog can list and sort
            // them.
            ArrayList<AreaSort> list = new ArrayList<AreaSort>();
            for (Area obj : DBAreaTools.getInstance(getContext()).getProvinceList()) {
                AreaSort area = new AreaSort();
                area.clone(obj);
                list.add(area);
            }
            FastSearchDiloag.show(getFragmentManager(), "选择省份", list, onProvinceSchoolListener);
        } else if (v == tv_school_name) {
            // 选择学校
            if (list_school.size() > 0) {
                // Reuses the cached schools; an empty cache triggers getSchoolList(true), which
                // opens this dialog after parsing.
                SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school, schoolListener);
            } else {
                getSchoolList(true);
            }
        } else if (v == tv_school_zhuanye) {
            // 选择专业
            getZhuanyeList();
        } else if (v == tv_birth_place) {
            ArrayList<AreaSort> list = new ArrayList<AreaSort>();
            for (Area obj : DBAreaTools.getInstance(getContext()).getProvinceList()) {
                AreaSort area = new AreaSort();
                area.clone(obj);
                list.add(area);
            }
            FastSearchDiloag.show(getFragmentManager(), "选择省份", list, onProvinceBirthListener);
        } else if (v == btn_next || v == btn_ok) {
            // 下一组或开始随缘
            if (iv_yindao.getVisibility() == View.VISIBLE) {
                // 如果是第一次
                if ("page_1".equals(iv_yindao.getTag())) {
                    // 第一页 将第二页显示出来
                    iv_yindao.setImageResource(R.drawable.suiyuan_page2);
                    // The tag records the page, so the next btn_next or btn_ok tap takes the other
                    // branch and finishes the guide.
                    iv_yindao.setTag("page_2");
                } else {
                    // 第二页 关闭第二页 并显示开始随缘
                    iv_yindao.setVisibility(View.GONE);
                    // Preselects the opposite sex. For example, a user whose stored sex is "1"
                    // gets sex "0" and rb_sex_woman, and rg_sex.check fires onCheckedChanged,
                    // which writes the same "0" again. Any other stored value gives "1".
                    if (new UserDataUtils(getContext()).getSex().equals("1")) {
                        sex = "0";
                        rg_sex.check(R.id.rb_sex_woman);
                    } else {
                        sex = "1";
                        rg_sex.check(R.id.rb_sex_man);
                    }
                    // The first search starts as soon as the guide closes, with whatever filters
                    // are set at that moment.
                    startSuiYuan();
                }
            } else {
                // 其他页面点击下一组，
                // 首先判断是否是随缘，主要为了提示退出后重新开始随缘
                if (new UserDataUtils(getContext()).isSuiyuan()) {
                    // While the flag is set, the search restarts only after confirmation, because
                    // confirming drops the current partner.
                    final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                    dialog.show(getFragmentManager(), "提示", new SpannableString("再见或许再也不见，你确定另觅良缘？"), "", "取消",
                            "确定", "quit_suiyuan_dialog", true, true, null, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Confirming clears the local match and notifies the partner,
                                    // then starts a new search; quitSuiYuanServer is not called on
                                    // this path.
                                    quitSuiYuan();
                                    startSuiYuan();
                                    dialog.dismissAllowingStateLoss();
                                }

                            }, null);
                } else {
                    // 否则重新开始随缘
                    startSuiYuan();
                }
            }
        } else if (v == btn_switch) {
            // The filter panel can be toggled only once the guide is hidden.
            if (iv_yindao.getVisibility() != View.VISIBLE) {
                if (v_switch.getVisibility() == View.GONE) {
                    v_switch.setVisibility(View.VISIBLE);
                } else {
                    v_switch.setVisibility(View.GONE);
                }
            }

        } else if (v == iv_yindao) {
            // Tapping the guide image only moves it to page two; hiding it still takes a tap on
            // btn_next or btn_ok.
            iv_yindao.setImageResource(R.drawable.suiyuan_page2);
            iv_yindao.setTag("page_2");
        } else if (v == getHeadView().getButtonRight()) {
            // 设置聊天之图片背景
            selectPhotoDialog.show(true, getFragmentManager(), "select_photo", this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 筛选条件选择事件
        if (group == rg_switch) {
            // All four panels are hidden first so that exactly one is visible after a known tab
            // id; an unknown id leaves all four hidden.
            v_tab1.setVisibility(View.GONE);
            v_tab2.setVisibility(View.GONE);
            v_tab3.setVisibility(View.GONE);
            v_tab4.setVisibility(View.GONE);
            switch (checkedId) {
            case R.id.rb_tab1:
                v_tab1.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_tab2:
                v_tab2.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_tab3:
                v_tab3.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_tab4:
                v_tab4.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } else if (group == rg_birth_place) {
            switch (checkedId) {
            case R.id.rb_1:
                // Unknown ids in this and the next two groups leave the previous value unchanged.
                native_place_province_exclude = "0";
                break;
            case R.id.rb_2:
                native_place_province_exclude = "1";
                break;
            default:
                break;
            }
        } else if (group == rg_birthday) {
            switch (checkedId) {
            case R.id.rb_80:
                // years holds the decade label as text, for example "90" for rb_90, and is sent as
                // is.
                years = "80";
                break;
            case R.id.rb_90:
                years = "90";
                break;
            case R.id.rb_00:
                years = "00";
                break;
            default:
                break;
            }
        } else if (group == rg_sex) {
            switch (checkedId) {
            case R.id.rb_sex_all:
                // An empty sex string selects both sexes, "1" selects rb_sex_man and "0" selects
                // rb_sex_woman, the same codes the guide uses when it preselects the opposite sex.
                sex = "";
                break;
            case R.id.rb_sex_man:
                sex = "1";
                break;
            case R.id.rb_sex_woman:
                sex = "0";
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onPhotoselectedRes(int res_id) {
        // Saves the choice first and then reloads from the stored setting, so the image shown is
        // the one init will also load.
        ChatBgUtils.saveSuiyuanChatBg(getContext(), res_id);
        ImageLoader.getInstance()
                .displayImage(ChatBgUtils.getSuiYuanChatBg(getContext()), iv_bg, getDisplayImageOptions(false));
    }

    @Override
    public void onPhotoselectedPath(String path) {
        ChatBgUtils.saveSuiyuanChatBg(getContext(), path);
        ImageLoader.getInstance()
                .displayImage(ChatBgUtils.getSuiYuanChatBg(getContext()), iv_bg, getDisplayImageOptions(false));

    }

    @Override
    public void onPhotoselectedFinal(String path) {
        // This callback only shows a failure toast; the saved background is left unchanged.
        showToast("设置聊天背景失败");
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a non-null fix with error code 0 is used, and the first such fix stops further
        // updates, so the coordinates are not refreshed after that.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            locationUtils.stopLocation();
            latitude = "" + aMapLocation.getLatitude();
            longitude = "" + aMapLocation.getLongitude();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to selectPhotoDialog without checking the request code.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // While the flag is set, leaving goes through a two-choice dialog. Otherwise the base
        // handling runs.
        UserDataUtils ud = new UserDataUtils(getContext());
        if (ud.isSuiyuan()) {
            final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
            dialog.show(
                    getFragmentManager(),
                    "提示",
                    new SpannableString("“关闭”彻底离开随缘，“退出”依然后台匹配，骚年，你选吧~"),
                    "",
                    "关闭",
                    "退出",
                    "quit_suiyuan_dialog",
                    true,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissAllowingStateLoss();
                            UserDataUtils ud = new UserDataUtils(getContext());
                            // 如果没有正在聊天的则直接退出服务器端随缘
                            if (StringUtil.isEmpty(ud.getSuiyuanTargetID())) {
                                // With no partner yet, the search is first cancelled through
                                // quitSuiYuanServer before the local state is cleared.
                                quitSuiYuanServer(new OnCallbackListener() {

                                    @Override
                                    public void onCallback(Object... args) {
                                        // On success the flag is now false, so the repeated
                                        // onBackPressed reaches the base handling. On failure the
                                        // flag is unchanged, so the same dialog is shown again
                                        // after the toast.
                                        if ((Boolean) args[0]) {
                                            quitSuiYuan();
                                            onBackPressed();
                                        } else {
                                            showToast("关闭随缘失败");
                                            onBackPressed();
                                        }
                                    }
                                });
                            } else {
                                // 有则直接退出对方端
                                quitSuiYuan();
                                // With a partner, quitSuiYuan clears the local state and notifies
                                // the partner, and the activity is finished without a server call.
                                getActivity().finish();
                            }

                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismissAllowingStateLoss();
                            // This choice keeps the stored match and only leaves through the base
                            // handling, bypassing this override.
                            SuiYuanChatFragment.super.onBackPressed();
                        }
                    }, null);
        } else {
            super.onBackPressed();
        }
        // Returns true in every branch, so the back press is reported as handled whether or not
        // the screen closes.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the unread count when the screen is left, along with onStop, so messages that
        // arrived while it was open do not count as unread.
        removeNoReadMsg();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeNoReadMsg();
    }

    @Override
    public void onDestroy() {
        // Stops location updates in case no good fix arrived to stop them in onLocationChanged;
        // the null check covers a fragment destroyed before init ran.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        super.onDestroy();
    }

}
