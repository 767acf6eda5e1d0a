/*
 * Shows a native place as three read-only text lines: province, city and county. With no "isSelf"
 * argument, or with it true, the values come from the current user's stored profile. The static
 * starters set "isSelf" to false and pass the three names as arguments. startActivityForCode first
 * turns area codes into the values it passes on.
 */
package tv.galsalia.saonian.module.friend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * 朋友籍贯信息
 */
public class FriendBirthPlaceFragment extends BaseFragment {
	private TextView tv_province, tv_city, tv_county;
	
	@Override
	public String getTitle() {
		return "籍贯信息";
	}
	
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friend_birth_place, null);
		tv_province = (TextView) view.findViewById(R.id.tv_birth_place_sheng);
		tv_city = (TextView) view.findViewById(R.id.tv_birth_place_shi);
		tv_county = (TextView) view.findViewById(R.id.tv_birth_place_qu);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		updateUI();
	}
	
	private void init() {
		
	}
	
	/**
	 * 更新籍贯信息的界面
	 */
	private void updateUI() {
		// The key defaults to true, so a screen opened without this key shows the current user's
		// own native place.
		boolean isSelf = getArguments().getBoolean("isSelf", true);
		if (isSelf) {
			UserDataUtils ud = new UserDataUtils(getContext());
			tv_province.setText(ud.getNative_place_province());
			tv_city.setText(ud.getNative_place_city());
			tv_county.setText(ud.getNative_place_area());
		} else {
			Bundle bundle = getArguments();
			String native_place_province = bundle.getString("native_place_province");
			String native_place_city = bundle.getString("native_place_city");
			String native_place_area = bundle.getString("native_place_area");
			tv_province.setText(native_place_province);
			tv_city.setText(native_place_city);
			tv_county.setText(native_place_area);
		}
	}
	
	public static void startActivityForCode(Context context, String native_place_province_code,
	                                        String native_place_city_code, String native_place_area_code) {
		DBAreaTools db = DBAreaTools.getInstance(context);
		// Each code is looked up in DBAreaTools, and the getU4() value of each result is passed
		// on. Each lookup must return an object, because getU4() is called on it directly.
		FriendBirthPlaceFragment.startActivity(context, db.getProvince(native_place_province_code)
				.getU4(), db.getCity(native_place_city_code).getU4(), db.getCounty
				(native_place_area_code).getU4());
	}
	
	public static void startActivity(Context context, String native_place_province,
	                                 String native_place_city, String native_place_area) {
		Bundle bundle = new Bundle();
		// false makes updateUI read the three bundled strings instead of the stored user data.
		bundle.putBoolean("isSelf", false);
		bundle.putString("native_place_province", native_place_province);
		bundle.putString("native_place_city", native_place_city);
		bundle.putString("native_place_area", native_place_area);
		SDActivity.startActivity(context, bundle, FriendBirthPlaceFragment.class.getName());
	}
	
}
