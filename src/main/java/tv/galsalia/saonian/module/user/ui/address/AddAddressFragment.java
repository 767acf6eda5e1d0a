/*
 * Shows a form for one shipping address (recipient, phone, area, detail, postal code) and saves it
 * to the server. When an Address arrives in the arguments under the key "address", the form is
 * prefilled and saving updates that record by id. Otherwise the title stays the new-address one, a
 * GPS fix is requested at once, and saving creates a new record. Views are bound in onCreateView
 * and filled in onActivityCreated, and clicks on the head bar's right button and on the GPS icon
 * both go to onClick. A location callback fills only the area field, and a successful save leaves
 * the screen.
 */
package tv.galsalia.saonian.module.user.ui.address;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.user.ui.address.bean.Address;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.AMapLocationUtils;
import tv.galsalia.saonian.utils.Utils;

/**
 * 添加/更新 地址
 */
public class AddAddressFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener {

    private View v_gps;
    private EditText et_name;
    private EditText et_tel;
    private EditText et_gps;
    private EditText et_address;
    private EditText et_address_code;

    /**
     * Starts as the new-address title; onCreate switches it to the edit title when an address was
     * passed, so it is only final after onCreate has run.
     */
    private String title = "新增地址";
    /**
     * Non-null means edit mode: its fields prefill the form and its id is sent with the update
     * request.
     */
    private Address address;
    private AMapLocationUtils location_utils;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same "address" key that startEidtAddress writes, so the two must stay in sync.
        address = (Address) getArguments().getSerializable("address");
        if (address != null) {
            title = "编辑地址";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_add, null);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_tel = (EditText) view.findViewById(R.id.et_tel);
        et_gps = (EditText) view.findViewById(R.id.et_gps);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_address_code = (EditText) view.findViewById(R.id.et_address_code);
        v_gps = view.findViewById(R.id.iv_gps);
        v_gps.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because init writes into the EditTexts, which exist
        // only after onCreateView has returned.
        init();
        headView();
    }

    private void init() {
        // Created before the branch so that the GPS icon can start location later, even in edit
        // mode.
        location_utils = new AMapLocationUtils(getContext());
        if (address != null) {
            et_name.setText(address.getName());
            et_tel.setText(address.getTel());
            et_gps.setText(address.getAddress_area());
            et_address.setText(address.getAddress_detail());
            et_address_code.setText(address.getPost_code());
        } else {
            // 进行GPS定位
            location_utils.startLocation(this);
        }
    }

    private void headView() {
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setText("保存");
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that is empty or invalid,
     * showing a toast. No request is sent until all five are filled, and the phone must also pass
     * Utils.isPhoneNumber.
     */
    private void saveAddress() {
        final String name = et_name.getText().toString();
        String tel = et_tel.getText().toString();
        String address_area = et_gps.getText().toString();
        String address_detail = et_address.getText().toString();
        String post_code = et_address_code.getText().toString();

        if (StringUtil.isEmpty(name)) {
            showToast("收货人不能为空");
        } else if (StringUtil.isEmpty(tel)) {
            showToast("电话号码不能为空");
        } else if (!Utils.isPhoneNumber(tel)) {
            showToast("请输入正确的电话号码");
        } else if (StringUtil.isEmpty(address_area)) {
            showToast("地区信息不能为空");
        } else if (StringUtil.isEmpty(address_detail)) {
            showToast("详细地址不能为空");
        } else if (StringUtil.isEmpty(post_code)) {
            showToast("邮编不能为空");
        } else {
            TVHttpResponseHandler httpResponseHandler = new TVHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoadding("保存地址...", false, false, null);
                }

                @Override
                public void onFinish() {
                    dismissLoaddingDelayed(200);
                }

                @Override
                public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                    // A reply that decrypts can still report failure, so that case is passed to
                    // onFailureDecrypt, which shows the server's message or the default one.
                    if (isSuccess(responseString)) {
                        showToast(getErrorMsg(responseString, "保存地址成功"));
                        // When this screen was opened from AddressListFragment, leaving it resumes
                        // that list, whose onResume reloads the addresses so the saved one
                        // appears.
                        onBackPressed();
                    } else {
                        onFailureDecrypt(statusCode, headers, responseString, null);
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast(getErrorMsg(responseString, "保存地址失败"));
                }
            };
            // In edit mode the existing id ties the request to that record; the add call carries
            // no id, so the server creates a new entry.
            if (address != null) {
                UserApi.getInstance(getContext()).updateAddress(this, address.getId(), name, tel, address_area, address_detail, post_code, httpResponseHandler);
            } else {
                UserApi.getInstance(getContext()).addAddress(this, name, tel, address_area, address_detail, post_code, httpResponseHandler);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == v_gps) {// GPS定位
            // Each tap requests a new fix; onLocationChanged stops updates on the first callback,
            // so one tap fills the area field at most once.
            location_utils.startLocation(this);
            showToast("GPS定位...");
        } else if (v == getHeadView().getButtonRight()) {// 保存地址
            saveAddress();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stops right away so only this first result is used, whether or not it succeeded.
        location_utils.stopLocation();
        // Only error code 0 with a non-null location takes the fill path; any other result shows
        // the failure toast and leaves the field unchanged.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            SDLog.i(aMapLocation.toString());
            String province = aMapLocation.getProvince();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();

            StringBuilder sb = new StringBuilder(province);
            // The city is skipped when it repeats the province name: province P, city P and
            // district D give "PD", while P, C and D give "PCD".
            if (!province.equals(city)) {
                sb.append(city);
            }
            sb.append(district);
            et_gps.setText(sb.toString());
            showToast("GPS定位成功");
        } else {
            showToast("GPS定位失败");
        }
    }

    /**
     * Opens this fragment in a new SDActivity in edit mode; AddressListFragment calls it when a
     * row is tapped.
     */
    public static void startEidtAddress(Context context, Address address) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        SDActivity.startActivity(context, bundle, AddAddressFragment.class.getName());
    }
}
