/*
 * Wraps one AMap location client that is created with a default option set in the constructor.
 * Every startLocation overload ends in the two-argument form. That form installs the listener,
 * then an option (the default when none is given), then starts the client. stopLocation halts the
 * same client, so later start calls reuse it with whatever option they pass.
 */
package tv.galsalia.saonian.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapLocationUtils {
	private AMapLocationClient locationClient = null;
	private Context context = null;
	
	public AMapLocationUtils(Context context){
		this.context = context;
		this.initLocation(context);
	}
	
	//初始化客户端
	private void initLocation(Context context){
		this.locationClient = new AMapLocationClient(context);
		this.locationClient.setLocationOption(this.getDefaultOption());
    }
	
	//启动定位
	public void startLocation(AMapLocationClientOption locationOption,AMapLocationListener locationListener){
		this.locationClient.setLocationListener(locationListener);
		if (locationOption == null){
			locationOption = this.getDefaultOption();
		}
		this.locationClient.setLocationOption(locationOption);
		this.locationClient.startLocation();
	}
	
	public void startLocation(AMapLocationListener locationListener){
		this.startLocation(null,locationListener);
	}
	
	/**
	 * Copies each argument into a new option and delegates, so no default value leaks into this
	 * path.
	 */
	public void startLocation(AMapLocationClientOption.AMapLocationMode locationMode,boolean isNeedAddress,boolean isGpsFirst,boolean isLocationCacheEnable,
							  boolean isOnceLocation,boolean isOnceLocationLatest,long interval,int httpTimeOut,
			                  AMapLocationListener locationListener){
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(locationMode);
		locationOption.setNeedAddress(isNeedAddress);
		locationOption.setGpsFirst(isGpsFirst);
		locationOption.setOnceLocation(isOnceLocation);
		locationOption.setOnceLocationLatest(isOnceLocationLatest);
		locationOption.setLocationCacheEnable(isLocationCacheEnable);
		locationOption.setInterval(interval);
		locationOption.setHttpTimeOut(httpTimeOut);
		this.startLocation(locationOption,locationListener);
	}
	
	//停止定位
	public void stopLocation(){
		this.locationClient.stopLocation();
	}
	
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
		mOption.setInterval(2000);//可选，设置定位间隔
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);//可选，设置是否单次定位
		mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
		// setLocationProtocol is static, so it changes the protocol for every option, not just
		// mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选，设置网络请求的协议
		return mOption;
	}
}
