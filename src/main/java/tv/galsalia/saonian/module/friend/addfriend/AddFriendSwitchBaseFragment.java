/*
 * Lets the user build a friend search from school, birthplace, sex, age, constellation and
 * chinese_zodiac conditions, sends it through FriendApi and lists the users that come back.
 * onCreateView binds every view and routes clicks to onClick, radio changes to onCheckedChanged
 * and clear events to onTextClear. onActivityCreated then starts location, fills the two grids and
 * loads the user's pairing tags. Each picker dialog writes both a visible text and a matching code
 * field. searhFrient gathers those fields plus the checked grid items and tags, builds a group
 * name from the visible texts, and requests the search. Subclasses reach the result buttons, the
 * user list and that group name through the protected members.
 */
package tv.galsalia.saonian.module.friend.addfriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.bean.Area;
import tv.galsalia.saonian.module.bean.AreaSort;
import tv.galsalia.saonian.module.bean.UserList;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.module.friend.adapter.LabelAdapter;
import tv.galsalia.saonian.module.friend.adapter.SearchFriendAdapter;
import tv.galsalia.saonian.module.friend.bean.Label;
import tv.galsalia.saonian.module.suiyuan.adapter.XinZuoAdapter;
import tv.galsalia.saonian.module.suiyuan.bean.XingZuoBean;
import tv.galsalia.saonian.module.user.bean.Major;
import tv.galsalia.saonian.module.user.bean.School;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.AMapLocationUtils;
import tv.galsalia.saonian.view.ClearTextView;
import tv.galsalia.saonian.view.MyGridView;
import tv.galsalia.saonian.view.SelectSchoolDiloag;
import tv.galsalia.saonian.view.WheelDialog;
import tv.galsalia.saonian.view.sortlistview.FastSearchDiloag;
import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;
import tv.galsalia.saonian.view.tagview.FlowTagLayout;

/**
 * 添加好友碎片基类
 */
