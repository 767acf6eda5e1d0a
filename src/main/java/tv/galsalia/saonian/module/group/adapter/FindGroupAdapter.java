/*
 * Binds a list of Groups to rows with the ViewHolder pattern, showing avatar, name and the
 * master's school for each row. Applying is delegated: each bind attaches a fresh click handler to
 * the row's button. That handler captures the row's group and passes it to whatever listener is
 * set at click time. The list is held by reference and swapped by the notifyDataSetChanged(list)
 * overload.
 */
package tv.galsalia.saonian.module.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.group.bean.Groups;

/**
 * 查找群的结果列表：头像、群名、群主学校、"申请"按钮
 */
public class FindGroupAdapter extends BaseAdapter {

    /**
     * Called with the group whose apply button was tapped; the adapter itself does nothing further
     * with it.
     */
    public interface onApplyGroupListener {
        void onApplyGroup(Groups groups);
    }

    private Context context;
    private ArrayList<Groups> list;
    /**
     * May be null or set after rows are bound: the click handler reads this field when tapped, so
     * a listener set later still takes effect.
     */
    private onApplyGroupListener listener;
    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.group_head_join);

    public FindGroupAdapter(Context context, ArrayList<Groups> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnApplyGroupListener(onApplyGroupListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged(ArrayList<Groups> list) {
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
        // Positions serve as ids, so they change whenever the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.find_group_item, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.btn_apply = (Button) convertView.findViewById(R.id.btn_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Groups groups = list.get(position);
        ImageLoader.getInstance().displayImage(groups.getAvatar(), holder.iv_head, options);
        holder.tv_name.setText(groups.getName());
        holder.tv_school.setText(groups.getMaster_main_school_name());
        // Replaced on every bind so a recycled button sends the group now at this position, not
        // the one it showed before.
        holder.btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onApplyGroup(groups);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_school;
        Button btn_apply;
    }
}
