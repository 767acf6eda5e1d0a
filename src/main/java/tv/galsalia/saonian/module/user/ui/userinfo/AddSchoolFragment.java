/*
 * Shows a form for adding a school-enrollment record and submits it. The user picks a school,
 * college, department, major, degree with enrollment time, class and visibility, and then saves.
 * The school picker uses coordinates from an AMap location fix started when the activity is
 * created. The college picker needs a chosen school, and the department picker needs a chosen
 * college. Picking a different item higher in the chain clears the choices below it, so the
 * school, college, department and major fields stay consistent until addSchoolInfo checks the
 * required ones and posts them.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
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
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.user.bean.College;
import tv.galsalia.saonian.module.user.bean.Department;
import tv.galsalia.saonian.module.user.bean.Major;
import tv.galsalia.saonian.module.user.bean.School;
import tv.galsalia.saonian.module.user.view.ClassWheelDialog;
import tv.galsalia.saonian.module.user.view.SelectSchoolTimeDilaog;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.AMapLocationUtils;
import tv.galsalia.saonian.view.SelectSchoolDiloag;
import tv.galsalia.saonian.view.WheelDialog;
import tv.galsalia.saonian.view.sortlistview.FastSearchDiloag;
import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

/**
 * Acts as its own location listener, click handler for every form field and the save button, and
 * receiver of the degree/time dialog result; the anonymous listener fields below handle the picker
 * dialogs.
 */
