/*
 * Collects a three-level birthplace (province, city, county) as one registration step and submits
 * it. Tapping a text field opens a FastSearchDiloag filled from DBAreaTools. Each selection
 * listener stores the chosen AreaSort, shows it, and at once opens the next level's picker, so one
 * province pick flows into city and then county. The three AreaSort fields are the shared state:
 * changing a higher level clears the lower ones, and the next button submits only when all three
 * are set. On success the codes and names are saved through UserDataUtils, the personal-data stage
 * becomes "3", and RegisterInfoFragment is opened.
 */
package tv.galsalia.saonian.module.user.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.bean.Area;
import tv.galsalia.saonian.module.bean.AreaSort;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.sortlistview.FastSearchDiloag;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/**
 * 注册， 完善用户出生地信息
 */
public class RegisterBirthPlaceFragment extends BaseFragment implements View.OnClickListener{
	private TextView tv_province,tv_city,tv_county;
	private Button btn_next;
	
	/**
	 * Each stays null until picked in its dialog, and a new pick at a higher level with a
	 * different code nulls the levels below it.
	 */
	private AreaSort area_province,area_city,area_county;//出生地省市区
	
	@Override
	public String getTitle() {
		return "选择籍贯";
	}
	
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's XML layout parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.register_birth_place, null);
		
		btn_next = (Button) view.findViewById(R.id.btn_next);
		tv_province = (TextView) view.findViewById(R.id.tv_birth_place_sheng);
		tv_city = (TextView) view.findViewById(R.id.tv_birth_place_shi);
		tv_county = (TextView) view.findViewById(R.id.tv_birth_place_qu);
		
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_county.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 添加用户出生地信息
	 */
	private void addBirthPlaceInfo(){
		// A partial pick shows a toast and sends nothing, so the server only ever receives a full
		// set of three codes.
		if(area_province == null || area_city == null || area_county == null){
			showToast("请选择籍贯信息");
		}else{
			// Only the codes go to the server; the display names from getU4 are stored locally
			// once the call succeeds.
			UserApi.getInstance(getActivity()).addBirthPlaceInfo(this, area_province.getCode(), area_city.getCode(), area_county.getCode(), new TVHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadding("提交籍贯信息", false, false, null);
				}
				
				@Override
				public void onFinish() {
					dismissLoaddingDelayed(200);
				}

				@Override
				public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
					if (isSuccess(responseString)) {
						showToast(getErrorMsg(responseString, ""));
						
						UserDataUtils ud = new UserDataUtils(getActivity());
						// Progress is recorded as stage "3", and the saved codes and names are
						// exactly the ones that were just sent.
						ud.savePersonalDataStage("3");
						ud.saveNative_place_province_code(area_province.getCode());
						ud.saveNative_place_province(area_province.getU4());
						ud.saveNative_place_city_code(area_city.getCode());
						ud.saveNative_place_city(area_city.getU4());
						ud.saveNative_place_area_code(area_county.getCode());
						ud.saveNative_place_area(area_county.getU4());
						
						//下一步
						SDActivity.startActivity(getActivity(), null, RegisterInfoFragment.class.getName());
					} else {
						showToast(getErrorMsg(responseString, "提交信息失败"));
					}
				}

				@Override
				public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					showToast(getErrorMsg(responseString, "提交信息失败"));
				}
			});
		}
	}
	
	private FastSearchDiloag.onItemSelectListener onProvinceListener = new FastSearchDiloag.onItemSelectListener() {
		@Override
		public void onItemSelected(SortModel item) {
			// The previous province tells a real change from re-picking the same one: only a
			// different code clears city and county, so re-confirming a province keeps the lower
			// picks. On the very first pick temp is null and nothing is cleared.
			AreaSort temp = area_province;
			area_province = (AreaSort) item;
			if(temp != null && !temp.getCode().equals(area_province.getCode())){
				area_city = null;
				area_county = null;
				tv_city.setText("");
				tv_county.setText("");
			}
			tv_province.setText(area_province.getU4());
			// Chains straight into the city picker, so a single tap on the province field can walk
			// through all three levels.
			chooseCity();
		}
	};
	
	private FastSearchDiloag.onItemSelectListener onCityListener = new FastSearchDiloag.onItemSelectListener() {
		@Override
		public void onItemSelected(SortModel item) {
			// Same rule one level down: only a city with a different code clears the county.
			AreaSort temp = area_city;
			area_city = (AreaSort) item;
			if(temp != null && !temp.getCode().equals(area_city.getCode())){
				area_county = null;
				tv_county.setText("");
			}
			tv_city.setText(area_city.getU4());
			chooseCounty();
		}
	};
	
	private FastSearchDiloag.onItemSelectListener onCountyListener = new FastSearchDiloag.onItemSelectListener() {
		@Override
		public void onItemSelected(SortModel item) {
			// The lowest level, so there is nothing to clear and no further dialog to open.
			area_county = (AreaSort) item;
			tv_county.setText(area_county.getU4());
		}
	};
	
	/**
	 * 选择省
	 */
	private void chooseProvince(){
		// Each Area row is copied into an AreaSort with clone, because the dialog lists SortModel
		// items and the listeners cast what it returns back to AreaSort.
		ArrayList<AreaSort> list = new ArrayList<AreaSort>();
		ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getProvinceList();
		for (Area obj : list_tmp) {
			AreaSort area = new AreaSort();
			area.clone(obj);
			list.add(area);
		}
		FastSearchDiloag.show(getFragmentManager(), "选择省份", list, onProvinceListener);
	}
	
	
	/**
	 * 选择市
	 */
	private void chooseCity(){
		// Guards the city field tapped before any province has been chosen; chooseCounty applies
		// the same guard to the city.
		if(area_province == null){
			showToast("请先选择省份");
		}else{
			ArrayList<AreaSort> list = new ArrayList<AreaSort>();
			// Cities are looked up by the selected province's code; if the lookup returns no rows,
			// the dialog opens with an empty list.
			ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getCityList(area_province.getCode());
			for (Area obj : list_tmp) {
				AreaSort area = new AreaSort();
				area.clone(obj);
				list.add(area);
			}
			FastSearchDiloag.show(getFragmentManager(), "选择市", list, onCityListener);
		}
	}
	
	
	/**
	 * 选择区县
	 */
	private void chooseCounty(){
		if(area_city == null){
			showToast("请先选择市");
		}else{
			ArrayList<AreaSort> list = new ArrayList<AreaSort>();
			// Counties are keyed by the city code, so they always come from the city currently
			// held.
			ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getCountyList(area_city.getCode());
			for (Area obj : list_tmp) {
				AreaSort area = new AreaSort();
				area.clone(obj);
				list.add(area);
			}
			FastSearchDiloag.show(getFragmentManager(), "选择区/县", list, onCountyListener);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields assigned in onCreateView.
		if(v == btn_next){
			addBirthPlaceInfo();
		}else if(v == tv_province){
			chooseProvince();
		}else if(v == tv_city){
			chooseCity();
		}else if(v == tv_county){
			chooseCounty();
		}
	}
}