public abstract class AddFriendSwitchBaseFragment extends BaseFragment implements RadioGroup
        .OnCheckedChangeListener,
        AMapLocationListener,
        View.OnClickListener, ClearTextView.TextClearListener {


    /**
     * Holds everything shown in the tag flow layout: one header label, then every constellation
     * and chinese_zodiac pairing label. The two lists below hold the same Label objects, so a
     * check state set on a label in this list is what searhFrient reads through them.
     */
    private ArrayList<Label> list_tag=new ArrayList<>(); //标签
    private ArrayList<Label> list_tag_xinzuo=new ArrayList<>();//星座标签
    private ArrayList<Label> list_tag_shuxiang=new ArrayList<>();//属相标签
    /**
     * Created in initTags over list_tag while the list is still empty; getTags fills the list
     * later and calls notifyDataSetChanged on this adapter.
     */
    private LabelAdapter adapter_tag;
    private FlowTagLayout tags;
    /**
     * Items for the constellation grid, loaded once in init from XingZuoBean. The checked flag on
     * each item is the grid's selection, and searhFrient reads it.
     */
    private ArrayList<XingZuoBean> list_xinzuo;
    private ArrayList<XingZuoBean> list_shuxiang;
    /**
     * Both grids use the same adapter class, each over its own list, so a check in one grid never
     * changes the other.
     */
    private XinZuoAdapter xinZuoAdapter, shuXiangAdapter;

    /**
     * Created and started in init. onLocationChanged stops it after the first fix without an
     * error, and onDestroyView stops it again in case no such fix ever arrived.
     */
    private AMapLocationUtils locationUtils;

    /**
     * Empty until a fix with error code 0 arrives, then the decimal text of the coordinate.
     * getSchoolList sends these strings, so a school list loaded before any fix is requested with
     * empty coordinates.
     */
    private String latitude = "";
    private String longitude = "";
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private SearchFriendAdapter adapter;
    /**
     * Backs the result list. A successful search replaces this reference with a newly parsed list
     * instead of filling the old one, then passes the new list to the adapter.
     */
    protected ArrayList<UserList> list_user = new ArrayList<>();

    @Override
    public String getTitle() {
        return "添加好友";
    }

    /**
     * Looks up every view, then makes this fragment the listener for all of them. onClick,
     * onCheckedChanged and onTextClear tell their sources apart by comparing references with these
     * fields, so a view must be bound here before any of its branches can match.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.add_friend_switch, null);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
        // The inner ListView of the pull-to-refresh wrapper. init sets the result adapter on this
        // view, not on the wrapper.
        listView = (ListView) refreshListView.getRefreshableView();
        btn_switch = view.findViewById(R.id.btn_switch);
        v_switch = view.findViewById(R.id.v_switch);
        rg_tab = (RadioGroup) view.findViewById(R.id.rg_tab);
        v_tab1 = view.findViewById(R.id.v_tab1);
        v_tab2 = view.findViewById(R.id.v_tab2);
        v_tab3 = view.findViewById(R.id.v_tab3);
        v_tab4 = view.findViewById(R.id.v_tab4);
        tags = (FlowTagLayout) view.findViewById(R.id.tag_pipei);

        gv_xz = (MyGridView) view.findViewById(R.id.grid_view_xz);
        gv_sx = (MyGridView) view.findViewById(R.id.grid_view_sx);

        tv_school_place = (TextView) view.findViewById(R.id.tv_school_place);
        tv_school_name = (TextView) view.findViewById(R.id.tv_school_school);
        tv_school_xueli = (TextView) view.findViewById(R.id.tv_school_xueli);
        tv_school_zhuanye = (TextView) view.findViewById(R.id.tv_school_zhuanye);
        tv_admission_time = (TextView) view.findViewById(R.id.tv_admission_time);
        tv_birth_place_shen = (TextView) view.findViewById(R.id.tv_birth_place_shen);
        tv_birth_place_shi = (TextView) view.findViewById(R.id.tv_birth_place_shi);
        tv_birth_place_qu = (TextView) view.findViewById(R.id.tv_birth_place_qu);
        tv_age = (TextView) view.findViewById(R.id.tv_age);

        btn_school_place = (Button) view.findViewById(R.id.btn_school_place);
        btn_school_name = (Button) view.findViewById(R.id.btn_school_school);
        btn_school_xueli = (Button) view.findViewById(R.id.btn_school_xueli);
        btn_school_zhuanye = (Button) view.findViewById(R.id.btn_school_zhuanye);
        btn_school_class = (Button) view.findViewById(R.id.btn_school_class);
        btn_birth_place = (Button) view.findViewById(R.id.btn_birth_place);

        rg_sex = (RadioGroup) view.findViewById(R.id.rg_sex);

        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_add_friend = (Button) view.findViewById(R.id.btn_add_friend);
        btn_group_chat = (Button) view.findViewById(R.id.btn_group_chat);
        btn_enter_friend = (Button) view.findViewById(R.id.btn_enter_friend);
        v_add_friend = view.findViewById(R.id.l_add_friend);

        rg_tab.setOnCheckedChangeListener(this);
        btn_switch.setOnClickListener(this);

        tv_school_place.setOnClickListener(this);
        tv_school_name.setOnClickListener(this);
        tv_school_xueli.setOnClickListener(this);
        tv_school_zhuanye.setOnClickListener(this);
        tv_admission_time.setOnClickListener(this);
        tv_birth_place_shen.setOnClickListener(this);
        tv_birth_place_shi.setOnClickListener(this);
        tv_birth_place_qu.setOnClickListener(this);

        btn_school_place.setOnClickListener(this);
        btn_school_name.setOnClickListener(this);
        btn_school_xueli.setOnClickListener(this);
        btn_school_zhuanye.setOnClickListener(this);
        btn_school_class.setOnClickListener(this);
        btn_birth_place.setOnClickListener(this);

        rg_sex.setOnCheckedChangeListener(this);

        tv_age.setOnClickListener(this);

        btn_search.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_add_friend.setOnClickListener(this);
        btn_group_chat.setOnClickListener(this);
        btn_enter_friend.setOnClickListener(this);

        ((ClearTextView) tv_school_place).setTextClearListener(this);
        ((ClearTextView) tv_school_name).setTextClearListener(this);
        ((ClearTextView) tv_school_zhuanye).setTextClearListener(this);
        ((ClearTextView) tv_school_xueli).setTextClearListener(this);
        ((ClearTextView) tv_admission_time).setTextClearListener(this);
        ((ClearTextView) tv_birth_place_shen).setTextClearListener(this);
        ((ClearTextView) tv_birth_place_shi).setTextClearListener(this);
        ((ClearTextView) tv_birth_place_qu).setTextClearListener(this);

        return view;
    }

    /**
     * init and initTags run here rather than in onCreateView. Both need the views bound there and
     * a Context, and both start network or location work.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initTags();
    }

    /**
     * Location is stopped before the view goes away. onLocationChanged only stops it after a fix
     * without an error, so without this call a fragment that never got a fix would keep locating.
     */
    @Override
    public void onDestroyView() {
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        super.onDestroyView();
    }

    /**
     * Prepares the data side of the screen: location for the school list, the two grids, and the
     * result list.
     */
    private void init() {
        //开始定位
        locationUtils = new AMapLocationUtils(getContext());
        // Fixes are delivered to this fragment's onLocationChanged.
        locationUtils.startLocation(this);
        //填充星座属相数据
        list_xinzuo = XingZuoBean.getXinZuoList();
        list_shuxiang = XingZuoBean.getShuXiangList();
        xinZuoAdapter = new XinZuoAdapter(getContext(), list_xinzuo);
        shuXiangAdapter = new XinZuoAdapter(getContext(), list_shuxiang);
        gv_xz.setAdapter(xinZuoAdapter);
        gv_sx.setAdapter(shuXiangAdapter);

        //搜索结果
        adapter = new SearchFriendAdapter(getContext(), list_user);
        // Pull-to-refresh is switched off; the result list only changes when a new search
        // succeeds.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
    }

    //初始化标签
    private void initTags() {
        adapter_tag = new LabelAdapter(getContext(), list_tag);
        tags.setAdapter(adapter_tag);
        // The tag request starts as soon as the adapter is bound, so tags can appear after the
        // rest of the screen.
        getTags();
    }

    /**
     * 用户选条件搜索
     */
    private String school_province_code = "";//学校省地区编号
    /**
     * Search condition codes. An empty string means no condition. Quick-fill buttons and picker
     * listeners set them, onTextClear resets them, and searhFrient sends them unchanged.
     */
    private String school_id = "";//学校ID
    private String major_id = "";//专业ID
    private String degree = "";//学历
    private String admission_time = "";//入学时间

    /**
     * The birthplace codes are kept in step with area_province, area_city and area_county by the
     * picker listeners and the birthplace quick-fill button.
     */
    private String native_place_province_code = "";//出生省
    private String native_place_city_code = "";//出生地市编码
    private String native_place_area_code = "";//出生地区县区编码

    /**
     * "" for any sex, "1" for man, "0" for woman, as set by onCheckedChanged from the sex radio
     * group.
     */
    private String sex = "";//性别
    /**
     * The raw age text chosen in the wheel, stored without conversion.
     */
    private String years = "";//年龄

    /**
     * Rebuilt by initGroupName each time a search passes the empty-condition check. It stays ""
     * before the first such search.
     */
    private String group_name = "";//群组名称

    /**
     * Lets subclasses read the name built for the last search sent, for example when a group is
     * made from the results.
     */
    protected String getGroupName() {
        return group_name;
    }

    /**
     * Builds the name from the texts the user sees, not the codes: school place, school, degree,
     * major, admission time, birth province, city and county, then sex, age, and finally the
     * constellation and chinese_zodiac names. Empty texts are skipped. Example: school place "A",
     * sex man and one constellation "B" give "A、男、B".
     */
    private void initGroupName(ArrayList<String> constellation_list, ArrayList<String>
            chinese_zodiac_list) {
        ArrayList<String> list_group_names = new ArrayList<>();
        String text = tv_school_place.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_school_name.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_school_xueli.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_school_zhuanye.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_admission_time.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_birth_place_shen.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_birth_place_shi.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        text = tv_birth_place_qu.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        // Sex comes from the checked radio button, not from the sex field. The all-sexes button
        // adds nothing.
        if (rg_sex.getCheckedRadioButtonId() == R.id.rb_sex_man) {
            list_group_names.add("男");
        } else if (rg_sex.getCheckedRadioButtonId() == R.id.rb_sex_woman) {
            list_group_names.add("女");
        }
        text = tv_age.getText().toString();
        if (StringUtil.isNotEmpty(text)) {
            list_group_names.add(text);
        }
        // The constellation and chinese_zodiac names are appended in the order searhFrient
        // collected them, grid items first and tags after.
        list_group_names.addAll(constellation_list);
        list_group_names.addAll(chinese_zodiac_list);

        StringBuilder sb = new StringBuilder();
        // The "、" separator goes before every item except the first, so an empty list gives an
        // empty name and one item gives that item alone.
        for (int i = 0; i < list_group_names.size(); i++) {
            if (i > 0) {
                sb.append("、");
            }
            sb.append(list_group_names.get(i));
        }
        group_name = sb.toString();
    }

    /**
     * 搜索好友
     */
    private void searhFrient() {
        //星座数据
        ArrayList<String> constellation_list = new ArrayList<>();
        // Checked grid items and checked pairing tags are merged into one list. A name checked in
        // both places is added twice.
        for (XingZuoBean info : list_xinzuo) {
            if (info.isChecked()) {
                constellation_list.add(info.getName());
            }
        }
        for (Label label : list_tag_xinzuo) {
            if (label.isCheck()) {
                constellation_list.add(label.getName());
            }
        }

        //属相数据
        ArrayList<String> chinese_zodiac_list = new ArrayList<>();
        for (XingZuoBean info : list_shuxiang) {
            if (info.isChecked()) {
                chinese_zodiac_list.add(info.getName());
            }
        }
        for (Label label : list_tag_shuxiang) {
            if (label.isCheck()) {
                chinese_zodiac_list.add(label.getName());
            }
        }

        // The search runs only if at least one code field is non-empty or a constellation or
        // chinese_zodiac is chosen. Example: with only the man button checked, sex is "1", so this
        // test fails and the search is sent.
        if (StringUtil.isEmpty(school_province_code) && StringUtil.isEmpty(school_id) && StringUtil
                .isEmpty(major_id) && StringUtil.isEmpty(degree) && StringUtil.isEmpty
                (admission_time) &&
                StringUtil.isEmpty(native_place_province_code) && StringUtil.isEmpty
                (native_place_city_code) &&
                StringUtil.isEmpty(native_place_area_code) && StringUtil.isEmpty(sex) &&
                StringUtil.isEmpty(years) && constellation_list.size() == 0 &&
                chinese_zodiac_list.size() == 0) {
            // Nothing is sent, and group_name keeps its previous value.
            showToast("请设置搜索条件");
        } else {
            //设置群组名称
            initGroupName(constellation_list, chinese_zodiac_list);
            // All condition fields and both name lists go to FriendApi in one request. The handler
            // below shows the outcome.
            FriendApi.getInstance(getActivity()).searhFrientWithSwitch(this,
                    school_province_code, school_id, major_id, degree, admission_time,
                    native_place_province_code, native_place_city_code, native_place_area_code,
                    sex, years, constellation_list, chinese_zodiac_list, new
                            TVHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // The loading dialog appears when the request starts and is closed 200
                            // ms after it finishes, on success and on failure alike.
                            showLoadding(R.string.getdata_loadding, false, false, null);
                        }

                        @Override
                        public void onFinish() {
                            dismissLoaddingDelayed(200);
                        }

                        @Override
                        public void onSuccessDecrypt(int statusCode, Header[] headers, String
                                responseString) {
                            // Each failure path ends in onFailureDecrypt: a response judged
                            // unsuccessful, a missing data.user_list array (JSONException) or a
                            // Gson parse error (SDException). Each shows the server's message or
                            // the default text.
                            if (isSuccess(responseString)) {
                                try {

                                    JSONObject obj = new JSONObject(responseString);
                                    JSONArray array = obj.getJSONObject("data").getJSONArray
                                            ("user_list");
                                    // The user array is turned back into a string and parsed with
                                    // Gson into UserList objects.
                                    list_user = GsonUtil.fromJson(array.toString(), new
                                            TypeToken<ArrayList<UserList>>() {
                                            }.getType());
                                    // The adapter gets the new list, the list scrolls to its top,
                                    // and the condition panel v_switch is hidden so the results
                                    // take its place. btn_switch can bring the panel back.
                                    adapter.notifyDataSetChanged(list_user);
                                    listView.setSelection(0);
                                    v_switch.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailureDecrypt(statusCode, headers, responseString, e);
                                } catch (SDException e) {
                                    e.printStackTrace();
                                    onFailureDecrypt(statusCode, headers, responseString, e);
                                }
                            } else {
                                onFailureDecrypt(statusCode, headers, responseString, null);
                            }
                        }

                        @Override
                        public void onFailureDecrypt(int statusCode, Header[] headers, String
                                responseString, Throwable throwable) {
                            showToast(getErrorMsg(responseString, "查找用户失败"));
                        }
                    });
        }
    }

    /**
     * 获取所有学校列表
     */
    private ArrayList<School> list_school = new ArrayList<>();

    /**
     * Loads nearby, recommended and all schools into list_school. When isOpenSelect is true it
     * also shows loading and opens the school dialog once the data is ready; otherwise it only
     * fills the cache. The one caller in this class passes true.
     */
    private void getSchoolList(final boolean isOpenSelect) {
        UserApi.getInstance(getContext()).getSchoolList(this, latitude, longitude, new
                TVHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The statement has no braces, so only showLoadding depends on
                        // isOpenSelect.
                        if (isOpenSelect)
                            showLoadding(R.string.getdata_loadding, false, false, null);
                    }

                    @Override
                    public void onSuccessDecrypt(final int statusCode, final Header[] headers,
                                                 final String responseString) {
                        if (isSuccess(responseString)) {
                            // A non-empty cache is replaced with a new list, not cleared, so the
                            // old list object keeps its entries and the fresh data goes into the
                            // new one.
                            if (list_school.size() > 0) {
                                list_school = new ArrayList<>();
                            }
                            //在线程中，分线程更新数据
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject obj = new JSONObject(responseString);
                                        JSONObject data = obj.getJSONObject("data");
                                        ArrayList<School> list;
                                        //附近学校列表
                                        list = GsonUtil.fromJson(data.getJSONArray
                                                ("nearby_school_list").toString(), new
                                                TypeToken<ArrayList<School>>() {
                                                }.getType());
                                        for (int i = 0; i < list.size(); i++) {
                                            // Nearby schools are tagged with "↑" and recommended
                                            // ones with "☆". sortListByPinyin then groups them
                                            // under those headings, apart from the pinyin-lettered
                                            // schools.
                                            list.get(i).setSortLetters("↑");
                                        }
                                        list_school.addAll(list);

                                        //推荐学校列表
                                        list = GsonUtil.fromJson(data.getJSONArray
                                                ("recommend_school_list").toString(), new
                                                TypeToken<ArrayList<School>>() {
                                                }.getType());
                                        for (int i = 0; i < list.size(); i++) {
                                            list.get(i).setSortLetters("☆");
                                        }
                                        list_school.addAll(list);

                                        //所有学校列表
                                        list = GsonUtil.fromJson(data.getJSONArray("list")
                                                .toString(), new TypeToken<ArrayList<School>>() {
                                        }.getType());
                                        // Only the full list gets pinyin. Each school's sort
                                        // letter comes from Utils.getSortLetters on its name, with
                                        // "#" as the second argument.
                                        for (School school : list) {
                                            school.setPinyin(Utils.getPinyin(school.getName()));
                                            school.setSortLetters(Utils.getSortLetters
                                                    (school.getName(), "#"));
                                        }
                                        list_school.addAll(list);

                                        //给数据排序
                                        Utils.sortListByPinyin(list_school);

                                        // This handler has no onFinish override, so the loading
                                        // dialog is closed here on success and in onFailureDecrypt
                                        // on failure.
                                        dismissLoaddingDelayed(200);

                                        // The dialog is opened through post, like the error
                                        // callbacks below, instead of directly from the worker
                                        // thread.
                                        if (isOpenSelect) {
                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SelectSchoolDiloag.show(getFragmentManager(),
                                                            "选择学校", list_school, schoolListener);
                                                }
                                            });
                                        }
                                    } catch (final JSONException e) {
                                        e.printStackTrace();
                                        // Parse errors on the worker thread go through post to
                                        // onFailureDecrypt, which shows the toast and closes the
                                        // loading dialog.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onFailureDecrypt(statusCode, headers,
                                                        responseString, e);
                                            }
                                        });
                                    } catch (final SDException e) {
                                        e.printStackTrace();
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onFailureDecrypt(statusCode, headers,
                                                        responseString, e);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            onFailureDecrypt(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        showToast(getErrorMsg(responseString, "获取学校信息失败"));
                        dismissLoaddingDelayed(200);
                    }
                });
    }

    /**
     * One listener shared by both places that open the school dialog, from the cache and after
     * loading.
     */
    private SelectSchoolDiloag.onItemSelectListener schoolListener = new SelectSchoolDiloag
            .onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            // Picking a school clears the degree and admission time, both the codes and the shown texts.
            School school_select = (School) item;
            tv_school_name.setText(school_select.getName());
            // Only school_id changes here. school_province_code and major_id keep their earlier
            // values.
            school_id = school_select.getId();
            degree = "";
            admission_time = "";
            tv_school_xueli.setText("");
            tv_admission_time.setText("");
        }
    };

    /**
     * 获取专业列表
     */
    private void getZhuanyeList() {
        // Always empty in this class, so the request asks for majors with an empty department id.
        String department_id = "";
        UserApi.getInstance(getContext()).getZhuanyeList(this, department_id, new
                TVHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadding(R.string.getdata_loadding, false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String
                            responseString) {
                        if (isSuccess(responseString)) {
                            try {
                                JSONObject obj = new JSONObject(responseString);
                                JSONObject data = obj.getJSONObject("data");
                                ArrayList<Major> list = GsonUtil.fromJson(data.getJSONArray
                                        ("list").toString(), new TypeToken<ArrayList<Major>>() {
                                }.getType());
                                // The major list is fetched again each time the major field is
                                // tapped, because it is not cached. Each entry gets pinyin and a
                                // sort letter before the fast-search dialog shows it.
                                for (Major major : list) {
                                    major.setPinyin(Utils.getPinyin(major.getName()));
                                    major.setSortLetters(Utils.getSortLetters(major.getName(),
                                            "#"));
                                }
                                FastSearchDiloag.show(getFragmentManager(), "选择专业", list,
                                        majorListener);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            } catch (SDException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            }
                        } else {
                            // An unsuccessful response is shown here directly rather than through
                            // onFailureDecrypt, with the same default text.
                            showToast(getErrorMsg(responseString, "获取专业信息失败"));
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        showToast(getErrorMsg(responseString, "获取专业信息失败"));
                    }
                });
    }

    /**
     * Stores the chosen major's name for display and its id for the search.
     */
    private FastSearchDiloag.onItemSelectListener majorListener = new FastSearchDiloag
            .onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            Major major_select = (Major) item;
            tv_school_zhuanye.setText(major_select.getName());
            major_id = major_select.getId();
        }
    };

    /**
     * 给用户选择条件的单选监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tab panels work as exclusive pages: all four are hidden, then the one matching the
        // checked button is shown. An id outside the four cases leaves all of them hidden.
        if (group == rg_tab) {
            v_tab1.setVisibility(View.GONE);
            v_tab2.setVisibility(View.GONE);
            v_tab3.setVisibility(View.GONE);
            v_tab4.setVisibility(View.GONE);
            switch (checkedId) {
                case R.id.rb_tab1:
                    v_tab1.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_tab2:
                    v_tab2.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_tab3:
                    v_tab3.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_tab4:
                    v_tab4.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (group == rg_sex) {
            // Maps the sex buttons to the request codes. Any other id leaves sex unchanged.
            switch (checkedId) {
                case R.id.rb_sex_all:
                    sex = "";
                    break;
                case R.id.rb_sex_man:
                    sex = "1";
                    break;
                case R.id.rb_sex_woman:
                    sex = "0";
                    break;
            }
        }
    }

    /**
     * 获取个人信息中的标签
     */
    private void getTags() {
        // The tags come from the user's own profile: data.user_info holds the
        // constellation_pairing and chinese_zodiac_pairing string arrays.
        UserApi.getInstance(getContext()).getUserInfo(this, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        JSONObject data = obj.getJSONObject("data");
                        JSONObject user_info = data.getJSONObject("user_info");
                        // All three lists are cleared first, so calling this again does not
                        // duplicate labels.
                        list_tag.clear();
                        list_tag_xinzuo.clear();
                        list_tag_shuxiang.clear();
                        // The type-1 header label goes only into list_tag, so searhFrient never
                        // counts it as a condition. Each type-2 pairing label is shared between
                        // list_tag and one of the two typed lists.
                        list_tag.add(new Label(1, "我的匹配：", false));
                        JSONArray array = user_info.getJSONArray("constellation_pairing");
                        for (int i = 0; i < array.length(); i++) {
                            Label label = new Label(2, array.getString(i), false);
                            list_tag.add(label);
                            list_tag_xinzuo.add(label);
                        }
                        array = user_info.getJSONArray("chinese_zodiac_pairing");
                        for (int i = 0; i < array.length(); i++) {
                            Label label = new Label(2, array.getString(i), false);
                            list_tag.add(label);
                            list_tag_shuxiang.add(label);
                        }
                        // The adapter is refreshed only after both arrays have been read. A
                        // JSONException midway leaves the lists partly filled without a refresh
                        // and shows the failure toast.
                        adapter_tag.notifyDataSetChanged(list_tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "获取标签失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString,
                                         Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取标签失败"));
            }
        });
    }

    /**
     * Clearing a field's text resets only the matching code, so searhFrient drops that condition.
     * area_province, area_city and area_county keep their values, so the city and county pickers
     * still open under the last chosen province and city.
     */
    @Override
    public void onTextClear(TextView tv) {
        if (tv == tv_school_place) {
            school_province_code = "";
        } else if (tv == tv_school_name) {
            school_id = "";
        } else if (tv == tv_school_xueli) {
            degree = "";
        } else if (tv == tv_school_zhuanye) {
            major_id = "";
        } else if (tv == tv_admission_time) {
            admission_time = "";
        } else if (tv == tv_birth_place_shen) {
            native_place_province_code = "";
        } else if (tv == tv_birth_place_shi) {
            native_place_city_code = "";
        } else if (tv == tv_birth_place_qu) {
            native_place_area_code = "";
        }
    }

    /**
     * Toggles the visibility of v_switch, the condition panel that a successful search hides.
     */
    private View btn_switch;//交换
    private View v_switch; //查找用户

    private RadioGroup rg_tab;
    /**
     * The four condition pages switched by rg_tab; exactly one is visible after any tab change.
     */
    private View v_tab1, v_tab2, v_tab3, v_tab4;
    /**
     * The constellation and chinese_zodiac grids filled in init.
     */
    private MyGridView gv_xz, gv_sx;

    private TextView tv_school_place;//学校所在地
    private TextView tv_school_name;//学校名称
    private TextView tv_school_xueli;//学历
    private TextView tv_school_zhuanye;//专业
    private TextView tv_admission_time;//入学时间
    private TextView tv_birth_place_shen;//出生地 省
    private TextView tv_birth_place_shi;//出生地 市
    private TextView tv_birth_place_qu;//出生地 区
    private TextView tv_age;//年龄段

    /**
     * The quick-fill buttons copy values from the user's saved profile into the matching
     * conditions.
     */
    private Button btn_school_place;//快速选取学校所在地
    private Button btn_school_name;
    private Button btn_school_xueli;
    private Button btn_school_zhuanye;
    private Button btn_school_class;
    private Button btn_birth_place;

    private RadioGroup rg_sex;//性别

    private Button btn_search;//开始搜索
    /**
     * Both this button and btn_search run searhFrient.
     */
    private Button btn_ok;//搜索结果下面的确定按钮
    /**
     * These result buttons are bound and given this fragment as listener, but onClick has no
     * branch for them. A click does nothing in this class unless a subclass handles it.
     */
    protected Button btn_add_friend;//搜索结果中的添加好友按钮
    protected Button btn_group_chat;//搜索结果中的 建群键
    protected Button btn_enter_friend;//搜索结果中的 进入按钮

    protected View v_add_friend;//列表下方的 添加好友布局
    /**
     * Handles three groups: the panel toggle, quick fills from saved profile data, and the field
     * taps that open pickers. Search buttons end in searhFrient.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_switch) {
            if (v_switch.getVisibility() == View.GONE) {
                v_switch.setVisibility(View.VISIBLE);
            } else {
                v_switch.setVisibility(View.GONE);
            }
        }
        //快速选项 的选取
        else if (v == btn_school_place) {
            // UserDataUtils.getXueLi can return null here; then each of the school quick fills
            // leaves its field as it was.
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_school_place.setText(xueli.getSchool_province());
                school_province_code = xueli.getSchool_province_code();
            }
        } else if (v == btn_school_name) {
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_school_name.setText(xueli.getSchool_info().getName());
                school_id = xueli.getSchool_info().getId();
            }
        } else if (v == btn_school_xueli) {
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_school_xueli.setText(xueli.getDegree());
                degree = xueli.getDegree();
            }
        } else if (v == btn_school_zhuanye) {
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_school_zhuanye.setText(xueli.getMajor_info().getName());
                major_id = xueli.getMajor_info().getId();
            }
        } else if (v == btn_school_class) {
            XueLi xueli = UserDataUtils.getXueLi(getContext());
            if (xueli != null) {
                tv_admission_time.setText(xueli.getAdmission_time());
                admission_time = xueli.getAdmission_time();
            }
        } else if (v == btn_birth_place) {
            // The birthplace quick fill sets the three texts and codes, then loads the matching
            // province, city and county from the area database into area_province, area_city and
            // area_county. Later city or county picks then list the areas under the saved province
            // and city.
            UserDataUtils ud = new UserDataUtils(getContext());
            tv_birth_place_shen.setText(ud.getNative_place_province());
            tv_birth_place_shi.setText(ud.getNative_place_city());
            tv_birth_place_qu.setText(ud.getNative_place_area());
            native_place_province_code = ud.getNative_place_province_code();
            native_place_city_code = ud.getNative_place_city_code();
            native_place_area_code = ud.getNative_place_area_code();
            // The area database records are copied into new AreaSort objects, the type the pickers
            // and listeners work with.
            area_province = new AreaSort().clone(DBAreaTools.getInstance(getContext())
                    .getProvince(ud.getNative_place_province_code()));
            area_city = new AreaSort().clone(DBAreaTools.getInstance(getContext()).getCity(ud
                    .getNative_place_city_code()));
            area_county = new AreaSort().clone(DBAreaTools.getInstance(getContext()).getCounty(ud
                    .getNative_place_area_code()));
        }
        //用户输入 的选择事件
        else if (v == tv_school_place) {
            // The province list is read from the area database on every tap and turned into
            // AreaSort items for the fast-search dialog.
            ArrayList<AreaSort> list = new ArrayList<>();
            ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getProvinceList();
            for (Area obj : list_tmp) {
                AreaSort area = new AreaSort();
                area.clone(obj);
                list.add(area);
            }
            FastSearchDiloag.show(getFragmentManager(), "选择省份", list, onSchoolPlaceListener);
        } else if (v == tv_school_name) {
            // After the first successful load the school list comes from the cache; only the first
            // tap fetches it, and that fetch opens the dialog when it is done.
            if (list_school.size() > 0) {
                SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school,
                        schoolListener);
            } else {
                getSchoolList(true);
            }
        } else if (v == tv_school_xueli) {
            // Wheel dialogs open at index 0 of their string array resource each time, not at the
            // current value.
            WheelDialog.show(getFragmentManager(), getResources().getStringArray(R.array
                    .xueli), "学历", 0, xueliListener);
        } else if (v == tv_school_zhuanye) {
            getZhuanyeList();
        } else if (v == tv_admission_time) {
            WheelDialog.show(getFragmentManager(), getResources().getStringArray(R.array
                    .school_time), "年级", 0, banjiListener);
        } else if (v == tv_birth_place_shen) {
            chooseProvince();
        } else if (v == tv_birth_place_shi) {
            chooseCity();
        } else if (v == tv_birth_place_qu) {
            chooseCounty();
        } else if (v == tv_age) {
            WheelDialog.show(getFragmentManager(), getResources().getStringArray(R.array
                    .age_array), "选择年龄", 0, ageListener);
        } else if (v == btn_ok || v == btn_search) {
            searhFrient();
        }
    }

    /**
     * The birthplace picker chain. Null means not chosen; a city needs area_province and a county
     * needs area_city.
     */
    private AreaSort area_province;
    private AreaSort area_city;
    private AreaSort area_county;

    //出生地选择省
    private void chooseProvince() {
        // Builds the province list from the area database the same way the school-place picker
        // does, but with a listener that feeds the birthplace chain.
        ArrayList<AreaSort> list = new ArrayList<>();
        ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getProvinceList();
        for (Area obj : list_tmp) {
            AreaSort area = new AreaSort();
            area.clone(obj);
            list.add(area);
        }
        FastSearchDiloag.show(getFragmentManager(), "选择省份", list, onProvinceListener);
    }

    //出生地选择市
    private void chooseCity() {
        // With no province chosen the city picker does not open and a toast asks for the province
        // first.
        if (area_province == null) {
            showToast("请先选择省份");
        } else {
            ArrayList<AreaSort> list = new ArrayList<>();
            ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getCityList
                    (area_province.getCode());
            for (Area obj : list_tmp) {
                AreaSort area = new AreaSort();
                area.clone(obj);
                list.add(area);
            }
            FastSearchDiloag.show(getFragmentManager(), "选择市", list, onCityListener);
        }
    }

    //出生地选择区
    private void chooseCounty() {
        // Likewise, the county picker needs a chosen city.
        if (area_city == null) {
            showToast("请先选择市");
        } else {
            ArrayList<AreaSort> list = new ArrayList<>();
            ArrayList<Area> list_tmp = DBAreaTools.getInstance(getContext()).getCountyList
                    (area_city.getCode());
            for (Area obj : list_tmp) {
                AreaSort area = new AreaSort();
                area.clone(obj);
                list.add(area);
            }
            FastSearchDiloag.show(getFragmentManager(), "选择区/县", list, onCountyListener);
        }
    }

    private FastSearchDiloag.onItemSelectListener onSchoolPlaceListener = new
            FastSearchDiloag.onItemSelectListener() {
                @Override
                public void onItemSelected(SortModel item) {
                    // This local variable hides the field of the same name, so choosing a school
                    // province never touches the birthplace chain.
                    AreaSort area_province = (AreaSort) item;
                    tv_school_place.setText(area_province.getU4());
                    school_province_code = area_province.getCode();
                }
            };

    private FastSearchDiloag.onItemSelectListener onProvinceListener = new FastSearchDiloag
            .onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            // City and county are cleared only when a province was chosen before and its code
            // differs. Example: previous province code X, new pick Y clears city and county;
            // picking X again keeps them, and so does the first pick.
            AreaSort last = area_province;
            area_province = (AreaSort) item;
            if (last != null && !last.getCode().equals(area_province.getCode())) {
                area_city = null;
                area_county = null;
                tv_birth_place_shi.setText("");
                tv_birth_place_qu.setText("");
                native_place_city_code = "";
                native_place_area_code = "";
            }
            tv_birth_place_shen.setText(area_province.getU4());
            native_place_province_code = area_province.getCode();
            // Choosing a province opens the city picker right away, and choosing a city opens the
            // county picker, so the user steps down the chain.
            chooseCity();
        }
    };

    private FastSearchDiloag.onItemSelectListener onCityListener = new FastSearchDiloag
            .onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            // Same rule one level down: only a change to a different city code clears the county.
            AreaSort last = area_city;
            area_city = (AreaSort) item;
            if (last != null && !last.getCode().equals(area_city.getCode())) {
                area_county = null;
                tv_birth_place_qu.setText("");
                native_place_area_code = "";
            }
            tv_birth_place_shi.setText(area_city.getU4());
            native_place_city_code = area_city.getCode();
            chooseCounty();
        }
    };

    private FastSearchDiloag.onItemSelectListener onCountyListener = new FastSearchDiloag
            .onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            // The last step of the chain; it stores the county and opens nothing further.
            area_county = (AreaSort) item;
            tv_birth_place_qu.setText(area_county.getU4());
            native_place_area_code = area_county.getCode();
        }
    };

    /**
     * Stores the chosen admission-time text both as the display and as the request value.
     */
    private WheelDialog.onItemSelectedListener banjiListener = new WheelDialog
            .onItemSelectedListener
            () {
        @Override
        public void onItemSelected(String item) {
            tv_admission_time.setText(item);
            admission_time = item;
        }
    };

    /**
     * The degree is sent as the same display text from the xueli array, with no separate code.
     */
    private WheelDialog.onItemSelectedListener xueliListener = new WheelDialog
            .onItemSelectedListener
            () {
        @Override
        public void onItemSelected(String item) {
            tv_school_xueli.setText(item);
            degree = item;
        }
    };

    /**
     * The chosen age-range text becomes years and is also used in the group name.
     */
    private WheelDialog.onItemSelectedListener ageListener = new WheelDialog
            .onItemSelectedListener
            () {
        @Override
        public void onItemSelected(String item) {
            tv_age.setText(item);
            years = item;
        }
    };


    /**
     * 定位
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location or one with a non-zero error code is ignored and locating goes on. The
        // first location without an error stops updates, so the coordinates are set only once per
        // start.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationUtils.stopLocation();
                // Appending "" turns the double coordinates into strings for the school list
                // request.
                latitude = aMapLocation.getLatitude() + "";
                longitude = aMapLocation.getLongitude() + "";
            }
        }
    }
}
