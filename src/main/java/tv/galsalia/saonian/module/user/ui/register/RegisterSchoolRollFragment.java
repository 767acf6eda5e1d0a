/*
 * Collects a user's current school enrollment during registration and submits it, as one step in a
 * chain of registration screens. When the activity is created it starts a location request, and
 * the resulting coordinates are sent with the school-list request. Taps on each row open a picker.
 * School, college, department and major form a chain of selections held in fields, and changing a
 * higher level clears the levels below it. The next button checks the required fields, posts them,
 * records progress locally and opens the birthplace step.
 */
package tv.galsalia.saonian.module.user.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.JumpActivityHelper;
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
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.bean.College;
import tv.galsalia.saonian.module.user.bean.Department;
import tv.galsalia.saonian.module.user.bean.Major;
import tv.galsalia.saonian.module.user.bean.School;
import tv.galsalia.saonian.module.user.view.ClassWheelDialog;
import tv.galsalia.saonian.module.user.view.SelectSchoolTimeDilaog;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.AMapLocationUtils;
import tv.galsalia.saonian.view.SelectSchoolDiloag;
import tv.galsalia.saonian.view.WheelDialog;
import tv.galsalia.saonian.view.sortlistview.FastSearchDiloag;
import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

public class RegisterSchoolRollFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener, SelectSchoolTimeDilaog.onSchoolTimeSelected {
    @Override
    public String getTitle() {
        return "当前学籍信息";
    }

    /**
     * Back does not return to an earlier screen. It posts the exit event, clears the login through
     * UserDataUtils, jumps to the start page and only then lets the base class handle the press,
     * so abandoning this step leaves the user logged out.
     */
    @Override
    public boolean onBackPressed() {
        OnExitEvent.post();
        UserDataUtils.loginOut(getActivity());
        JumpActivityHelper.jump(getActivity(), StartPageActivity.class);
        return super.onBackPressed();
    }

