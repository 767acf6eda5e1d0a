/*
 * Looks up a user by a typed phone number or account number and opens that user's info screen, or
 * offers to invite them when no one is found. A click on the find button passes a login check,
 * hides the keyboard and sends the request through FriendApi. The response handler shows and hides
 * a loading indicator, parses the user list and chooses a path. The share dialog is created in
 * onActivityCreated and used both for invites and for passing activity results back to its
 * authorization step.
 */
package tv.galsalia.saonian.module.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;
import com.galsalia.SDK.widget.callback.OnSuccessCallbakListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.module.friend.bean.FriendInfo;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.SnsShareDialog;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

public class FindFriendToNumFragment extends BaseFragment implements View.OnClickListener,
        OnSuccessCallbakListener {
    private EditText et_num;
    private Button btn_find;
    private SnsShareDialog share_dialog;

    @Override
    public String getTitle() {
        return "添加好友";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_friend_num, null);
        et_num = (EditText) view.findViewById(R.id.et_num);
        btn_find = (Button) view.findViewById(R.id.btn_find);
        btn_find.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView, so onActivityResult and the invite action rely
        // on this having run first.
        share_dialog = new SnsShareDialog(getContext(), this, this);
    }

    private void findFriend() {
        // Input is trimmed, so input of only spaces counts as empty and only shows a toast without
        // sending a request.
        String num = et_num.getText().toString().trim();
        if (StringUtil.isEmpty(num)) {
            showToast("请输入您要查找的手机号/骚年号");
        } else {
            // Sent with this fragment as the owner, using the trimmed number.
            FriendApi.getInstance(getActivity()).getFriendToNum(this,
                    num, new TVHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            showLoadding("查找用户...", false, false, null);
                        }

                        @Override
                        public void onFinish() {
                            // The loading indicator closes 200 ms after the request finishes,
                            // whether it succeeded or failed.
                            dismissLoaddingDelayed(200);
                        }

                        @Override
                        public void onSuccessDecrypt(int statusCode, Header[] headers,
                                                     String responseString) {
                            if (isSuccess(responseString)) {
                                try {
                                    JSONObject json = new JSONObject(responseString);
                                    // Expects a "data" object holding a "user_list" array. A
                                    // missing key throws JSONException, which is handled by the
                                    // catch below.
                                    JSONArray jsonArray = json.getJSONObject("data").getJSONArray("user_list");
                                    ArrayList<FriendInfo> list = GsonUtil.fromJson(jsonArray.toString(), new TypeToken<ArrayList<FriendInfo>>() {}.getType());
                                    // When several users match, only the first one's uuid is
                                    // opened.
                                    if (list.size() > 0){
                                        FriendInfoFragment.startActivityForResult(FindFriendToNumFragment.this, getActivity(), list.get(0).getUuid());
                                    }else{
                                        final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                                        // No match shows a "提示" dialog with "取消" and "邀请" buttons.
                                        // The invite button opens the share dialog with the app's
                                        // share title, text, picture file and URL, then closes the
                                        // prompt.
                                        dialog.show(getFragmentManager(), "提示", new SpannableString("啊哦，朋友OUT了，邀请他/她来陪你玩"), "", "取消", "邀请", "dialog_tuijian", true, true, null, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                share_dialog.show("推荐骚年", getString(R.string.share_title), getString(R.string.share_text), Utils.getSharePicFile(getContext()), new ShareData(getContext()).getShareUrl());
                                                dialog.dismissAllowingStateLoss();
                                            }
                                        }, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parse errors fall through to the failure handler, so the
                                    // user sees the same error toast as for a network failure.
                                    onFailureDecrypt(statusCode, headers, responseString, e);
                                } catch (SDException e) {
                                    e.printStackTrace();
                                    onFailureDecrypt(statusCode, headers, responseString, e);
                                }

                            } else {
                                // Uses the server's message from the response, or "查找用户信息失败" if
                                // there is none.
                                showToast(getErrorMsg(responseString, "查找用户信息失败"));
                            }
                        }

                        @Override
                        public void onFailureDecrypt(int statusCode, Header[] headers,
                                                     String responseString, Throwable throwable) {
                            showToast(getErrorMsg(responseString, "查找用户信息失败"));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_find) {
            // The search runs only if Utils.checkAuth returns true for this context.
            if (Utils.checkAuth(getContext(), getFragmentManager())) {
                ScreenTools.hideSoftKeybord(getContext());
                findFriend();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the share dialog so that its social login step can finish;
        // share_dialog must already exist from onActivityCreated.
        share_dialog.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(Object... args) {

    }

    @Override
    public void onFail(Object... args) {

    }
}
