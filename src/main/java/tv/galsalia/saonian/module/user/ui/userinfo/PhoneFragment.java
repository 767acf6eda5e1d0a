/*
 * Shows one user's phone numbers in a list and lets rows be deleted, reusing the list and row
 * handling from OtherInfoBaseFragment. The user id arrives as the "uuid" argument set by
 * startActivity, and init falls back to the signed-in user's id when that argument is empty. Each
 * resume reloads the whole list from the server's tel_list array, so numbers added in
 * AddTelFragment appear when the user comes back. A row's delete button calls delTel, which
 * removes the row locally only after the server reports success.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.user.bean.OtherInfo;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class PhoneFragment extends OtherInfoBaseFragment {

    private String uuid;

    /**
     * Opens this fragment inside SDActivity; the uuid travels in the bundle under the "uuid" key
     * that init reads back, and a null or empty value means the signed-in user.
     */
    public static void startActivity(Context context, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        SDActivity.startActivity(context, bundle, PhoneFragment.class.getName());
    }

    @Override public String getTitle() {
        return "电话号码";
    }

    @Override protected boolean isShowAuth() {
        return false;
    }

    /**
     * init runs here, before onResume, so uuid is already set when getOtherTel first reads it.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override protected void initSetAdapterBefoe() {

    }

    private void init() {
        uuid = getArguments().getString("uuid");
        if (StringUtil.isEmpty(uuid)) {
            UserDataUtils ud = new UserDataUtils(getContext());
            uuid = ud.getUUID();
        }

    }

    @Override public void onResume() {
        super.onResume();
        getOtherTel();
    }

    private void getOtherTel() {
        // The loading dialog covers the request and is dismissed in onFinish with a 200 ms delay.
        UserApi.getInstance(getContext()).getOtherTel(this, uuid, new TVHttpResponseHandler() {
            @Override public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        // Expects a body shaped like {"data":{"tel_list":[...]}}; the parsed array
                        // replaces list wholesale instead of merging, so repeated reloads never
                        // duplicate rows.
                        JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray("tel_list");
                        list = GsonUtil.fromJson(array.toString(), new TypeToken<ArrayList<OtherInfo>>() {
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
                    showToast(getErrorMsg(responseString, "获取电话列表失败"));
                }
            }

            @Override public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("获取电话列表失败");
            }
        });
    }

    private void delTel(final OtherInfo otherInfo) {
        UserDataUtils ud = new UserDataUtils(getContext());
        // The delete request sends the signed-in user's id from UserDataUtils rather than the uuid
        // field, together with the number's own id.
        UserApi.getInstance(getContext()).delTel(this, ud.getUUID(), otherInfo.getId(), new TVHttpResponseHandler() {
            @Override public void onStart() {
                showLoadding("删除邮箱...", false, false, null);
            }

            @Override public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, "删除邮箱成功"));
                    // The row leaves the local list only after the server confirms, matched
                    // against the OtherInfo captured when the row was bound.
                    list.remove(otherInfo);
                    notifyDataSetChanged();
                } else {
                    // A non-success response is passed on with a null throwable, so both failure
                    // kinds end in the same toast.
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "删除邮箱失败"));
            }
        });
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or recycles the row, and the cast below requires it to leave a
        // ViewHolder in the view's tag; this override only relabels the row and rewires delete.
        convertView = super.getView(position, convertView, parent);
        ViewHolder vh = (ViewHolder) convertView.getTag();
        // Labels are numbered by position starting at 1, e.g. position 0 shows "电话-1", so the
        // labels of later rows shift down after a deletion.
        vh.tv_name.setText("电话-" + (position + 1));
        final OtherInfo otherInfo = (OtherInfo) getItem(position);
        // The listener is reset on each bind so that a recycled row deletes the item it now shows,
        // not the one it showed before.
        vh.ibtn_del.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                delTel(otherInfo);
            }
        });
        return convertView;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override public void onClick(View v) {
        // v_add comes from the base class; tapping it opens AddTelFragment for the same uuid.
        if (v == v_add) {
            AddTelFragment.startActivity(getContext(), uuid);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {

    }
}
