/*
 * Lists the user's saved addresses in a pull-to-refresh list and lets the user add, edit and
 * delete entries. The list is fetched from the server on every onResume and on each pull-down, and
 * each successful fetch replaces the in-memory list that the adapter methods read. A footer row
 * opens AddAddressFragment without an address, and tapping a row opens it with that row's address.
 * A long press toggles the delete buttons on all rows, and a delete removes the entry locally once
 * the server accepts it.
 */
package tv.galsalia.saonian.module.user.ui.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseRefreshListFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.user.ui.address.bean.Address;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * 地址列表
 */
public class AddressListFragment extends BaseRefreshListFragment implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    protected View v_add;

    /**
     * Shared by all rows: when true, getView shows the delete button on every row.
     */
    protected boolean isEdit = false;

    /**
     * Backing data for getCount, getItem and getView; getAddress replaces it as a whole and
     * delAddress removes single entries from it.
     */
    private ArrayList<Address> list = new ArrayList<Address>();

    @Override
    public String getTitle() {
        return "我的地址";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here instead of in onActivityCreated means the list is reloaded each time the
        // screen comes back from adding or editing an address.
        getAddress();
    }

    private void initList() {
        // Only pull-down is enabled, which is why onPullUpToRefresh does nothing.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemLongClickListener(this);

        v_add = LayoutInflater.from(getContext()).inflate(R.layout.user_email_item_add, null);
        v_add.setOnClickListener(this);

        // 作为FootView添加进去
        listView.addFooterView(v_add);

        // The footer is added before the adapter is set, which older Android versions of ListView
        // require.
        setAdapter();
    }

    private void getAddress() {
        UserApi.getInstance(getContext()).getAddressList(this, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
                // Runs after both success and failure, so the pull-to-refresh spinner always
                // stops.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        // Reads data.address_lists from the reply. A malformed reply throws
                        // JSONException or SDException before the assignment, so the error goes
                        // through onFailureDecrypt and the previous list stays on screen.
                        list = GsonUtil.fromJson(new JSONObject(responseString).getJSONObject("data").getJSONArray("address_lists").toString(), new TypeToken<ArrayList<Address>>() {
                        }.getType());
                        notifyDataSetChanged();
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取地址列表失败"));
            }

        });
    }

    private void delAddress(final Address address) {
        UserApi.getInstance(getContext()).delAddress(this, address.getId(), new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("删除地址...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    // Removes the entry locally instead of fetching the whole list again.
                    list.remove(address);
                    notifyDataSetChanged();
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "删除地址失败"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v_add == v) {// 新增地址
            // Passes no bundle, unlike startEidtAddress, which packs the address to edit.
            SDActivity.startActivity(getContext(), null, AddAddressFragment.class.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // 注意：这个地方的position是计算了HeaderView的结果〖包括了HeaderView〗，需减去HeaderView的数量
        position -= listView.getHeaderViewsCount();
        // With one header, a tap on list position 3 becomes list index 2.
        AddAddressFragment.startEidtAddress(getContext(), list.get(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles delete mode for every row at once. Returning true consumes the long press, so
        // the tap handler does not also fire.
        isEdit = !isEdit;
        notifyDataSetChanged();
        return true;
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
        // Row ids are just positions, so an entry's id changes when an entry above it is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_address_list_item, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled row carries its holder as a tag, set in the ViewHolder constructor.
            holder = (ViewHolder) convertView.getTag();
        }

        // 删除地址按钮
        if (isEdit) {
            holder.v_del.setVisibility(View.VISIBLE);
        } else {
            holder.v_del.setVisibility(View.GONE);
        }

        final Address address = (Address) getItem(position);
        holder.tv_name.setText(address.getName());
        holder.tv_tel.setText(address.getTel());
        holder.tv_address.setText(address.getAddress_area());
        // The area and the detail are joined with no separator.
        holder.tv_address.append(address.getAddress_detail());
        // The listener is replaced on every bind because a recycled row can show a different
        // position; each listener must delete the address that row currently shows.
        holder.v_del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delAddress(address);
            }
        });
        return convertView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getAddress();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById; the constructor tags the
     * root view with this holder.
     */
    class ViewHolder {

        TextView tv_name;
        TextView tv_tel;
        TextView tv_address;
        View v_del;

        public ViewHolder(View root) {
            tv_name = (TextView) root.findViewById(R.id.tv_name);
            tv_tel = (TextView) root.findViewById(R.id.tv_tel);
            tv_address = (TextView) root.findViewById(R.id.tv_address);
            v_del = root.findViewById(R.id.img_del);
            root.setTag(this);
        }
    }

}
