/*
 * Shows the cached birthday details (yangli and yinli dates, age, constellation, zodiac) stored in
 * `UserDataUtils`, and lets the user change the birthday. Tapping either date opens a
 * `DatePickerDialog` seeded with the stored yangli year and month. The picked date is sent to the
 * server. The `user_info` in the reply overwrites every cached field, and `updateUI` then re-reads
 * the cache, so the screen always shows what is stored rather than what was picked.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aigestudio.datepicker.views.DatePicker;

import com.galsalia.SDK.utils.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.DatePickerDialog;

/**
 * 生日信息
 */

public class BirthdayFragment extends BaseFragment implements View
        .OnClickListener, DatePicker.OnDatePickedListener{

    private TextView tv_yangli;
    private TextView tv_yinli;
    private TextView tv_age;
    private TextView tv_xinzuo;
    private TextView tv_shuxiang;
    /**
     * Kept so `onDatePicked` can close the dialog it opened; it is assigned in `onClick`.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    public String getTitle() {
        return "生日信息";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_bithday,null);
        tv_yangli = (TextView) view.findViewById(R.id.tv_birthday_yang);
        tv_yinli = (TextView) view.findViewById(R.id.tv_birthday_yin);
        tv_age = (TextView) view.findViewById(R.id.tv_age);
        tv_xinzuo = (TextView) view.findViewById(R.id.tv_xinzuo);
        tv_shuxiang = (TextView) view.findViewById(R.id.tv_shuxiang);
        tv_yangli.setOnClickListener(this);
        tv_yinli.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the text views from the local cache only; no request is made here.
        updateUI();
    }

    /**
     * Reads all five values fresh on each call; it runs at start and after a successful update.
     */
    private void updateUI(){
        UserDataUtils ud = new UserDataUtils(getContext());
        tv_yangli.setText(ud.getBirthday_yangli());
        tv_yinli.setText(ud.getBirthday_yinli());
        tv_age.setText(ud.getAge());
        tv_xinzuo.setText(ud.getConstellation());
        tv_shuxiang.setText(ud.getChinese_zodiac());
    }

    private void updateUserBirthday(String birthday){
        UserApi.getInstance(getContext()).updateUserBirthday(this, birthday, new
                TVHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadding("修改生日...", false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                        if (isSuccess(responseString)) {
                            try {
                                // Expects the object `data.user_info`; a missing key throws
                                // `JSONException`, which is routed to `onFailureDecrypt` so the
                                // user sees the same failure toast.
                                JSONObject obj = new JSONObject(responseString).getJSONObject
                                        ("data").getJSONObject("user_info");
                                UserDataUtils ud = new UserDataUtils(getContext());
                                // `optString` yields an empty string for an absent field, so that
                                // cached value is cleared rather than kept.
                                ud.saveBirthday_yangli(obj.optString("birthday_yangli"));
                                ud.saveBirthday_yinli(obj.optString("birthday_yinli"));
                                ud.saveAge(obj.optString("age"));
                                ud.saveConstellation(obj.optString("constellation"));
                                ud.saveChinese_zodiac(obj.optString("chinese_zodiac"));
                                // Runs after all saves, so the views show exactly what was just
                                // cached.
                                updateUI();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            }
                        } else {
                            showToast("修改生日失败");
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("修改生日失败");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_yangli || v == tv_yinli) {
            // Defaults of 1990 and 1 remain when no date is stored, when it splits into fewer than
            // three parts, or when parsing fails.
            int year = 1990;
            int month = 1;
            String birthday = new UserDataUtils(getContext()).getBirthday_yangli();
            if (StringUtil.isNotEmpty(birthday)) {
                // Example: "1988-07-15" splits into three parts, giving year 1988 and month 7;
                // "1988-07" has only two parts, so the defaults stay. The day part is never used.
                String[] date = birthday.split("-");
                if (date.length > 2) {
                    try {
                        year = Integer.valueOf(date[0]);
                        month = Integer.valueOf(date[1]);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            // Passes this fragment as the listener so the chosen date arrives in `onDatePicked`.
            datePickerDialog = DatePickerDialog.show(getFragmentManager(), year, month, this);
        }
    }

    @Override
    public void onDatePicked(String date) {
        // The picked string is forwarded unchanged. Dismissing with state loss allowed lets the
        // dialog close even after the fragment state has been saved.
        updateUserBirthday(date);
        datePickerDialog.dismissAllowingStateLoss();
    }
}
