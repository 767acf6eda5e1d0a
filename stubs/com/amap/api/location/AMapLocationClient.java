/*
 * Stand-in for the AMap location SDK (not served): reports the location that Android's LocationManager
 * holds (the newer of the GPS and network providers' last known locations), with province, city and
 * district from android.location.Geocoder when it answers. Error code 1 when there is no location,
 * 2 when the location permission is missing. Results come on the main thread: once, or every
 * interval until stopLocation().
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(option.interval, 1000));
            }
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = null;
            try {
                l = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return new AMapLocation(2, "缺少定位权限", 0, 0, "", "", "");
            } catch (IllegalArgumentException e) {
                // a provider this device does not have
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best == null) {
            return new AMapLocation(1, "没有可用的位置", 0, 0, "", "", "");
        }
        String province = "", city = "", district = "";
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    province = a.getAdminArea() == null ? "" : a.getAdminArea();
                    city = a.getLocality() == null ? "" : a.getLocality();
                    district = a.getSubLocality() == null ? "" : a.getSubLocality();
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address: the fix is still reported
            }
        }
        return new AMapLocation(0, "", best.getLatitude(), best.getLongitude(), province, city, district);
    }
}