public class AddSchoolFragment extends BaseFragment implements AMapLocationListener,
        View.OnClickListener, SelectSchoolTimeDilaog.onSchoolTimeSelected {
    private TextView tv_school, tv_school_time, tv_school_xueyuan, tv_school_xi,
            tv_school_zhuanye, tv_school_class;
    private AMapLocationUtils locationUtils;
    /**
     * Merged school list cached after the first successful fetch; onClick reopens the dialog from
     * it while it is non-empty, so an empty server result means every tap fetches again.
     */
    private ArrayList<School> list_school = new ArrayList<School>();
    /**
     * Empty strings until onLocationChanged receives a successful fix; getSchoolList sends
     * whatever is here, so a request made before the first fix carries empty coordinates.
     */
    private String latitude = "", longitude = "";
    /**
     * Current picks in the cascade school > college > department > major; each is null until
     * chosen and is reset to null when a higher level changes to a different id.
     */
    private School school_select = null;
    private College college_select = null;
    private Department department_select = null;
    private Major major_select = null;
    /**
     * Degree and enrollment time, always set together by onSelected; addSchoolInfo refuses to
     * submit if either is empty.
     */
    private String xuewei, school_time;
    private RadioGroup rg_display;
    private SelectSchoolDiloag.onItemSelectListener schoolListener = new SelectSchoolDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel item) {
            // The previous pick is kept so that lower levels are cleared only when the id really
            // changes; the first pick (temp null) or picking the same school again keeps the
            // existing college, department and major.
            School temp = school_select;
            school_select = (School) item;
            // 换了学校时清空下级选择
            if (temp != null && !temp.getId().equals(school_select.getId())) {
                college_select = null;
                department_select = null;
                major_select = null;
                tv_school_xueyuan.setText("");
                tv_school_xi.setText("");
                tv_school_zhuanye.setText("");
            }
            tv_school.setText(school_select.getName());

        }
    };

    private FastSearchDiloag.onItemSelectListener collegeListener = new FastSearchDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            College temp = college_select;
            college_select = (College) item;
            // Same rule one level down: a different college id drops the department and major, but
            // the school is left alone.
            if (temp != null && !temp.getId().equals(college_select.getId())) {
                department_select = null;
                major_select = null;
                tv_school_xi.setText("");
                tv_school_zhuanye.setText("");
            }
            tv_school_xueyuan.setText(college_select.getName());
        }
    };

    private FastSearchDiloag.onItemSelectListener departmentListener = new FastSearchDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            Department temp = department_select;
            department_select = (Department) item;
            // A different department invalidates only the major, which is the only level below it.
            if (temp != null && !temp.getId().equals(department_select.getId())) {
                major_select = null;
                tv_school_zhuanye.setText("");
            }
            tv_school_xi.setText(department_select.getName());
        }
    };

    private FastSearchDiloag.onItemSelectListener majorListener = new FastSearchDiloag.onItemSelectListener() {

        @Override
        public void onItemSelected(SortModel item) {
            // Major is the last level of the cascade, so nothing below it needs clearing.
            major_select = (Major) item;
            tv_school_zhuanye.setText(major_select.getName());
        }
    };
    private WheelDialog.onItemSelectedListener banjiListener = new WheelDialog.onItemSelectedListener() {
        @Override
        public void onItemSelected(String item) {
            // The class is stored only as the TextView text; addSchoolInfo reads it back from the
            // view when submitting.
            tv_school_class.setText(item);
        }
    };

    @Override
    public String getTitle() {
        return "添加学籍";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params come from the fragment
        // container rather than the XML.
        View view = inflater.inflate(R.layout.add_school_info, null);
        tv_school = (TextView) view.findViewById(R.id.tv_school_name);
        tv_school_time = (TextView) view.findViewById(R.id.tv_school_time);
        tv_school_xueyuan = (TextView) view.findViewById(R.id.tv_school_xueyuan);
        tv_school_xi = (TextView) view.findViewById(R.id.tv_school_xi);
        tv_school_zhuanye = (TextView) view.findViewById(R.id.tv_school_zhuanye);
        tv_school_class = (TextView) view.findViewById(R.id.tv_school_class);
        rg_display = (RadioGroup) view.findViewById(R.id.rg_school);
        // All six fields share onClick, which tells them apart by comparing view references.
        tv_school.setOnClickListener(this);
        tv_school_time.setOnClickListener(this);
        tv_school_xueyuan.setOnClickListener(this);
        tv_school_xi.setOnClickListener(this);
        tv_school_zhuanye.setOnClickListener(this);
        tv_school_class.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Location starts here, before any click can trigger getSchoolList, so the coordinates
        // have time to arrive; headView then sets up the save button.
        init();
        headView();
    }

    private void headView() {
        // The header's right button becomes the save action; its clicks also reach onClick, which
        // matches it against getHeadView().getButtonRight().
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setText("保存");
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    private void init() {
        locationUtils = new AMapLocationUtils(getContext());
        locationUtils.startLocation(this);
    }

    @Override
    public void onDestroy() {
        // Stops locating if no successful fix ever arrived; onLocationChanged already stops after
        // the first success, and the null check covers destruction before onActivityCreated ran.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        super.onDestroy();
    }

    private void getSchoolList(final boolean isOpenSelect) {
        // isOpenSelect controls both the loading indicator and whether the picker opens after
        // parsing; with false the list would only be cached.
        UserApi.getInstance(getContext()).getSchoolList(this, latitude, longitude, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                if (isOpenSelect) {
                    showLoadding(R.string.getdata_loadding, false, false, null);
                }
            }

            @Override
            public void onSuccessDecrypt(final int statusCode, final Header[] headers, final String responseString) {
                if (isSuccess(responseString)) {
                    // Parsing and pinyin conversion run on a new worker thread; dialog and failure
                    // work is handed back through post().
                    new Thread() {
                        @Override
                        public void run() {
                            // A new list replaces the cached one before refilling, so a repeated
                            // fetch does not append duplicates onto earlier results.
                            if (list_school.size() > 0) {
                                list_school = new ArrayList<School>();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                JSONObject data = jsonObject.getJSONObject("data");
                                //离你最近的
                                JSONArray nearby_jsonArray = data.getJSONArray("nearby_school_list");
                                ArrayList<School> mlist = GsonUtil.fromJson(nearby_jsonArray.toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                for (int i = 0; i < mlist.size(); i++) {
                                    mlist.get(i).setSortLetters("↑");
                                }
                                list_school.addAll(mlist);
                                //推荐的
                                JSONArray recommended_jsonArray = data.getJSONArray("recommend_school_list");
                                ArrayList<School> rlist = GsonUtil.fromJson(recommended_jsonArray.toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                for (int i = 0; i < rlist.size(); i++) {
                                    // Recommended schools are grouped under "☆" in the same way;
                                    // like the nearby ones, they get no pinyin set.
                                    rlist.get(i).setSortLetters("☆");
                                }
                                list_school.addAll(rlist);
                                //其它的数据
                                JSONArray jsonArray = data.getJSONArray("list");
                                ArrayList<School> list = GsonUtil.fromJson(jsonArray.toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                // Ordinary schools get a pinyin spelling and an initial letter,
                                // with "#" as the fallback letter passed to Utils.getSortLetters.
                                for (School school : list) {
                                    school.setPinyin(Utils.getPinyin(school.getName()));
                                    school.setSortLetters(Utils.getSortLetters(school.getName(), "#"));
                                }
                                list_school.addAll(list);
                                // The three groups are merged first and then sorted together, so
                                // the order of the response arrays is not kept.
                                Utils.sortListByPinyin(list_school);
                                dismissLoaddingDelayed(200);
                                if (isOpenSelect) {
                                    // The dialog needs the UI thread, so it is posted from the
                                    // worker thread once the whole list is ready.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school,
                                                    schoolListener);
                                        }
                                    });

                                }
                            } catch (JSONException | SDException e) {
                                e.printStackTrace();
                                // Parse failures are posted so the shared failure handler, which
                                // dismisses the loader and shows a toast, runs on the UI thread.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFailureDecrypt(statusCode, headers, responseString, e);
                                    }
                                });
                            }
                        }

                    }.start();
                } else {
                    // A response that decrypts but fails isSuccess goes through the same failure
                    // path with a null throwable, so the loader is still dismissed.
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This handler has no onFinish override, so the loader is dismissed here on
                // failure and by the worker on success.
                dismissLoaddingDelayed(200);
                showToast(getErrorMsg(responseString, "获取学校信息失败"));
            }
        });
    }

    private void getXueyuanList() {
        // Colleges are fetched per school id, so nothing is requested until a school is chosen.
        if (school_select == null) {
            showToast("请先选择学校");
            return;
        }
        UserApi.getInstance(getContext()).getXueyuanList(this, school_select.getId(), new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure, so the loader shown in onStart is always
                // removed once the request completes.
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        // Unlike the school list, colleges are parsed inline in the callback and
                        // the dialog opens directly, with no worker thread.
                        ArrayList<College> list = GsonUtil.fromJson(jsonArray.toString(), new TypeToken<ArrayList<College>>() {
                        }.getType());
                        for (College college : list) {
                            college.setPinyin(Utils.getPinyin(college.getName()));
                            college.setSortLetters(Utils.getSortLetters(college.getName(), "#"));
                        }
                        FastSearchDiloag.show(getFragmentManager(), "选择学院", list, collegeListener);
                    } catch (JSONException | SDException e1) {
                        e1.printStackTrace();
                        // JSON or conversion errors reuse the failure handler, so the user sees
                        // the same college error toast.
                        onFailureDecrypt(statusCode, headers, responseString, e1);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "获取学院信息失败"));
                }

            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取学院信息失败"));

            }
        });
    }

    private void getZhuanyeList() {
        // Unlike colleges and departments, majors are requested even with no department chosen;
        // department_id is then sent as null.
        String department_id = null;
        if (department_select != null) {
            department_id = department_select.getId();
        }
        UserApi.getInstance(getContext()).getZhuanyeList(this, department_id, new TVHttpResponseHandler() {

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
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        ArrayList<Major> list = GsonUtil.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Major>>() {
                        }.getType());
                        for (Major major : list) {
                            major.setPinyin(Utils.getPinyin(major.getName()));
                            major.setSortLetters(Utils.getSortLetters(major.getName(), "#"));
                        }
                        FastSearchDiloag.show(getFragmentManager(), "选择专业", list, majorListener);
                    } catch (JSONException | SDException e1) {
                        e1.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e1);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "获取专业信息失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取专业信息失败"));
            }
        });
    }

    private void getXiList() {
        // Departments are fetched per college id, so a college must be chosen first.
        if (college_select == null) {
            showToast("请先选择学院");
            return;
        }
        UserApi.getInstance(getContext()).getXiList(this, college_select.getId(), new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers,
                                         String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        // Each department gets pinyin and a sort initial, with "#" as the
                        // fallback, before the searchable dialog opens.
                        ArrayList<Department> list = GsonUtil.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Department>>() {
                        }.getType());
                        for (Department department : list) {
                            department.setPinyin(Utils.getPinyin(department.getName()));
                            department.setSortLetters(Utils.getSortLetters(department.getName(), "#"));
                        }
                        FastSearchDiloag.show(getFragmentManager(), "选择系", list, departmentListener);
                    } catch (JSONException | SDException e1) {
                        e1.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e1);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "获取系信息失败"));
                }

            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取系信息失败"));
            }
        });
    }

    private String getDisplayRange() {
        String display = "1";//默认显示学校
        // Maps the checked radio button to the visibility code sent to the server: all is "1", not
        // open is "0", friend is "2". No checked button (-1) or any other id keeps "1".
        switch (rg_display.getCheckedRadioButtonId()) {
            case R.id.rb_school_all:
                display = "1";
                break;
            case R.id.rb_school_not_open:
                display = "0";
                break;
            case R.id.rb_school_friend:
                display = "2";
                break;
        }
        return display;
    }

    /***
     * 提交上面填写的信息
     */
    private void addSchoolInfo() {
        // Checks run in order: school, then degree plus time, then major. The first missing one
        // shows its toast and stops the submit.
        if (school_select == null) {
            showToast("请选择学院信息");
            return;
        }
        String school_id = school_select.getId();
        String school_name = school_select.getName();
        if (StringUtil.isEmpty(xuewei) || StringUtil.isEmpty(school_time)) {
            showToast("请选入学时间");
            return;
        }
        if (major_select == null) {
            showToast("请选择专业信息");
            return;
        }
        String major_id = major_select.getId();
        // College and department are optional at submit time and are sent as empty strings when
        // not chosen.
        String college_id = "";
        if (college_select != null) {
            college_id = college_select.getId();
        }
        String department_id = "";
        if (department_select != null) {
            department_id = department_select.getId();
        }
        // Empty when no class was picked, because the field's text is only set by banjiListener.
        String classa = tv_school_class.getText().toString();
        UserApi.getInstance(getContext()).addSchoolInfoHight(this, getDisplayRange(), school_id, school_name, college_id, department_id, major_id, school_time,
                xuewei, classa, new TVHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadding("提交学籍信息", false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers,
                                                 String responseString) {
                        if (isSuccess(responseString)) {
                            // A successful save leaves the screen; a failed one keeps the form
                            // filled so the user can retry.
                            onBackPressed();
                        } else {
                            showToast(getErrorMsg(responseString, "提交信息失败"));
                        }

                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers,
                                                 String responseString, Throwable throwable) {
                        showToast(getErrorMsg(responseString, "提交信息失败"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_school) {//选择学校
            // Reuses the cached list when it has entries; otherwise it fetches and opens the
            // picker once parsing finishes.
            if (list_school.size() > 0) {
                SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school, schoolListener);
            } else {
                getSchoolList(true);
            }
        } else if (v == tv_school_xueyuan) {//选择学院
            getXueyuanList();
        } else if (v == tv_school_xi) {//选择系部
            getXiList();
        } else if (v == tv_school_zhuanye) {//选择专业
            getZhuanyeList();
        } else if (v == tv_school_time) {//选择日期
            SelectSchoolTimeDilaog.show(getFragmentManager(), this);
        } else if (v == tv_school_class) {//选择班级
            new ClassWheelDialog(getActivity(), getFragmentManager()).show(banjiListener);
        } else if (v == getHeadView().getButtonRight()) {
            addSchoolInfo();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 means a successful fix. Locating stops at the first success, so the
        // coordinates stay fixed for the life of the fragment, while failed fixes leave location
        // running.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {//定位成功
            locationUtils.stopLocation();
            // Doubles are turned into their decimal text by string concatenation, which is the
            // form getSchoolList sends.
            latitude = aMapLocation.getLatitude() + "";
            longitude = aMapLocation.getLongitude() + "";
        }
    }

    @Override
    public void onSelected(String xueli, String time) {//学位入学日期
        xuewei = xueli;
        school_time = time;
        tv_school_time.setText(xueli);
        tv_school_time.append("   ");
        tv_school_time.append(time);
    }

    /**
     * 启动本 Fragment的Activity
     *
     * @param context
     */
    public static void startActivity(Context context, String uuid) {
        // SDActivity receives the bundle and the fragment's class name; the uuid is passed under
        // the key "uuid".
        Bundle mBundle = new Bundle();
        mBundle.putString("uuid", uuid);
        SDActivity.startActivity(context, mBundle, AddSchoolFragment.class.getName());
    }
}
