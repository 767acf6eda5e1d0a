/*
 * Lists a user's school records (xueji_list). When the user is viewing their own profile, it also
 * lets them add records and delete records that are not main. The fragment is its own list
 * adapter: getCount, getItem and getView read the list field, which getSchoolList replaces on
 * every resume. Setup runs in order in onActivityCreated: init resolves uuid and isSelf, then
 * initList disables pull-to-refresh, adds the footer add button for the owner and sets the
 * adapter. An owner's long press toggles isEdit, and the rebinding that follows shows or hides
 * each row's delete button.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseRefreshListFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class SchoolFragment extends BaseRefreshListFragment implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    private String uuid;

    private boolean isSelf;//是否是本人

    protected View v_add;//底部添加按钮

    /**
     * Starts empty so getCount returns 0 before the first response; each load replaces it rather
     * than appending to it.
     */
    private ArrayList<XueLi> list = new ArrayList<XueLi>();

    /**
     * Keeps a row's views in the row's tag so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        CheckBox cb_auth;
        TextView tv_name;
        TextView tv_text;
        ImageView ibtn_del;
    }

    /**
     * A null or empty uuid makes init fall back to the signed-in user.
     */
    public static void startActivity(Context context, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        SDActivity.startActivity(context, bundle, SchoolFragment.class.getName());
    }

    @Override public String getTitle() {
        return "学籍信息";
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initList();
    }

    @Override public void onResume() {
        super.onResume();
        getSchoolList();
    }

    private void init() {
        uuid = getArguments().getString("uuid");
        // An empty argument means the signed-in user, which also makes isSelf true below.
        if (StringUtil.isEmpty(uuid)) {
            UserDataUtils ud = new UserDataUtils(getContext());
            uuid = ud.getUUID();
        }
        UserDataUtils ud = new UserDataUtils(getContext());
        // isSelf gates the add footer and the edit-mode toggle; because the check compares against
        // the signed-in id, passing one's own uuid explicitly gives the same owner view.
        if (uuid.equals(ud.getUUID())) {
            isSelf = true;
        } else {
            isSelf = false;
        }
    }

    private void initList() {
        // With pull-to-refresh disabled, both refresh callbacks stay empty and reloading happens
        // only in onResume.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemLongClickListener(this);

        if (isSelf) {//本人能看到底部的添加按钮
            v_add = LayoutInflater.from(getContext()).inflate(R.layout.user_email_item_add, null);
            v_add.setOnClickListener(this);
            // The footer is added before setAdapter, which older ListView versions require; it is
            // not counted by getCount.
            listView.addFooterView(v_add);
        }
        setAdapter();
    }

    private void getSchoolList() {
        UserApi.getInstance(getContext()).getSchoolList(this, uuid, new TVHttpResponseHandler() {
            @Override public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {

                    try {
                        JSONObject json = new JSONObject(responseString);
                        JSONObject data = json.getJSONObject("data");
                        // Only data.xueji_list is read; the array is serialized back to text so
                        // that GsonUtil can map it to XueLi objects.
                        String l = data.getJSONArray("xueji_list").toString();
                        list = GsonUtil.fromJson(l, new TypeToken<ArrayList<XueLi>>() {
                        }.getType());
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }

                } else {
                    showToast(getErrorMsg(responseString, ""));
                }
            }

            @Override public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, ""));
            }
        });
    }


    private void delSchoolInfo(final XueLi xueli) {
        // Deletion is keyed by the record's xueji id alone; the uuid is not sent.
        UserApi.getInstance(getContext()).delSchoolInfo(this, xueli.getXueji_id(), new TVHttpResponseHandler() {
            @Override public void onStart() {
                showLoadding("删除学籍...", false, false, null);
            }

            @Override public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, "删除学籍成功"));
                    // The record is removed locally only on server success; the captured XueLi is
                    // the one bound to the tapped row.
                    list.remove(xueli);
                    notifyDataSetChanged();
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "删除学籍失败"));
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when a row above it is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_email_item, null);
            vh = new ViewHolder();
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            vh.ibtn_del = (ImageView) convertView.findViewById(R.id.img_del);
            vh.cb_auth = (CheckBox) convertView.findViewById(R.id.cb_auth);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Binding depends on two flags: the item's is_main and the fragment's isEdit.
        final XueLi info = (XueLi) getItem(position);
        vh.tv_name.setText(info.getDegree());
        if (info.getSchool_info() != null) {
            vh.tv_text.setText(info.getSchool_info().getName());
        } else {
            vh.tv_text.setText("");
        }
        // Main records (is_main "1") always show the auth checkbox and never the delete button.
        // Other records show the delete button only in edit mode and neither control otherwise.
        // For example, in edit mode a record with is_main "0" shows only the delete icon.
        final String is_main = info.getIs_main();
        if (isEdit) {
            if ("1".equals(is_main)) {
                vh.ibtn_del.setVisibility(View.GONE);
                vh.cb_auth.setVisibility(View.VISIBLE);
                // Certification_ed is read only for main records; "1" shows the certified state,
                // and any other value shows the uncertified state.
                if (info.getCertification_ed().equals("1")) {
                    vh.cb_auth.setText("已认证");
                    vh.cb_auth.setChecked(true);
                } else {
                    vh.cb_auth.setText("未认证");
                    vh.cb_auth.setChecked(false);
                }
            } else {
                vh.ibtn_del.setVisibility(View.VISIBLE);
                vh.cb_auth.setVisibility(View.GONE);
            }
        } else {
            if ("1".equals(is_main)) {
                if (info.getCertification_ed().equals("1")) {
                    vh.cb_auth.setText("已认证");
                    vh.cb_auth.setChecked(true);
                } else {
                    vh.cb_auth.setText("未认证");
                    vh.cb_auth.setChecked(false);
                }
                vh.cb_auth.setVisibility(View.VISIBLE);
                vh.ibtn_del.setVisibility(View.GONE);
            } else {
                vh.cb_auth.setVisibility(View.GONE);
                vh.ibtn_del.setVisibility(View.GONE);
            }
        }
        // Reattached on every bind so that a recycled row deletes the item it currently shows; the
        // button is visible only in the cases set above.
        vh.ibtn_del.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                delSchoolInfo(info);
            }
        });
        return convertView;
    }

    /**
     * Starts false and is flipped only by owner long presses; it is not kept in saved instance
     * state.
     */
    protected boolean isEdit = false;

    /**
     * Long presses from non-owners are ignored. Returning true consumes the long press, so
     * onItemClick does not also fire for it.
     */
    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSelf) {
            isEdit = !isEdit;
            notifyDataSetChanged();
            SDLog.i("isEdit  " + isEdit);
        }
        return true;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SDLog.i("isEdit  " + isEdit);
    }

    @Override public void onClick(View v) {
        if (v == v_add) {
            // Opens AddSchoolFragment with no arguments; a new record appears through the reload
            // in onResume when the user returns.
            SDActivity.startActivity(getContext(), null, AddSchoolFragment.class.getName());
        }
    }

}
