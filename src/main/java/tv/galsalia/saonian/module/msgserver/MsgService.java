/*
 * Runs as a started, unbound service that keeps the RongIM connection for a logged-in user and
 * mirrors the user's contacts and groups into local database tables. Creating the service connects
 * with the stored token and registers the service as both the message listener and the connection
 * status listener. It then fires four independent requests whose decrypted responses are parsed
 * and written to the friend, new-friend, group and new-group tables. Incoming messages go to
 * MessageUtil along with the shared notification manager. Being logged in on another device, or an
 * incorrect token, logs the user out, stops the service and returns to the start page.
 */
package tv.galsalia.saonian.module.msgserver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.JSONUitls;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.ViewHelper;
import com.galsalia.SDK.utils.exception.SDException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class MsgService extends Service implements OnReceiveMessageListener, ConnectionStatusListener {

    /**
     * Connection results are only logged here; the logout reaction to status changes lives in
     * onChanged.
     */
    private RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {

        @Override
        public void onTokenIncorrect() {
            SDLog.i("--onTokenIncorrect");
        }

        @Override
        public void onSuccess(String userid) {
            SDLog.i("--onSuccess---" + userid);
        }

        @Override
        public void onError(ErrorCode errorCode) {
            SDLog.i("--onError" + errorCode);
        }
    };
    /**
     * Static and assigned in onCreate before the receive listener is registered, so onReceived
     * finds it set.
     */
    private static NotificationManager notificationManager;
    /**
     * Built when the service object is constructed, which Android does on the main thread, so
     * posts run on the main looper; showToast relies on this.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RongIMClient.connect(new UserDataUtils(MsgService.this).getRYToken(), connectCallback);
        RongIMClient.setOnReceiveMessageListener(MsgService.this);
        RongIMClient.setConnectionStatusListener(MsgService.this);
        // The four requests run independently with no guaranteed completion order, each writing
        // its own table. Since onCreate runs once per service instance, calling startService again
        // while the service is running does not refetch them.
        getFriendsList();
        getNewFriendList();
        getGroupList();
        getNewGroupList();
    }

    /**
     * Does nothing when no user is logged in, so callers such as the notification receiver need
     * not check the login state themselves.
     */
    public static void startService(Context context) {
        UserDataUtils ud = new UserDataUtils(context);
        if (ud.isLogin()) {
            Intent intent = new Intent(context, MsgService.class);
            context.startService(intent);

        }
    }

    /**
     * Logs out of and disconnects the RongIM singleton before stopping the service, so the IM
     * session ends along with the Android service.
     */
    public static void stopService(Context context) {
        RongIMClient.getInstance().logout();
        RongIMClient.getInstance().disconnect();
        Intent intent = new Intent(context, MsgService.class);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void getFriendsList() {
        // Each friend entry maps uuid, name, avatar and note onto the Friend fields, passing an
        // empty string as the fallback for a missing key. The whole list is then inserted keyed on
        // friend ID.
        FriendApi.getInstance(getApplicationContext()).getFriendsList(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // Parsing happens only when isSuccess accepts the response. A JSONException, for
                // example when data or friend_list is absent, goes to onFailureDecrypt, which does
                // nothing, so the friend table stays as it was.
                if (isSuccess(responseString)) {
                    try {
                        JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray("friend_list");
                        ArrayList<Friend> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            Friend f = new Friend();
                            JSONObject obj = array.getJSONObject(i);
                            f.setUser_id(JSONUitls.getString(obj, "uuid", ""));
                            f.setUser_name(JSONUitls.getString(obj, "name", ""));
                            f.setUser_head(JSONUitls.getString(obj, "avatar", ""));
                            f.setRemark(JSONUitls.getString(obj, "note", ""));
                            list.add(f);
                        }
                        DBFriendTools.getInstance(getApplicationContext()).insertListWithFirendID(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }

                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    private void getNewFriendList() {
        FriendApi.getInstance(getApplicationContext()).getNewFriendsList(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONArray obj = new JSONObject(responseString).getJSONObject("data").getJSONArray("fuser_list");
                        // Unlike the friend list, entries are mapped to NewFriends directly by
                        // Gson, so the result depends on how NewFriends declares its fields. An
                        // SDException from GsonUtil is handled the same way as a JSON error.
                        ArrayList<NewFriends> list_tmp = GsonUtil.fromJson(obj.toString(), new TypeToken<ArrayList<NewFriends>>() {
                        }.getType());
                        DBNewFriendTools.getInstance(getApplicationContext()).insertListWithUserID(list_tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }

                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }


    private void getGroupList() {
        GroupApi.getInstance(getApplicationContext()).getGroupList(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject obj = new JSONObject(responseString).getJSONObject("data");
                        // The group table is cleared before any array is read. If one of the three
                        // arrays is missing, the JSONException leaves only the lists inserted
                        // before it; for example, a missing i_joined_chat_group_list leaves just
                        // the recommended and created groups.
                        DBGroupTools.getInstance(getApplicationContext()).deleteAll();
                        //网站推荐群
                        JSONArray arr = obj.getJSONArray("recommend_chat_group_list");
                        ArrayList<Groups> list_tmp = GsonUtil.fromJson(arr.toString(), new TypeToken<ArrayList<Groups>>() {
                        }.getType());
                        for (Groups groups : list_tmp) {
                            // group_class tags each row with its source: 1 for recommended groups,
                            // 2 for groups the user created, 3 for groups the user joined. This
                            // lets the three lists be told apart inside one table.
                            groups.setGroup_class(1);
                        }
                        DBGroupTools.getInstance(getApplicationContext()).insertListWithGroupID(list_tmp);

                        //我创建的群
                        ArrayList<Groups> list_tmp1 = GsonUtil.fromJson(obj.getJSONArray("i_started_chat_group_list").toString(), new TypeToken<ArrayList<Groups>>() {
                        }.getType());
                        for (Groups groups : list_tmp1) {
                            groups.setGroup_class(2);
                        }
                        DBGroupTools.getInstance(getApplicationContext()).insertListWithGroupID(list_tmp1);
                        //我加入的群
                        ArrayList<Groups> list_tmp2 = GsonUtil.fromJson(obj.getJSONArray("i_joined_chat_group_list").toString(), new TypeToken<ArrayList<Groups>>() {
                        }.getType());
                        for (Groups groups : list_tmp2) {
                            groups.setGroup_class(3);
                        }
                        DBGroupTools.getInstance(getApplicationContext()).insertListWithGroupID(list_tmp2);

                        // Called only after all three lists are inserted, so it works against the
                        // rebuilt group table.
                        DBMessageTools.getInstance(getApplicationContext()).updateGroupMessageInfo();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }


    private void getNewGroupList() {
        GroupApi.getInstance(getApplicationContext()).getNewGroupList(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONArray obj = new JSONObject(responseString).getJSONObject("data").getJSONArray("chat_group_list");
                        ArrayList<NewGroup> list_tmp = GsonUtil.fromJson(obj.toString(), new TypeToken<ArrayList<NewGroup>>() {
                        }.getType());
                        DBNewGroupTools.getInstance(getApplicationContext()).insertListWithGroupID(list_tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    // Only this request routes a rejected response into onFailureDecrypt; since
                    // that handler is empty, the outcome matches the other requests.
                    onFailureDecrypt(statusCode, headers, responseString, new Throwable());
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Passes the message, the pending count and the shared notification manager straight
        // through and returns MessageUtil's result unchanged, so how a message is handled is
        // decided there.
        return MessageUtil.paserMessage(MsgService.this, notificationManager, message, left);
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Only a login from another device and an incorrect token end the session; a network
        // failure is just logged and DISCONNECTED triggers nothing.
        if (connectionStatus == ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            showToast("该账号在其他手机上登录");
            loginOut();
        } else if (connectionStatus == ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
            showToast("登录失效，请重新登录");
            loginOut();
        } else if (connectionStatus == ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            SDLog.i("融云-网络连接失败");
        } else if (connectionStatus == ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
        }
    }

    private void showToast(final String text) {
        // Status callbacks may arrive off the main thread, so the toast is posted to the handler
        // created with the service.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewHelper.showToast(getApplicationContext(), text);
            }
        });
    }

    private void loginOut() {
        // Clears the stored user data, ends the IM session and stops this service, posts the exit
        // event, and then opens the start page.
        UserDataUtils.loginOut(getApplicationContext());
        MsgService.stopService(getApplicationContext());
        OnExitEvent.post();
        // FLAG_ACTIVITY_NEW_TASK is required because a service context has no activity task to
        // start into.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.setClassName(MsgService.this, StartPageActivity.class.getName());
        startActivity(startMain);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
