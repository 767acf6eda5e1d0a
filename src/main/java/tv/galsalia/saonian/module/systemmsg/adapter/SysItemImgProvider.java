/*
 * Builds the list row for a system message that shows only an image. It inflates a new row or
 * reuses a recycled one, loads the message's xiaohui image through ImageLoader with the adapter's
 * display options, and makes the row open a web page when the message has a url. The adapter
 * passed in must be a SystemMsgAdapter.
 */
package tv.galsalia.saonian.module.systemmsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.systemmsg.bean.SystemMsg;
import tv.galsalia.saonian.module.web.WebDefActivity;

/**
 * 类名：SysItemImgProvider
 * 作用：系统消息显示单张图片的ItemView
 */
public class SysItemImgProvider extends SysItemProvider {


    @Override
    public View getItemView(BaseAdapter context, View convertView, LayoutInflater inflater, int position, final Context c) {
        // The cast throws ClassCastException if this provider is handed any other BaseAdapter,
        // because getItem and getDisplayImageOptions are used through it.
        final SystemMsgAdapter adapter = (SystemMsgAdapter) context;
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.system_msg_item_img, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SystemMsg msg = (SystemMsg) adapter.getItem(position);
        // Cancelling first stops a load still pending from the recycled ImageView's previous row
        // from landing on this row. Resource 0 blanks the old bitmap until the new one arrives.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_img);
        viewHolder.iv_img.setImageResource(0);
        ImageLoader.getInstance().displayImage(msg.getXiaohui(), viewHolder.iv_img, adapter.getDisplayImageOptions());
        if (StringUtil.isNotEmpty(msg.getUrl())) {
            viewHolder.msg_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDefActivity.startWebAcitivity(c, msg.getJz_message(), msg.getUrl(), true);
                }
            });
        } else {
            // A recycled row keeps the listener of whatever message it showed before, so it is
            // cleared explicitly when there is no url.
            viewHolder.msg_root.setOnClickListener(null);
        }
        return convertView;
    }

}
