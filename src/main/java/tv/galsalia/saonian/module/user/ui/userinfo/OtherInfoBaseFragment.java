/*
 * Abstract list screen for `OtherInfo` entries that acts as its own adapter over the protected
 * `list`. `onActivityCreated` first calls the subclass hook `initSetAdapterBefoe`, then
 * `initList`. `initList` disables pull-to-refresh, registers long press, adds an add row as the
 * list footer, and only then calls `setAdapter`. A long press toggles `isEdit` and redraws every
 * row, switching between delete buttons and certification checkboxes by entry type. `onResume`
 * resets edit mode. Subclasses fill `list`, answer `isShowAuth` and handle clicks on `v_add`.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseRefreshListFragment;
import tv.galsalia.saonian.module.user.bean.OtherInfo;

public abstract class OtherInfoBaseFragment extends BaseRefreshListFragment
        implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Footer add row; subclasses compare the clicked view against it in `onClick`.
     */
    protected View v_add;

    /**
     * Starts empty so `getCount` returns 0 before any data arrives; subclasses may replace the
     * reference.
     */
    protected ArrayList<OtherInfo> list = new ArrayList<>();

    /**
     * Flipped by any long press and cleared on resume.
     */
    protected boolean isEdit = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subclass hook must run before `initList` calls `setAdapter`.
        initSetAdapterBefoe();
        initList();
    }

    private void initList() {
        // Pull-to-refresh is disabled, so the subclasses' pull callbacks are not triggered by the
        // user.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemLongClickListener(this);
        v_add = LayoutInflater.from(getContext()).inflate(R.layout.user_email_item_add, null);
        v_add.setOnClickListener(this);
        // The footer is added before `setAdapter`.
        listView.addFooterView(v_add);
        setAdapter();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.user_email_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
            holder.ibtn_del = (ImageView) view.findViewById(R.id.img_del);
            holder.cb_auth = (CheckBox) view.findViewById(R.id.cb_auth);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both controls are reset to `GONE` first because a recycled row keeps the visibility from
        // its previous item.
        holder.cb_auth.setVisibility(View.GONE);
        holder.ibtn_del.setVisibility(View.GONE);
        final OtherInfo info = (OtherInfo) getItem(i);
        holder.tv_text.setText(info.getVal());
        String type = info.getType();
        // In edit mode, type "2" rows get no delete button and show the checkbox only if
        // `isShowAuth`, while other types show the delete button. Outside edit mode, only type "2"
        // rows with `isShowAuth` show the checkbox.
        if (isEdit) {
            if (type.equals("2")) {
                holder.ibtn_del.setVisibility(View.GONE);
                if (isShowAuth()) {
                    holder.cb_auth.setVisibility(View.VISIBLE);
                    // "1" shows the checked certified text; any other value shows the unchecked,
                    // uncertified one.
                    if (info.getEmail_certification_ed().equals("1")) {
                        holder.cb_auth.setText("已认证");
                        holder.cb_auth.setChecked(true);
                    } else {
                        holder.cb_auth.setText("未认证");
                        holder.cb_auth.setChecked(false);
                    }
                } else {
                    holder.cb_auth.setVisibility(View.GONE);
                }
            } else {
                holder.ibtn_del.setVisibility(View.VISIBLE);
            }

        } else {
            if (type.equals("2") && isShowAuth()) {
                if (info.getEmail_certification_ed().equals("1")) {
                    holder.cb_auth.setText("已认证");
                    holder.cb_auth.setChecked(true);
                } else {
                    holder.cb_auth.setText("未认证");
                    holder.cb_auth.setChecked(false);
                }
                holder.cb_auth.setVisibility(View.VISIBLE);
                holder.ibtn_del.setVisibility(View.GONE);
            } else {
                holder.cb_auth.setVisibility(View.GONE);
                holder.ibtn_del.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on any row toggles the whole list. Returning true consumes the event.
        isEdit = !isEdit;
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does not redraw by itself; rows change at the next `notifyDataSetChanged`, which
        // `EmailFragment` triggers after reloading.
        isEdit = false;
    }

    /**
     * 初始化listview，在setAdapter()之前执行
     */
    protected abstract void initSetAdapterBefoe();

    /**
     * 是否显示已认证情况
     */
    protected abstract boolean isShowAuth();

    /**
     * Caches a row's child views in the view tag so a recycled row skips `findViewById`.
     */
    public class ViewHolder {
        TextView tv_name;
        TextView tv_text;
        ImageView ibtn_del;
        CheckBox cb_auth;
    }
}
