package tv.galsalia.saonian.module.main.tab1;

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

import java.util.ArrayList;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.utils.Utils;

/**
 * Displays the list reference it was given, without copying it. The list must not be null, because
 * getCount reads its size.
 */
public class MessageAdapter extends BaseAdapter {
    private ArrayList<Messages> list;
    private Context context;
    private DisplayImageOptions options;

    public MessageAdapter(Context context, ArrayList<Messages> list) {
        options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.def_head_img);
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list before notifying. Tab1Fragment.updateMessage replaces its list object,
     * so the base notifyDataSetChanged alone would keep showing the old one.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder from the view tag. Every widget is therefore set on every
        // call, so no stale state from another row survives.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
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

        //免打扰
        if (msg.getIs_disturb() != null && msg.getIs_disturb()){
            holder.iv_notify.setImageResource(R.drawable.group_msg_icon_notify_close);
        }else {
            holder.iv_notify.setImageResource(R.drawable.group_msg_icon_notify);
        }

        ImageLoader.getInstance().displayImage(msg.getImage(), holder.iv_head, options);
        holder.tv_name.setText(msg.getTitle());
        holder.tv_msg.setText(msg.getMsg());

        // Time is stored as a millisecond string. A null or unparsable value shows empty text
        // instead of throwing.
        if (msg.getTime() != null){
            try {
                holder.tv_time.setText(Utils.getTime(Long.valueOf(msg.getTime())));
            } catch (NumberFormatException nfe) {
                holder.tv_time.setText("");
            }
        }else{
            holder.tv_time.setText("");
        }

        // Msg id "-1" marks the system-message row built in Tab1Fragment. It shows only the unread
        // marker and never a count.
        if ("-1".equals(msg.getMsg_id())) {
            if ( msg.getNot_read_msg_num() > 0) {
                holder.tv_no_show_msg.setVisibility(View.VISIBLE);
                holder.tv_no_read_msg.setVisibility(View.GONE);
            } else {
                holder.tv_no_show_msg.setVisibility(View.GONE);
                holder.tv_no_read_msg.setVisibility(View.GONE);
            }
        } else {
            if (msg.getNot_read_msg_num() > 0) {
                // Muted conversations hide the number and show only the marker.
                if (msg.getIs_disturb() != null && msg.getIs_disturb()) {
                    holder.tv_no_show_msg.setVisibility(View.VISIBLE);
                    holder.tv_no_read_msg.setVisibility(View.GONE);
                } else {
                    holder.tv_no_show_msg.setVisibility(View.GONE);
                    holder.tv_no_read_msg.setVisibility(View.VISIBLE);
                    // Values over 100 show dots; exactly 100 still shows "100".
                    if (msg.getNot_read_msg_num() > 100)
                        holder.tv_no_read_msg.setText("•••");
                    else
                        holder.tv_no_read_msg.setText("" + msg.getNot_read_msg_num());
                }
            } else {
                holder.tv_no_show_msg.setVisibility(View.GONE);
                holder.tv_no_read_msg.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView iv_head;
        public TextView tv_name, tv_msg, tv_time, tv_no_read_msg,tv_no_show_msg;
        public ImageView iv_notify;
    }
}
