/*
 * Binds a list of UserList to rows, using the ViewHolder pattern so each recycled row keeps its
 * looked-up views in its tag. The list is held by reference, not copied, and the
 * notifyDataSetChanged(list) overload swaps it before redrawing. Selection is stored on each
 * UserList, so the caller reads the chosen users back from that same list.
 */
package tv.galsalia.saonian.module.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.bean.UserList;

/**
 * 搜索好友结果列表：头像、名字、选择框（选择状态写回 UserList.checked）
 */
public class SearchFriendAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserList> list;
    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_head_img);

    public SearchFriendAdapter(Context context, ArrayList<UserList> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the held list; getCount and getView read the new one from then on.
     */
    public void notifyDataSetChanged(ArrayList<UserList> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // Ids are positions, not user ids, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_friend_item, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserList user = list.get(position);
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.iv_head, options);
        holder.tv_name.setText(user.getName());
        // 先去掉旧行的监听，再设置状态
        holder.cb_check.setOnCheckedChangeListener(null);
        holder.cb_check.setChecked(user.isChecked());
        holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.setChecked(isChecked);
            }
        });
        final CheckBox cb = holder.cb_check;
        // Tapping anywhere on the row toggles the box, which fires the listener above, so row taps
        // and box taps update the user the same way.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.toggle();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        CheckBox cb_check;
    }
}
