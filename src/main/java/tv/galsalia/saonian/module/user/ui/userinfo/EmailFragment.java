/*
 * Lists the logged-in user's email entries using the shared row adapter of
 * `OtherInfoBaseFragment`. It reloads them from the server on every `onResume`, deletes entries
 * one at a time, and opens `AddEmailFragment` from the footer add row. The fetch replaces the
 * inherited `list` with the parsed `email_list` and calls `notifyDataSetChanged`. `getView`
 * decorates the base row with a numbered label and a delete handler. Returning from the add screen
 * triggers `onResume` again, which reloads the list and, through the base class, leaves edit mode.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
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

/**
 * 其他信息 -> 邮箱
 */

public class EmailFragment extends OtherInfoBaseFragment {

    @Override
    public String getTitle() {
        return "邮箱信息";
    }

    /**
     * True makes the base `getView` show the certification checkbox on rows whose type is "2".
     */
    @Override
    protected boolean isShowAuth() {
        return true;
    }

    /**
     * Adds nothing; the base class builds the list and footer here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume makes an email added in `AddEmailFragment` appear on return.
        getOtherEmail();
    }

    /**
     * Nothing to configure before the base class calls `setAdapter`.
     */
    @Override
    protected void initSetAdapterBefoe() {
    }

    private void getOtherEmail() {
        UserDataUtils ud = new UserDataUtils(getContext());
        // Always queries the logged-in uuid; this screen takes no uuid argument.
        UserApi.getInstance(getContext()).getOtherEmail(this,
                ud.getUUID(), new TVHttpResponseHandler() {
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
                                JSONArray array = new JSONObject(responseString).getJSONObject(
                                        "data").getJSONArray("email_list");
                                // Replaces the `list` reference itself. `getCount`, `getItem` and
                                // `getView` read the field, so the adapter sees the new data once
                                // it is notified.
                                list = GsonUtil.fromJson(array.toString(), new
                                        TypeToken<ArrayList<OtherInfo>>() {
                                        }.getType());
                                notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors from JSON or from `GsonUtil` reuse the failure
                                // handler and its generic toast.
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            } catch (SDException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            }
                        } else {
                            // Unlike the failure handler, this path shows the server's error
                            // message when one is present.
                            showToast(getErrorMsg(responseString, "获取邮箱列表失败"));
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        showToast("获取邮箱列表失败");
                    }
                });
    }

    private void delEmail(final OtherInfo otherInfo) {
        UserDataUtils ud = new UserDataUtils(getContext());
        // `otherInfo` is captured as final so the success callback removes the same entry that was
        // tapped.
        UserApi.getInstance(getContext()).delEmail(this, ud.getUUID(), otherInfo.getId(),
                new TVHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadding("删除邮箱...", false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers,
                                                 String responseString) {
                        if (isSuccess(responseString)) {
                            // Shows the server's message, or the fallback success text.
                            showToast(getErrorMsg(responseString, "删除邮箱成功"));
                            // `ArrayList.remove(Object)` drops the first element equal to
                            // `otherInfo`; the redraw then renumbers the labels.
                            list.remove(otherInfo);
                            notifyDataSetChanged();
                        } else {
                            // Passes a null throwable, so the failure handler's toast also covers
                            // replies without success.
                            onFailureDecrypt(statusCode, headers, responseString, null);
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers,
                                                 String responseString, Throwable throwable) {
                        showToast(getErrorMsg(responseString, "删除邮箱失败"));
                    }
                });
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The base class creates or recycles the row, sets the checkbox and delete visibility, and
        // stores the `ViewHolder` as the view tag.
        view = super.getView(i, view, viewGroup);
        OtherInfoBaseFragment.ViewHolder holder = (OtherInfoBaseFragment.ViewHolder) view.getTag();
        // Labels count from 1: position 0 reads "邮箱-1".
        holder.tv_name.setText("邮箱-" + (i + 1));
        final OtherInfo otherInfo = (OtherInfo) getItem(i);
        // A new listener is set on each bind, so a recycled row deletes its current item. The
        // button is only visible in edit mode on rows whose type is not "2".
        holder.ibtn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEmail(otherInfo);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Opens the add screen without a bundle.
        if (v == v_add) {
            SDActivity.startActivity(getContext(), null, AddEmailFragment.class.getName());
        }
    }

    /**
     * Item clicks do nothing here, and the pull callbacks below never fire because the base class
     * disables pull-to-refresh.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
    }
}