    private Button btn_next;
    /**
     * These rows are both labels and tap targets. The class row's text is also the class value
     * sent on submit, because no separate field holds it.
     */
    private TextView tv_school, tv_school_time, tv_school_xueyuan, tv_school_xi, tv_school_zhuanye, tv_school_class;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.register_school_info, null);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        tv_school = (TextView) view.findViewById(R.id.tv_school_name);
        tv_school_time = (TextView) view.findViewById(R.id.tv_school_time);
        tv_school_xueyuan = (TextView) view.findViewById(R.id.tv_school_xueyuan);
        tv_school_xi = (TextView) view.findViewById(R.id.tv_school_xi);
        tv_school_zhuanye = (TextView) view.findViewById(R.id.tv_school_zhuanye);
        tv_school_class = (TextView) view.findViewById(R.id.tv_school_class);
        // Every view uses this fragment as its listener, and onClick tells them apart by
        // reference.
        btn_next.setOnClickListener(this);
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
        // init runs here rather than in onCreateView, so location starts once the host activity
        // exists.
        init();
    }

    /**
     * Kept as a field so onDestroy can stop updates if no successful fix ever arrived.
     */
    private AMapLocationUtils locationUtils;

    private void init() {
        locationUtils = new AMapLocationUtils(getContext());
        // Results come back through onLocationChanged, which fills latitude and longitude.
        locationUtils.startLocation(this);
        // INVISIBLE rather than GONE keeps the header layout unchanged while removing the
        // on-screen back button, so leaving goes through onBackPressed.
        getHeadView().getButtonLeft().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before init ran.
        if (locationUtils != null) {
            locationUtils.stopLocation();
        }
        super.onDestroy();
    }

    /**
     * These stay empty until the first successful fix. Tapping the school row before then sends
     * the request with empty coordinates.
     */
    private String latitude = "", longitude = "";

    /**
     * When isOpenSelect is true, this shows a loading indicator and opens the school picker after
     * parsing. Otherwise it only fills list_school silently.
     */
    private void getSchoolList(final boolean isOpenSelect) {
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
                    // Parsing, pinyin conversion and sorting run on a worker thread. Work that
                    // touches dialogs or callbacks is posted back with post().
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A fresh list replaces a non-empty one so a repeat load does not
                            // append to the old entries. The dialog may still hold a reference to
                            // the previous list.
                            if (list_school.size() > 0) {
                                list_school = new ArrayList<School>();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                JSONObject jsdata = jsonObject.getJSONObject("data");
                                ArrayList<School> list_pos = GsonUtil.fromJson(jsdata.getJSONArray("nearby_school_list").toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                // Nearby schools get the sort letter "↑" and no pinyin, so they
                                // group apart from the alphabetical entries.
                                for (int i = 0; i < list_pos.size(); i++) {
                                    list_pos.get(i).setSortLetters("↑");
                                }
                                // The three server lists are concatenated without removing
                                // duplicates. A school that is both nearby and in the main list
                                // appears twice.
                                list_school.addAll(list_pos);
                                ArrayList<School> list_tui = GsonUtil.fromJson(jsdata.getJSONArray("recommend_school_list").toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                for (int i = 0; i < list_tui.size(); i++) {
                                    // Recommended schools are tagged "☆" the same way, giving them
                                    // their own group.
                                    list_tui.get(i).setSortLetters("☆");
                                }
                                list_school.addAll(list_tui);
                                ArrayList<School> list = GsonUtil.fromJson(jsdata.getJSONArray("list").toString(), new TypeToken<ArrayList<School>>() {
                                }.getType());
                                // Only main-list schools get pinyin and a letter from their name,
                                // with "#" as the fallback letter passed to Utils.
                                for (School school : list) {
                                    school.setPinyin(Utils.getPinyin(school.getName()));
                                    school.setSortLetters(Utils.getSortLetters(school.getName(), "#"));
                                }
                                list_school.addAll(list);
                                // The whole combined list is sorted together, so where the "↑" and
                                // "☆" groups land depends on the comparator in Utils.
                                Utils.sortListByPinyin(list_school);
                                dismissLoaddingDelayed(200);
                                if (isOpenSelect) {
                                    // Showing the dialog touches the FragmentManager, so it is
                                    // posted to the main thread instead of running on the worker.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school, schoolListener);
                                        }
                                    });
                                }

                            } catch (final JSONException e) {
                                e.printStackTrace();
                                // Parse failures are also posted so the toast in onFailureDecrypt
                                // runs on the main thread.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFailureDecrypt(statusCode, headers, responseString, e);
                                    }
                                });
                            } catch (final SDException e) {
                                e.printStackTrace();
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFailureDecrypt(statusCode, headers, responseString, e);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // A response that fails isSuccess goes through the same failure path with a
                    // null throwable. getErrorMsg is given the raw response and a fallback message
                    // for when it has no message.
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This handler defines no onFinish, so the loading indicator is dismissed here on
                // failure and after parsing on success.
                dismissLoaddingDelayed(200);
                showToast(getErrorMsg(responseString, "获取学校信息失败"));
            }
        });
    }

    /**
     * Colleges depend on the chosen school's id. They are fetched on every tap with no cache, so
     * the list always matches the current school.
     */
    private void getXueyuanList() {
        if (school_select == null) {
            showToast("请先选择学校");
            return;
        }
        UserApi.getInstance(getContext()).getXueyuanList(this, school_select.getId(), new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart and onFinish pair the loading indicator around the request, whatever the
                // outcome.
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
                        JSONObject jsdata = jsonObject.getJSONObject("data");
                        JSONArray jslist = jsdata.getJSONArray("list");
                        ArrayList<College> list = GsonUtil.fromJson(jslist.toString(), new TypeToken<ArrayList<College>>() {
                        }.getType());
                        // Pinyin and sort letters let FastSearchDiloag index and search the
                        // entries by letter.
                        for (College department : list) {
                            department.setPinyin(Utils.getPinyin(department.getName()));
                            department.setSortLetters(Utils.getSortLetters(department.getName(), "#"));
                        }
                        FastSearchDiloag.show(getFragmentManager(), "选择学院", list, collegeListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The exception is passed to onFailureDecrypt, which ignores the throwable
                        // and only toasts a message.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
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

    /**
     * Unlike the other pickers, this one has no prerequisite check. With no department chosen, the
     * request is made with a null id.
     */
    private void getZhuanyeList() {
        String xi_id = null;
        if (department_select != null) {
            xi_id = department_select.getId();
        }
        // The major list is keyed only by the department id, never by the school or college.
        UserApi.getInstance(getContext()).getZhuanyeList(this, xi_id, new TVHttpResponseHandler() {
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
                        JSONObject jsdata = jsonObject.getJSONObject("data");
                        JSONArray jslist = jsdata.getJSONArray("list");
                        ArrayList<Major> list = GsonUtil.fromJson(jslist.toString(), new TypeToken<ArrayList<Major>>() {
                        }.getType());
                        for (Major major : list) {
                            major.setPinyin(Utils.getPinyin(major.getName()));
                            major.setSortLetters(Utils.getSortLetters(major.getName(), "#"));
                        }
                        FastSearchDiloag.show(getFragmentManager(), "选择专业", list, majorListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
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

    /**
     * Departments depend on the chosen college. Without one, the user is told to pick a college
     * first and no request is made.
     */
    private void getXiList() {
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
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONObject jsdata = jsonObject.getJSONObject("data");
                        JSONArray jslist = jsdata.getJSONArray("list");
                        ArrayList<Department> list = GsonUtil.fromJson(jslist.toString(), new TypeToken<ArrayList<Department>>() {
                        }.getType());
                        for (Department department : list) {
                            department.setPinyin(Utils.getPinyin(department.getName()));
                            department.setSortLetters(Utils.getSortLetters(department.getName(), "#"));
                        }
                        FastSearchDiloag.show(getFragmentManager(), "选择系", list, departmentListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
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

    /**
     * Fields are checked in a fixed order (school, degree, time, major), and the first missing one
     * produces a toast and returns. College and department are optional and are sent as empty
     * strings.
     */
    private void addSchoolInfo() {
        if (school_select == null) {
            showToast("请选择学院信息");
            return;
        }
        String school_id = school_select.getId();
        // xuewei and school_time are always set together by onSelected, so both checks fire in the
        // same cases and share one message.
        if (StringUtil.isEmpty(xuewei)) {
            showToast("请选入学时间");
            return;
        }
        if (StringUtil.isEmpty(school_time)) {
            showToast("请选入学时间");
            return;
        }
        if (major_select == null) {
            showToast("请选择专业信息");
            return;
        }
        String major_id = major_select.getId();
        String college_id = "";
        if (college_select != null) {
            college_id = college_select.getId();
        }
        String department_id = "";
        if (department_select != null) {
            department_id = department_select.getId();
        }
        // The class is whatever the class row shows. If no class was picked, it is whatever the
        // layout puts there, possibly empty.
        String classa = tv_school_class.getText().toString();
        UserApi.getInstance(getContext()).addSchoolInfo(this, school_id, college_id, department_id, major_id, school_time, xuewei, classa, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("提交学籍信息", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    // The server's message is toasted, with an empty fallback when it has none.
                    showToast(getErrorMsg(responseString, ""));
                    UserDataUtils ud = new UserDataUtils(getActivity());
                    // Stage "2" marks this step as done in local user data, along with the school
                    // name, before the next step opens.
                    ud.savePersonalDataStage("2");
                    ud.saveMain_school_name(school_select.getName());
                    SDActivity.startActivity(getActivity(), null, RegisterBirthPlaceFragment.class.getName());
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

    /**
     * This is a cache of the combined, sorted school list. The worker thread in getSchoolList
     * writes it and onClick reads it on the main thread.
     */
    private ArrayList<School> list_school = new ArrayList<School>();

    /**
     * The four selections form a hierarchy. Each picker's listener clears the levels below it when
     * the choice actually changes.
     */
    private School school_select = null;
    private College college_select = null;
    private Department department_select = null;
    private Major major_select = null;

    @Override
    public void onClick(View v) {
        if (v == btn_next) {
            addSchoolInfo();
        } else if (v == tv_school) {
            // A loaded list is reused, so the server is asked again only while the cache is empty,
            // for example on the first tap or after an empty result.
            if (list_school.size() > 0) {
                SelectSchoolDiloag.show(getFragmentManager(), "选择学校", list_school, schoolListener);
            } else {
                getSchoolList(true);
            }
        } else if (v == tv_school_time) {
            SelectSchoolTimeDilaog.show(getFragmentManager(), this);
        } else if (v == tv_school_xueyuan) {
            getXueyuanList();
        } else if (v == tv_school_xi) {
            getXiList();
        } else if (v == tv_school_zhuanye) {
            getZhuanyeList();
        } else if (v == tv_school_class) {
            ClassWheelDialog classWheelDialog = new ClassWheelDialog(getActivity(), getFragmentManager());
            classWheelDialog.show(banjiListener);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 is accepted. Failed fixes are ignored and updates continue
        // until one succeeds.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Updates stop after the first good fix, so the coordinates stay fixed for the life of
            // the fragment.
            locationUtils.stopLocation();
            // String concatenation uses Double's default text form. A latitude of 31.2304 is sent
            // as "31.2304".
            latitude = "" + aMapLocation.getLatitude();
            longitude = "" + aMapLocation.getLongitude();
        }
    }

    /**
     * These are filled only by the time dialog's callback. Both stay null until then, and
     * addSchoolInfo rejects them while empty.
     */
    private String xuewei, school_time;

    /**
     * Stores both values for submit and shows them on one row separated by three spaces. Degree
     * "A" and time "B" display as "A   B".
     */
    @Override
    public void onSelected(String xueli, String time) {
        xuewei = xueli;
        school_time = time;
        tv_school_time.setText(xueli);
        tv_school_time.append("   ");
        tv_school_time.append(time);
    }

    /**
     * Picking a school with a different id clears college, department and major and their labels,
     * because those ids belong to the old school. Re-picking the same school keeps them.
     */
    private SelectSchoolDiloag.onItemSelectListener schoolListener = new SelectSchoolDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel sortModel) {
            School select = school_select;
            school_select = (School) sortModel;
            // On the first pick there is no previous school, so nothing is cleared. Lower levels
            // cannot be chosen before a school anyway, since the college picker requires one.
            if (select != null) {
                if (!select.getId().equals(school_select.getId())) {
                    college_select = null;
                    department_select = null;
                    major_select = null;
                    // The class row is not cleared, because the class wheel does not depend on the
                    // school.
                    tv_school_xueyuan.setText("");
                    tv_school_xi.setText("");
                    tv_school_zhuanye.setText("");
                }
            }
            tv_school.setText(school_select.getName());
        }
    };

    /**
     * A different college invalidates the department and major below it. The same college keeps
     * them.
     */
    private FastSearchDiloag.onItemSelectListener collegeListener = new FastSearchDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel sortModel) {
            College select = college_select;
            college_select = (College) sortModel;
            if (select != null) {
                if (!select.getId().equals(college_select.getId())) {
                    department_select = null;
                    major_select = null;
                    tv_school_xi.setText("");
                    tv_school_zhuanye.setText("");
                }
            }
            tv_school_xueyuan.setText(college_select.getName());
        }
    };

    /**
     * A different department clears only the major, which was fetched by department id.
     */
    private FastSearchDiloag.onItemSelectListener departmentListener = new FastSearchDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel sortModel) {
            Department select = department_select;
            department_select = (Department) sortModel;
            if (select != null) {
                if (!select.getId().equals(department_select.getId())) {
                    major_select = null;
                    tv_school_zhuanye.setText("");
                }
            }
            tv_school_xi.setText(department_select.getName());
        }
    };

    /**
     * The major is the last level, so nothing is reset here.
     */
    private FastSearchDiloag.onItemSelectListener majorListener = new FastSearchDiloag.onItemSelectListener() {
        @Override
        public void onItemSelected(SortModel sortModel) {
            major_select = (Major) sortModel;
            tv_school_zhuanye.setText(major_select.getName());
        }
    };

    /**
     * Only the row's text changes. addSchoolInfo reads that text back as the class value.
     */
    private WheelDialog.onItemSelectedListener banjiListener = new WheelDialog.onItemSelectedListener() {
        @Override
        public void onItemSelected(String item) {
            tv_school_class.setText(item);
        }
    };
}
