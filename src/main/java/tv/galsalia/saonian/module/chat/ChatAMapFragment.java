/*
 * Runs in one of two modes, chosen in onActivityCreated by whether the arguments carry a
 * "location" parcelable: view mode fills the text fields from it, and pick mode requests a
 * location and shows a send button. In pick mode, startLocation leads to one onLocationChanged
 * callback that stores lat and lng and sets is_located. The header button then calls sendLocation,
 * which draws a PNG into the cache directory and returns a LocationMessage to the caller.
 * is_located gates those steps, and location_utils exists only in pick mode, which is why
 * onDestroy checks it for null.
 */
package tv.galsalia.saonian.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import io.rong.message.LocationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.chat.util.ChatConfig;
import tv.galsalia.saonian.utils.AMapLocationUtils;

/**
 * 位置：带 LocationMessage 打开时显示该位置；否则定位当前位置，"发送"后以 "location" 返回给调用者。
 * 没有地图显示，位置以坐标和地点文字给出，消息里的图片是画有这些文字的一张小图。
 */
public class ChatAMapFragment extends BaseFragment implements AMapLocationListener, View.OnClickListener {

    private TextView tv_state, tv_lat_lng;
    private EditText et_poi;

    private LocationMessage location;
    private AMapLocationUtils location_utils;
    private double lat, lng;
    /**
     * Set true on the first successful fix and never reset; both the retry tap and sending depend
     * on it.
     */
    private boolean is_located = false;

    @Override
    public String getTitle() {
        return "位置";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_amap, null);
        tv_state = (TextView) view.findViewById(R.id.tv_state);
        tv_lat_lng = (TextView) view.findViewById(R.id.tv_lat_lng);
        et_poi = (EditText) view.findViewById(R.id.et_poi);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            location = getArguments().getParcelable("location");
        }
        // location is null both when there are no arguments and when the bundle holds no
        // "location" key, and either case enters pick mode.
        if (location != null) {
            // 查看位置
            tv_state.setVisibility(View.GONE);
            showLatLng(location.getLat(), location.getLng());
            et_poi.setText(location.getPoi());
            et_poi.setEnabled(false);
        } else {
            // 选择当前位置
            getHeadView().getButtonRight().setVisibility(View.VISIBLE);
            getHeadView().getButtonRight().setText("发送");
            getHeadView().getButtonRight().setOnClickListener(this);
            tv_state.setOnClickListener(this);
            location_utils = new AMapLocationUtils(getContext());
            startLocation();
        }
    }

    private void startLocation() {
        tv_state.setText("正在定位...");
        location_utils.startLocation(this);
    }

    private void showLatLng(double lat, double lng) {
        tv_lat_lng.setText("纬度：" + lat + "\n经度：" + lng);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stopped on every callback, success or failure, so each startLocation yields one result;
        // a failed attempt is retried only by tapping tv_state.
        location_utils.stopLocation();
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            lat = aMapLocation.getLatitude();
            lng = aMapLocation.getLongitude();
            is_located = true;
            showLatLng(lat, lng);
            StringBuilder sb = new StringBuilder();
            if (aMapLocation.getProvince() != null) {
                sb.append(aMapLocation.getProvince());
            }
            // City is skipped when it equals the province, so province "X", city "X" and district
            // "Y" give "XY" rather than "XXY".
            if (aMapLocation.getCity() != null && !aMapLocation.getCity().equals(aMapLocation.getProvince())) {
                sb.append(aMapLocation.getCity());
            }
            if (aMapLocation.getDistrict() != null) {
                sb.append(aMapLocation.getDistrict());
            }
            et_poi.setText(sb.toString());
            tv_state.setText("定位成功");
        } else {
            tv_state.setText("定位失败，点击重新定位");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_state) {
            // After a successful fix taps do nothing, so the first position found stays the one
            // that is sent.
            if (!is_located) {
                startLocation();
            }
        } else if (v == getHeadView().getButtonRight()) {
            sendLocation();
        }
    }

    private void sendLocation() {
        if (!is_located) {
            showToast("正在定位，请稍候");
            return;
        }
        String poi = et_poi.getText().toString().trim();
        // The millisecond timestamp gives each send its own file, so an earlier image is not
        // overwritten.
        File file = new File(getContext().getCacheDir(), "location_" + System.currentTimeMillis() + ".png");
        try {
            saveLocationImage(file, poi);
        } catch (IOException e) {
            e.printStackTrace();
            showToast("位置图片生成失败");
            return;
        }
        Intent data = new Intent();
        data.putExtra("location", LocationMessage.obtain(lat, lng, poi, Uri.fromFile(file)));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * 消息列表里位置的小图（153x90dp 的比例）：地点文字和坐标。
     */
    private void saveLocationImage(File file, String poi) throws IOException {
        // 306x180 pixels is exactly twice 153x90.
        Bitmap bitmap = Bitmap.createBitmap(306, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFE6EEF5);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF333333);
        paint.setTextSize(24);
        // The place text is cut to 11 characters plus an ellipsis: a 15-character name draws its
        // first 11 then "…", 12 in all.
        canvas.drawText(poi.length() > 11 ? poi.substring(0, 11) + "…" : poi, 16, 60, paint);
        paint.setTextSize(20);
        paint.setColor(0xFF666666);
        canvas.drawText("纬度：" + lat, 16, 110, paint);
        canvas.drawText("经度：" + lng, 16, 145, paint);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (location_utils != null) {
            location_utils.stopLocation();
        }
    }

    /**
     * 查看一条位置消息
     */
    public static void startActivity(Activity context, LocationMessage msg) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", msg);
        SDActivity.startActivity(context, bundle, ChatAMapFragment.class.getName());
    }

    /**
     * 选择当前位置，结果（"location"）回到 fragment 的 onActivityResult，请求码 REQUEST_LOCATION_MSG
     */
    public static void startActivityForResult(Activity context, Fragment fragment) {
        SDActivity.startActivityForResult(context, fragment, ChatConfig.REQUEST_LOCATION_MSG, null, ChatAMapFragment.class.getName());
    }
}
