/*
 * Edits the user's native place as a province, city and county chosen in cascade. On start, the
 * saved codes from UserDataUtils are looked up in DBAreaTools to seed the current selection, and
 * the saved names are shown. Tapping a level opens FastSearchDiloag with that level's entries,
 * filtered by the parent's code. Picking a province chains into the city picker and a city into
 * the county picker, and changing a parent clears the levels below it. The save button submits the
 * three codes, and only a successful reply writes codes and names back to UserDataUtils.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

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
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.bean.Area;
import tv.galsalia.saonian.module.bean.AreaSort;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.sortlistview.FastSearchDiloag;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/**
 * 个人信息 -- 籍贯
 *
 */
public class UserBirthPlaceFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public String getTitle() {
        return "修改籍贯信息";
    }

    private TextView tv_province, tv_city, tv_county;

    /**
     * Current selection per level; a level becomes null only when its parent changes, which forces
     * the user to pick it again.
     */
    private AreaSort area_province, area_city, area_county;

    /**
     * Adds nothing to the base behaviour; the result comes from BaseFragment.
     */
    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_birth_place, null);

        tv_province = (TextView) view.findViewById(R.id.tv_birth_place_sheng);// 省
        tv_city = (TextView) view.findViewById(R.id.tv_birth_place_shi);// 市
        tv_county = (TextView) view.findViewById(R.id.tv_birth_place_qu);// 区
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_county.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
        // Sets up the header's right button as the save button, which onClick recognises by
        // identity.
        headView();
        updateUI();
    }

    private void init() {
        UserDataUtils ud = new UserDataUtils(getContext());
        DBAreaTools dbAreaTools = DBAreaTools.getInstance(getContext());

        area_province = new AreaSort();
        // Each level is a new AreaSort, so it starts non-null whatever the lookup returns, and the
        // save check passes until a parent change clears a level.
        area_province.clone(dbAreaTools.getProvince(ud.getNative_place_province_code()));

        area_city = new AreaSort();
        area_city.clone(dbAreaTools.getCity(ud.getNative_place_city_code()));

        area_county = new AreaSort();
        area_county.clone(dbAreaTools.getCounty(ud.getNative_place_area_code()));
    }

    private void headView() {
        Button btn_right = getHeadView().getButtonRight();
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        btn_right.setText("保存");
    }

    private void updateUI() {
        UserDataUtils ud = new UserDataUtils(getContext());

        // Shows the stored names, not names read back from the area database.
        tv_province.setText(ud.getNative_place_province());
        tv_city.setText(ud.getNative_place_city());
        tv_county.setText(ud.getNative_place_area());
    }

    // 保存籍贯信息
    private void saveBirthPlaceInfo() {
        // Guards the getCode calls below; a level is null only after its parent was changed and it
        // was not picked again.
        if (area_province == null || area_city == null || area_county == null) {
            showToast("请选择籍贯信息");
            return;
        }

        UserApi.getInstance(getActivity()).updateUserPlace(this, area_province.getCode(), area_city.getCode(), area_county.getCode(), new TVHttpResponseHandler() {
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
                    // On success the server's own message is shown, with an empty fallback.
                    showToast(getErrorMsg(responseString, ""));

                    // 保存提交成功的籍贯信息
                    UserDataUtils ud = new UserDataUtils(getActivity());
                    ud.saveNative_place_province_code(area_province.getCode());
                    // getU4 is the same value the pickers put in the text views, so the stored
                    // name matches what was displayed.
                    ud.saveNative_place_province(area_province.getU4());

                    ud.saveNative_place_city_code(area_city.getCode());
                    ud.saveNative_place_city(area_city.getU4());

                    ud.saveNative_place_area_code(area_county.getCode());
                    ud.saveNative_place_area(area_county.getU4());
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

    private FastSearchDiloag.onItemSelectListener onProvinceListener = new FastSearchDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            AreaSort last = area_province;
            area_province = (AreaSort) item;

            // Only a real change clears the lower levels: moving from code A to code B empties
            // city and county, while picking A again or making a first choice keeps them.
            if (last != null && !last.getCode().equals(area_province.getCode())) {
                area_city = null;
                area_county = null;
                tv_city.setText("");
                tv_county.setText("");
            }
            tv_province.setText(area_province.getU4());

            // Opens the city picker at once for the new province.
            chooseCity();
        }
    };

    private FastSearchDiloag.onItemSelectListener onCityListener = new FastSearchDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            AreaSort last = area_city;
            area_city = (AreaSort) item;

            // Same rule one level down: a different city clears only the county.
            if (last != null && !last.getCode().equals(area_city.getCode())) {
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
            // County is the last level, so nothing is chained after it.
            area_county = (AreaSort) item;
            tv_county.setText(area_county.getU4());
        }
    };

    // 选择省、市、区
    private void chooseProvince() {
        ArrayList<AreaSort> list = new ArrayList<>();
        // Each Area row is copied into an AreaSort because the dialog works with SortModel items
        // and the listeners cast selections back to AreaSort.
        ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getProvinceList();
        for (Area obj : list_tmp) {
            AreaSort area = new AreaSort();
            area.clone(obj);
            list.add(area);
        }

        FastSearchDiloag.show(getFragmentManager(), "选择省份", list, onProvinceListener);
    }

    private void chooseCity() {
        // Guards against a province cleared earlier; with a fresh start, area_province is already
        // set by init.
        if (area_province == null) {
            showToast("请先选择省份");
            return;
        }

        ArrayList<AreaSort> list = new ArrayList<>();
        // Cities are filtered by the selected province's code; chooseCounty does the same with the
        // city's code.
        ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getCityList(area_province.getCode());
        for (Area obj : list_tmp) {
            AreaSort area = new AreaSort();
            area.clone(obj);
            list.add(area);
        }

        FastSearchDiloag.show(getFragmentManager(), "选择市", list, onCityListener);
    }

    private void chooseCounty() {
        if (area_city == null) {
            showToast("请先选择市");
            return;
        }

        ArrayList<AreaSort> list = new ArrayList<>();
        ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getCountyList(area_city.getCode());
        for (Area obj : list_tmp) {
            AreaSort area = new AreaSort();
            area.clone(obj);
            list.add(area);
        }

        FastSearchDiloag.show(getFragmentManager(), "选择区/县", list, onCountyListener);
    }

    @Override
    public void onClick(View view) {
        // The header button is compared by reference, like the three text views.
        if (view == getHeadView().getButtonRight()) {
            saveBirthPlaceInfo();
        } else if (view == tv_province) {// 选择省份
            chooseProvince();
        } else if (view == tv_city) {// 选择城市
            chooseCity();
        } else if (view == tv_county) {// 选择区县
            chooseCounty();
        }
    }
}
