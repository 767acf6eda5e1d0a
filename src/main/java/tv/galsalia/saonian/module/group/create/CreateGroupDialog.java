/*
 * Builds a centred dialog without a title, holding a group name field and an introduction field,
 * and on OK sends a create-group request for the stored member ids. On a successful response it
 * reads the group serial and name from data.chat_group_info and inserts a group-kind message row
 * into the local message store. It then passes the serial to the listener, while request failures
 * and JSON errors go to createGroupFail with a message. A loading indicator covers the request and
 * is removed 200 ms after it finishes. show has to run before OK is pressed, because it supplies
 * the ids and the listener that the request uses.
 */
package tv.galsalia.saonian.module.group.create;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galsalia.SDK.utils.JSONUitls;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.ViewHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * Serves as the click listener for its own two buttons. onClick tells them apart by reference.
 */
public class CreateGroupDialog implements View.OnClickListener {
    private Dialog dialog;
    private EditText et_name;
    private EditText et_info;
    private Button btn_ok;
    private Button btn_esc;
    private Context context;
    private Fragment fragment;
    /**
     * new Handler() binds to the looper of the thread that builds the dialog. The dialog must
     * therefore be constructed on a thread that has a looper, such as the main thread.
     */
    private Handler handler = new Handler();
    private FragmentManager fragmentManager;
    private CreateGroupCallbackListener createGroupCallbackListener;
    /**
     * Member ids for the request, set by show. The list is held by reference, so changes the
     * caller makes before OK is pressed are included in the request.
     */
    ArrayList<String> uuids;

    public CreateGroupDialog(Context context, Fragment fragment, FragmentManager fragmentManager) {
        this.context = context;
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
        init();

    }

    private void init() {
        // The dialog is built once in the constructor. Calling show again reuses it with new
        // defaults.
        dialog = new Dialog(context);
        // On Android, requestWindowFeature must run before setContentView, otherwise the platform
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_new_group);
        initViews();
    }

    /**
     * Views are looked up in the dialog's content, so this depends on setContentView having
     * already run in init.
     */
    private void initViews() {
        et_name = (EditText) dialog.findViewById(R.id.et_name);
        et_info = (EditText) dialog.findViewById(R.id.et_info);
        btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_esc = (Button) dialog.findViewById(R.id.btn_esc);
        btn_esc.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Calling show again replaces the previous listener and id list.
     */
    public void show(ArrayList<String> uuids, String def_name, String def_introduction, CreateGroupCallbackListener createGroupCallbackListener) {
        et_name.setText(def_name);
        et_info.setText(def_introduction);
        this.createGroupCallbackListener = createGroupCallbackListener;
        this.uuids = uuids;
        dialog.show();
    }

    /**
     * Reads the fields when OK is clicked, so the user's edits take the place of the defaults. An
     * empty name only shows a toast and sends nothing, and the dialog stays open. An empty
     * introduction is sent as it is.
     */
    private void createGroup(ArrayList<String> uuids) {
        String name_tmp = et_name.getText().toString();
        String info = et_info.getText().toString();
        if (StringUtil.isEmpty(name_tmp)) {
            ViewHelper.showToast(context, "群名称不能为空");
            return;
        }
        // Final copies so the anonymous handler below can capture them.
        final String name = name_tmp;
        final String introduction = info;
        GroupApi.getInstance(context).createGroup(fragment, uuids, name, introduction, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                ViewHelper.showLoadding(fragmentManager, "创建群...", false, false, null);
            }

            @Override
            public void onFinish() {
                // Dismissal is posted 200 ms later through the handler instead of happening
                // immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewHelper.dismissLoadding(fragmentManager);
                    }
                }, 200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // Only a response that isSuccess accepts is processed; otherwise this callback
                // returns without doing anything else.
                if (isSuccess(responseString)) {
                    ViewHelper.showToast(context, getErrorMsg(responseString, "创建群聊成功"));
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        String group_name = name;
                        // The typed name and an empty serial are passed to JSONUitls.getString as
                        // fallbacks for missing keys.
                        String chat_group_sn = "";
                        // getJSONObject throws JSONException when data or chat_group_info is
                        // missing or is not an object. That exception sends control to the catch
                        // block below.
                        JSONObject datas = obj.getJSONObject("data");
                        JSONObject chat_group_info = datas.getJSONObject("chat_group_info");
                        group_name = JSONUitls.getString(chat_group_info, "chat_group_name", group_name);
                        chat_group_sn = JSONUitls.getString(chat_group_info, "chat_group_sn", chat_group_sn);
                        //同步一条群聊
                        Messages msgs = new Messages();
                        // The stored row uses the group serial as msg_id and the current epoch
                        // milliseconds, converted to a decimal string, as its time.
                        msgs.setType(MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
                        msgs.setMsg_id(chat_group_sn);
                        msgs.setTitle(group_name);
                        msgs.setTime(System.currentTimeMillis() + "");
                        DBMessageTools.getInstance(context).insertWithMsgID(msgs);
                        // With no listener the success callback is skipped. Either way the dialog
                        // is not dismissed here.
                        if (createGroupCallbackListener != null)
                            createGroupCallbackListener.createGroupSuccess(chat_group_sn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error reuses the failure path. The success toast has already
                        // been shown, so the user also sees the failure toast, and the listener
                        // receives createGroupFail.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The same message text goes to the toast and to the listener.
                String msg = getErrorMsg(responseString, "创建群聊失败");
                ViewHelper.showToast(context, msg);
                if (createGroupCallbackListener != null) createGroupCallbackListener.createGroupFail(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // OK starts the request and leaves the dialog open, while Cancel only dismisses it.
        if (v == btn_ok) {
            createGroup(uuids);
        } else if (v == btn_esc) {
            dialog.dismiss();
        }
    }

    /**
     * On success the listener receives the group serial read from the response (empty if absent);
     * on failure it receives the text that was also shown as a toast.
     */
    public interface CreateGroupCallbackListener {
        void createGroupSuccess(String chat_group_sn);

        void createGroupFail(String msg);
    }
}
