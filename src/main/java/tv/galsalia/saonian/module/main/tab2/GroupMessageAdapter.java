/*
 * Renders the group-conversation list, where each row shows a Messages entry's image, title, last
 * message text and formatted time, plus a notification icon and an unread badge whose form depends
 * on the do-not-disturb flag. The owning fragment hands in a list and later swaps it through
 * notifyDataSetChanged(ArrayList), so getCount, getItem and getView always index into whichever
 * list was passed last. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package tv.galsalia.saonian.module.main.tab2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.utils.Utils;

public class GroupMessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Built once per adapter with R.drawable.group_head_join and reused for every row's head
     * image.
     */
    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.group_head_join);

    private ArrayList<Messages> list;

    public GroupMessageAdapter(Context context, ArrayList<Messages> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Stores the caller's list reference itself before notifying, so the next layout pass reads
     * the new entries through getCount and getView.
     */
    public void notifyDataSetChanged(ArrayList<Messages> list) {
        this.list = list;
        super.notifyDataSetChanged();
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
        // The id is just the position, so ids do not stay with an entry when the list is swapped
        // or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder from its tag, so every view set below must be set on each branch of every
        // condition to overwrite the previous row's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_group_item, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_no_show_msg = (TextView) convertView.findViewById(R.id.tv_no_show_msg);
            holder.tv_no_read_msg = (TextView) convertView.findViewById(R.id.tv_no_read_msg);
            holder.iv_notify = (ImageView) convertView.findViewById(R.id.iv_notify);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Messages msg = list.get(position);

        ImageLoader.getInstance().displayImage(msg.getImage(), holder.iv_head, options);
        holder.tv_name.setText(msg.getTitle());
        holder.tv_msg.setText(msg.getMsg());
        String time = msg.getTime();
        // An empty time falls back to the current time; the string is parsed with Long.valueOf, so
        // any non-empty value must be a plain decimal number of milliseconds.
        if (StringUtil.isEmpty(time)) {
            time = System.currentTimeMillis() + "";
        }
        holder.tv_time.setText(Utils.getTime(Long.valueOf(time)));

        // A null disturb flag is treated as off and gets the normal notify icon.
        if (msg.getIs_disturb() != null && msg.getIs_disturb()) {
            holder.iv_notify.setImageResource(R.drawable.group_msg_icon_notify_close);
        } else {
            holder.iv_notify.setImageResource(R.drawable.group_msg_icon_notify);
        }

        // With unread messages and disturb on, only tv_no_show_msg is shown and no count appears.
        // With disturb off the count is shown: 7 shows "7", 100 shows "100", 101 shows "•••". A
        // null or zero count hides both badges.
        if (msg.getNot_read_msg_num() != null && msg.getNot_read_msg_num() > 0) {
            boolean is_disturb = false;
            if (msg.getIs_disturb() != null) {
                is_disturb = msg.getIs_disturb();
            }
            if (is_disturb) {
                holder.tv_no_show_msg.setVisibility(View.VISIBLE);
                holder.tv_no_read_msg.setVisibility(View.GONE);
            } else {
                holder.tv_no_show_msg.setVisibility(View.GONE);
                holder.tv_no_read_msg.setVisibility(View.VISIBLE);
                if (msg.getNot_read_msg_num() > 100) {
                    holder.tv_no_read_msg.setText("•••");
                } else {
                    holder.tv_no_read_msg.setText(msg.getNot_read_msg_num() + "");
                }
            }
        } else {
            holder.tv_no_show_msg.setVisibility(View.GONE);
            holder.tv_no_read_msg.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView iv_head, iv_notify;
        public TextView tv_name, tv_msg, tv_time, tv_no_show_msg, tv_no_read_msg;
    }
}
