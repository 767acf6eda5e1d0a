/*
 * Shows and edits the logged-in user's profile, keeping the local UserDataUtils store as the
 * source for what is displayed. onResume fills the views from that store, and onActivityCreated
 * also asks the server for fresh user info, stores it and refills the views. Head image, sex and
 * the saonian number are changed in place through UserApi calls; their success handlers write the
 * new value back into UserDataUtils. Other fields open their own screens via SDActivity. The two
 * EditText fields start unfocusable, and touch, focus and editor listeners move focus and show or
 * hide the soft keyboard.
 */
package tv.galsalia.saonian.module.user.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.exception.SDException;
import com.galsalia.SDK.widget.SelectPhotoDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.user.bean.LoginUserInfo;
import tv.galsalia.saonian.module.user.ui.address.AddressListFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.BirthdayFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.EmailFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.PhoneFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.SaonianNumSetDialog;
import tv.galsalia.saonian.module.user.ui.userinfo.UserBirthPlaceFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.view.ImageShowDialog;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SelectPhotoDialog.OnPhotoSelectedCallback, View.OnTouchListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, SaonianNumSetDialog.onEditCallbackListener {
    private ImageView iv_head;//头像
    private View v_head;
    private EditText et_name;//名字
    private EditText et_saonian_haom;//骚年号码
    private RadioGroup rg_sex;//性别
    private View v_code_ewm;//二维码
    private View v_help_top;//向上收缩布局
    private TextView tv_birthday;//生日
    private TextView tv_guanji;//籍贯
    private TextView tv_email;//邮箱
    private TextView tv_tel;//电话
    private TextView tv_address;//地址管理

    private SelectPhotoDialog selectPhotoDialog;
    private SaonianNumSetDialog dialog_edit;//骚年号输入界面

    /**
     * Fixed path under the image cache directory. Each new photo pick is copied over this one file
     * before upload, so only the latest pick is kept.
     */
    private String path_head;//修改头像本地缓存文件路径

    @Override
    public String getTitle() {
        return "个人信息";
    }

    public UserInfoFragment() {
        path_head = CacheUtils.DIR_CACHE_IMAGE + "my_user_head.jpg";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_info, null);

        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        v_head = view.findViewById(R.id.tv_head);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_saonian_haom = (EditText) view.findViewById(R.id.et_saonian_num);
        rg_sex = (RadioGroup) view.findViewById(R.id.rg_sex);
        v_code_ewm = view.findViewById(R.id.tv_erweima);
        v_help_top = view.findViewById(R.id.v_help_top);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birth_day);
        tv_guanji = (TextView) view.findViewById(R.id.tv_birth_place);
        tv_email = (TextView) view.findViewById(R.id.tv_email_address);
        tv_tel = (TextView) view.findViewById(R.id.tv_phone_num);
        tv_address = (TextView) view.findViewById(R.id.tv_address);

        // All these views share the single onClick below, which tells them apart by object
        // identity.
        et_name.setOnClickListener(this);
        et_saonian_haom.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        v_code_ewm.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_guanji.setOnClickListener(this);
        tv_email.setOnClickListener(this);
        tv_tel.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        v_head.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before getUserInfo and before any click or activity result, because it
        // creates the selectPhotoDialog that onClick and onActivityResult use.
        init();
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling on every resume shows stored values at once. It also picks up values changed
        // in the screens that onClick opens, once the user returns.
        updateUI();
    }

    private void init() {
        selectPhotoDialog = new SelectPhotoDialog(getActivity(), this, CacheUtils.DIR_CACHE_IMAGE);
        // Both fields are made unfocusable here. checkEditTextTouch and onEditorAction later use
        // the same setFocusable(false) and requestFocus steps to drop focus.
        et_name.setFocusable(false);
        et_name.setFocusableInTouchMode(false);
        et_name.requestFocus();
        et_name.setOnEditorActionListener(this);
        et_name.setOnFocusChangeListener(this);
        et_name.setEnabled(false);
        et_saonian_haom.setFocusable(false);
        et_saonian_haom.setFocusableInTouchMode(false);
        et_saonian_haom.requestFocus();
        et_saonian_haom.setOnEditorActionListener(this);
        et_saonian_haom.setOnFocusChangeListener(this);

        // Touches on v_help_top go to onTouch. It clears focus from whichever field holds it when
        // the touch lands outside that field.
        v_help_top.setOnTouchListener(this);
    }

    private void updateUI() {
        UserDataUtils ud = new UserDataUtils(getContext());
        ImageLoader.getInstance().displayImage(ud.getHeadImage(), iv_head, getDisplayImageOptions(true, R.drawable.def_head_img));
        et_name.setText(ud.getNickName());
        et_saonian_haom.setText(ud.getLoginName());
        // Only the string "1" checks the male button; null, "0" or any other value checks the
        // female one.
        if ("1".equals(ud.getSex()))
            rg_sex.check(R.id.rb_man);
        else
            rg_sex.check(R.id.rb_woman);
        // The listener is attached after the check above, so on the first call, filling in the
        // stored sex does not reach updateUserSex.
        rg_sex.setOnCheckedChangeListener(this);
        tv_birthday.setText(ud.getBirthday_yangli());
        // The birth place text is built by DBAreaTools from three stored codes: province, city and
        // area.
        tv_guanji.setText(DBAreaTools.getInstance(getContext()).getBirthPlace(ud.getNative_place_province_code(), ud.getNative_place_city_code(), ud.getNative_place_area_code()));
        tv_email.setText(ud.getEmail());
        tv_tel.setText(ud.getTel());
        tv_birthday.setText(ud.getBirthday_yangli());
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        UserApi.getInstance(getContext()).getUserInfo(this, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        // The user object is read from data.user_info. A missing key throws
                        // JSONException, which is routed to onFailureDecrypt so the fetch-failed
                        // default message is shown.
                        JSONObject obj = new JSONObject(responseString).getJSONObject("data").getJSONObject("user_info");
                        LoginUserInfo userInfo = GsonUtil.fromJson(obj.toString(), LoginUserInfo.class);
                        // The raw response is stored along with the parsed object. updateUI then
                        // reads everything back from UserDataUtils rather than from userInfo.
                        UserDataUtils.updateUserInfo(getContext(), userInfo, responseString);
                        updateUI();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    // A response that isn't a success shows the server's message, with an empty
                    // string as default.
                    showToast(getErrorMsg(responseString, ""));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取用户信息失败"));
            }
        });
    }

    /**
     * 延迟隐藏软键盘
     *
     * @param time 单位毫秒（ms）
     */
    private void poastHideSoftKey(int time) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // mActivity is checked when the delayed task runs, not when it is posted, since up
                // to the given delay passes in between.
                if (mActivity != null)
                    ScreenTools.hideSoftKeybord(mActivity);
            }
        }, time);
    }

    /**
     * 修改用户头像
     *
     * @param path_head
     */
    private void updateUserHead(String path_head) {
        File head = new File(path_head);
        // If the copy in onPhotoselected did not produce the file, no request is made and no
        // message is shown.
        if (head.exists()) {
            UserApi.getInstance(getContext()).updateUserHead(this, head, new TVHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoadding("修改用户头像", false, false, null);
                }

                @Override
                public void onFinish() {
                    // The loading indicator opened in onStart is closed 200 ms after the request
                    // ends, whether it succeeded or failed.
                    dismissLoaddingDelayed(200);
                }

                @Override
                public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                    if (isSuccess(responseString)) {
                        try {
                            JSONObject obj = new JSONObject(responseString).getJSONObject("data").getJSONObject("user_info");
                            UserDataUtils ud = new UserDataUtils(getContext());
                            // The server's avatar value is stored locally. The view below shows
                            // the local file, turned into a URI, so the new head appears without
                            // fetching the stored value.
                            ud.saveHeadImage(obj.getString("avatar"));
                            showToast(getErrorMsg(responseString, "修改头像成功"));
                            String img_path = ImageLoaderUtil.convertFilePath2URI(path_head);
                            ImageLoader.getInstance().displayImage(img_path, iv_head, getDisplayImageOptions(false, R.drawable.def_head_img));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(getErrorMsg(responseString, "修改头像失败"));
                        }
                    } else {
                        showToast(getErrorMsg(responseString, "修改头像失败"));
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("修改用户头像失败");
                }
            });
        }
    }

    /**
     * 修改用户性别
     */
    private void updateUserSex() {
        // Maps the checked button to the request value: rb_woman gives "0", and any other checked
        // id, including none, gives "1".
        String tmp = "1";//1是男 0是女
        if (rg_sex.getCheckedRadioButtonId() == R.id.rb_woman)
            tmp = "0";
        final String sex = tmp;
        UserApi.getInstance(getContext()).updateUserSex(this, sex, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("修改用户性别", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, "修改性别成功"));
                    // The local store changes only after the server accepts the new sex.
                    new UserDataUtils(getContext()).saveSex(sex);
                } else {
                    showToast(getErrorMsg(responseString, "修改性别失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("修改性别失败");
            }
        });
    }

    /**
     * 设置骚年号
     *
     * @param sao_num
     */
    private void updateSaoNum(final String sao_num) {
        UserApi.getInstance(getContext()).updateUserNum(this, sao_num, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("设置骚年号", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, "设置骚年号成功"));
                    new UserDataUtils(getContext()).saveLoginName(sao_num);
                    // dialog_edit is the dialog opened in onClick. It is closed only on success,
                    // and only then does the field show the new number.
                    dialog_edit.dismissAllowingStateLoss();
                    et_saonian_haom.setText(sao_num);
                } else {
                    showToast(getErrorMsg(responseString, "设置骚年号失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("设置骚年号失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == iv_head) {
            UserDataUtils ud = new UserDataUtils(getContext());
            // Tapping the head image shows the stored head image in an ImageShowDialog; the
            // separate v_head row opens the photo picker instead.
            ImageShowDialog.show(getFragmentManager(), ud.getHeadImage(), "show_head");
        } else if (view == v_head) {
            selectPhotoDialog.show(true, getFragmentManager(), "select_photo", this);
        } else if (view == et_saonian_haom) {
            //设置骚年号
            if (et_saonian_haom.getText().toString().equals("")) {
                dialog_edit = SaonianNumSetDialog.show(getFragmentManager(), this);
            }
        } else if (view == v_code_ewm) {
            UserDataUtils ud = new UserDataUtils(getContext());
            // Opens the code card for this user with isGroup false, passing the stored UUID, head
            // image, nickname and the xiaohui value.
            UserCodeFragment.startActivity(getContext(), false, ud.getUUID(), ud.getHeadImage(), ud.getNickName(), UserDataUtils.getXiaoHui(getContext()));
        } else if (view == tv_birthday) {
            SDActivity.startActivity(getContext(), null, BirthdayFragment.class.getName());
        } else if (view == tv_guanji) {
            SDActivity.startActivity(getContext(), null, UserBirthPlaceFragment.class.getName());
        } else if (view == tv_email) {
            SDActivity.startActivity(getContext(), null, EmailFragment.class.getName());
        } else if (view == tv_tel) {
            PhoneFragment.startActivity(getContext(), new UserDataUtils(getContext()).getUUID());
        } else if (view == tv_address) {
            SDActivity.startActivity(getContext(), null, AddressListFragment.class.getName());
        }
    }

    /**
     * 设置骚年号回调
     *
     * @param text
     */
    @Override
    public void onTextCallback(String text) {
        // Called by SaonianNumSetDialog with the entered text. The number is saved locally and
        // shown only after updateSaoNum's request succeeds.
        updateSaoNum(text);
    }

    /**
     * 输入框焦点监听
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus opens the keyboard for that field; losing it hides the keyboard after
            // 150 ms.
            ScreenTools.showSoftKeybord(mActivity, v);
        } else {
            final View view = v;
            poastHideSoftKey(150);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view == et_name) {
                    }
                }
            }, 300);
        }
    }

    /**
     * 点击在获得焦点的EditText之外时取消其焦点
     *
     * @param event
     * @param et
     * @return
     */
    private boolean checkEditTextTouch(MotionEvent event, EditText et) {
        boolean handled = false;
        if (et.hasFocus()) {
            Rect rect = new Rect();
            et.getGlobalVisibleRect(rect);
            // Event coordinates are relative to the touched view, so the status bar height is
            // added to Y before comparing with the field's global rect, while X is compared
            // unchanged.
            int status_bar_h = ScreenTools.getStatusBarHeight(mActivity);
            // Example: with a 50 px status bar and a field whose rect.top is 300 and height 100, a
            // touch at y 260 becomes 310, which is inside. A touch at y 360 becomes 410, past 400,
            // so focus is cleared.
            if (event.getY() + status_bar_h < rect.top
                    || event.getY() + status_bar_h > rect.top + et.getHeight()
                    || event.getX() < rect.left
                    || event.getX() > rect.left + et.getWidth()) {
                // Same steps as in init: making the field unfocusable and calling requestFocus
                // drops its focus.
                et.setFocusable(false);
                et.setFocusableInTouchMode(false);
                et.requestFocus();
                handled = true;
            }
        }
        // True only when a focused field lost focus. A touch inside the field, or with no field
        // focused, returns false and lets the view handle the event as usual.
        return handled;
    }

    /**
     * 收缩布局下层布局触屏监听
     *
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Short-circuits: once et_name's focus is cleared, et_saonian_haom is not checked for that
        // event.
        return checkEditTextTouch(event, et_name) || checkEditTextTouch(event, et_saonian_haom);
    }

    /**
     * EditText键盘回车监听
     *
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only editor action id 6 drops focus and hides the keyboard. Returning false leaves the
        // default handling of every action in place.
        if (actionId == 6) {
            v.setFocusable(false);
            v.requestFocus();
            ScreenTools.hideSoftKeybord(mActivity);
        }
        return false;
    }

    /**
     * 性别选择监听
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires on every change of the checked button once the listener is attached, sending one
        // request for each change.
        if (rg_sex == group) {
            //修改性别
            updateUserSex();
        }
    }

    /**
     * 拍照或者相册选择完毕后
     *
     * @param path
     */
    @Override
    public void onPhotoselected(String path) {
        // The old cached copy is deleted first, so the copy lands on a fresh file at the same
        // fixed path before the upload.
        FileUtil.delFile(path_head);
        FileUtil.copyFile(path, path_head);
        updateUserHead(path_head);
    }

    /**
     * 拍照或者相册选择完毕后
     *
     * @param message
     */
    @Override
    public void onPhotoselectedFinal(String message) {
        showToast(message);
    }

    /**
     * 拍照回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the photo dialog created in init, which holds this fragment
        // as its photo callback.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
    }
}
